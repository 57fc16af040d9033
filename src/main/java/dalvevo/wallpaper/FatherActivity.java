/*
 * Base activity that locks portrait orientation, opens the "wallpaper_setting" preferences and
 * starts ImageService when created. It binds to the service on every resume and unbinds on every
 * pause. While connected, mImageService is set and this activity is the download listener. It uses
 * the framework's normal content view, binds through the activity itself, and offers the same
 * delete dialog, fade helpers and empty hooks for subclasses to override.
 */
package dalvevo.wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;

/**
 * activity的父类
 * 
 */
public class FatherActivity extends Activity implements OnImageDownloadListener
{
	/**
	 * Non-null only between service connection and disconnection, so callers must check it first.
	 */
	protected ImageService mImageService;

	public SharedPreferences preferences;
	public SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Orientation is requested before super.onCreate so the window starts in portrait.
		super.onCreate(savedInstanceState);

		preferences = getSharedPreferences("wallpaper_setting",
				Context.MODE_PRIVATE);
		// Shared with subclasses; changes need commit or apply to be saved.
		editor = preferences.edit();

		// start image service
		startService(new Intent(this, ImageService.class));
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		TCAgent.onPause(this);
		// Pairs with the bind in onResume, so each visible period holds one connection.
		this.doUnbindService();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		TCAgent.onResume(this);
		this.doBindService();
	}

	protected void showToast(String text)
	{
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	// bind/unbind ImageService
	private ServiceConnection mConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// The binder is cast to the service's own binder type to reach the service instance
			// directly.
			mImageService = ((ImageService.ImageServerBinder) service)
					.getService();
			// From here on, download events from the service reach this activity's callbacks.
			mImageService.setImageDownloadListener(FatherActivity.this);
		}

		public void onServiceDisconnected(ComponentName className)
		{
			mImageService = null;
		}
	};

	void doBindService()
	{
		// Binds on the activity itself; doUnbindService unbinds through the same activity, as the
		// pairing requires.
		bindService(new Intent(this, ImageService.class), mConnection,
				Context.BIND_AUTO_CREATE);
	}

	void doUnbindService()
	{
		// The listener is cleared first so the service stops calling a paused activity.
		if (mImageService != null)
		{
			mImageService.setImageDownloadListener(null);
		}
		unbindService(mConnection);
	}

	/**
	 * Empty download hooks that subclasses override.
	 */
	@Override
	public void onStartDownload(Image image)
	{

	}

	@Override
	public void onDownloading(Image image, long imageSize, long received,
			int type)
	{
	}

	@Override
	public void onDownloadCompleted(Image image, boolean ok)
	{
	}

	// 删除图片
	public void showImageDeleteDlg(final Image image)
	{
		// The positive button deletes the local file and then calls onImageDeleted; the negative
		// button only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("警告");
		builder.setMessage("确定删除\"" + image.name + "\"？\n同时本地文件也将被删除！");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						File f = new File(
								WallpaperImageManager.getImageFilePath(image));
						f.delete();
						onImageDeleted(image);
					}
				});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	// 显示页面
	public void showView(View view)
	{
		// The view fades in only when it is hidden, so repeated calls do not restart the
		// animation.
		if (view.getVisibility() != View.VISIBLE)
		{
			view.setVisibility(View.VISIBLE);
			view.startAnimation(AnimationUtils.loadAnimation(this,
					android.R.anim.fade_in));
		}
	}

	// 隐藏页面
	public void hideView(final View view)
	{
		if (view.getVisibility() == View.VISIBLE)
		{
			// The view stays visible during the fade and is set to GONE in onAnimationEnd.
			Animation animation = AnimationUtils.loadAnimation(this,
					android.R.anim.fade_out);
			view.startAnimation(animation);
			animation.setAnimationListener(new AnimationListener()
			{

				@Override
				public void onAnimationStart(Animation animation)
				{
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					view.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Empty hook for subclasses that react to selection changes.
	 */
	public void onSelectedChanged()
	{
	}

	/**
	 * The default only clears the selection flag; subclasses extend it.
	 */
	public void onImageDeleted(Image image)
	{
		image.isSelected = false;
	}
}
