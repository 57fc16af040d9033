/*
 * Settings screen for automatic wallpaper changes. It keeps an on/off switch, a sleep switch and a
 * frequency index in the "wallpaper_setting" preferences and drives a repeating alarm that
 * broadcasts to CallAlarm. Switching on needs at least two rows from DbHelper.getSelected(); the
 * first row's path is then saved as tempPath and the alarm starts. onNewIntent re-checks the
 * selection when the activity gets a new intent and turns the feature on or off to match. setState
 * greys out and disables the dependent rows whenever the feature is off.
 */
package dalvevo.wallpaper;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AutoChangeActivity extends BaseActivity implements View.OnClickListener
{
	private Button btn_return;
	private LinearLayout ll_frequency, ll_selectWallpaper;
	private CheckBox cb_auto, cb_sleep;
	private TextView tv_frequency, tv_sleep, tv_selectWallpeper, tv_autoTips,
			tv_time;
	private RelativeLayout rl_tips;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Request code shared by startAlarm and deleteAlarm. Both build the same intent with this code
	 * so that cancel matches the scheduled alarm.
	 */
	private final static int alarm_id = 12580;

	/**
	 * Frequency choice held while the dialog is open; it is stored only when the user confirms.
	 */
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_autochange);

		preferences = getSharedPreferences("wallpaper_setting",
				Context.MODE_PRIVATE);
		// One editor is kept and reused, and each change is committed right away.
		editor = preferences.edit();

		setupViews();
	}

	private void setupViews()
	{
		btn_return = (Button) findViewById(R.id.btn_return);
		btn_return.setOnClickListener(this);

		cb_auto = (CheckBox) findViewById(R.id.auto_check);
		cb_sleep = (CheckBox) findViewById(R.id.sleep_switch);

		tv_autoTips = (TextView) findViewById(R.id.tv_autoTips);
		tv_frequency = (TextView) findViewById(R.id.tv_frequency);
		tv_selectWallpeper = (TextView) findViewById(R.id.tv_selectWallpaper);
		tv_sleep = (TextView) findViewById(R.id.tv_sleep);

		rl_tips = (RelativeLayout) findViewById(R.id.rl_tips);

		ll_frequency = (LinearLayout) findViewById(R.id.ll_frequency);
		ll_selectWallpaper = (LinearLayout) findViewById(R.id.ll_selectWallpaper);

		tv_time = (TextView) findViewById(R.id.tv_time);

		ll_frequency.setOnClickListener(this);
		ll_selectWallpaper.setOnClickListener(this);

		boolean value = preferences.getBoolean("autoChange", false);
		cb_auto.setChecked(value);
		setState(value);

		// Registers the alarm again on every creation while the feature is enabled. Reusing the
		// same PendingIntent replaces the earlier schedule, so the next change comes about 3
		// seconds after the screen opens.
		if (value)
		{
			startAlarm(alarm_id);
		}

		// Index 3 (5 minutes) is the default when nothing has been stored.
		int timeIndex = preferences.getInt("index", 3);
		setTimeTips(timeIndex);

		cb_sleep.setChecked(preferences.getBoolean("sleep", false));

		cb_auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				DbHelper dbHelper = new DbHelper(AutoChangeActivity.this);
				Cursor cursor = dbHelper.getSelected();
				// Turning auto change on needs at least two selected wallpapers; otherwise the
				// preference stays unchanged and the selection screen opens. Turning it off always
				// cancels the alarm.
				if (!isChecked || cursor != null && cursor.getCount() >= 2)
				{
					cursor.moveToFirst();
					if (isChecked)
					{
						// The first selected row's wallpaperPath becomes tempPath before the alarm
						// starts.
						editor.putString("tempPath", cursor.getString(cursor
								.getColumnIndex("wallpaperPath")))
								.commit();
						startAlarm(alarm_id);
					} else
					{
						deleteAlarm(alarm_id);
					}
					// The UI state and the stored flag change only on this branch, so a refused
					// enable leaves autoChange as it was.
					setState(isChecked);

					editor.putBoolean("autoChange", isChecked).commit();

				} else
				{
					showToast("请选择自动更换的壁纸（需要2张以上）");
					// When this activity later receives a new intent, onNewIntent re-checks the
					// selection.
					startActivity(new Intent(AutoChangeActivity.this,
							SelectWallpaperActivity.class));
				}

				cursor.close();
				dbHelper.close();
			}
		});

		cb_sleep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				// Stored on each toggle; setState only decides whether the switch can be clicked.
				editor.putBoolean("sleep", isChecked).commit();
			}
		});

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_return:
			finish();
			break;
		case R.id.ll_selectWallpaper:
			startActivity(new Intent(this, SelectWallpaperActivity.class));
			break;
		case R.id.ll_frequency:
			showFrequencyDlg();
			break;
		default:
			break;
		}
	}

	/**
	 * 根据自动更换开关设置布局
	 */
	private void setState(boolean value)
	{
		if (value)
		{
			tv_autoTips.setText("开启");
			cb_sleep.setClickable(true);
			ll_frequency.setClickable(true);
			ll_selectWallpaper.setClickable(true);
			tv_frequency.setTextColor(getResources().getColor(R.color.black));
			tv_selectWallpeper.setTextColor(getResources().getColor(R.color.black));
			tv_sleep.setTextColor(getResources().getColor(R.color.black));
			rl_tips.setVisibility(View.VISIBLE);
		} else
		{
			tv_autoTips.setText("关闭");
			// While the feature is off, the rows stop taking clicks, which blocks frequency and
			// selection changes, and their text turns fontcolor02.
			cb_sleep.setClickable(false);
			ll_frequency.setClickable(false);
			ll_selectWallpaper.setClickable(false);
			tv_frequency.setTextColor(getResources().getColor(R.color.fontcolor02));
			tv_selectWallpeper.setTextColor(getResources()
					.getColor(R.color.fontcolor02));
			tv_sleep.setTextColor(getResources().getColor(
					R.color.fontcolor02));
			rl_tips.setVisibility(View.GONE);
		}
	}

	private void deleteAlarm(int alarmId)
	{
		Intent intent = new Intent(AutoChangeActivity.this, CallAlarm.class);
		// Flags are not part of PendingIntent matching, so the same component and request code
		// find the intent created in startAlarm.
		PendingIntent sender = PendingIntent.getBroadcast(AutoChangeActivity.this,
				alarmId, intent, 0);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.cancel(sender);

	}

	private void startAlarm(int alarmId)
	{
		Intent intent = new Intent(AutoChangeActivity.this, CallAlarm.class);
		PendingIntent sender = PendingIntent.getBroadcast(AutoChangeActivity.this,
				alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// The first change fires 3 seconds from now on the elapsed-time clock and then repeats.
		// ELAPSED_REALTIME does not wake a sleeping device.
		long triggerAtTime = SystemClock.elapsedRealtime() + 3000;

		int frequency = preferences.getInt("index", 3);
		// WallpaperTools maps the stored index (default 3) to the repeat interval.
		long interval = WallpaperTools.getInterval(frequency);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtTime,
				interval, sender);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		DbHelper dbHelper = new DbHelper(AutoChangeActivity.this);
		Cursor cursor = dbHelper.getSelected();
		// With two or more selected rows the feature is switched on and the alarm restarted;
		// otherwise the switch and the stored flag are set to off.
		if (cursor != null && cursor.getCount() >= 2)
		{
			cursor.moveToFirst();
			startAlarm(alarm_id);
			// setChecked fires the listener set in setupViews when the state changes, which runs
			// the selection check again.
			cb_auto.setChecked(true);
			setState(true);
			editor.putString("tempPath",
					cursor.getString(cursor.getColumnIndex("wallpaperPath")))
					.commit();
			editor.putBoolean("autoChange", true).commit();
		} else
		{
			cb_auto.setChecked(false);
			setState(false);
			editor.putBoolean("autoChange", false).commit();
		}

		cursor.close();
		dbHelper.close();
	}

	private void showFrequencyDlg()
	{
		// The labels follow the same order as the setTimeTips cases 0 to 10, so the chosen
		// position is the stored index.
		final String[] items =
		{ "30秒", "1分钟", "2分钟", "5分钟", "10分钟", "30分钟", "1小时", "2小时", "6小时",
				"12小时", "24小时" };

		// 默认为5分钟
		index = preferences.getInt("index", 3);

		AlertDialog.Builder builder = new AlertDialog.Builder(AutoChangeActivity.this);
		builder.setTitle("请选择更换的频率");
		builder.setSingleChoiceItems(items, index, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Only the field changes here. Cancelling leaves the stored index as it was, and
				// the next open reloads it from preferences.
				index = which;
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				setTimeTips(index);
				editor.putInt("index", index).commit();
				// The frequency row takes clicks only while auto change is on, so this reschedules
				// an active alarm. For example, picking 1小时 stores index 6 and shows 当前为1小时.
				deleteAlarm(alarm_id);
				startAlarm(alarm_id);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	private void setTimeTips(int timeIndex)
	{
		switch (timeIndex)
		{
		case 0:
			tv_time.setText("当前为30秒");
			break;
		case 1:
			tv_time.setText("当前为1分钟");
			break;
		case 2:
			tv_time.setText("当前为2分钟");
			break;
		case 3:
			tv_time.setText("当前为5分钟");
			break;
		case 4:
			tv_time.setText("当前为10分钟");
			break;
		case 5:
			tv_time.setText("当前为30分钟");
			break;
		case 6:
			tv_time.setText("当前为1小时");
			break;
		case 7:
			tv_time.setText("当前为2小时");
			break;
		case 8:
			tv_time.setText("当前为6小时");
			break;
		case 9:
			tv_time.setText("当前为12小时");
			break;
		case 10:
			tv_time.setText("当前为24小时");
			break;
		// Indexes outside 0 to 10 leave the text unchanged.
		default:
			break;
		}
	}

}
