/*
 * Tests the automatic wallpaper change: choosing wallpapers, the on/off switch with its stored
 * flag and repeating alarm, CallAlarm stepping through the stored files with a night pause, and
 * the boot receiver re-arming the alarm. State is read back from the "wallpaper_setting"
 * preferences and from the next alarm the shadow AlarmManager holds, which is null when nothing is
 * scheduled. The sleep test shifts the default time zone to fix the clock hour and restores it
 * afterwards.
 */
package dalvevo.wallpaper;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.CheckBox;
import android.widget.GridView;

import dalvevo.wallpaper.host.HostWallpaperManager;

import java.io.File;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AutoChangeTest extends AppTest {
	private static SharedPreferences settings() {
		return WallpaperApp.getInstance().getSharedPreferences("wallpaper_setting", Context.MODE_PRIVATE);
	}

	/** As on platforms that refuse to open a file for every app to read (from N on). */
	static void refuseWorldReadableFiles() {
		WallpaperApp.getInstance().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
	}

	private static ShadowAlarmManager.ScheduledAlarm alarm() {
		AlarmManager am = (AlarmManager) WallpaperApp.getInstance().getSystemService(Context.ALARM_SERVICE);
		return shadowOf(am).peekNextScheduledAlarm();
	}

	@Test
	public void selectTwoWallpapersAndTheChangeTurnsOnWithItsAlarm() throws Exception {
		LocalTest.downloaded(1, "山水风景");
		LocalTest.downloaded(2, "动漫少女");
		SelectWallpaperActivity select = Robolectric.buildActivity(SelectWallpaperActivity.class).setup().get();
		settle();
		GridView grid = (GridView) select.findViewById(R.id.gridView);
		// With one choice only, finishing refuses with a toast and starts nothing.
		LocalTest.tap(grid, 0);
		click(select, R.id.btn_right);
		assertEquals("自动切换壁纸需要2张以上", toast());
		LocalTest.tap(grid, 1);
		// The button counts the chosen wallpapers.
		assertEquals("完成(2)", text(select, R.id.btn_right));
		click(select, R.id.btn_right);
		Intent back = shadowOf(select).getNextStartedActivity();
		assertEquals(AutoChangeActivity.class.getName(), back.getComponent().getClassName());

		ActivityController<AutoChangeActivity> controller = Robolectric.buildActivity(AutoChangeActivity.class).setup();
		assertFalse(((CheckBox) controller.get().findViewById(R.id.auto_check)).isChecked());
		// Delivering the result intent to the running screen is what turns the switch on.
		controller.newIntent(back);
		assertTrue(((CheckBox) controller.get().findViewById(R.id.auto_check)).isChecked());
		assertTrue(settings().getBoolean("autoChange", false));
		// The default interval is 5 minutes, entry 3 of WallpaperTools' interval table.
		assertEquals(5 * 60 * 1000L, alarm().interval);
		assertEquals(CallAlarm.class.getName(), shadowOf(alarm().operation).getSavedIntent().getComponent().getClassName());

		click(controller.get(), R.id.ll_frequency);
		// Entry 0 of the frequency list is 30 seconds; confirming replaces the alarm with the new
		// interval.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("当前为30秒", text(controller.get(), R.id.tv_time));
		assertEquals(30 * 1000L, alarm().interval);
	}

	@Test
	public void onlyTurningTheSwitchOnNeedsTwoStoredWallpapers() throws Exception {
		ActivityController<AutoChangeActivity> controller = Robolectric.buildActivity(AutoChangeActivity.class).setup();
		AutoChangeActivity activity = controller.get();
		CheckBox auto = (CheckBox) activity.findViewById(R.id.auto_check);
		// Turning on with no stored wallpapers only sends the user to choose: the flag stays off
		// and no alarm is set.
		auto.setChecked(true);
		assertEquals("请选择自动更换的壁纸（需要2张以上）", toast());
		assertEquals(SelectWallpaperActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertFalse(settings().getBoolean("autoChange", false));
		assertNull(alarm());
		// 返回 from 选择壁纸 without choosing
		controller.newIntent(new Intent(activity, AutoChangeActivity.class));
		assertFalse(auto.isChecked());
		assertEquals("关闭", text(activity, R.id.tv_autoTips));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// on, then the chosen files drop to one: the switch still turns it off
		new DbHelper(activity).addSelectedWallpaper(LocalTest.downloaded(1, "a").getPath());
		settings().edit().putBoolean("autoChange", true).commit();
		activity = Robolectric.buildActivity(AutoChangeActivity.class).setup().get();
		assertTrue(alarm() != null);
		((CheckBox) activity.findViewById(R.id.auto_check)).setChecked(false);
		assertNull(alarm());
		assertFalse(settings().getBoolean("autoChange", true));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void theAlarmSetsTheStoredWallpapersInTurnAndSleepsAtNight() throws Exception {
		DbHelper db = new DbHelper(WallpaperApp.getInstance());
		File[] files = { LocalTest.downloaded(1, "a"), LocalTest.downloaded(2, "b"), LocalTest.downloaded(3, "c") };
		for (File file : files)
			db.addSelectedWallpaper(file.getPath());
		String[] seen = new String[4];
		// Four runs over three files wrap round: seen holds files 0, 1, 2, then 0 again.
		for (int i = 0; i < 4; i++) {
			new CallAlarm().onReceive(WallpaperApp.getInstance(), new Intent());
			seen[i] = settings().getString("tempPath", null);
		}
		assertEquals(files[0].getPath(), seen[0]);
		assertEquals(files[1].getPath(), seen[1]);
		assertEquals(files[2].getPath(), seen[2]);
		assertEquals(files[0].getPath(), seen[3]);
		assertTrue(HostWallpaperManager.current() != null);

		// With sleep on, a run at 4:30 leaves the wallpaper at files[0], and one at 12:30 moves on
		// to files[1].
		settings().edit().putBoolean("sleep", true).commit();
		TimeZone zone = TimeZone.getDefault();
		try {
			TimeZone.setDefault(zoneWhereItIs(4));
			new CallAlarm().onReceive(WallpaperApp.getInstance(), new Intent());
			assertEquals(files[0].getPath(), settings().getString("tempPath", null));
			TimeZone.setDefault(zoneWhereItIs(12));
			new CallAlarm().onReceive(WallpaperApp.getInstance(), new Intent());
			assertEquals(files[1].getPath(), settings().getString("tempPath", null));
		} finally {
			// Restoring the zone keeps the shift from leaking into other tests.
			TimeZone.setDefault(zone);
		}
	}

	/** A time zone in which the clock shows hour:30 now. */
	private static TimeZone zoneWhereItIs(int hour) {
		long now = System.currentTimeMillis();
		long dayMs = 24 * 60 * 60 * 1000L;
		// The offset is the target time of day minus now's UTC time of day, wrapped into one day.
		// At 10:00 UTC, hour 4 gives 4:30 minus 10:00, that is -5.5 h, wrapped to 18.5 h.
		long offset = Math.floorMod((hour * 60 + 30) * 60 * 1000L - now % dayMs, dayMs);
		// Offsets above 12 h are taken back a day, so 18.5 h becomes -5.5 h; the value fits in an
		// int because a day is 86,400,000 ms.
		return new SimpleTimeZone((int) (offset > dayMs / 2 ? offset - dayMs : offset), "hour" + hour);
	}

	@Test
	public void bootReArmsTheAlarmOnlyWhenTheChangeIsOn() {
		// Runs the boot receiver as an app targeting N.
		refuseWorldReadableFiles();
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		new BootReceiver().onReceive(WallpaperApp.getInstance(), boot);
		// With the change off, boot schedules nothing.
		assertNull(alarm());
		settings().edit().putBoolean("autoChange", true).putInt("index", 6).commit();
		new BootReceiver().onReceive(WallpaperApp.getInstance(), boot);
		// Stored index 6 maps to one hour, entry 6 of the interval table.
		assertEquals(60 * 60 * 1000L, alarm().interval);
	}
}
