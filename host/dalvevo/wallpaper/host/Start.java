// The start: runs the app in its host as a phone would. It opens the manifest's launcher activity,
// lets it settle, prints what the screen shows and saves it as target/start.png.
// Run it with: mvn -q test -Dtest=Start
package dalvevo.wallpaper.host;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics makes Canvas drawing produce real pixels, so the PNG shows the screen instead of
 * a blank image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		// Must come before the activity is built, because the launcher binds ImageService and
		// checks the network as it starts.
		Host.setUp();
		// setup() runs create, start, post-create, resume and makes the window visible, as a
		// launch would.
		Activity activity = Robolectric.buildActivity(Host.launcher(), new Intent(Intent.ACTION_MAIN)).setup().get();
		// About three seconds for the first lists and thumbnails to arrive from the local server.
		Host.settle(3000);
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		System.out.print(Host.screenText(activity.getWindow().getDecorView()));
		File png = new File("target/start.png");
		Host.savePng(activity, png);
		// Lets work queued while the screen was laid out and drawn run before the test ends.
		Host.settle(200);
		System.out.println("saved " + png.getAbsolutePath());
	}
}
