/*
 * Builds the settings screen: a checkbox for automatic wallpaper change, rows that open other
 * screens or outside actions, a row offering TheConnect's app offers, and a row that clears the
 * thumbnail cache. onCreate loads the "wallpaper_setting" preferences, binds the views in
 * setupViews and then attaches one listener per row, so setupViews has to run first. onResume
 * reads the "isAuto" flag back into the checkbox and decides whether the offers row is shown.
 * Clearing the cache measures CACHE_PATH, asks for confirmation with the formatted size, then
 * deletes the directory on a background task behind a spinner.
 */
package dalvevo.wallpaper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.feedback.UMFeedbackService;
import com.mobclick.android.MobclickAgent;
import com.nono.A835806c0a2634b338dbe3d7d780ba38a;
import com.nono.IUpdateListener;
import com.nono.TheConnect;

import java.io.File;

public class SetActivity extends BaseActivity{
	
	/**
	 * Absolute directory used both to size the cache in the clear-cache handler and as the target
	 * that AsyncDeleteFiles deletes, so changing it moves both.
	 */
	public static final String CACHE_PATH = "/sdcard/android_wallpaper/.cache/";
	
	private CheckBox checkBox;
	/**
	 * Opened once in onCreate; the checkbox listener writes through editor and onResume reads the
	 * same "isAuto" key back with a default of false.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private LinearLayout ll_clearCache;
	private LinearLayout ll_change;
	/**
	 * Built once in setupViews as a non-cancelable spinner; it is shown in
	 * AsyncDeleteFiles.onPreExecute and dismissed in onPostExecute, so the user cannot leave while
	 * files are being deleted.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Bound in setupViews to linearlayout01 to 06 and linearlayout10; each row's click action is
	 * set in onCreate.
	 */
	private LinearLayout layout01,layout02,layout03,layout04,layout05,layout06,layoutGoods;
	private ScrollView scrollView;
	private A835806c0a2634b338dbe3d7d780ba38a adViewLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		preferences = getSharedPreferences("wallpaper_setting", MODE_PRIVATE);
		editor = preferences.edit();
		// The listener registrations below need the fields this fills; calling them first would
		// throw NullPointerException on a null view.
		setupViews();
		
		//是否自动更换(默认=false)
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit writes synchronously, so the value is on disk before onResume reads it
				// back on a later return to this screen.
				editor.putBoolean("isAuto",isChecked);
				editor.commit();
			}
		});
		
		layout01.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UMFeedbackService.openUmengFeedbackSDK(SetActivity.this);
			}
		});
		
		layout02.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener receives an int state: 0 opens the update dialog, 1 to 3 each show
				// a toast, and any other value is ignored.
				TheConnect.getInstance(getApplicationContext()).update(SetActivity.this, new IUpdateListener() {

					@Override
					public void onUpdateReturned(int state) {
						switch (state) {
						case 0:  //有新版本
							TheConnect.getInstance(getApplicationContext()).showUpdateDialog(SetActivity.this);
							break;
						case 1: 	//没有新版本
							showToast("没有新版本");
							break;
						case 2:
							showToast("连接网络失败,请重试");
							break;
						case 3:
							showToast("检测更新失败");
							break;
						default:
							break;
						}
					}
				});
			}
		});
		
		layout03.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetActivity.this, AboutActivity.class);
				startActivity(intent);
			}
		});
		
		layout04.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetActivity.this,SearchActivity.class);
				startActivity(intent);
			}
		});
		
		layout05.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text joins a fixed recommendation sentence with the softUrl of TheConnect's
				// update message, then shareApp sends it through a chooser.
				String strMeaasgeString = "最近发现一款非常不错的壁纸软件，可以在线预览也可以下载设置，推荐你使用一下哦！下载地址：" + 
				TheConnect.getInstance(SetActivity.this).getUpdateMsg().softUrl;
						
				shareApp(SetActivity.this, strMeaasgeString);
			}
		});
		
		layout06.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StringBuffer urlBuffer = new StringBuffer();
				urlBuffer.append("market://details?id=");
				urlBuffer.append(getPackageName());
				try{
					Intent intent = new Intent(Intent.ACTION_VIEW);		                
					intent.setData(Uri.parse(urlBuffer.toString()));
					startActivity(intent);
				}catch(Exception e){
					return;
				}
			}
		});
		
		layoutGoods.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The row is visible only when isShowAd() was true on the last onResume.
				TheConnect.getInstance(getParent()).showAppOffers(SetActivity.this, false);
			}
		});
		
		ll_clearCache.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				File file = new File(CACHE_PATH);
                if (file.exists()) {  //存在
                	// Starts at zero, so if measuring fails the dialog still opens and reports a
                	// zero size.
                	long fileSize = 0;
                	try {
                        fileSize = WallpaperTools.getFileSize(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                	
                	// FormetFileSize turns the byte total into the text placed inside the
                	// confirmation message.
                	showClearCacheDlg(WallpaperTools.FormetFileSize(fileSize));
				}else {
					showToast("当前没有缩略图缓存!");
				}
			}
		});
		
		ll_change.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetActivity.this,AutoChangeActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call so the analytics agent sees each visible period of this
		// screen.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		//是否自动更换checkbox
		checkBox.setChecked(preferences.getBoolean("isAuto", false));
		
		// Checked again on every resume, so the offers row can appear or disappear between visits
		// without recreating the activity.
		if (TheConnect.getInstance(getParent()).isShowAd()) {
			layoutGoods.setVisibility(View.VISIBLE);
		}else {
			layoutGoods.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Binds every view field used by onCreate and builds the cache-clearing spinner before any
	 * listener can show it.
	 */
	private void setupViews() {
		adViewLayout = new A835806c0a2634b338dbe3d7d780ba38a(this);
		scrollView = (ScrollView) findViewById(R.id.scrollview_settings);
		checkBox = (CheckBox) findViewById(R.id.auto_check);
		ll_clearCache = (LinearLayout) findViewById(R.id.ll_clearCache);
		ll_change = (LinearLayout) findViewById(R.id.ll_change);
		layout01 = (LinearLayout) findViewById(R.id.linearlayout01);
		layout02 = (LinearLayout) findViewById(R.id.linearlayout02);
		layout03 = (LinearLayout) findViewById(R.id.linearlayout03);
		layout04 = (LinearLayout) findViewById(R.id.linearlayout04);
		layout05 = (LinearLayout) findViewById(R.id.linearlayout05);
		layout06 = (LinearLayout) findViewById(R.id.linearlayout06);
		layoutGoods = (LinearLayout) findViewById(R.id.linearlayout10);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在为您清理缓存,请稍作等待...");
		mProgressDialog.setCancelable(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) { //隐藏tabbar
				// Any drag inside the scroll view hides the tab bar; taps and other actions leave
				// it as it is.
				case MotionEvent.ACTION_MOVE:
					PrimaryActivity.goneTabbar(SetActivity.this);
					break;

				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the ScrollView still scrolls
				// normally after the tab bar is hidden.
				return false;
			}
		});
	}
	
	/**
	 * Sends plain text with a fixed subject through a chooser, so the user picks the target app
	 * each time instead of a default being reused.
	 */
	private void shareApp(Context context,String message) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		
		context.startActivity(Intent.createChooser(intent, "请选择分享工具"));
	}
	
	/**
	 * Back and Menu are consumed by returning true: Back goes to WallpaperTools.isExited instead
	 * of the default finish, and Menu flips the tab bar according to the static
	 * PrimaryActivity.isGone flag. Other keys fall through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			WallpaperTools.isExited(this);
			ret = true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (PrimaryActivity.isGone) {
				PrimaryActivity.visiableTabbar(this);
			}else {
				PrimaryActivity.goneTabbar(this);
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}
	
	
	private void showShareDialog(){
		String title = "请选择";
		String btnStr = "取消";
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.layout_share_items_menu, null);
		
		TextView user = (TextView)textEntryView.findViewById(R.id.textview_share_user);
		TextView system = (TextView)textEntryView.findViewById(R.id.textview_share_system);
		
		final AlertDialog dialog = new AlertDialog.Builder(this)
										.setTitle(title)
										.setView(textEntryView)
										.setNegativeButton(btnStr, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												
											}
										}).create();
		dialog.show();
		user.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				shareMyPackageThroughUser();
			}
		});
		
		system.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				shareMyPackageThroughSystem();
			}
		});
	}
	
	//通过系统分享;
	private void shareMyPackageThroughSystem(){
		PackageManager pm = getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			String path = pi.applicationInfo.sourceDir;
			Log.e("mytest", "mypath + "+path);
			Intent intent=new Intent(Intent.ACTION_SEND,Uri.parse("mms://"));//可通过短信或彩信发送
			intent.setType("application/vnd.android.package-archive");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			startActivity(Intent.createChooser(intent, "请选择发送方式"));
		} catch (Exception e) {
			e.printStackTrace();
			showToast("分享失败");
		}
	}
	
	//通过蓝牙分享应用
	private void shareMyPackageThroughUser(){
		PackageManager pm = getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			String path = pi.applicationInfo.sourceDir;
			Log.e("mytest", "mypath + "+path);
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("*/*");
			intent.setClassName("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			startActivity(intent);
		} catch (Exception e) {
			try {
				PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
				String path = pi.applicationInfo.sourceDir;
				Log.e("mytest", "mypath + "+path);
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("*/*");
				intent.setClassName("com.android.bluetooth", "com.broadcom.bt.app.opp.OppLauncherActivity");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
				startActivity(intent);
			} catch (Exception e1) {
				e1.printStackTrace();
				showToast("分享失败");
			}
		}
	}

	/**
	 * Short toast shown with this activity as context; the cache, update and share paths report
	 * their results through it.
	 */
	@Override
	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	//清理缓存提示Dlg
	private void showClearCacheDlg(String msg) {
		// Asks for confirmation, with msg as the formatted cache size. Confirming starts a new
		// AsyncDeleteFiles each time, because an AsyncTask instance can be executed only once; the
		// negative button has no listener and only dismisses.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您确定清理缓存:" + msg + "?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				new AsyncDeleteFiles().execute();
			}
		});
		
		builder.setNegativeButton("取消", null);
		builder.show();
	}
	
	/**
	 * Deletes CACHE_PATH off the UI thread; onPreExecute and onPostExecute run on the UI thread,
	 * where the spinner may be shown and dismissed. The returned result is always null.
	 */
	class AsyncDeleteFiles extends AsyncTask<Void, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
		}

		@Override
		protected String doInBackground(Void... params) {
			WallpaperTools.deleteFile(CACHE_PATH);
			return null;
		}
	}

}
