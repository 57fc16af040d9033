/*
 * Runs on each alarm broadcast and moves the wallpaper to the next path in the selected table. It
 * wraps to the first path after the last one and remembers the chosen path in "tempPath", so the
 * next run continues from there. When "sleep" is set, it does nothing during the 02:00–06:00
 * window.
 */
package dalvevo.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * AlarmManager调用的广播,切换壁纸
 * 
 */
public class CallAlarm extends BroadcastReceiver
{
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private List<String> pathStrings = new ArrayList<String>();
	@Override
	public void onReceive(Context context, Intent intent)
	{
		//初始化首选项参数
		preferences = context.getSharedPreferences("wallpaper_setting",
				Context.MODE_PRIVATE);
		editor = preferences.edit();
		//是否开启休眠
		boolean isSleep = preferences.getBoolean("sleep", false);
		if (isSleep)
		{
			String timeString = WallpaperTools.getCurrentTime();
			int start = WallpaperTools.timeCompare(timeString, "02:00");
			int end = WallpaperTools.timeCompare(timeString, "06:00");
			// The switch is skipped only when timeCompare gives a positive result against "02:00"
			// and a negative one against "06:00".
			if (start > 0 && end < 0)
			{
				// 处于休眠时段
				return;
			}
		}
		// If nothing was stored yet, this default matches no selected path, so index stays -1 and
		// the first path is chosen.
		String tempPath = preferences.getString("tempPath", "kong");
		DbHelper dbHelper = new DbHelper(context);
		Cursor cursor = dbHelper.getSelected();
		if (cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			do
			{
				String path = cursor.getString(cursor
						.getColumnIndex("wallpaperPath"));
				pathStrings.add(path);
			} while (cursor.moveToNext());
		}
		if (cursor != null)
		{
			cursor.close();
		}
		dbHelper.close();
		// 没有选中的壁纸
		if (pathStrings.isEmpty())
		{
			return;
		}
		// Example with paths [a, b, c]: tempPath b gives index 1, which becomes 2 (c). tempPath c
		// gives 2, and since 3 >= 3 it wraps to 0. If tempPath is not found, -1 becomes 0. Because
		// the loop does not break, the last duplicate match wins.
		int index = -1;
		// 找出当前背景图在数据库中的索引
		for (int i = 0; i < pathStrings.size(); i++)
		{
			if (pathStrings.get(i).equals(tempPath))
			{
				index = i;
			}
		}
		if (index + 1 >= pathStrings.size())
		{
			index = 0;
		}
		else
		{
			index = index + 1;
		}
		// The new path is committed before decoding, so the rotation advances even if setting the
		// wallpaper fails.
		editor.putString("tempPath", pathStrings.get(index)).commit();
		// 切换下一张壁纸
		Bitmap bitmap = BitmapFactory.decodeFile(pathStrings.get(index));
		try
		{
			context.setWallpaper(bitmap);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
