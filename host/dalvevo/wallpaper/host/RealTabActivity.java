// Host part: a pass-through shadow that gives back the real android.app.TabActivity, which Robolectric replaces
// with a fake that adds no tab indicators and starts no tab activities.
package dalvevo.wallpaper.host;

import org.robolectric.annotation.Implements;

/**
 * No methods of its own, so the real TabActivity code runs, with RealActivity's two methods on
 * top.
 */
@Implements(android.app.TabActivity.class)
public class RealTabActivity extends RealActivity {
}
