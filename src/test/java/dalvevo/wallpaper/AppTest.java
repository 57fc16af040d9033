/*
 * Base for all app tests. The hooks give each test a clean storage tree and host, and bring the
 * server back afterwards. The static helpers wrap Robolectric's shadows for toasts, dialogs,
 * screen text and taps. Helpers that act, such as press, wait with settle, so background work
 * started by the action is done before the test asserts.
 */
package dalvevo.wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import dalvevo.wallpaper.host.Host;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Comparator;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts as a fresh install on the host: empty /sdcard/android_wallpaper, server up.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final File ROOT = new File("/sdcard/android_wallpaper");

	@Before
	public void freshInstall() throws Exception {
		// Storage is wiped before Host.setUp, so the host starts on an empty folder.
		deleteTree(ROOT);
		Host.setUp();
	}

	@After
	public void serverBack() throws Exception {
		// Restarts the server so a test that stopped it cannot leave the next one offline.
		Host.startServer();
	}

	static void deleteTree(File file) throws IOException {
		if (file.exists())
			Files.walk(file.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
	}

	/** Adds a line to the server's catalogue, which it reads again on each request. */
	static void addToCatalogue(String line) throws IOException {
		// Opened in append mode, so earlier catalogue lines stay.
		try (FileWriter out = new FileWriter(Host.CATALOGUE, true)) {
			out.write(line + "\n");
		}
	}

	public static void settle() throws InterruptedException {
		Host.settle(600);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Presses a button of the latest dialog, as a tap does. */
	static void press(int button) throws InterruptedException {
		// Settles after the click because the button may start background work.
		dialog().getButton(button).performClick();
		settle();
	}

	static String dialogText(Dialog dialog) {
		return Host.screenText(dialog.getWindow().getDecorView());
	}

	static String screen(Activity activity) {
		return Host.screenText(activity.getWindow().getDecorView());
	}

	static void click(Activity activity, int id) {
		// The view is looked up in what Host.layout returns, so it has been laid out before the
		// click.
		View view = Host.layout(activity).findViewById(id);
		// checkedPerformClick refuses a view that cannot take a tap, such as a hidden one, instead
		// of clicking it anyway.
		shadowOf(view).checkedPerformClick();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
