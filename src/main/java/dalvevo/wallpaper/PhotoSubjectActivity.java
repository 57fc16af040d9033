/*
 * Shows the images of one subject in a single list, loaded by one TYPE_SUBJECT request of up to
 * 100 images, and lets the user step forward through WallpaperApp.subjectIds. loadingId holds the
 * subject last requested. It starts at the subject passed in, and the next button advances it
 * while a progress dialog shows; the load callback closes that dialog. On a successful load the
 * callback replaces the list and sets the title from the loaded images. The subject is passed as a
 * serializable intent extra and kept in saved state.
 */
package dalvevo.wallpaper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nono.TheConnect;

public class PhotoSubjectActivity extends BaseActivity implements OnClickListener, 
WallpaperApp.ILoadCompleteListener {

	private Button btn_return;
	private Button btn_next;
	private TextView album_name;
	private Button btn_goods;
	
	private ImageListView mSubjectListView;

	private LinearLayout subject_layout;
	
	private int startId = 0;
	private int page = 1;
	/**
	 * loadingId is the id of the subject last requested. The next button finds its position in
	 * subjectIds to choose the following one.
	 */
	private int loadingId;
	
	private ProgressDialog mProgressDialog;
	
	private Subject subject;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject);
		if(savedInstanceState != null) {
			subject = (Subject) savedInstanceState.getSerializable("subject");
		} else {
			subject = (Subject) getIntent().getSerializableExtra("subject");
		}
		// The subject field itself never changes when the next button is used. After recreation,
		// loadingId therefore starts again from the subject that was saved.
		loadingId = subject.subjectId;
		setupViews();
	}
	
	private void setupViews() {
		btn_goods = (Button) findViewById(R.id.btn_goods);
		btn_goods.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				TheConnect.getInstance(getParent()).showAppOffers(PhotoSubjectActivity.this, false);
			}
		});
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在为您加载下一专题,请稍作等待...");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		subject_layout = (LinearLayout)findViewById(R.id.subject_layout);
		album_name = (TextView)findViewById(R.id.subject_name);
		album_name.setSelected(true);
		album_name.setText(subject.name);
		btn_return = (Button)findViewById(R.id.btn_left);
		btn_return.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				PhotoSubjectActivity.this.finish();
			}
		});
		btn_next = (Button)findViewById(R.id.btn_next);
		btn_next.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Example: with subjectIds [4, 7, 9] and loadingId 7, the index is 1, which is
				// below 2, so subject 9 loads. At loadingId 9 the index is 2, and an id missing
				// from the list gives -1; both show the last-subject toast.
				int len = WallpaperApp.getInstance().subjectIds.size();
				int next = WallpaperApp.getInstance().subjectIds.indexOf(loadingId);
				if(next >= 0 && next < len-1) {
					loadingId = WallpaperApp.getInstance().subjectIds.get(next + 1);
					// The dialog is shown before the request. onLoadSubjectCompleted dismisses it
					// first, on success and on failure.
					mProgressDialog.show();
					WallpaperApp.getInstance().loadImagePage(loadingId, 
							WallpaperApp.TYPE_SUBJECT, startId, page, 100, PhotoSubjectActivity.this);
				} else {
					showToast("已经是最后一个专题了!");
				}
			}
		});
		
		mSubjectListView = new ImageListView(this, R.layout.listview_layout, false, ImageListView.normalListView) {

			@Override
			public void onOpenImage(int posation) {
				WallpaperApp.getInstance().nowState.type = WallpaperApp.TYPE_SUBJECT;
			}

			@Override
			public void onRefresh() {
				// Reloads the subject last requested, which the next button also advances from.
				WallpaperApp.getInstance().loadImagePage(loadingId, 
						WallpaperApp.TYPE_SUBJECT, startId, page, 100, PhotoSubjectActivity.this);
			}
			
		};
		subject_layout.addView(mSubjectListView.getLayoutView());
		
		mSubjectListView.showLoading();
		
		WallpaperApp.getInstance().loadImagePage(subject.subjectId, WallpaperApp.TYPE_SUBJECT, startId, page, 100, this);
	}
	
	public void onClick(View arg0) {
		
	}
	
	public void showView(View view) {
		if(view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
			view.startAnimation(AnimationUtils.loadAnimation(this,android.R.anim.fade_in));
		}
	}
	
	public void hideView(final View view) {
		if(view.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(this,android.R.anim.fade_out);
			view.startAnimation(animation);
			animation.setAnimationListener(new AnimationListener() {
				
				public void onAnimationStart(Animation animation) {
				}
				
				public void onAnimationRepeat(Animation animation) {
				}
				
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}
			});
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(TheConnect.getInstance(getParent()).isShowAd()){
			btn_goods.setVisibility(View.VISIBLE);
		} else {
			btn_goods.setVisibility(View.GONE);
		}
		mSubjectListView.getAdapter().notifyDataSetChanged();
	}
	
	protected void onLoadSubjectCompleted(ImageList images, boolean result) {
		if(mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if(result) {
			ImageListView.ImageSetAdapter adapter = mSubjectListView.getAdapter();
			adapter.setNotifyOnChange(false);
			adapter.clear();
			int count = images.getImageCount();
			int pos = 0;
			ImageSet imageSet = null;
			for(int i = 0; i < count; ++i) {
				if(pos == 0) {
					imageSet = new ImageSet();
					imageSet.first = images.getImage(i);
					// The title is set from the first image of each pair, so it ends with the
					// subject of the last pair's first image. An empty result leaves the old
					// title.
					album_name.setText(images.getImage(i).subject);
					pos++;
				} else if(pos == 1) {
					imageSet.second = images.getImage(i);
					adapter.add(imageSet);
					pos = 0;
				}
			}
			if(pos != 0) {
				adapter.add(imageSet);
			}
			adapter.notifyDataSetChanged();
			// Jumps back to the top because the list now holds a different subject.
			mSubjectListView.getListView().setSelection(0);
		} else {
			showToast("获取列表信息失败");
			mSubjectListView.showLoadFail();
		}
	}
	
	
	public void onLoadCompleted(Object object, int list, int type, int page, boolean result) {
		// Results of any other type are ignored.
		if(type == WallpaperApp.TYPE_SUBJECT) {
			onLoadSubjectCompleted((ImageList) object, result);
		}
	}

	/**
	 * Download start and completion redraw the whole list, while progress ticks go to the
	 * adapter's onDownloading.
	 */
	public void onStartDownload(Image image) {
		super.onStartDownload(image);
		notifyDataSetChanged();
	}
	
	public void onDownloading(Image image, long fileSize,
			long downloadedSize, int type) {
		super.onDownloading(image, fileSize, downloadedSize, type);
		mSubjectListView.getAdapter().onDownloading(image, fileSize, downloadedSize, type);
	}
	
	public void onDownloadCompleted(Image image, boolean result) {
		super.onDownloadCompleted(image, result);
		notifyDataSetChanged();
	}
	
	public void notifyDataSetChanged() {
		mSubjectListView.getAdapter().notifyDataSetChanged();
	}

	public void onImageDeleted(Image image) {
		notifyDataSetChanged();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		subject = (Subject) savedInstanceState.getSerializable("subject");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("subject", subject);
	}
	
	/**
	 * Passes the subject under the key "subject", the same key that onCreate and
	 * onSaveInstanceState use.
	 */
	public static void openSubject(Context context, Subject subject) {
		Intent intent = new Intent(context, PhotoSubjectActivity.class);
		intent.putExtra("subject", subject);
		context.startActivity(intent);
	}
}
