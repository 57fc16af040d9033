/*
 * Shows one album's wallpapers on two swipeable pages: a pull-to-refresh latest list with footer
 * paging and a hottest list. Both are filled by WallpaperApp.loadImagePage, and results return
 * through onLoadCompleted, which routes them by type. The album comes in as a serializable intent
 * extra and is kept in saved state when the activity is recreated. The tab bar and the ViewPager
 * each pass their selected index to the other. startId and page hold the latest list's paging
 * cursor; onFooterLoading builds the next request from them, and onLoadLastestCompleted resets or
 * advances them.
 */
package dalvevo.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshBase.OnRefreshListener;
import com.nono.TheConnect;

import java.util.ArrayList;
import java.util.List;

import dalvevo.wallpaper.ImageListView.OnFooterLoading;
import dalvevo.wallpaper.TabBar.OnSelectedChangedListener;

public class PhotoAlbumActivity extends BaseActivity implements OnClickListener, 
WallpaperApp.ILoadCompleteListener, OnPageChangeListener, OnSelectedChangedListener, OnFooterLoading {

	private Button btn_return;
	private TextView album_name;
	private Button btn_goods;
	
	private ViewPager viewPager;
	private TabBar tabBar;
	private ImageListView mHotestGrid;
	private ImageListView mLastestGrid;
	
	/**
	 * startId is the thisId of the last accepted latest result, and page is the last page merged
	 * into the list. Every loadImagePage call here sends both, including the hottest requests.
	 */
	private int startId = 0;
	private int page = 1;
	private PhotoAlbum photoAlbum;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album);
		// Saved state wins over the intent, so a recreated activity keeps its album. photoAlbum
		// must be non-null before setupViews, which reads its name and id.
		if(savedInstanceState != null) {
			photoAlbum = (PhotoAlbum) savedInstanceState.getSerializable("photoAlbum");
		} else {
			photoAlbum = (PhotoAlbum) getIntent().getSerializableExtra("photoAlbum");
		}
		setupViews();
	}
	
	private void setupViews() {
		btn_goods = (Button) findViewById(R.id.btn_goods);
		btn_goods.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				TheConnect.getInstance(getParent()).showAppOffers(PhotoAlbumActivity.this, false);
			}
		});
		
		album_name = (TextView)findViewById(R.id.album_name);
		album_name.setText(photoAlbum.name);
		btn_return = (Button)findViewById(R.id.btn_left);
		btn_return.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				PhotoAlbumActivity.this.finish();
			}
		});
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(this);
		tabBar = (TabBar) findViewById(R.id.tabbar);
		// Tab index 0 is the latest list and index 1 the hottest, which matches the order the two
		// grids are added to the pager below. onSelectedChanged and onPageSelected can therefore
		// pass indices straight through.
		tabBar.init(new String[] { "最新", "最热" },
				R.drawable.tab_selector, R.drawable.button_bg_n);
		tabBar.setOnSelectedChangedListener(this);
		
		// The hottest grid is a plain list filled by one request of up to 100 images, with no
		// footer paging.
		mHotestGrid = new ImageListView(this, R.layout.listview_layout, false, ImageListView.normalListView) {

			@Override
			public void onOpenImage(int posation) {
				WallpaperApp.getInstance().nowState.type = WallpaperApp.TYPE_HOTEST;
			}

			@Override
			public void onRefresh() {
				WallpaperApp.getInstance().loadImagePage(photoAlbum.id, 
						WallpaperApp.TYPE_HOTEST, startId, page, 100, PhotoAlbumActivity.this);
			}
			
		};
	 
		// The latest grid is a pull-to-refresh list fetched 30 at a time. Before an image opens,
		// onOpenImage copies the album id, the current cursor and the page size 30 into the shared
		// nowState.
		mLastestGrid = new ImageListView(this, R.layout.pull2orefresh_listwiew_layout, true, ImageListView.pullListView) {

			@Override
			public void onOpenImage(int posation) {
				WallpaperApp.getInstance().nowState.list = photoAlbum.id;
				WallpaperApp.getInstance().nowState.type = WallpaperApp.TYPE_LASTEST;
				WallpaperApp.getInstance().nowState.startId = startId;
				WallpaperApp.getInstance().nowState.page = page;
				WallpaperApp.getInstance().nowState.count = 30;
			}

			@Override
			public void onRefresh() {
				WallpaperApp.getInstance().loadImagePage(photoAlbum.id, 
						WallpaperApp.TYPE_LASTEST, startId, page, 30, PhotoAlbumActivity.this);
			}
			
		};
		
		List<View> views = new ArrayList<View>(); 
		views.add(mLastestGrid.getLayoutView());
		views.add(mHotestGrid.getLayoutView());

		ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(views);
		viewPager.setAdapter(viewPagerAdapter);
		
		// Each grid shows its loading state until the callback for its own type fills it or calls
		// showLoadFail.
		mHotestGrid.showLoading();
		mLastestGrid.showLoading();
		mLastestGrid.setOnFooterLoadingListener(this);
		WallpaperApp.getInstance().loadImagePage(photoAlbum.id, WallpaperApp.TYPE_HOTEST, startId, page, 100, this);
		WallpaperApp.getInstance().loadImagePage(photoAlbum.id, WallpaperApp.TYPE_LASTEST, startId, page, 30, this);
		
		// Pull-to-refresh calls loadLastestImageList rather than loadImagePage.
		// onLoadLastestCompleted stops the refresh indicator only in its LASTEST_PAGE branch.
		mLastestGrid.getPullToRefreshListView().setOnRefreshListener(new OnRefreshListener() {

			public void onRefresh() {
				WallpaperApp.getInstance().loadLastestImageList(photoAlbum.id, 30, PhotoAlbumActivity.this);
			} 
		});
	}
	
	public void onClick(View arg0) {
		
	}
	
	public void showView(View view) {
		// The fade-in runs only when the view was not visible, so repeated calls do not restart
		// it.
		if(view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
			view.startAnimation(AnimationUtils.loadAnimation(PhotoAlbumActivity.this,android.R.anim.fade_in));
		}
	}
	
	public void hideView(final View view) {
		if(view.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(PhotoAlbumActivity.this,android.R.anim.fade_out);
			view.startAnimation(animation);
			// The view stays VISIBLE until the fade ends. A second hideView call during the fade
			// therefore starts another fade.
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
		// The offers button is shown only while TheConnect reports that ads are on, and this is
		// checked again on every resume. Both grids are then redrawn so that per-image state read
		// by the adapters is current.
		if(TheConnect.getInstance(getParent()).isShowAd()){
			btn_goods.setVisibility(View.VISIBLE);
		} else {
			btn_goods.setVisibility(View.GONE);
		}
		changeDownloadBarState();
		mHotestGrid.getAdapter().notifyDataSetChanged();
		mLastestGrid.getAdapter().notifyDataSetChanged();
	}

	private void changeDownloadBarState() {
		Debug.i("changeDownloadBarState size:" + WallpaperApp.getInstance().selectedMap.size());
		WallpaperApp.getInstance().selectedMap.size();
	}
	
	/**
	 * Pairs images two per row. An odd last image gets a half-filled row: 5 images give 3 rows.
	 * Notifying is turned off while adding, so the list redraws once at the end.
	 */
	protected void onLoadHotestCompleted(ImageList images, boolean result) {
		if(result) {
			ImageListView.ImageSetAdapter adapter = mHotestGrid.getAdapter();
			adapter.setNotifyOnChange(false);
			adapter.clear();
			int count = images.getImageCount();
			int pos = 0;
			ImageSet imageSet = null;
			for(int i = 0; i < count; ++i) {
				if(pos == 0) {
					imageSet = new ImageSet();
					imageSet.first = images.getImage(i);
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
		} else {
			showToast("获取列表信息失败");
			mHotestGrid.showLoadFail();
		}
	}
	
	protected void onLoadLastestCompleted(ImageList images, int list, int type, int page, boolean result) {
		int count;
		// The page number chooses the case: LASTEST_PAGE is a refresh result, 1 is the first load,
		// and any other value is a footer page.
		if(page == WallpaperApp.LASTEST_PAGE) {
			mLastestGrid.getPullToRefreshListView().onRefreshComplete();	// 刷新停止
			if(!result) {
				showToast("获取最新列表信息失败");
			} else {
				// A refresh result replaces the list only when it is non-empty and its thisId
				// differs from startId. Example: if startId is 500 and the result has thisId 500,
				// only the no-new-data toast shows. If the result has thisId 520, the list is
				// replaced, page becomes 1 and startId becomes 520.
				if(images.size() != 0 && startId != images.thisId) {
					this.page = 1;	// 重置page
					startId = images.thisId;
					// As on the first load, a full page means older wallpapers follow it.
					mLastestGrid.setFooterEnable(images.size() >= 30);
					showToast("获取到" + images.size() + "条新数据");
					ImageListView.ImageSetAdapter adapter = mLastestGrid.getAdapter();
					adapter.setNotifyOnChange(false);
					adapter.clear();
					count = images.getImageCount();
					int pos = 0;
					ImageSet imageSet = null;
					for(int i = 0; i < count; ++i) {
						if(pos == 0) {
							imageSet = new ImageSet();
							imageSet.first = images.getImage(i);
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
				} else {
					showToast("没有新数据");
				}
			}
		} else if(page == 1){	// 进入获取的最新列表
			if(result) {
				// Fewer than 30 images marks the last page, so the footer is turned off. For
				// example, 12 images fill 6 rows with no footer.
				if(images.size() < 30) {
					mLastestGrid.setFooterEnable(false);
				}
				this.page = 1;	// 重置page
				startId = images.thisId;
				ImageListView.ImageSetAdapter adapter = mLastestGrid.getAdapter();
				adapter.setNotifyOnChange(false);
				adapter.clear();
				count = images.getImageCount();
				int pos = 0;
				ImageSet imageSet = null;
				for(int i = 0; i < count; ++i) {
					if(pos == 0) {
						imageSet = new ImageSet();
						imageSet.first = images.getImage(i);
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
			} else {
				showToast("获取列表信息失败");
				mLastestGrid.showLoadFail();
			}
		} else {	// 向下翻页获取的列表
			// The footer indicator is stopped whether the load succeeded or not.
			mLastestGrid.onFooterLoadCompleted();
			if(!result) {
				showToast("获取第" + page +"页列表信息失败");
			} else {
				if(images.size() < 30) {
					mLastestGrid.setFooterEnable(false);
				}
				if(images.size() != 0) { 
					// The cursor takes the page number from the callback, not this.page + 1, so it
					// follows the page that actually arrived. Example: after page 1, the footer
					// asks for page 2; on success page becomes 2, startId takes that result's
					// thisId, and the next footer request asks for page 3.
					this.page = page;
					startId = images.thisId;
					ImageListView.ImageSetAdapter adapter = mLastestGrid.getAdapter();
					// Appends without clearing. Pairing restarts for each page, so an odd last
					// image on a page gets a half-filled row.
					adapter.setNotifyOnChange(false);
					count = images.getImageCount();
					int pos = 0;
					ImageSet imageSet = null;
					for(int i = 0; i < count; ++i) {
						if(pos == 0) {
							imageSet = new ImageSet();
							imageSet.first = images.getImage(i);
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
				} else {
					showToast("没有更多数据");
				}
			}
		}	
	}
	
	/**
	 * Results of any other type are ignored.
	 */
	public void onLoadCompleted(Object object, int list, int type, int page, boolean result) {
		if(type == WallpaperApp.TYPE_HOTEST) {
			onLoadHotestCompleted((ImageList) object, result);
		} else if(type == WallpaperApp.TYPE_LASTEST) {
			onLoadLastestCompleted((ImageList) object, list, type, page, result);
		}
		
	}

	public void onSelectedChanged() {
		changeDownloadBarState();
	}
	

	/**
	 * Download start and completion redraw both grids fully, while progress ticks go to each
	 * adapter's onDownloading.
	 */
	public void onStartDownload(Image image) {
		super.onStartDownload(image);
		notifyDataSetChanged();
	}
	
	public void onDownloading(Image image, long fileSize,
			long downloadedSize, int type) {
		super.onDownloading(image, fileSize, downloadedSize, type);
		mLastestGrid.getAdapter().onDownloading(image, fileSize, downloadedSize, type);
		mHotestGrid.getAdapter().onDownloading(image, fileSize, downloadedSize, type);
	}
	
	public void onDownloadCompleted(Image image, boolean result) {
		super.onDownloadCompleted(image, result);
		notifyDataSetChanged();
	}
	
	public void notifyDataSetChanged() {
		mHotestGrid.getAdapter().notifyDataSetChanged();
		mLastestGrid.getAdapter().notifyDataSetChanged();
	}

	public void onImageDeleted(Image image) {
		notifyDataSetChanged();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// onCreate has already read photoAlbum from this same bundle; this reads it again after
		// the base restore.
		photoAlbum = (PhotoAlbum) savedInstanceState.getSerializable("photoAlbum");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("photoAlbum", photoAlbum);
	}
	
	/**
	 * Passes the album under the key "photoAlbum", the same key that onCreate and
	 * onSaveInstanceState use.
	 */
	public static void openPhotoAlbum(Context context, PhotoAlbum photoAlbum) {
		Intent intent = new Intent(context, PhotoAlbumActivity.class);
		intent.putExtra("photoAlbum", photoAlbum);
		context.startActivity(intent);
	}
	
	public void onSelectedChanged(int newId) {
		viewPager.setCurrentItem(newId);
	}

	public void onPageScrollStateChanged(int arg0) {
	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	public void onPageSelected(int position) {
		tabBar.setCurrentTab(position);
	}

	/**
	 * Asks for the page after the last one merged, from the current startId, at 30 images.
	 */
	public void onFooterLoading() {
		WallpaperApp.getInstance().loadImagePage(photoAlbum.id, WallpaperApp.TYPE_LASTEST, startId, page + 1, 30, this);
	}
}
