/*
 * Shows a grid of local wallpapers: image files found in a fixed download directory, plus
 * favorites from the database whose image file is missing. Each resume starts a ScanTask, which
 * clears the adapter and adds one image per progress update on the main thread. Outside select
 * mode, a tap copies the whole list into the app's shared image list and opens the viewer at that
 * position. The right button enters select mode, where taps toggle each image's isSigned mark. A
 * later tap with marks opens a dialog that deletes files and database rows and removes those items
 * from the grid.
 */
package dalvevo.wallpaper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;

public class LcPhotoAlbumActivity extends BaseActivity {
	private Button leftButton;
	private Button rightButton;
	GridView mLocalGridView;
	LocalAdapter adapter;
	int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	boolean isSelectMode;
	public static final int DOWNLOAD = 1;
	public static final int FAVORITE = 2;
	/**
	 * Used by the delete dialog; doInBackground opens and closes its own helper instead.
	 */
	DbHelper dbHelper = new DbHelper(this);
	private ScanTask scanTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grid_layout);
		leftButton = (Button) findViewById(R.id.btn_left);
		rightButton = (Button) findViewById(R.id.btn_right);
		isSelectMode = false;
		rightButton.setText("管理");
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isSelectMode = true;
				leftButton.setVisibility(View.VISIBLE);
				rightButton.setText("删除");

				adapter.notifyDataSetChanged();
				// Outside select mode no item is marked, so this tap only enters the mode; once
				// items are marked, the same tap opens the delete dialog.
				int signedCount = getSignedCount();
				if (signedCount > 0) {
					showImageDeleteDlg();
				}
			}

		});
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isSelectMode) {
					isSelectMode = false;

					// Leaving select mode clears every mark, so the next entry starts with none.
					int maxsize = adapter.getCount();
					for (int i = 0; i < maxsize; i++) {
						Image image = adapter.getItem(i);
						image.isSigned = false;
					}
					adapter.notifyDataSetChanged();
					leftButton.setVisibility(View.GONE);
					rightButton.setText("管理");
				}
			}

		});
		setupViews();
	}

	private void setupViews() {

		mLocalGridView = (GridView) findViewById(R.id.gridView);
		mLocalGridView.setEmptyView(findViewById(R.id.empty_view));
		adapter = new LocalAdapter(this);
		mLocalGridView.setAdapter(adapter);
		findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PrimaryActivity.tabHost.setCurrentTabByTag("推荐");
				PrimaryActivity.goneTabbar(LcPhotoAlbumActivity.this);
			}
		});
		mLocalGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!isSelectMode) {
					// The shared list gets every grid item in order, so position indexes the same
					// image there as in the grid.
					int count = adapter.getCount();
					WallpaperApp.getInstance().nowImageList.clear();
					for (int i = 0; i < count; i++) {
						WallpaperApp.getInstance().nowImageList
								.addImage(adapter
										.getItem(i));
					}
					WallpaperApp.getInstance().nowImageList
							.setCurrentIndex(position);
					WallpaperApp.getInstance().nowState.type = WallpaperApp.TYPE_HOTEST;
					ImageActivity.showLcImageActivity(LcPhotoAlbumActivity.this);
				} else {
					// Toggles the mark, then refreshes the check marks and the count on the delete
					// button, e.g. a third mark shows 删除(3).
					adapter.getItem(position).isSigned = !adapter.getItem(
							position).isSigned;
					adapter.notifyDataSetChanged();
					rightButton.setText("删除(" + getSignedCount() + ")");
				}
			}
		});
		mLocalGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				LcPhotoAlbumActivity.this.scrollState = scrollState;

				// Returning to idle redraws the grid, so favorites whose previews reached the
				// memory cache meanwhile replace the icon.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					adapter.notifyDataSetChanged();
				} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					PrimaryActivity.goneTabbar(LcPhotoAlbumActivity.this);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public void onImageDeleted(Image image) {
		super.onImageDeleted(image);
		adapter.remove((LocalImage) image);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class LocalAdapter extends ArrayAdapter<LocalImage> {
		LayoutInflater mInflater;

		public LocalAdapter(Context context) {
			super(context, 0);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Debug.w("getView:" + position);
			convertView = mInflater
					.inflate(R.layout.grid_item_layout, null, false);
			ViewHolder holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.image);
			holder.signed_img = (ImageView) convertView
					.findViewById(R.id.signed_img);
			holder.signed = (CheckBox) convertView.findViewById(R.id.signed);
			holder.signed.setVisibility(View.GONE);

			LocalImage image = getItem(position);

			convertView.setTag(R.layout.grid_item_layout, image.getId());
			Bitmap bitmap;

			// Downloads are read from their files. Favorites are looked up only in the memory cache,
			// and a miss shows the icon.
			if (image.type == DOWNLOAD) {
				bitmap = WallpaperImageManager.getWallpaperThumbBitmap(image);
			} else {
				ImageManager imageManager = CacheImageManager
						.getImageManager(LcPhotoAlbumActivity.this);
				bitmap = imageManager.getBitmapFromCache(image.previewUrl);
			}
			holder.imageView.setImageBitmap(null);
			if (bitmap == null) {
				holder.imageView.setImageResource(R.drawable.icon);
				holder.imageView.setTag(image.getThumbUrl());
			} else {
				holder.imageView.setTag(null);
				holder.imageView.setImageBitmap(bitmap);
			}

			// The checkbox appears only in select mode, while signed_img shows the mark in either
			// mode.
			if (isSelectMode) {
				holder.signed.setVisibility(View.VISIBLE);
				holder.signed.setTag(image);
				holder.signed.setChecked(image.isSigned);
			}
			if (image.isSigned) {
				holder.signed_img.setVisibility(View.VISIBLE);
			} else {
				holder.signed_img.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	class ViewHolder {
		ImageView imageView;
		CheckBox signed;
		ImageView signed_img;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isSelectMode = false;
		leftButton.setVisibility(View.GONE);
		rightButton.setText("管理");
		// Rescans on every resume, so the list is rebuilt from scratch and select mode is reset. An
		// earlier scan still running is cancelled, so it adds nothing to the new list.
		if (scanTask != null) {
			scanTask.cancel(false);
		}
		scanTask = new ScanTask();
		scanTask.execute();
	}

	/**
	 * Scans off the main thread and hands each image over through publishProgress, so the adapter
	 * is changed only on the main thread.
	 */
	class ScanTask extends AsyncTask<Void, LocalImage, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// clear() still notifies, so a rescan that finds nothing redraws the emptied grid. With
			// auto notify off after it, each progress update notifies explicitly.
			adapter.clear();
			adapter.setNotifyOnChange(false);
		}

		@Override
		protected void onProgressUpdate(LocalImage... values) {
			super.onProgressUpdate(values);
			// Progress posted before cancel can still run afterwards; this check drops it.
			if (isCancelled()) {
				return;
			}

			// publishProgress is called with one image at a time, so only values[0] is used.
			adapter.add(values[0]);
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Debug.e(ScanTask.class, "onPostExecute:" + adapter.getCount());
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			File f = new File("/sdcard/android_wallpaper/download/");
			File[] flist = f.listFiles();
			// listFiles returns null when the directory is missing or unreadable; the scan then
			// goes straight to favorites.
			if (flist != null) {
				Debug.e(ScanTask.class, "doInBackground:" + flist.length);

				for (int i = 0; i < flist.length; i++) {
					if (!flist[i].isDirectory()) {
						// createLocalImage returns null for names not in the name__id__rest form,
						// so such files are skipped.
						LocalImage image = LocalImage.createLocalImage(flist[i].getPath());
						if (image != null) {
							publishProgress(image);
						}
					}
				}
			}
			// 从数据库中查找
			DbHelper dbHelper = new DbHelper(LcPhotoAlbumActivity.this);
			android.database.Cursor c = dbHelper.getFavorite();
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {
					// Called with a null callback only to load the preview into ImageManager's
					// memory cache, where getView finds it on a later redraw.
					ImageManager imageManager = CacheImageManager
							.getImageManager(LcPhotoAlbumActivity.this);
					imageManager
							.loadImage(
									c.getString(c
											.getColumnIndex("previewUrl")),
									c.getInt(c.getColumnIndex("_id")),
									null);

					LocalImage image = new LocalImage();
					image.id = c.getInt(c.getColumnIndex("_id"));
					image.name = c.getString(c
							.getColumnIndex("name"));
					image.previewUrl = c.getString(c
							.getColumnIndex("previewUrl"));
					image.thumbUrl = c.getString(c
							.getColumnIndex("thumbUrl"));
					image.wallpaperUrl = c.getString(c
							.getColumnIndex("wallpaperUrl"));
					image.size = Integer.parseInt(""
							+ c.getString(c
									.getColumnIndex("fileSize")));
					image.downloadCount = Integer.parseInt(""
							+ c.getString(c
									.getColumnIndex("count")));
					image.type = LcPhotoAlbumActivity.FAVORITE;
					image.isSelected = true;

					// The MD5 of the preview URL plus .jpg is the same naming ImageManager uses
					// for its disk cache files.
					image.filePath = "/sdcard/android_wallpaper/.cache/"
							+ Tools.getMD5Str(c.getString(c
									.getColumnIndex("previewUrl")))
							+ ".jpg";
					Debug.i(image.filePath);
					File file = new File(
							WallpaperImageManager.getImageFilePath(image));
					// Only favorites whose file at getImageFilePath is missing are added, so a
					// favorite with that file present is left out of this loop.
					if (!file.exists()) {
							publishProgress(image);
					}

				} while (c.moveToNext());
			}
			if (c != null) {
				c.close();
			}
			dbHelper.close();

			return true;
		}

	}

	/**
	 * A full pass over the adapter; the result feeds the button label and the dialog message.
	 */
	private int getSignedCount() {
		int count = adapter.getCount();

		int signedCount = 0;
		for (int i = 0; i < count; i++) {
			Image image = adapter.getItem(i);
			if (image.isSigned == true) {
				signedCount++;
			}
		}

		return signedCount;
	}

	public void showImageDeleteDlg() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setIcon(R.drawable.delete_tips);
		ad.setTitle("警告");
		ad.setMessage("此操作将会同时删除本地文件！" + "是否确定删除这" + getSignedCount()
				+ "张图片？");
		ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int maxSize = adapter.getCount();
				maxSize--;
				// Walks from the last item down because onImageDeleted removes items from the
				// adapter: with items 0 to 4 and items 1 and 3 marked, removing 3 first leaves
				// item 1 at index 1.
				for (int i = maxSize; i >= 0; i--) {
					LocalImage localImage = adapter.getItem(i);
					if (localImage.isSigned == true) {

						if (localImage.type == LcPhotoAlbumActivity.DOWNLOAD) {
							File f = new File(
									WallpaperImageManager.getImageFilePath(localImage));
							dbHelper.deleteSelected(f.getPath()); // 删除壁纸数据库
							f.delete();
						} else {
							dbHelper.deleteFavorite(localImage);// 删除数据库中的喜好
						}
						onImageDeleted(localImage);
					}
				}

				// Every marked item has been removed by now, so leaving select mode needs no
				// clearing of marks.
				isSelectMode = false;
				leftButton.setVisibility(View.GONE);
				rightButton.setText("管理");
			}

		});
		ad.setNegativeButton("取消", null);
		ad.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			WallpaperTools.isExited(this);
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (PrimaryActivity.isGone) {
				PrimaryActivity.visiableTabbar(this);
			} else {
				PrimaryActivity.goneTabbar(this);
			}
		} else {

			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
