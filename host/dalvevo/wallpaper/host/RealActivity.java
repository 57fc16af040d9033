// Host part: a pass-through shadow of android.app.Activity. Robolectric's own answers getParent() and
// getCurrentFocus() from fields of its own (null), where a phone answers the tab host that holds the
// activity and the window's focused view; this one gives back the real answers.
package dalvevo.wallpaper.host;

import android.app.Activity;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Extends ShadowActivity so its other behaviour stays; only these two methods are replaced.
 */
@Implements(Activity.class)
public class RealActivity extends ShadowActivity {
	@RealObject
	private Activity realActivity;

	@Implementation
	@Override
	protected Activity getParent() {
		// Reads the framework's own field. It holds the activity group for an activity embedded in
		// a tab and null for a top-level one.
		return ReflectionHelpers.getField(realActivity, "mParent");
	}

	@Implementation
	@Override
	protected View getCurrentFocus() {
		// The window is null before the activity is attached, and then there is no focus to
		// report.
		return realActivity.getWindow() != null ? realActivity.getWindow().getCurrentFocus() : null;
	}
}
