/*
 * On boot completion, reads "wallpaper_setting" and, when "autoChange" is true, schedules a
 * repeating alarm that broadcasts to CallAlarm. The first broadcast comes five seconds after boot,
 * and the interval comes from WallpaperTools.getInterval applied to the stored "index" (default
 * 3).
 */
package dalvevo.wallpaper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

/**
 * 开机自启动广播
 * 
 */
public class BootReceiver extends BroadcastReceiver
{
	private static final int alarm_id = 12580;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	final static String ACTION = "android.intent.action.BOOT_COMPLETED";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Only the boot-completed action triggers scheduling; any other action is ignored.
		if (intent.getAction().equals(ACTION))
		{
			preferences = context.getSharedPreferences("wallpaper_setting",
					Context.MODE_PRIVATE);
			editor = preferences.edit();
			if (preferences.getBoolean("autoChange", false))
			{
				System.out.println("open");
				startAlarm(context, alarm_id);
			}
		}
	}

	private void startAlarm(Context context, int id)
	{
		Intent i = new Intent(context, CallAlarm.class);
		// FLAG_CANCEL_CURRENT cancels an existing PendingIntent with the same request code and
		// target, so an alarm registered earlier with it no longer fires.
		PendingIntent sender = PendingIntent.getBroadcast(context, id, i,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME counts time since boot and does not wake the device; the first trigger
		// is 5000 ms from now.
		long triggerAtTime = SystemClock.elapsedRealtime() + 5 * 1000;
		int frequency = preferences.getInt("index", 3);
		long interval = WallpaperTools.getInterval(frequency);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtTime,
				interval, sender);
	}

}
