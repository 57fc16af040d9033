// The app's host: what a phone gives the app, set up in Robolectric. The start and the tests share it.
// It starts the wallpaper server stand-in, says the phone is on Wi-Fi, brings back the real tab host,
// registers ImageService's binder for bindService, and starts each run as a fresh process would.
package dalvevo.wallpaper.host;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import dalvevo.wallpaper.ImageService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.xml.parsers.DocumentBuilderFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import server.WallpaperServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Every member is static, and setUp changes state shared by the whole process: listed static
 * fields, a system property, the Robolectric application and its package manager. Call it once per
 * run, before any activity is built.
 */
public final class Host {
	/** The catalogue the server reads: a copy, so that a run may add uploads to it. */
	public static final File CATALOGUE = new File("target/catalogue.txt");
	/** Kept in the system properties, so that every Robolectric sandbox finds the one server. */
	private static final String SERVER_KEY = "wallpaper.server";
	/** Singletons a fresh process starts without: class name and static field. */
	private static final String[][] STATICS = { { "dalvevo.wallpaper.CacheImageManager", "instance" },
			{ "dalvevo.wallpaper.PrimaryActivity", "tabWidget" }, { "dalvevo.wallpaper.PrimaryActivity", "isGone" },
			{ "dalvevo.wallpaper.QQHelper", "oAuth" }, { "com.nono.TheConnect", "instance" },
			{ "com.nono.PointHelper", "instance" }, { "com.joboevan.push.tool.PushManager", "instance" },
			{ "com.kaixin.connect.Kaixin", "instance" }, { "com.weibo.net.Weibo", "instance" } };

	private Host() {
	}

	/**
	 * The order matters. Singletons are cleared first so nothing from an earlier run leaks in. The
	 * catalogue copy is made before startServer, which hands CATALOGUE to the server on its first
	 * start. The network, tab-host and binder hooks are all in place before an activity asks for
	 * them.
	 */
	public static void setUp() throws Exception {
		for (String[] field : STATICS) {
			// A listed class that is missing makes Class.forName throw, so setUp fails instead of
			// skipping it.
			Class<?> cls = Class.forName(field[0]);
			// A primitive boolean can't take null, so it gets false and every other listed field
			// gets null. The list may therefore hold only object and boolean fields.
			Object none = cls.getDeclaredField(field[1]).getType() == boolean.class ? (Object) false : null;
			ReflectionHelpers.setStaticField(cls, field[1], none);
		}
		// REPLACE_EXISTING restarts every run from the server's own catalogue and drops what
		// earlier runs uploaded.
		Files.copy(WallpaperServer.CATALOGUE.toPath(), CATALOGUE.toPath(), StandardCopyOption.REPLACE_EXISTING);
		startServer();
		Application app = RuntimeEnvironment.getApplication();
		wifi(app);
		allowTabActivities(app);
		// ImageService.onBind ignores its intent and returns the service's one binder, so calling
		// it with null is enough. Registering that binder makes bindService for this component
		// hand back this instance.
		ImageService service = Robolectric.buildService(ImageService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ImageService.class),
				service.onBind(null));
	}

	/** The manifest's first launcher activity, in the manifest's order. */
	@SuppressWarnings("unchecked")
	public static Class<? extends Activity> launcher() throws Exception {
		// The manifest is read by a relative path, so the run must start in the project root.
		// getElementsByTagName keeps document order, so the first match is the first in the
		// manifest.
		NodeList activities = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("activity");
		for (int i = 0; i < activities.getLength(); i++) {
			Element activity = (Element) activities.item(i);
			NodeList categories = activity.getElementsByTagName("category");
			// The factory is not namespace aware by default, so the attribute is looked up by its
			// literal qualified name. The manifest must name the activity relative to the package:
			// ".PrimaryActivity" becomes "dalvevo.wallpaper.PrimaryActivity".
			for (int j = 0; j < categories.getLength(); j++)
				if (Intent.CATEGORY_LAUNCHER.equals(((Element) categories.item(j)).getAttribute("android:name")))
					return (Class<? extends Activity>) Class.forName("dalvevo.wallpaper" + activity.getAttribute("android:name"));
		}
		// Reached only when no activity carries the launcher category.
		throw new IllegalStateException("no launcher activity");
	}

	/** On port 80, where http://client.wallpaper.example (127.0.0.1 in /etc/hosts) is served. */
	public static void startServer() throws IOException {
		// The value is an HttpServer, not a String, so get is used rather than getProperty. Only
		// the first call starts a server; later calls, from any sandbox, find it and return.
		if (System.getProperties().get(SERVER_KEY) == null)
			System.getProperties().put(SERVER_KEY, WallpaperServer.start(80, CATALOGUE));
	}

	public static void stopServer() {
		// remove both returns the server and clears the key, so a later startServer starts a new
		// one. stop(0) closes at once without waiting for open exchanges.
		HttpServer server = (HttpServer) System.getProperties().remove(SERVER_KEY);
		if (server != null)
			server.stop(0);
	}

	private static void wifi(Application app) {
		// A connected, available Wi-Fi network with subtype 0.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Sets the field directly so that getTypeName() answers "WIFI" for code that checks the
		// name rather than the type.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		// The same object answers both getActiveNetworkInfo and the lookup by TYPE_WIFI, so either
		// way of asking sees Wi-Fi.
		shadowOf(cm).setActiveNetworkInfo(wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
	}

	/**
	 * LocalActivityManager starts tab activities through ActivityThread.startActivityNow, which at sdk
	 * 35 needs the system context and the SDK sandbox package name.
	 */
	private static void allowTabActivities(Application app) {
		ActivityThread thread = (ActivityThread) RuntimeEnvironment.getActivityThread();
		ReflectionHelpers.setField(thread, "mSystemContext", app.getBaseContext());
		PackageManager pm = app.getPackageManager();
		// The package manager's binder-side interface; every call the proxy does not answer goes
		// on to it.
		final Object real = ReflectionHelpers.getField(pm, "mPM");
		Class<?> ipm = ReflectionHelpers.loadClass(Host.class.getClassLoader(), "android.content.pm.IPackageManager");
		Object proxy = Proxy.newProxyInstance(ipm.getClassLoader(), new Class<?>[] { ipm }, (self, method, args) -> {
			// Only this one call is answered here; everything else keeps the real behaviour.
			if (method.getName().equals("getSdkSandboxPackageName"))
				return "com.android.sdksandbox";
			try {
				// Method.invoke takes the null args array of a no-argument call as no arguments.
				return method.invoke(real, args);
			} catch (InvocationTargetException e) {
				// Rethrows the cause so callers see the package manager's own exception, not the
				// reflection wrapper.
				throw e.getCause();
			}
		});
		ReflectionHelpers.setField(pm, "mPM", proxy);
	}

	/** Runs the main looper while background work (AsyncTasks, downloads) goes on, for about ms. */
	public static void settle(long ms) throws InterruptedException {
		// idle runs what is queued on the main looper, such as AsyncTask results. The sleep lets
		// background threads finish meanwhile. settle(3000) makes 151 rounds, waited 0 to 3000, so
		// about 3.02 s of sleep.
		for (long waited = 0; waited <= ms; waited += 20) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Runs whatever arrived during the last sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The visible texts of a view tree, one line each, indented by depth. */
	public static String screenText(View view) {
		StringBuilder sb = new StringBuilder();
		describe(view, 0, sb);
		return sb.toString();
	}

	private static void describe(View view, int depth, StringBuilder sb) {
		// A view that is INVISIBLE or GONE hides its whole subtree, children included.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Buttons and edit fields are TextViews too, so their labels appear. Empty texts add no
		// line. A TextView at depth 2 gets four spaces.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			sb.append("  ".repeat(depth)).append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				describe(((ViewGroup) view).getChildAt(i), depth + 1, sb);
	}

	/** Lays the activity's window out as a 480x800 screen. */
	public static View layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// EXACTLY forces the 480x800 size regardless of what the views ask for. The measure must
		// come before layout, and both before drawing.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		return root;
	}

	/** Saves the laid out screen as a PNG. */
	public static void savePng(Activity activity, File file) throws IOException {
		View root = layout(activity);
		// The bitmap matches the size layout gave the root, so the whole screen is drawn.
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
