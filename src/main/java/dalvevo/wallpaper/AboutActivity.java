/*
 * Shows the app name as the title and "版本 " followed by the installed versionName, read from the
 * package manager for this package.
 */
package dalvevo.wallpaper;

import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 关于: the app's name and version.
 */
public class AboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.textTitle)).setText(R.string.app_name);
		// Stays empty if the lookup fails, so the screen then reads "版本 " with nothing after it.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			Debug.e(AboutActivity.class, e.getMessage());
		}
		((TextView) findViewById(R.id.textIntro)).setText("版本 " + version);
	}
}
