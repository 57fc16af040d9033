/*
 * Lists photo albums, one row per album with its cover image and name, and opens an album when its
 * cover is tapped. On creation it sets a loading page as the list's empty view and asks
 * WallpaperApp to load albums, passing itself as the listener; onLoadCompleted takes only the
 * album-list result, which either refills the adapter or switches the loading page to its failure
 * state. Covers come from CacheImageManager: a cached bitmap is shown at once, otherwise the image
 * and loading views are tagged with the cover URL so the imageLoaded callback can find them in the
 * list later.
 */
package dalvevo.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class SubAlbumActivity extends BaseActivity implements
		WallpaperApp.ILoadCompleteListener {

	private ListView mPhotoAlbumListView;
	private PhotoAlbumSetAdapter photoAlbumSetAdapter;
	/**
	 * Serves as the list's empty view; its refresh repeats the album load and its settings action
	 * tries to open the wireless settings screen.
	 */
	private LoadingPage loadingPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_layout);
		setupViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setupViews() {
		loadingPage = new LoadingPage(findViewById(R.id.loading)) {

			@Override
			public void onRefresh() {
				// A retry goes through the same listener, so its result comes back to
				// onLoadCompleted like the first load.
				WallpaperApp.getInstance().loadPhotoAlbums(
						SubAlbumActivity.this);
			}

			@Override
			public void onOpenSetActivity() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName("com.android.settings",
						"com.android.settings.WirelessSettings");
				// If that settings activity does not exist on the device, startActivity throws and
				// the exception is swallowed, so the button does nothing.
				try {
					SubAlbumActivity.this.startActivity(intent);
				} catch (Exception e) {

				}
			}

		};

		mPhotoAlbumListView = (ListView) findViewById(R.id.listview);
		// Being the empty view, the loading page is visible only while the adapter holds no rows.
		mPhotoAlbumListView.setEmptyView(loadingPage.getBaseView());
		photoAlbumSetAdapter = new PhotoAlbumSetAdapter(this);
		mPhotoAlbumListView.setAdapter(photoAlbumSetAdapter);

		// Put into its loading state before the request, so it shows progress until rows arrive or
		// showLoadFail replaces it.
		showLoading();

		WallpaperApp.getInstance().loadPhotoAlbums(this);

		// 设置滑动监听
		mPhotoAlbumListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// Only a finger-driven scroll hides the tab bar; flings and the idle state leave
				// it alone.
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 该状态代表正在滚动
					PrimaryActivity.goneTabbar(SubAlbumActivity.this);
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * Results for any id other than PHOTOALBUM_LIST are ignored; for a list result the object is
	 * cast to List<PhotoAlbum>.
	 */
	@Override
	public void onLoadCompleted(Object object, int photoAlbumId, int type,
			int page, boolean success) {
		if (photoAlbumId == WallpaperApp.PHOTOALBUM_LIST) {
			onLoadPhotoAlbumCompleted((List<PhotoAlbum>) object);
		}
	}

	protected void onLoadPhotoAlbumCompleted(List<PhotoAlbum> photoAlbums) {
		int count = photoAlbums.size();
		// An empty result shows the failure page and keeps whatever rows were already in the
		// adapter.
		if (count > 0) {
			// Turning notifications off means the clear and each add do not redraw the list;
			// notifyDataSetChanged below redraws it once and turns notifications back on. For
			// example, 3 albums give 3 rows with one refresh.
			photoAlbumSetAdapter.setNotifyOnChange(false);
			photoAlbumSetAdapter.clear();
			for (int i = 0; i < count; i++) {
				PhotoAlbumSet photoAlbumSet = new PhotoAlbumSet();
				photoAlbumSet.top = photoAlbums.get(i);
				photoAlbumSetAdapter.add(photoAlbumSet);
			}

			photoAlbumSetAdapter.notifyDataSetChanged();

		} else {
			showLoadFail();
		}
	}

	public void showLoadFail() {
		loadingPage.showLoadFail();
	}

	public void showLoading() {
		loadingPage.showLoading();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			WallpaperTools.isExited(this);
			ret = true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (PrimaryActivity.isGone) {
				PrimaryActivity.visiableTabbar(this);
			} else {
				PrimaryActivity.goneTabbar(this);
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	/**
	 * One row's data; top holds the album shown in that row.
	 */
	class PhotoAlbumSet {
		PhotoAlbum top = null;
	}

	/**
	 * Caches a row's three child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		ImageView topImageView;
		TextView topName;
		RelativeLayout loading_layout;
	}

	public class PhotoAlbumSetAdapter extends ArrayAdapter<PhotoAlbumSet>
			implements ImageManager.ImageDownloaderCallback {
		public PhotoAlbumSetAdapter(Context context) {
			// The resource id is 0 because getView inflates album_item_layout itself and never
			// uses the adapter's default row view.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.album_item_layout, null, false);
				holder = new ViewHolder();
				holder.topImageView = (ImageView) convertView
						.findViewById(R.id.topImage);
				holder.topName = (TextView) convertView
						.findViewById(R.id.topName);
				holder.loading_layout = (RelativeLayout) convertView
						.findViewById(R.id.loading_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			PhotoAlbumSet item = getItem(position);
			if (item.top != null) {
				updateView(holder.topImageView, holder.topName,
						holder.loading_layout, item.top, position);
			}

			return convertView;
		}

		/**
		 * Finds the target views by the URL tags set in updateView; if the row has since been
		 * rebound to another album, its tag has changed, no view matches, and the bitmap is
		 * dropped. A null bitmap leaves the loading layout visible.
		 */
		@Override
		public void imageLoaded(Bitmap imageBitmap, String imageUrl, int itemid) {
			Debug.d("imageLoaded:" + imageBitmap + "/" + imageUrl + "/"
					+ itemid);
			if (imageBitmap != null) {
				ImageView imageView = (ImageView) mPhotoAlbumListView
						.findViewWithTag(imageUrl);
				RelativeLayout loading_layout = (RelativeLayout) mPhotoAlbumListView
						.findViewWithTag(imageUrl + "_");

				if (imageView != null) {
					imageView.setImageBitmap(imageBitmap);
					loading_layout.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Binds one album into a row, either from the image cache or by starting an asynchronous
		 * load that reports back to imageLoaded with the row position.
		 */
		public void updateView(ImageView imageView, TextView topName,
				RelativeLayout loading_layout, final PhotoAlbum photoAlbum,
				int posation) {
			Bitmap bitmap = CacheImageManager.getImageManager(getContext())
					.getBitmapFromCache(photoAlbum.getCoverUrl());
			topName.setText(photoAlbum.name);
			if (bitmap == null) {
				loading_layout.setVisibility(View.VISIBLE);
				TextView loadingName = (TextView) loading_layout
						.findViewById(R.id.loadingName);
				loadingName.setText(photoAlbum.name);
				// For a cover URL U the image view gets tag U and the loading layout gets U plus
				// an underscore, so the two views stay distinct in findViewWithTag.
				imageView.setTag(photoAlbum.getCoverUrl());
				loading_layout.setTag(photoAlbum.getCoverUrl() + "_");
				CacheImageManager.getImageManager(getContext()).loadImage(
						photoAlbum.getCoverUrl(), posation, this);
			} else {
				loading_layout.setVisibility(View.GONE);
				// Clearing the tag on a cache hit stops a late callback for the album this
				// recycled view showed before from finding it and overwriting the cover.
				imageView.setTag(null);
				imageView.setImageBitmap(bitmap);
			}

			// A new listener is set on every bind and captures the current album, so a recycled
			// view opens the album it now shows.
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PhotoAlbumActivity.openPhotoAlbum(SubAlbumActivity.this,
							photoAlbum);
				}
			});
		}
	}
}
