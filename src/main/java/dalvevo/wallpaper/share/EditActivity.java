/*
 * Lets the user write a short message and share a wallpaper image through one of three routes
 * picked by the "mode" intent extra. onCreate reads the mode and image, and setupViews shows a
 * preview. When the image is not downloaded, the preview loads asynchronously through imageLoaded,
 * and sending is blocked until that load ends. send checks the text length, shows progress dialog
 * 101 and uploads the cached preview or thumbnail file by the mode's route. Each route that starts
 * an upload ends by posting message 4 or 5 to handler, which closes the dialog and reports the
 * result once per upload using activityState.
 */
package dalvevo.wallpaper.share;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kaixin.connect.Kaixin;
import com.tencent.weibo.api.T_API;
import com.tencent.weibo.utils.Configuration;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import dalvevo.wallpaper.CacheImageManager;
import dalvevo.wallpaper.Debug;
import dalvevo.wallpaper.Image;
import dalvevo.wallpaper.ImageActivity;
import dalvevo.wallpaper.ImageManager;
import dalvevo.wallpaper.QQHelper;
import dalvevo.wallpaper.R;
import dalvevo.wallpaper.Tools;
import dalvevo.wallpaper.WallpaperImageManager;

public class EditActivity extends Activity implements View.OnClickListener, TextWatcher,
		ImageManager.ImageDownloaderCallback, AsyncWeiboRunner.RequestListener {
	/**
	 * Measured in getContentLength units, so it allows about 140 characters above U+00FF or 280
	 * characters at or below it.
	 */
	private static final int MAX_TEXT_LENGTH = 140;
	private EditText etContent;
	private TextView tvTextLimit;
	private Button btnSendWish;
	private ImageView imageView;
	private View loadingView;
	/**
	 * True while the preview is loading asynchronously; onClick refuses to send until imageLoaded
	 * clears it.
	 */
	private boolean loadingImage;
	private String mode;
	private Image image;

	private InputMethodManager mInputMethodManager;
	private static final int STATE_INITIAL = 0;
	private static final int STATE_UPLOADING = 1;
	private static final int STATE_FINSHED = 2;
	/**
	 * Set to STATE_UPLOADING by send and to STATE_FINSHED when handler takes the first result, so
	 * a later message for the same upload shows no second toast.
	 */
	private int activityState = STATE_INITIAL;
	PostRecordTask getDataTask;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.editlayout);
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		if (getIntent() == null) {
			finish();
			return;
		}
		// mode picks both the title and the upload route; a value other than the three known ones
		// leaves the title unchanged and matches no upload branch in send.
		mode = getIntent().getStringExtra("mode");
		image = (Image) getIntent().getSerializableExtra("image");
		if (image == null) {
			finish();
			return;
		}

		setupViews();
	}

	private void setupViews() {
		Button backBtn = (Button) findViewById(R.id.back);
		backBtn.setText("返回");
		backBtn.setOnClickListener(this);

		btnSendWish = (Button) findViewById(R.id.ok);
		btnSendWish.setText("分享");
		btnSendWish.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.headtitle);
		if (mode.equals("kaixin"))
			title.setText("分享到开心网");
		else if (mode.equals("sina"))
			title.setText("分享到新浪微博");
		else if (mode.equals("qq"))
			title.setText("分享到腾讯微博");

		etContent = (EditText) findViewById(R.id.content);
		etContent.addTextChangedListener(this);

		LinearLayout llTextLimitUnit = (LinearLayout) findViewById(R.id.ll_text_limit_unit);
		llTextLimitUnit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etContent.setText("");
			}
		});
		tvTextLimit = (TextView) findViewById(R.id.tv_text_limit);
		etContent.setText("跟大家分享一张android壁纸哦^_^");

		imageView = (ImageView) findViewById(R.id.preview);
		loadingView = findViewById(R.id.loading);
		Bitmap previewBitmap;

		// A downloaded image has its preview available locally, so the spinner is hidden at once;
		// otherwise any cached copy is shown while the preview is fetched.
		boolean imageDownloaded = WallpaperImageManager.isDownloaded(image);
		if (imageDownloaded) {
			loadingImage = false;
			loadingView.setVisibility(View.GONE);
			previewBitmap = WallpaperImageManager.gettPreviewBitmap(image);
		} else
			previewBitmap = CacheImageManager.getImageManager(this)
					.getBitmapFromCache(image.getPreviewUrl());
		if (previewBitmap != null)
			imageView.setImageBitmap(previewBitmap);
		else
			imageView.setImageBitmap(null);

		// imageLoaded hides the spinner and clears loadingImage when this load completes.
		if (!imageDownloaded) {
			loadingImage = true;
			CacheImageManager.getImageManager(this).loadImage(
					image.getPreviewUrl(), 0, this);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			back();
			break;
		case R.id.ok:
			if (loadingImage) {
				showToast("正在加载图片请稍后");
				return;
			}
			send();
			break;
		}
	}

	private void send() {
		String content = etContent.getText().toString();
		// Length is measured before trimming, so leading and trailing spaces count toward the
		// limit.
		int textLength = getContentLength(content);
		if (textLength > MAX_TEXT_LENGTH) {
			showToast(R.string.text_out_limit);
		} else {
			content = content.trim();
			if (TextUtils.isEmpty(content))
				showToast(R.string.text_no_content);
			else {
				setInputMethodVisibility(false);
				activityState = STATE_UPLOADING;
				showDialog(101);
				// Looks up the cached copy of the preview, named by the MD5 of its URL.
				String path = "/sdcard/android_wallpaper/.cache/"
						+ Tools.getMD5Str(image.getPreviewUrl()) + ".jpg";
				File file = new File(path);
				// fall back to the cached thumbnail when no preview is cached
				if (!file.exists())
					file = new File("/sdcard/android_wallpaper/.cache/"
							+ Tools.getMD5Str(image.getThumbUrl()) + ".jpg");

				if (mode.equals("kaixin")) {
					getDataTask = new PostRecordTask();
					try {
						// The task receives an open stream on the image file. If the file is
						// missing, the share fails as an upload would.
						getDataTask.execute(Kaixin.getInstance(), handler,
								content, new FileInputStream(file), this);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(5);
					}
				} else if (mode.equals("sina")) {
					// The request runs asynchronously; its result comes back through onComplete,
					// onIOException or onError, not through upload's return value.
					try {
						upload(Weibo.getInstance(), ImageActivity.APP_KEY,
								file.getPath(), content, "", "");
					} catch (WeiboException e) {
						e.printStackTrace();
					}
				} else if (mode.equals("qq")) {
					// Copied into finals so the anonymous thread can read them; the network call
					// runs off the main thread and reports back only through handler messages.
					final String contentString = content;
					final String picPath = file.getPath();
					Thread th = new Thread() {
						public void run() {
							T_API t_api = new T_API();
							try {
								String strReturn = t_api.add_pic(
										QQHelper.getOAuth(EditActivity.this),
										"json", contentString,
										Configuration.wifiIp, picPath);
								Debug.i(EditActivity.class, "qq:" + strReturn);
								handler.sendEmptyMessage(4);
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(5);
							}
						}
					};
					th.start();
				}
			}
		}
	}

	/**
	 * Builds the POST parameters, adding lon and lat only when they are non-empty, and starts the
	 * request; the returned string is always empty.
	 */
	private String upload(Weibo weibo, String source, String file,
			String status, String lon, String lat) throws WeiboException {
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", source);
		bundle.add("pic", file);
		bundle.add("status", status);
		if (!TextUtils.isEmpty(lon)) {
			bundle.add("lon", lon);
		}
		if (!TextUtils.isEmpty(lat)) {
			bundle.add("lat", lat);
		}
		String rlt = "";
		String url = Weibo.SERVER + "statuses/upload.json";
		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
		weiboRunner.request(this, url, bundle, "POST", this);
		return rlt;
	}

	// what == 4: upload succeeded, what == 5: upload failed
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed before the message code is checked, so both results close the progress
			// dialog.
			dismissDialog(101);
			if (msg.what == 4) {
				if (activityState == STATE_UPLOADING) {
					activityState = STATE_FINSHED;
					Toast.makeText(EditActivity.this.getApplicationContext(),
							R.string.post_record_success, Toast.LENGTH_LONG)
							.show();
					finish();
				}
			} else if (msg.what == 5) {
				// On failure the activity stays open so the user can edit and send again; send
				// sets activityState back to STATE_UPLOADING.
				if (activityState == STATE_UPLOADING) {
					activityState = STATE_FINSHED;
					Toast.makeText(EditActivity.this.getApplicationContext(),
							R.string.post_record_fail, Toast.LENGTH_LONG)
							.show();
				}
			} else {
				super.handleMessage(msg);
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// Built on the first showDialog(101) and reused afterwards; it is indeterminate and
		// cancelable.
		if (id == 101) {
			return ProgressDialog.show(this, "", getString(R.string.uploading),
					true, true, null);
		}
		return super.onCreateDialog(id);
	}

	private void back() {
		closeActivity();
	}

	private void showToast(int textId) {
		Toast.makeText(this, textId, Toast.LENGTH_SHORT).show();
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Shows the units left; for example, 150 units typed shows -10, which send then rejects.
	 */
	public void afterTextChanged(Editable e) {
		int textLength = getContentLength(e.toString());
		int spaceLength = MAX_TEXT_LENGTH - textLength;
		tvTextLimit.setText(String.valueOf(spaceLength));
	}

	private boolean setInputMethodVisibility(boolean visibility) {
		if (mInputMethodManager != null) {
			if (visibility) {
				return mInputMethodManager.showSoftInput(etContent, 0);
			} else {
				return mInputMethodManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return false;
	}

	// characters above U+00FF count double; the result is in full-width units
	static int getContentLength(String content) {
		int textLength = 0;
		int length = content.length();
		for (int i = 0; i < length; i++) {
			textLength += ((char) content.codePointAt(i) > 0x00FF ? 2 : 1);
		}
		// Halves with round-up: "ab中" sums 1+1+2=4 and gives 2, while "abc" sums 3, and 1.5 rounds
		// up to 2.
		return (int) Math.ceil(textLength / 2.0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key takes the same path as the on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void closeActivity() {
		onClose();
		finish();
	}

	private void onClose() {
	}

	@Override
	public void imageLoaded(Bitmap imageBitmap, String imageUrl,int itemId) {
		// Cleared even when the load returns null, which still unblocks sending; the preview then
		// keeps whatever bitmap was set before.
		loadingImage = false;
		loadingView.setVisibility(View.GONE);
		if (imageBitmap != null)
			imageView.setImageBitmap(imageBitmap);

	}

	@Override
	public void onComplete(String response) {
		Debug.i(EditActivity.class, "sina:"+response);
		handler.sendEmptyMessage(4);
	}

	@Override
	public void onIOException(IOException e) {
		// Network failures here and API errors in onError both map to message 5.
		Debug.e(EditActivity.class, e.getMessage());
		e.printStackTrace();
		handler.sendEmptyMessage(5);
	}

	@Override
	public void onError(WeiboException e) {
		Debug.e(EditActivity.class, e.getMessage());
		e.printStackTrace();
		handler.sendEmptyMessage(5);
	}
}
