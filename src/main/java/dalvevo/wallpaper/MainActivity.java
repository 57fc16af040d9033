/*
 * Hosts the main screen: a three-page ViewPager kept in step with a TabBar, showing the latest
 * wallpapers (with pull-to-refresh and footer paging), a hot list loaded as one batch of 100, and
 * a grid of photo albums. Every load goes through WallpaperApp and comes back to onLoadCompleted.
 * That method routes by list type to a handler, which regroups images two per row or albums three
 * per row into ArrayAdapters. The fields startId and page carry the latest list's paging position
 * from one request to the next. Download callbacks redraw both image grids.
 */
package dalvevo.wallpaper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.PullToRefreshBase;
import com.nono.IUpdateListener;
import com.nono.TheConnect;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the load listener for every WallpaperApp request it starts, as the pager and tab
 * listener, and as the footer-loading listener of the latest grid.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, WallpaperApp.ILoadCompleteListener, ViewPager.OnPageChangeListener, TabBar.OnSelectedChangedListener, ImageListView.OnFooterLoading {
	/**
	 * Page indices shared by the tab bar, the ViewPager and the views list; they must follow the
	 * order in which setupViews adds the views and gives the tab titles.
	 */
	private static final int PAGE_LASTEST = 0;
	private static final int PAGE_HOTEST = 1;
	private static final int PAGE_TYPE = 2;

	/**
	 * Drives the loading and failure panel that serves as the empty view of the album list.
	 */
	private LoadingPage loadingPage;

	private ViewPager viewPager;
	private List<View> views;// ViewPager 的页面集合

	private TabBar tabBar;
	private ImageListView mHotestGrid;
	private ImageListView mLastestGrid;

	private View listViewLayout;
	private ListView mPhotoAlbumListView;// 分类页的 listview
	private PhotoAlbumSetAdapter photoAlbumSetAdapter;

	private ViewPagerAdapter viewPagerAdapter;

	/**
	 * Id returned with the last successful latest-list load (result.thisId). It is sent with every
	 * later page request of that list, and pull-to-refresh compares against it to detect that
	 * nothing changed.
	 */
	private int startId;
	/**
	 * Last page of the latest list that was loaded; footer loading asks for page + 1, and a
	 * refresh or first load resets it to 1.
	 */
	private int page = 1;
	/**
	 * Count of newer wallpapers reported by the cache check; it is used once in the next
	 * pull-to-refresh toast and then reset to 0.
	 */
	private int newImageCount = 0;

	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		setupViews();

		TheConnect connect = TheConnect.getInstance(this);
		// Only status code 0 is acted on, with a toast and the update dialog; any other code is
		// ignored.
		connect.update(this, new IUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatusCode) {
				switch (updateStatusCode) {
				case 0:
					showToast("有更新");
					TheConnect.getInstance(getParent()).showUpdateDialog(MainActivity.this);
					break;
				default:
					break;
				}
			}

		});

	}

	private void setupViews() {
		// Created before any load starts, because loadHotestList may show it and
		// onLoadHotestCompleted dismisses it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在努力为您加载,请稍作等待...");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(this);

		tabBar = (TabBar) findViewById(R.id.tabbar);
		// Tab titles come in page-index order: latest, hot, albums. init must run before
		// loadHotestList, which reads the current tab.
		tabBar.init(new String[] { "最新上传", "随便看看", "分类" }, R.drawable.tab_selector, R.drawable.button_bg_p);
		tabBar.setOnSelectedChangedListener(this);

		// Hot list is fetched as page 1 with 100 items; onRefresh repeats that request, and
		// onOpenImage records only the list type in the shared nowState.
		mHotestGrid = new ImageListView(this, R.layout.listview_layout, false, ImageListView.normalListView) {

			@Override
			public void onOpenImage(int posation) {
				WallpaperApp.getInstance().nowState.type = WallpaperApp.TYPE_HOTEST;
			}

			@Override
			public void onRefresh() {
				WallpaperApp.getInstance().loadImagePage(WallpaperApp.HOTEST_LIST, WallpaperApp.TYPE_HOTEST, startId, 1, 100, MainActivity.this);
			}
		};

		// Latest list uses the pull-to-refresh layout and footer paging of 30 per page.
		mLastestGrid = new ImageListView(this, R.layout.pull2orefresh_listwiew_layout, true, ImageListView.pullListView) {

			@Override
			public void onOpenImage(int posation) {
				// Stores the current paging position (list, type, startId, page and page size 30)
				// in the shared WallpaperApp state before an image from this list is opened.
				WallpaperApp.getInstance().nowState.list = WallpaperApp.LASTEST_LIST;
				WallpaperApp.getInstance().nowState.type = WallpaperApp.TYPE_LASTEST;
				WallpaperApp.getInstance().nowState.startId = startId;
				WallpaperApp.getInstance().nowState.page = page;
				WallpaperApp.getInstance().nowState.count = 30;
			}

			@Override
			public void onRefresh() {
				// Reloads the current page with the current startId.
				WallpaperApp.getInstance().loadImagePage(WallpaperApp.LASTEST_LIST, WallpaperApp.TYPE_LASTEST, startId, page, 30, MainActivity.this);
			}
		};

		listViewLayout = LayoutInflater.from(this).inflate(R.layout.listview_layout, null);
		mPhotoAlbumListView = (ListView) listViewLayout.findViewById(R.id.listview);
		// Album page: its loading panel reloads the album list on refresh and can open the system
		// wireless settings.
		loadingPage = new LoadingPage(listViewLayout.findViewById(R.id.loading)) {

			@Override
			public void onRefresh() {
				WallpaperApp.getInstance().loadPhotoAlbums(MainActivity.this);
			}

			@Override
			public void onOpenSetActivity() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
				// If that settings screen cannot be started, for example because the activity does
				// not exist on the device, the exception is swallowed and the tap does nothing.
				try {
					startActivity(intent);
				} catch (Exception ex) {

				}
			}
		};
		// The loading page stays visible as the empty view until the adapter receives its first
		// album row.
		mPhotoAlbumListView.setEmptyView(loadingPage.getBaseView());
		photoAlbumSetAdapter = new PhotoAlbumSetAdapter(this);
		mPhotoAlbumListView.setAdapter(photoAlbumSetAdapter);

		views = new ArrayList<View>();
		// 添加想要切换的界面

		mLastestGrid.getLayoutView().setId(PAGE_LASTEST);
		// Views are added in PAGE_LASTEST, PAGE_HOTEST, PAGE_TYPE order, so a page index from the
		// ViewPager equals a tab index.
		views.add(mLastestGrid.getLayoutView());

		mHotestGrid.getLayoutView().setId(PAGE_HOTEST);
		views.add(mHotestGrid.getLayoutView());

		views.add(listViewLayout);

		viewPagerAdapter = new ViewPagerAdapter(views);
		viewPager.setAdapter(viewPagerAdapter);

		// Both grids start in their loading state, and the album page shows loading until its
		// result arrives.
		mHotestGrid.showLoading();
		mLastestGrid.showLoading();

		mLastestGrid.setOnFooterLoadingListener(this);

		showLoading();

		// When a latest list is cached, the server is asked how many images are newer than its
		// thisId. A positive count shows a tip and is kept in newImageCount for the next
		// pull-to-refresh.
		ImageList cacheImageList = WallpaperApp.getInstance().getLastedIamgeListFromCache();
		if (cacheImageList != null) {
			Debug.i("queryLastedNewImageCount:" + cacheImageList.thisId);
			WallpaperApp.getInstance().queryLastedNewImageCount(cacheImageList.thisId, //
					new WallpaperApp.ILoadCompleteListener() {
						@Override
						public void onLoadCompleted(Object data, int type, int typeTag, int page, boolean isUpdateTag) {
							if (isUpdateTag) {
								ImageList imageList = (ImageList) data;
								if (imageList.newCount > 0) {
									showTip("共有" + imageList.newCount + "张壁纸可以更新，下拉即可刷新");
									newImageCount = imageList.newCount;
								}
							}
						}
					});
		}

		// Three independent loads start here; each result comes back through onLoadCompleted with
		// its own list type.
		WallpaperApp.getInstance().loadImagePage(WallpaperApp.LASTEST_LIST, WallpaperApp.TYPE_LASTEST, startId, page, 30, this);
		loadHotestList();

		WallpaperApp.getInstance().loadPhotoAlbums(this);

		// Pull to Refresh
		mLastestGrid.getPullToRefreshListView().setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Fetches the newest 30 through loadLastestImageList; the LASTEST_PAGE branch of
				// onLoadLastestCompleted ends the refresh animation.
				WallpaperApp.getInstance().loadLastestImageList(WallpaperApp.LASTEST_LIST, 30, MainActivity.this);
			}
		});
	}

	/**
	 * Shows the blocking spinner only when the hot tab is in view, so a load started while another
	 * tab is shown runs without it.
	 */
	private void loadHotestList() {
		if (tabBar.getCurrentTab() == PAGE_HOTEST) {
			mProgressDialog.show();
		}
		WallpaperApp.getInstance().loadImagePage(WallpaperApp.HOTEST_LIST, WallpaperApp.TYPE_HOTEST, startId, 1, 100, this);
	}

	/**
	 * Shows the text in a custom toast view pinned near the top. The offset is the tip_y resource
	 * times the screen density; for example, 40 at density 1.5 gives 60 px. The LENGTH_SHORT
	 * passed to makeText is replaced by the later setDuration(LENGTH_LONG).
	 */
	protected void showTip(String text) {
		TextView tipView = (TextView) LayoutInflater.from(this).inflate(R.layout.tip, null, false);
		tipView.setText(text);
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.setView(tipView);
		int y = (int) (this.getResources().getInteger(R.integer.tip_y) * this.getResources().getDisplayMetrics().density);
		toast.setGravity(Gravity.TOP, 0, y);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();

		changeDownloadBarState();

		// Redraws both grids on return so their cells show the current download state.
		mHotestGrid.getAdapter().notifyDataSetChanged();
		mLastestGrid.getAdapter().notifyDataSetChanged();
	}

	private void changeDownloadBarState() {
	}

	public void showLoadFail() {
		loadingPage.showLoadFail();
	}

	public void showLoading() {
		loadingPage.showLoading();
	}

	public void refreshImageListView(ImageListView vivHotestGrid) {
	}

	/**
	 * Rebuilds the hot grid from scratch. It always dismisses the spinner first; on success it
	 * pairs images into rows, and on failure it shows a toast and the grid's failure state.
	 */
	protected void onLoadHotestCompleted(ImageList imageList, boolean isUpdateTag) {
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

		if (isUpdateTag) {
			ImageListView.ImageSetAdapter adapter = mHotestGrid.getAdapter();
			// Notifications are switched off while the adapter is cleared and refilled, so the
			// list redraws once at notifyDataSetChanged instead of after every add.
			adapter.setNotifyOnChange(false);
			adapter.clear();

			int size = imageList.getImageCount();
			ImageSet imageSet = null;
			int tag = 0;
			// Pairs images two per row: tag 0 starts a new ImageSet, and tag 1 fills its second
			// slot and adds it. With 5 images this gives rows (0,1), (2,3) and (4), whose second
			// stays null.
			for (int i = 0; i < size; i++) {
				if (tag == 0) {
					imageSet = new ImageSet();
					imageSet.first = imageList.getImage(i);
					tag++;
				} else if (tag == 1) {
					imageSet.second = imageList.getImage(i);
					adapter.add(imageSet);
					tag = 0;
				}
			}

			// An odd count leaves the last set half filled and not yet added; this adds it.
			if (tag != 0) {
				adapter.add(imageSet);
			}

			adapter.notifyDataSetChanged();
			// Scrolls back to the top because the whole list was replaced.
			mHotestGrid.getListView().setSelection(0);

		} else {
			showToast("获取列表信息失败");
			mHotestGrid.showLoadFail();
		}
	}

	/**
	 * Branches on the page number reported back. The LASTEST_PAGE case is checked first and
	 * handles pull-to-refresh, replacing the list only when new data arrived. Page 1 replaces the
	 * list on the first load. Any other page is a footer load and is appended to the end.
	 */
	protected void onLoadLastestCompleted(ImageList result, int type, int typeTag, int page, boolean isUpdateTag) {
		Debug.i("onLoadLastestCompleted:" + type + " type:" + typeTag + " page:" + page + " success:" + isUpdateTag);
		if (page == WallpaperApp.LASTEST_PAGE) {// 下拉刷新最新
			mLastestGrid.getPullToRefreshListView().onRefreshComplete();
			if (!isUpdateTag) {
				showToast("获取最新列表信息失败");
			} else {
				Debug.i("startId:" + startId + "/ thisId:" + result.thisId);
				// An empty result or an unchanged thisId means the server has nothing newer, so
				// the current rows and paging state are kept.
				if (result.size() == 0 || startId == result.thisId) {
					showToast("没有新数据");
					return;
				}

				// A refresh restarts paging, so later footer loads continue from page 2 under the
				// new startId.
				this.page = 1;
				this.startId = result.thisId;
				// As on the first load, a full page means older wallpapers follow it.
				mLastestGrid.setFooterEnable(result.size() >= 30);

				// When the cache check reported a count, the toast shows the smaller of that count
				// and the images received; for example, 5 reported and 30 received gives 5.
				if (newImageCount == 0) {
					showToast("获取到" + result.getImageCount() + "条新数据");
				} else {
					showToast("获取到" + Math.min(newImageCount, result.getImageCount()) + "条新数据");
				}
				newImageCount = 0;
				ImageListView.ImageSetAdapter adapter = mLastestGrid.getAdapter();
				adapter.setNotifyOnChange(false);
				adapter.clear();

				int size = result.getImageCount();
				ImageSet imageSet = null;
				int tag = 0;
				for (int i = 0; i < size; i++) {
					if (tag == 0) {
						imageSet = new ImageSet();
						imageSet.first = result.getImage(i);
						tag++;
					} else if (tag == 1) {
						imageSet.second = result.getImage(i);
						adapter.add(imageSet);
						tag = 0;
					}
				}

				if (tag != 0) {
					adapter.add(imageSet);
				}

				adapter.notifyDataSetChanged();

			}
		} else if (page == 1) {

			if (isUpdateTag) {

				// A page shorter than 30 is treated as the last one, so footer loading is switched
				// off; a full one switches it on.
				mLastestGrid.setFooterEnable(result.size() >= 30);

				this.page = 1;
				this.startId = result.thisId;

				ImageListView.ImageSetAdapter adapter = mLastestGrid.getAdapter();
				adapter.setNotifyOnChange(false);
				adapter.clear();

				int size = result.getImageCount();
				ImageSet imageSet = null;
				int tag = 0;
				for (int i = 0; i < size; i++) {
					if (tag == 0) {
						imageSet = new ImageSet();
						imageSet.first = result.getImage(i);
						tag++;
					} else if (tag == 1) {
						imageSet.second = result.getImage(i);
						adapter.add(imageSet);
						tag = 0;
					}
				}

				if (tag != 0) {
					adapter.add(imageSet);
				}

				adapter.notifyDataSetChanged();
			} else {
				showToast("获取列表信息失败");
				mLastestGrid.showLoadFail();
			}

		} else {

			// The footer's loading state is ended in every outcome, before success is checked.
			mLastestGrid.onFooterLoadCompleted();

			if (!isUpdateTag) {
				showToast("获取第" + page + "页列表信息失败");
			} else {

				// Fewer than 30 results marks the end of the list, so footer loading stops; for
				// example, if page 3 returns 12 images, they are appended and page 4 is never
				// requested.
				if (result.size() < 30) {
					mLastestGrid.setFooterEnable(false);
				}

				if (result.size() == 0) {
					showToast("没有更多数据");
				} else {

					// Page and startId advance only when rows arrive, so after a failed or empty
					// footer load the next footer load asks for the same page again.
					this.page = page;
					this.startId = result.thisId;

					// Unlike the other branches, the adapter is not cleared, so the new rows
					// follow the existing ones.
					ImageListView.ImageSetAdapter adapter = mLastestGrid.getAdapter();
					adapter.setNotifyOnChange(false);

					int size = result.getImageCount();
					ImageSet imageSet = null;
					int tag = 0;
					for (int i = 0; i < size; i++) {
						if (tag == 0) {
							imageSet = new ImageSet();
							imageSet.first = result.getImage(i);
							tag++;
						} else if (tag == 1) {
							imageSet.second = result.getImage(i);
							adapter.add(imageSet);
							tag = 0;
						}
					}

					if (tag != 0) {
						adapter.add(imageSet);
					}

					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Groups albums three per row: each PhotoAlbumSet gets a top album, then a left and a right
	 * one. The inner ++i steps consume the following albums, and the loop's i++ starts the next
	 * row. With 7 albums the rows are (0,1,2), (3,4,5) and (6), with left and right null. An empty
	 * list shows the failure panel instead.
	 */
	protected void onLoadPhotoAlbumCompleted(List<PhotoAlbum> photoAlbums) {
		int size = photoAlbums.size();
		if (size > 0) {
			photoAlbumSetAdapter.setNotifyOnChange(false);
			photoAlbumSetAdapter.clear();

			PhotoAlbumSet photoAlbumSet;

			for (int i = 0; i < size; i++) {
				photoAlbumSet = new PhotoAlbumSet();
				photoAlbumSet.top = photoAlbums.get(i);
				photoAlbumSetAdapter.add(photoAlbumSet);

				if (++i >= size) {
					break;
				}
				photoAlbumSet.left = photoAlbums.get(i);

				if (++i >= size) {
					break;
				}
				photoAlbumSet.right = photoAlbums.get(i);
			}
			photoAlbumSetAdapter.notifyDataSetChanged();
		} else {
			showLoadFail();
		}

	}

	@Override
	public void onLoadCompleted(Object data, int type, int typeTag, int page, boolean isUpdateTag) {
		if (type == WallpaperApp.HOTEST_LIST) {
			onLoadHotestCompleted((ImageList) data, isUpdateTag);
		} else if (type == WallpaperApp.LASTEST_LIST) {
			onLoadLastestCompleted((ImageList) data, type, typeTag, page, isUpdateTag);
		} else if (type == WallpaperApp.PHOTOALBUM_LIST) {
			onLoadPhotoAlbumCompleted((List<PhotoAlbum>) data);
		}
	}

	@Override
	public void onSelectedChanged() {
		changeDownloadBarState();
	}

	@Override
	public void onStartDownload(Image image) {
		super.onStartDownload(image);
		notifyDataSetChanged();
	}

	@Override
	public void onDownloading(Image image, long totalSize, long downloadSize, int tag) {
		super.onDownloading(image, totalSize, downloadSize, tag);
		mHotestGrid.getAdapter().onDownloading(image, totalSize, downloadSize, tag);
		mLastestGrid.getAdapter().onDownloading(image, totalSize, downloadSize, tag);
	}

	@Override
	public void onDownloadCompleted(Image image, boolean success) {
		super.onDownloadCompleted(image, success);
		Debug.d(MainActivity.class, "onDownloadCompleted:" + success + " " + image);
		notifyDataSetChanged();
	}

	/**
	 * Redraws both image grids; it is called after a download starts, after it completes and after
	 * an image is deleted.
	 */
	public void notifyDataSetChanged() {
		mHotestGrid.getAdapter().notifyDataSetChanged();
		mLastestGrid.getAdapter().notifyDataSetChanged();
	}

	@Override
	public void onImageDeleted(Image image) {
		notifyDataSetChanged();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int id) {
		tabBar.setCurrentTab(id);
	}

	@Override
	public void onSelectedChanged(int newId) {
		viewPager.setCurrentItem(newId);
	}

	// 返回键按下的次数，按两次退出
	private int exit = 0;

	/**
	 * The first back press shows a toast and is consumed. From the second press on, the cache is
	 * cleared, TheConnect's getPushAd is called and the key goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			boolean result;
			exit++;
			if (exit >= 2) {

				WallpaperApp.getInstance().clearCache();
				TheConnect.getInstance(getApplicationContext()).getPushAd();
				result = super.onKeyDown(keyCode, event);

			} else {
				showToast("再按一次退出ET高清壁纸");
				result = true;
			}
			return result;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onFooterLoading() {
		Debug.i(MainActivity.class, "onFooterLoading:" + (this.page + 1));
		WallpaperApp.getInstance().loadImagePage(WallpaperApp.LASTEST_LIST, WallpaperApp.TYPE_LASTEST, startId, page + 1, 30, this);
	}

	/**
	 * One row of the album grid: onLoadPhotoAlbumCompleted always sets top, while left and right
	 * may stay null at the end of the list.
	 */
	class PhotoAlbumSet {
		PhotoAlbum top = null;
		PhotoAlbum left = null;
		PhotoAlbum right = null;
	}

	/**
	 * Adapter over album rows; it also receives cover bitmaps that finish loading in the
	 * background.
	 */
	public class PhotoAlbumSetAdapter extends ArrayAdapter<PhotoAlbumSet> implements ImageManager.ImageDownloaderCallback {

		public PhotoAlbumSetAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates a row only when no recycled view is given, and keeps the six child views in
			// a ViewHolder tag so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.photoalbum_item_layout, null, false);
				viewHolder = new ViewHolder();

				viewHolder.topImageView = (ImageView) convertView.findViewById(R.id.topImage);
				viewHolder.leftImageView = (ImageView) convertView.findViewById(R.id.leftImage);
				viewHolder.rightImageView = (ImageView) convertView.findViewById(R.id.rightImage);

				viewHolder.topName = (TextView) convertView.findViewById(R.id.topName);
				viewHolder.leftName = (TextView) convertView.findViewById(R.id.leftName);
				viewHolder.rightName = (TextView) convertView.findViewById(R.id.rightName);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			PhotoAlbumSet set = this.getItem(position);

			if (set.top != null) {
				updateView(viewHolder.topImageView, viewHolder.topName, set.top, position);
			}

			// An empty cell keeps its space but shows nothing, so a recycled row shows no old album.
			((View) viewHolder.leftImageView.getParent()).setVisibility(set.left != null ? View.VISIBLE : View.INVISIBLE);
			((View) viewHolder.rightImageView.getParent()).setVisibility(set.right != null ? View.VISIBLE : View.INVISIBLE);
			if (set.left != null) {
				updateView(viewHolder.leftImageView, viewHolder.leftName, set.left, position);
			}

			if (set.right != null) {
				updateView(viewHolder.rightImageView, viewHolder.rightName, set.right, position);
			}

			return convertView;
		}

		@Override
		public void imageLoaded(Bitmap bitmap, String imageUrl, int itemid) {
			Debug.d("imageLoaded:" + bitmap + "/" + imageUrl + "/" + itemid);
			if (bitmap != null) {
				ImageView imageView = (ImageView) mPhotoAlbumListView.findViewWithTag(imageUrl);
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}

		/**
		 * Shows the cached cover at once; otherwise it shows a placeholder and starts a background
		 * load whose result returns through imageLoaded. The tag is cleared when the cover is
		 * cached, so a pending load for the view's previous URL can no longer find the view.
		 */
		public void updateView(ImageView imageView, TextView nameView, final PhotoAlbum image, int position) {
			Bitmap img = CacheImageManager.getImageManager(getContext()).getBitmapFromCache(image.getCoverUrl());

			nameView.setText(image.name);

			if (img == null) {
				imageView.setImageResource(R.drawable.loading);
				imageView.setTag(image.getCoverUrl());
				CacheImageManager.getImageManager(getContext()).loadImage(image.getCoverUrl(), position, this);
			} else {
				imageView.setTag(null);
				imageView.setImageBitmap(img);
			}

			// A new click listener is set on every bind, so a reused view opens the album it
			// currently shows.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PhotoAlbumActivity.openPhotoAlbum(MainActivity.this, image);

				}
			});
		}
	}

	/**
	 * Child views of one album row, stored as the row view's tag.
	 */
	static class ViewHolder {
		ImageView topImageView;
		ImageView leftImageView;
		ImageView rightImageView;

		TextView topName;
		TextView leftName;
		TextView rightName;
	}

	private View.OnClickListener mOpenLCListener = new View.OnClickListener() {
		public void onClick(View paramView) {
			startActivity(new Intent(MainActivity.this, LcPhotoAlbumActivity.class));
		}
	};

	private View.OnClickListener mRefreshHotestListener = new View.OnClickListener() {
		public void onClick(View paramView) {
			loadHotestList();
		}
	};
	private View.OnClickListener mSetListener = new View.OnClickListener() {
		public void onClick(View paramView) {
			startActivity(new Intent(MainActivity.this, SetActivity.class));
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0, 1 and 2 are the values onOptionsItemSelected checks.
		menu.add(0, 0, 0, "设置");
		menu.add(0, 1, 1, "退出");
		menu.add(0, 2, 2, "3G安卓市场");
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 0) {
			Intent nextIntent = new Intent(this, SetActivity.class);
			startActivity(nextIntent);
		} else if (item.getItemId() == 1) {
			// Exit from the menu runs the same clean-up as the second back press, then finishes
			// the activity.
			WallpaperApp.getInstance().clearCache();
			TheConnect.getInstance(getApplicationContext()).getPushAd();
			this.finish();
		} else if (item.getItemId() == 2) {
			// Item 2 opens a fixed web address in whatever app handles ACTION_VIEW.
			Uri uri = Uri.parse("http://soft.3g.cn/xuan/download.aspx?cooid=521&fid=56367");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}
		return super.onOptionsItemSelected(item);
	}

}
