/*
 * Inflates a page holding either a plain ListView or a PullToRefreshListView, chosen by type, with
 * a loading page as its empty view. It binds an adapter whose rows are ImageSets of up to two
 * thumbnails. An optional footer drives paged loading. With the "isAuto" preference on,
 * onFooterLoading fires when scrolling comes to rest at the end; otherwise a tap on the footer
 * text fires it. loadingMore blocks repeat requests until the owner calls onFooterLoadCompleted. A
 * thumbnail tap copies every shown image into the app's nowImageList and opens the image activity.
 * A long press offers wallpaper, download, preview and favourite or delete actions. Subclasses
 * supply onRefresh and onOpenImage.
 */
package dalvevo.wallpaper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshListView;

public abstract class ImageListView implements OnScrollListener, OnClickListener {
	/**
	 * True from the moment a footer load is requested until onFooterLoadCompleted; both the scroll
	 * and the click path check it.
	 */
	private boolean loadingMore;
	private OnFooterLoading onFooterLoading;
	private BaseActivity mActivity;
	private View layoutView;
	private ImageSetAdapter mAdapter;
	private View footerView;
	private TextView footerText;
	private boolean haveFooter;
	private ProgressBar footerProgressBar;
	/**
	 * Set to false through setFooterEnable when no further page exists; this stops both load
	 * triggers.
	 */
	private boolean footerEnable = true;
	/**
	 * Values for type; only the widget matching type is looked up, so exactly one of mListView and
	 * pListView is non-null.
	 */
	public static final int normalListView = 0;
	public static final int pullListView = 1;
	private int type;
	private PullToRefreshListView pListView;
	private ListView mListView;
	/**
	 * Armed by onScroll in auto mode when the last row is visible, and cleared by the next
	 * onScrollStateChanged call.
	 */
	private boolean isEnd = false;
	public LoadingPage loading;
	private DbHelper dbHelper;
	
	public interface OnFooterLoading {
		public void onFooterLoading();
	}

	public ImageListView(BaseActivity activity, int layout, boolean haveFooter, int type) {
		mActivity = activity;
		this.haveFooter = haveFooter;
		this.type = type;
		layoutView = LayoutInflater.from(activity).inflate(layout, null);
		loading = new LoadingPage(layoutView.findViewById(R.id.loading)) {
			@Override
			public void onRefresh() {
				// 实现抽象方法onRefresh
				ImageListView.this.onRefresh();
			}

			@Override
			public void onOpenSetActivity() {
				// Any exception from startActivity is ignored, so a device without this settings
				// screen leaves the page unchanged.
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
				try {
					mActivity.startActivity(intent);
				} catch (Exception e) {
				}
			}
		};

		if (type == normalListView)
			mListView = (ListView) layoutView.findViewById(R.id.listview);
		else
			pListView = ((PullToRefreshListView) layoutView.findViewById(R.id.listview));
		// footer
		if (haveFooter) {
			// In auto mode the whole footer listens for clicks and starts in the loading look; in
			// manual mode only the text is clickable and it looks like a button.
			footerView = LayoutInflater.from(activity).inflate(R.layout.list_view_footer_loading_bar, null);
			footerText = (TextView) footerView.findViewById(R.id.listview_item_loading_result);
			footerProgressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);
			if (mActivity.preferences.getBoolean("isAuto", false)) {
				footerView.setOnClickListener(this);
				footerText.setBackgroundResource(R.drawable.silver);
				footerText.setText("正在加载...");
				footerProgressBar.setVisibility(View.VISIBLE);
			} else {
				footerText.setOnClickListener(this);
				footerText.setBackgroundResource(R.drawable.button_bg);
				footerText.setText("显示更多");
				footerProgressBar.setVisibility(View.GONE);
			}
			// The footer is added before setAdapter, which older ListView versions require.
			if (type == normalListView)
				mListView.addFooterView(footerView);
			else
				pListView.getRefreshableView().addFooterView(footerView);
		}

		mAdapter = new ImageSetAdapter(mActivity);
		if (type == normalListView) {
			mListView.setAdapter(mAdapter);
			loadingMore = false;
			mListView.setOnScrollListener(this);
			// The loading page shows whenever the adapter has no rows.
			mListView.setEmptyView(loading.getBaseView());
		} else {
			pListView.getRefreshableView().setAdapter(mAdapter);
			loadingMore = false;
			pListView.getRefreshableView().setOnScrollListener(this);
			pListView.getRefreshableView().setEmptyView(loading.getBaseView());
		}
	}

	public void setOnFooterLoadingListener(OnFooterLoading onFooterLoading) {
		this.onFooterLoading = onFooterLoading;
	}

	public void showLoading() {
		loading.showLoading();
	}

	public void showLoadFail() {
		loading.showLoadFail();
	}

	public abstract void onRefresh();

	public View getLayoutView() {
		return layoutView;
	}

	public ListView getListView() {
		return mListView;
	}

	public PullToRefreshListView getPullToRefreshListView() {
		return pListView;
	}

	public ImageSetAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Precondition: the view was built with haveFooter true, because footerText and
	 * footerProgressBar are null otherwise. Passing false shows the no-more-data text and leaves
	 * it there.
	 */
	public void setFooterEnable(boolean enable) {
		footerEnable = enable;
		Debug.w("setFooterEnable:" + enable);
		if (enable) {
			if (mActivity.preferences.getBoolean("isAuto", false)) {
				footerText.setBackgroundResource(R.drawable.silver);
				footerText.setText("正在加载...");
				footerProgressBar.setVisibility(View.VISIBLE);
			} else {
				footerText.setBackgroundResource(R.drawable.button_bg);
				footerText.setText("显示更多");
				footerProgressBar.setVisibility(View.GONE);
			}
		} else {
			footerText.setBackgroundResource(R.drawable.silver);
			footerText.setText("没有更多数据");
			footerProgressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// getCount includes the footer, so this fires once the footer row is visible. A disabled
		// footer keeps its end text.
		if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
			if (haveFooter && footerEnable) {
				// Auto mode only arms isEnd here; the load waits until the scroll goes idle.
				// Manual mode restores the button look unless a load is already running.
				if (mActivity.preferences.getBoolean("isAuto", false)) {
					isEnd = true;
					footerText.setBackgroundResource(R.drawable.silver);
					footerText.setText("正在加载...");
					footerProgressBar.setVisibility(View.VISIBLE);
				} else if (!loadingMore) {
					footerText.setBackgroundResource(R.drawable.button_bg);
					footerText.setText("显示更多");
					footerProgressBar.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// isEnd is cleared by whatever state arrives next, so only a change to IDLE after reaching
		// the end starts a load. onScroll re-arms it while the last row stays visible.
		if (mActivity.preferences.getBoolean("isAuto", false) && isEnd) {
			isEnd = false;
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE: {
				if (null == onFooterLoading || !footerEnable) {
					break;
				}
				if (!loadingMore) {
					loadingMore = true;
					onFooterLoading.onFooterLoading();
				}
				break;
			}
			default:
				break;
			}
		}
		// Separate from loading: any touch scroll hides the tab bar.
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			PrimaryActivity.goneTabbar(mActivity);
			break;
		default:
			break;
		}
	}

	/**
	 * The owner must call this when a footer load ends, or loadingMore stays true and every later
	 * trigger is ignored. It redraws the footer for the current mode.
	 */
	public void onFooterLoadCompleted() {
		loadingMore = false;
		if (mActivity.preferences.getBoolean("isAuto", false)) {
			footerText.setBackgroundResource(R.drawable.silver);
			footerText.setText("正在加载...");
			footerProgressBar.setVisibility(View.VISIBLE);
		} else {
			footerText.setBackgroundResource(R.drawable.button_bg);
			footerText.setText("显示更多");
			footerProgressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Handles manual mode only. In auto mode a click on the footer view returns here and
		// loading comes from scrolling.
		if (null == onFooterLoading || !footerEnable || mActivity.preferences.getBoolean("isAuto", false)) {
			return;
		}
		if (!loadingMore) {
			loadingMore = true;
			footerText.setBackgroundResource(R.drawable.silver);
			footerText.setText("加载中...");
			footerProgressBar.setVisibility(View.VISIBLE);
			Debug.i("footerText" + footerProgressBar.getVisibility());
			onFooterLoading.onFooterLoading();
		}
	}

	/**
	 * Stored as the row view's tag, so a recycled row reuses both item views without new
	 * findViewById calls.
	 */
	static class ViewHolder {
		ImageItemView first;
		ImageItemView second;

		public ViewHolder() {
			first = new ImageItemView();
			second = new ImageItemView();
		}
	}

	static class ImageItemView {
		RelativeLayout loading_layout;
		ImageView imageView;
		View baseView;

		public ImageItemView() {
		}

		public void setItems(View view) {
			baseView = view;
			loading_layout = (RelativeLayout) view.findViewById(R.id.loading_layout);
			imageView = (ImageView) view.findViewById(R.id.image);
		}
	}

	public abstract void onOpenImage(int position);

	/**
	 * Each item is an ImageSet with up to two images, first and second, shown side by side in one
	 * row.
	 */
	class ImageSetAdapter extends ArrayAdapter<ImageSet> implements ImageManager.ImageDownloaderCallback, ImageService.OnSetWallpaperEndListener {
		Context mContext;

		public ImageSetAdapter(Context context) {
			super(context, 0);
			mContext = context;
			// Fills the outer view's dbHelper, which the long-press menu uses for favourite
			// checks.
			dbHelper = new DbHelper(mContext);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.imageset_layout, null, false);
				holder = new ViewHolder();
				holder.first.setItems(convertView.findViewById(R.id.first));
				holder.second.setItems(convertView.findViewById(R.id.second));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageSet set = getItem(position);
			// A missing image hides its half with INVISIBLE rather than GONE, so the other half
			// keeps its place.
			if (set.first != null) {
				holder.first.baseView.setVisibility(View.VISIBLE);
				updateImageItemView(holder.first, set.first, position, 0);
			} else {
				holder.first.baseView.setVisibility(View.INVISIBLE);
			}

			if (set.second != null) {
				holder.second.baseView.setVisibility(View.VISIBLE);
				updateImageItemView(holder.second, set.second, position, 1);
			} else {
				holder.second.baseView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		@Override
		public void imageLoaded(Bitmap imageBitmap, String imageUrl, int itemid) {
			ImageView imageView = null;
			RelativeLayout loading_layout = null;
			if (imageBitmap != null) {
				if (type == normalListView) {
					imageView = (ImageView) mListView.findViewWithTag(imageUrl);
					loading_layout = (RelativeLayout) mListView.findViewWithTag(imageUrl + "_");
				} else {
					imageView = (ImageView) pListView.getRefreshableView().findViewWithTag(imageUrl);
					loading_layout = (RelativeLayout) pListView.getRefreshableView().findViewWithTag(imageUrl + "_");
				}
				if (imageView != null) {
					imageView.setImageBitmap(imageBitmap);
					loading_layout.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Flattens the sets in row order into nowImageList and skips null slots, then sets the
		 * cursor to position. Example with SIZE 2: the second image of row 3 is position 7, its
		 * list index when no earlier slot is null.
		 */
		protected void openIamge(int position) {
			final int count = this.getCount();
			WallpaperApp.getInstance().nowImageList.clear();
			for (int i = 0; i < count; i++) {
				if (this.getItem(i).first != null) {
					WallpaperApp.getInstance().nowImageList.addImage(this.getItem(i).first);
				}
				if (this.getItem(i).second != null) {
					WallpaperApp.getInstance().nowImageList.addImage(this.getItem(i).second);
				}
			}
			WallpaperApp.getInstance().nowImageList.setCurrentIndex(position);
			onOpenImage(position);
			ImageActivity.showImageActivity(mActivity, null);
		}

		protected void updateImageItemView(ImageItemView holder, Image image, int position, int index) {
			// On a cache hit the bitmap shows at once and the tag is cleared, so a late
			// imageLoaded for an older URL cannot reach this view. On a miss a placeholder is
			// shown, both views are tagged with the URL, and a load is requested.
			Bitmap cachedImage = CacheImageManager.getImageManager(getContext()).getBitmapFromCache(image.getThumbUrl());
			if (cachedImage == null) {
				// Placeholder shades form a checkerboard: on even rows slot 0 is deep and slot 1
				// shallow, and odd rows swap them.
				if (position % 2 == 0) {
					if (index == 0) {
						holder.loading_layout.setBackgroundResource(R.drawable.deep_img);
					} else {
						holder.loading_layout.setBackgroundResource(R.drawable.shallow_img);
					}
				} else {
					if (index == 0) {
						holder.loading_layout.setBackgroundResource(R.drawable.shallow_img);
					} else {
						holder.loading_layout.setBackgroundResource(R.drawable.deep_img);
					}
				}
				holder.loading_layout.setVisibility(View.VISIBLE);
				holder.imageView.setTag(image.getThumbUrl());
				holder.loading_layout.setTag(image.getThumbUrl() + "_");
				CacheImageManager.getImageManager(getContext()).loadImage(image.getThumbUrl(), position, this);
			} else {
				holder.loading_layout.setVisibility(View.GONE);
				holder.imageView.setTag(null);
				holder.imageView.setImageBitmap(cachedImage);
			}
			// flat index of the image across all sets
			holder.imageView.setOnClickListener(new OnThumbClickListener(position * ImageSet.SIZE + index));
			holder.imageView.setLongClickable(true);
			holder.imageView.setOnLongClickListener(new OnThumbLongClickListener(position * ImageSet.SIZE + index, image));
		}

		class OnThumbClickListener implements OnClickListener {
			private int position;

			OnThumbClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				openIamge(position);
			}

		}

		class OnThumbLongClickListener implements OnLongClickListener {
			private int position;
			private Image image;

			OnThumbLongClickListener(int position, Image image) {
				this.position = position;
				this.image = image;
			}

			@Override
			public boolean onLongClick(View v) {

				// The fourth entry depends on state: a downloaded image offers delete; otherwise
				// the favourites table chooses favourite or unfavourite.
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle("请选择操作");
				String favoriteString = null;
				boolean isDownloaded = WallpaperImageManager.isDownloaded(image);
				if (isDownloaded) {
					favoriteString = "删除";
				} else if (dbHelper.isFavorite(image)) {
					favoriteString = "取消收藏";
				} else {
					favoriteString = "收藏";
				}

				builder.setItems(new String[] { "设置为壁纸", "下载壁纸", "查看大缩略图", favoriteString }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							// Passing the adapter as the listener makes onSetWallpaperEnd redraw
							// the list.
							mActivity.mImageService.setWallpaper(image, ImageSetAdapter.this, 0);
						} else if (which == 1) {
							mActivity.mImageService.downloadWallpaper(image);
							notifyDataSetChanged();
						} else if (which == 2) {
							openIamge(position);
						} else if (which == 3) {
							// Read again when the item is chosen, rather than taken from the
							// label, so a download that finished while the dialog was open leads
							// to the delete dialog.
							boolean isDownloaded = WallpaperImageManager.isDownloaded(image);
							if (isDownloaded) {
								mActivity.showImageDeleteDlg(image);
							} else {
								// The new state is the opposite of the favourites table's, where the
								// label came from; it drives both selectedMap, keyed by image id, and
								// the favourites table.
								image.isSelected = !dbHelper.isFavorite(image);
								if (image.isSelected) {
									WallpaperApp.getInstance().selectedMap.put(image.getId(), image);
									dbHelper.addFavorite(image);
								} else {
									WallpaperApp.getInstance().selectedMap.remove(Integer.valueOf(image.getId()));
									if (dbHelper.isFavorite(image)) {
										dbHelper.deleteFavorite(image);
									}
								}
							}
							// Runs after either branch so the activity and the list reflect the
							// new state.
							mActivity.onSelectedChanged();
							notifyDataSetChanged();
						}
					}
				});
				builder.show();
				return true;
			}
		}

		@Override
		public void onDownWallpaperStart(int imageId) {
		}

		@Override
		public void onDownWallpaperEnd(int imageId, boolean isSuccess) {
		}

		@Override
		public void onSetWallpaperStart(int imageId) {

		}

		@Override
		public void onSetWallpaperEnd(int imageId, String picPath, boolean isSuccess) {
			notifyDataSetChanged();
		}

		@Override
		public void onDownloading(Image image, long fileSize, long downFileSize, int index) {
			TextView textView = null;
			// The list of this view's type is searched; progress text views are tagged with the
			// wallpaper URL.
			if (type == normalListView)
				textView = (TextView) mListView.findViewWithTag(image.getWallpaperUrl());
			else
				textView = (TextView) pListView.getRefreshableView().findViewWithTag(image.getWallpaperUrl());
			if (textView != null) {
				// The multiplication is done in long before the cast. Example: 512 of 2048 bytes
				// gives 51200 / 2048 = 25%.
				int percent = (int) (downFileSize * 100 / fileSize);
				textView.setText(percent + "%");
			}
		}
	}
}
