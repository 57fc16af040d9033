/*
 * Hosts a five-tab bottom bar where each tab launches its own activity. It sizes the bar to the
 * screen and recolours tab labels and icons to mark the current tab. Static fields (tabHost,
 * tabWidget, tab_mini, count, isGone, preferences) are shared, so the public static methods let
 * any caller hide or restore the bar and reach the new-image badge. onCreate must add every tab
 * before setupViews, because setupViews finds each indicator's children by index. Push-service
 * broadcasts reach mReceiver and are only logged, while onPause and onResume switch push delivery
 * and the ad button's visibility.
 */
package dalvevo.wallpaper;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.joboevan.push.bean.RegistBroastBean;
import com.joboevan.push.tool.Consts;
import com.joboevan.push.tool.PushManager;
import com.joboevan.push.tool.Tool;
import com.mobclick.android.MobclickAgent;
import com.nono.IUpdateListener;
import com.nono.TheConnect;

public class PrimaryActivity extends TabActivity implements View.OnClickListener
{
	/**
	 * Screen size in pixels, read in onCreate; width also makes each tab indicator one fifth of
	 * the screen wide.
	 */
	public static int width, height;
	public static TabHost tabHost;
	public static TabWidget tabWidget;
	public static Button tab_mini;
	private Button btn_goods;
	public static TextView count;
	/**
	 * Each tag is also the label text shown on its tab; setSelectedItem matches tags with
	 * endsWith.
	 */
	public static final String TAB01 = "推荐";
	public static final String TAB02 = "最新";
	public static final String TAB03 = "分类";
	public static final String TAB04 = "管理";
	public static final String TAB05 = "更多";
	public static Animation mAnimation = null;
	/**
	 * True while the bar is hidden; it stops goneTabbar and visiableTabbar(Activity) from
	 * replaying their animation.
	 */
	public static boolean isGone = false;
	private TextView textView01;
	private TextView textView02;
	private TextView textView03;
	private TextView textView04;
	private TextView textView05;
	private ImageView imageView01;
	private ImageView imageView02;
	private ImageView imageView03;
	private ImageView imageView04;
	private ImageView imageView05;
	public static SharedPreferences preferences;
	public static SharedPreferences.Editor editor;
	/**
	 * Holds what PushManager.connect returned; if connect throws, the earlier value stays, which
	 * is false on first run.
	 */
	public static boolean result = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.primary);
		// Only a toast is shown; startup goes on without the folder.
		if (!WallpaperTools.bIfExistWallpaperFolder())
		{
			showToast("无法在您的ＳＤ卡上创建文件夹，请检查您的ＳＤ卡．．．");
		}
		// Only status 0 acts, showing a toast and the update dialog; statuses 1 and 2 are ignored.
		TheConnect.getInstance(this).update(this, new IUpdateListener()
		{
			@Override
			public void onUpdateReturned(int updateStatus)
			{
				switch (updateStatus)
				{
				case 0:
					showToast("有更新");
					TheConnect.getInstance(getParent()).showUpdateDialog(PrimaryActivity.this);
					break;
				case 1:
					break;
				case 2:
					break;
				}
			}
		});
		preferences = getSharedPreferences("wallpaper", Context.MODE_PRIVATE);
		editor = preferences.edit();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		tabHost = getTabHost();
		// The order of these addTab calls fixes tabWidget child indexes 0 to 4, which setupViews
		// and setSelectedItem depend on.
		tabHost.addTab(createTabSpec(TAB01, TAB01, R.drawable.tab01_img_n, new Intent(this, SubjectActivity.class)));
		tabHost.addTab(createTabSpec(TAB02, TAB02, R.drawable.tab02_img_n, new Intent(this, SubSecondActivity.class)));
		tabHost.addTab(createTabSpec(TAB03, TAB03, R.drawable.tab03_img_n, new Intent(this, SubAlbumActivity.class)));
		tabHost.addTab(createTabSpec(TAB04, TAB04, R.drawable.tab04_img_n, new Intent(this, LcPhotoAlbumActivity.class)));
		tabHost.addTab(createTabSpec(TAB05, TAB05, R.drawable.tab05_img_n, new Intent(this, SetActivity.class)));
		// Must follow the addTab calls, since setupViews reads tabWidget children 0 to 4 and would
		// fail on an empty bar.
		setupViews();
		for (int i = 0; i < tabWidget.getChildCount(); i++)
		{
			// Example: a 720-pixel-wide screen gets tabs 80 tall and 144 wide; a 480-pixel screen
			// gets 60 tall and 96 wide.
			if (width > 480)
			{
				tabWidget.getChildAt(i).getLayoutParams().height = 80;
			}
			else
			{
				tabWidget.getChildAt(i).getLayoutParams().height = 60;
			}
			tabWidget.getChildAt(i).getLayoutParams().width = width / 5;
		}
		// Starts on the first tab; visiableTabbar then shows the bar, clears isGone and reapplies
		// the selection styling.
		tabHost.setCurrentTabByTag(TAB01);
		setSelectedItem(TAB01);
		visiableTabbar();
		registReceiver();
		connectService();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		System.gc();
		// Tabs and indicator views are cleared before the receiver is unregistered and the static
		// bar reference is dropped.
		tabHost.clearAllTabs();
		tabWidget.removeAllViews();
		unRegistReceiver();
		// The bar went with this activity, so goneTabbar and visiableTabbar leave it alone.
		tabWidget = null;
		isGone = false;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		// Push messages are paused while the activity is in the background and resumed in
		// onResume.
		stopReceiverMessage();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		// The ad button's visibility is checked again on every resume, so it follows the current
		// isShowAd answer.
		if (TheConnect.getInstance(getParent()).isShowAd())
		{
			btn_goods.setVisibility(View.VISIBLE);
		}
		else
		{
			btn_goods.setVisibility(View.GONE);
		}
		receiverMessage();
	}

	private void setupViews()
	{
		btn_goods = (Button) findViewById(R.id.btn_goods);
		btn_goods.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				TheConnect.getInstance(getParent()).showAppOffers(PrimaryActivity.this, false);
			}
		});
		tab_mini = (Button) findViewById(R.id.tab_mini);
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		textView01 = (TextView) tabWidget.getChildAt(0).findViewById(R.id.text);
		textView02 = (TextView) tabWidget.getChildAt(1).findViewById(R.id.text);
		textView03 = (TextView) tabWidget.getChildAt(2).findViewById(R.id.text);
		textView04 = (TextView) tabWidget.getChildAt(3).findViewById(R.id.text);
		textView05 = (TextView) tabWidget.getChildAt(4).findViewById(R.id.text);
		imageView01 = (ImageView) tabWidget.getChildAt(0).findViewById(R.id.image);
		imageView02 = (ImageView) tabWidget.getChildAt(1).findViewById(R.id.image);
		imageView03 = (ImageView) tabWidget.getChildAt(2).findViewById(R.id.image);
		imageView04 = (ImageView) tabWidget.getChildAt(3).findViewById(R.id.image);
		imageView05 = (ImageView) tabWidget.getChildAt(4).findViewById(R.id.image);
		// The new-image badge sits on the second tab's indicator, the TAB02 tab.
		count = (TextView) tabWidget.getChildAt(1).findViewById(R.id.count);
		tab_mini.setOnClickListener(this);
		// Each tab gets its own click listener so that switching tabs also restyles the labels
		// through setSelectedItem.
		tabWidget.getChildTabViewAt(0).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				tabHost.setCurrentTabByTag(TAB01);
				setSelectedItem(TAB01);
			}
		});
		tabWidget.getChildTabViewAt(1).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				tabHost.setCurrentTabByTag(TAB02);
				setSelectedItem(TAB02);
			}
		});
		tabWidget.getChildTabViewAt(2).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				tabHost.setCurrentTabByTag(TAB03);
				setSelectedItem(TAB03);
			}
		});
		tabWidget.getChildTabViewAt(3).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				tabHost.setCurrentTabByTag(TAB04);
				setSelectedItem(TAB04);
			}
		});
		tabWidget.getChildTabViewAt(4).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				tabHost.setCurrentTabByTag(TAB05);
				setSelectedItem(TAB05);
			}
		});
		// With a cached latest list, the count of images newer than its thisId is queried; the
		// badge is shown only when newCount is above 0, and a failed query leaves it as it was.
		ImageList imageList = WallpaperApp.getInstance().getLastedIamgeListFromCache();
		if (imageList != null)
		{
			Debug.i("queryLastedNewImageCount:" + imageList.thisId);
			WallpaperApp.getInstance().queryLastedNewImageCount(imageList.thisId, new WallpaperApp.ILoadCompleteListener()
			{
				@Override
				public void onLoadCompleted(Object object, int photoAlbumId, int type, int page, boolean success)
				{
					if (success)
					{
						ImageList imageList = (ImageList) object;
						if (imageList.newCount > 0)
						{
							PrimaryActivity.count.setVisibility(View.VISIBLE);
							PrimaryActivity.count.setText(String.valueOf(imageList.newCount));
						}
						else
						{
							PrimaryActivity.count.setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}

	private TabHost.TabSpec createTabSpec(String tag, String name, int resId, Intent intent)
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without attaching, because setIndicator hands the view to the TabHost, which
		// adds it to the bar itself.
		View tabIndicator = inflater.inflate(R.layout.tabs_item, tabWidget, false);
		TextView tv = (TextView) tabIndicator.findViewById(R.id.text);
		tv.setText(name);
		ImageView iconView = (ImageView) tabIndicator.findViewById(R.id.image);
		iconView.setImageResource(resId);
		tabIndicator.setTag(tag);
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
		tabSpec.setIndicator(tabIndicator).setContent(intent);
		return tabSpec;
	}

	@Override
	public void onClick(View v)
	{
		// Only tab_mini is handled, and it brings the hidden bar back.
		switch (v.getId())
		{
		case R.id.tab_mini:
			visiableTabbar();
			break;
		default:
			break;
		}
	}

	/**
	 * Each tab turns blue with its _s icon when the argument ends with its tag, and white with its
	 * _n icon otherwise. Example: passing "最新" highlights only the second tab.
	 */
	public void setSelectedItem(String selected)
	{
		textView01.setTextColor(selected.endsWith(TAB01) ? getResources().getColor(R.color.blue) : getResources().getColor(R.color.white));
		imageView01.setImageResource(selected.endsWith(TAB01) ? R.drawable.tab01_img_s : R.drawable.tab01_img_n);
		textView02.setTextColor(selected.endsWith(TAB02) ? getResources().getColor(R.color.blue) : getResources().getColor(R.color.white));
		imageView02.setImageResource(selected.endsWith(TAB02) ? R.drawable.tab02_img_s : R.drawable.tab02_img_n);
		textView03.setTextColor(selected.endsWith(TAB03) ? getResources().getColor(R.color.blue) : getResources().getColor(R.color.white));
		imageView03.setImageResource(selected.endsWith(TAB03) ? R.drawable.tab03_img_s : R.drawable.tab03_img_n);
		textView04.setTextColor(selected.endsWith(TAB04) ? getResources().getColor(R.color.blue) : getResources().getColor(R.color.white));
		imageView04.setImageResource(selected.endsWith(TAB04) ? R.drawable.tab04_img_s : R.drawable.tab04_img_n);
		textView05.setTextColor(selected.endsWith(TAB05) ? getResources().getColor(R.color.blue) : getResources().getColor(R.color.white));
		imageView05.setImageResource(selected.endsWith(TAB05) ? R.drawable.tab05_img_s : R.drawable.tab05_img_n);
	}

	/**
	 * Does nothing if the bar is already hidden or no live activity has set up its views.
	 * tab_mini is shown so the bar can be restored.
	 */
	public static void goneTabbar(Activity activity)
	{
		if (isGone || tabWidget == null)
		{
			return;
		}
		isGone = true;
		// The animation is started on the bar just before it is set to GONE.
		mAnimation = AnimationUtils.loadAnimation(activity, R.anim.tabbar_enter);
		tabWidget.startAnimation(mAnimation);
		tabWidget.setVisibility(View.GONE);
		tab_mini.setVisibility(View.VISIBLE);
	}

	/**
	 * Unlike the static overload, this one runs whether or not the bar is hidden, and it also
	 * restyles the tabs from the current tab tag.
	 */
	private void visiableTabbar()
	{
		isGone = false;
		mAnimation = AnimationUtils.loadAnimation(this, R.anim.tabbar_exit);
		tabWidget.startAnimation(mAnimation);
		tabWidget.setVisibility(View.VISIBLE);
		tab_mini.setVisibility(View.GONE);
		setSelectedItem(tabHost.getCurrentTabTag());
	}

	/**
	 * Acts only when the bar is hidden and leaves the selection styling as it is.
	 */
	public static void visiableTabbar(Activity activity)
	{
		if (isGone)
		{
			isGone = false;
			mAnimation = AnimationUtils.loadAnimation(activity, R.anim.tabbar_exit);
			tabWidget.startAnimation(mAnimation);
			tabWidget.setVisibility(View.VISIBLE);
			tab_mini.setVisibility(View.GONE);
		}
	}

	public void showToast(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Reads the "key" extra of the push action to choose a branch; each branch only logs or does
	 * nothing.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			// Intents carrying any other action are ignored.
			if (Consts.getACTION_RECEIVER_KEY(context).equals(action))
			{
				Bundle bu = intent.getExtras();
				String key = bu.getString("key");

				if ("MESSAGE_KEY_CONNECT".equals(key))
				{
					int value = bu.getInt("value");

					// 1 = connected, 0 = connection failed
					switch (value)
					{
					case 1:
						Log.w("Log", "连接成功");
						break;
					case 0:
						Log.w("Log", "连接失败");
						break;
					}
				}
				else if ("MESSAGE_KEY_LOGIN".equals(key))
				{
					int value = bu.getInt("value");

					// 1 = logged in, 0 = login failed
					switch (value)
					{
					case 1:
						Log.w("Log", "登陆成功");
						break;
					case 0:
						Log.w("Log", "登陆失败");
						break;
					}
				}
				else if ("MESSAGE_KEY_SETALIAS".equals(key))
				{
					// The alias result is read, but the switch has no cases, so nothing happens.
					int value = bu.getInt("value");

					switch (value)
					{

					}
				}
				else if ("MESSAGE_KEY_CUSTOM".equals(key))
				{
					String value = bu.getString("value");
					Log.w("Log", "推送信息->" + value);
				}
				else if ("MESSAGE_KEY_PUSHSTATECHANGED".equals(key))
				{
					int value = bu.getInt("value");

					switch (value)
					{
					case 1:
						Log.d("Log", "推送服务已经连接------------------>");
						break;

					case 2:
						Log.e("Log", "推送服务已经断开------------");
						break;
					}
				}
				else if ("ACTION_RECEIVER_VERSION".equals(key))
				{
					// Codes 10000, 10001 and 10002 mean the push version is the latest, old but
					// usable, and old and unusable; any other code is ignored.
					int value = bu.getInt("value");
					switch (value)
					{
					case 10000:
						Log.e("Log", "PushTestActivity--------------------------推送版本是最新版本------>");
						break;

					case 10001:
						Log.e("Log", "PushTestActivity--------------------------推送版本是老版本，可用------>");
						break;

					case 10002:
						Log.e("Log", "PushTestActivity--------------------------推送版本是老版本，不可用------>");
						break;
					}
				}
			}
		}
	};

	private void registReceiver()
	{
		// The receiver is tied to the action key that Consts gives for the application context.
		RegistBroastBean registBean = new RegistBroastBean(this, mReceiver, Consts.getACTION_RECEIVER_KEY(getApplicationContext()));
		Tool.registReceiver(registBean);
	}

	private void unRegistReceiver()
	{
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
	}

	private void connectService()
	{
		try
		{
			// Passing true to connect; a thrown exception is printed and startup continues.
			result = PushManager.getInstance().connect(getApplicationContext(), true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// The receiver is registered only when connect reported success.
		if (result)
		{
			registReceiver();
		}
	}

	private void stopReceiverMessage()
	{
		// Passing true stops push message delivery; receiverMessage passes false to start it
		// again.
		PushManager.getInstance().isStopMessage(getApplicationContext(), true);
	}

	private void receiverMessage()
	{
		PushManager.getInstance().isStopMessage(getApplicationContext(), false);
	}

}
