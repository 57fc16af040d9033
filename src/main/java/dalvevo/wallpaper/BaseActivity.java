/*
 * Base activity that locks portrait orientation, opens the "wallpaper_setting" preferences, stores
 * the display size in static fields and inflates a wrapper layout that later page layouts are
 * placed inside. It starts ImageService in onCreate, binds to it on every resume and unbinds on
 * every pause. While connected, mImageService is set and this activity is the service's download
 * listener. The download callbacks, onSelectedChanged and onImageDeleted are empty or minimal
 * hooks for subclasses. showImageDeleteDlg deletes a file and then calls onImageDeleted, and
 * showView and hideView fade views in and out.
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;

/**
 * activity的父类
 * 
 */
public class BaseActivity extends Activity implements OnImageDownloadListener
{
	/**
	 * Read once in onCreate to inflate the wrapper. onCreate runs after construction, so a
	 * subclass can assign a different layout in its own field initializer.
	 */
	protected int layoutId = R.layout.base_layout;
	ViewGroup baseView;
	/**
	 * Static, so every instance shares these; each onCreate overwrites them with the current
	 * display size in pixels.
	 */
	public static int width;
	public static int height;

	/**
	 * Set when the service connects and cleared when it disconnects; null until the bind
	 * completes, so callers must check it.
	 */
	protected ImageService mImageService;

	public SharedPreferences preferences;
	public SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Orientation is requested before super.onCreate so the window is created in portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);

		preferences = getSharedPreferences("wallpaper_setting",
				Context.MODE_PRIVATE);
		// Shared with subclasses; edits made through it take effect only after commit or apply.
		editor = preferences.edit();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		// 创建base 视图view
		baseView = (ViewGroup) LayoutInflater.from(this).inflate(layoutId, null);
		// The View overload of the framework method is called here, not the int overload below, so
		// the wrapper becomes the real window content.
		setContentView(baseView);

		// start image service
		startService(new Intent(this, ImageService.class));
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		TCAgent.onPause(this);
		// Unbinding on each pause pairs with the bind in onResume, so the activity holds at most
		// one connection.
		this.doUnbindService();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		TCAgent.onResume(this);
		this.doBindService();
		// Called on every resume, after the service bind has been requested.
		PrimaryActivity.visiableTabbar(this);
	}

	/**
	 * Replaces the int overload. Instead of swapping the window content, it inflates the layout
	 * and appends it to the R.id.content LinearLayout inside baseView. It needs onCreate to have
	 * run first, and calling it twice appends two pages.
	 */
	public void setContentView(int layoutResID)
	{
		View view = LayoutInflater.from(this).inflate(layoutResID, null);
		// The resource id doubles as the view id, so the page can be found again by its layout id.
		view.setId(layoutResID);
		((LinearLayout) baseView.findViewById(R.id.content)).addView(view);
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
			// Registers this activity so the service reports download progress to its callbacks.
			mImageService.setImageDownloadListener(BaseActivity.this);
		}

		public void onServiceDisconnected(ComponentName className)
		{
			mImageService = null;
		}
	};

	void doBindService()
	{
		// Binds through the application context; doUnbindService unbinds through the same context,
		// as the pairing requires.
		getApplicationContext().bindService(
				new Intent(this, ImageService.class), mConnection,
				Context.BIND_AUTO_CREATE);
	}

	void doUnbindService()
	{
		// The listener is cleared before unbinding so the service stops calling back into a paused
		// activity.
		if (mImageService != null)
		{
			mImageService.setImageDownloadListener(null);
		}
		getApplicationContext().unbindService(mConnection);
	}

	/**
	 * Empty download hooks that subclasses override to react to service events.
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
		// The positive button deletes the file at WallpaperImageManager's path for the image and
		// then calls onImageDeleted, which runs whatever File.delete returns. The negative button
		// has no listener, so it only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.delete_tips);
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
		// The fade runs only when the view is not already visible, so repeated calls do not
		// restart it.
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
		// The view stays visible while it fades out and becomes GONE only when the animation ends,
		// so the fade can be seen.
		if (view.getVisibility() == View.VISIBLE)
		{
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
	 * Empty hook for subclasses that track selection.
	 */
	public void onSelectedChanged()
	{
	}

	/**
	 * The default only clears the selection flag; subclasses can override it to refresh lists or
	 * the database.
	 */
	public void onImageDeleted(Image image)
	{
		image.isSelected = false;
	}
}
