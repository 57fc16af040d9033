// Host part: a pass-through shadow that gives back the real android.widget.TabHost, which Robolectric replaces
// with a fake that adds no tab indicators and starts no tab activities.
package dalvevo.wallpaper.host;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Extends ShadowViewGroup because TabHost is a view; the empty body leaves every TabHost method to
 * the framework.
 */
@Implements(android.widget.TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
