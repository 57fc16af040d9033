/*
 * Lets the user mark images from the local download folder for automatic wallpaper changing. Each
 * onResume runs a ScanTask that lists the folder off the main thread and publishes each file as a
 * LocalImage whose mark is read from the database, so the grid fills one item at a time. Tapping a
 * cell toggles its mark and updates the count on the right button. Once at least two are marked,
 * that button replaces the stored selection with the marked downloads and opens
 * AutoChangeActivity; the left button and Back also open it.
 */
package dalvevo.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;

public class SelectWallpaperActivity extends BaseActivity implements OnClickListener {
	private Button btn_return;
	private Button rightButton;
	GridView mLocalGridView;
	LocalAdapter adapter;
	/**
	 * DOWNLOAD is compared with LocalImage.type to tell images backed by local files from images
	 * read from the cache.
	 */
	private final int DOWNLOAD=1;
	private final int FAVORITE=2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_wallpaper);
		setupViews();
	}
	private void setupViews() {

		btn_return = (Button) findViewById(R.id.btn_left);
		btn_return.setOnClickListener(this);
		rightButton=(Button)findViewById(R.id.btn_right);
		rightButton.setOnClickListener(this);
		mLocalGridView=(GridView) findViewById(R.id.gridView);
		mLocalGridView.setEmptyView(findViewById(R.id.empty_view));
		adapter=new LocalAdapter(this);
		mLocalGridView.setAdapter(adapter);
		mLocalGridView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The mark lives on the LocalImage itself, so toggling and redrawing is enough;
				// nothing is stored until the right button is pressed.
				adapter.getItem(arg2).isSigned=!adapter.getItem(arg2).isSigned;
				adapter.notifyDataSetChanged();
				rightButton.setText("完成("+getSignedCount()+")");
			}});

	}
	@Override
	protected void onResume() {
		super.onResume();		
		// Scanning on every resume rebuilds the list, so the marks match the database after
		// returning from another screen.
		ScanTask scanTask=new ScanTask();
		scanTask.execute();
	}
	private void exit(){
		Intent intent=new Intent(this, AutoChangeActivity.class);
		startActivity(intent);
	}
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.btn_left:
			exit();
			break;
		case R.id.btn_right:
			int count=0;
			int i=0;
			for(i=0;i<adapter.getCount();i++){
				if(adapter.getItem(i).isSigned){
					count++;
				}
			}
			// With fewer than two marked images, a toast is shown and the stored selection is left
			// as it was. The count covers marked images of every type, while only downloads are
			// saved below.
			if(count<2){
				showToast("自动切换壁纸需要2张以上");
				break;
			}
			DbHelper db=new DbHelper(this);
			// The old selection is deleted first, so the database ends up holding just the marked
			// downloads.
			db.deleteSelected();
			int len=adapter.getCount()-1;
			for(i=len;i>=0;i--){
				LocalImage temp=adapter.getItem(i);
				// Only marked downloads are written, last adapter position first.
				if(temp.isSigned&&temp.type==DOWNLOAD){
					File file=new File(WallpaperImageManager.getImageFilePath(temp));					
					db.addSelectedWallpaper(file.getPath());
				}
			}
			db.close();
			showToast("设置完成!");
			exit();
			break;
		}
	}
	/**
	 * Counts marked items for the button label; for example, three items toggled on give "完成(3)".
	 */
	private int getSignedCount(){
		int ret=0;
		int i=0;
		int count=adapter.getCount();
		for(i=0;i<count;i++){
			LocalImage m=adapter.getItem(i);
			if(m.isSigned){
				ret++;
			}
		}
		
		return ret;
	}
	class ScanTask extends AsyncTask<Void, LocalImage, Boolean>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clears the grid on the UI thread before scanning starts; onProgressUpdate then
			// notifies after each added item.
			adapter.setNotifyOnChange(false);
			adapter.clear();
		}
		@Override
		protected void onProgressUpdate(LocalImage... values) {
			super.onProgressUpdate(values);
			adapter.add(values[0]);
			adapter.notifyDataSetChanged();
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Debug.e(ScanTask.class, "onPostExecute:"+adapter.getCount());
		}
		@Override
		protected Boolean doInBackground(Void... arg0) {
			DbHelper db=new DbHelper(SelectWallpaperActivity.this);
			// For a missing or unreadable folder, listFiles returns null. The task then closes the
			// database and returns false, and the grid stays empty.
			File dir=new File("/sdcard/android_wallpaper/download/");
			File[] flist = dir.listFiles();
			if(flist==null){
				db.close();
				return false;
			}
			Debug.e(ScanTask.class, "doInBackground:"+flist.length);
			for(int i=0;i<flist.length;i++){
				// Subfolders are skipped. Each file is published on its own, so the grid shows it
				// as soon as its mark is known.
				if(!flist[i].isDirectory()){
					LocalImage image=LocalImage.createLocalImage(flist[i].getPath());
					image.isSigned=db.isSelected(flist[i].getPath());
					publishProgress(image);
				}
			}
			db.close();
			return true;
		}
		
	}
	class LocalAdapter extends ArrayAdapter<LocalImage>{
		LayoutInflater mInflater;
		public LocalAdapter(Context context){
			super(context, 0);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Debug.w("getView:"+position);
			// Inflates a fresh cell for every position without reusing convertView; the ViewHolder
			// only groups this cell's views locally.
			View view = mInflater.inflate(R.layout.grid_item_layout, null, false);
        	ViewHolder holder = new ViewHolder();
        	holder.imageView = (ImageView) view.findViewById(R.id.image);
        	holder.signed_img=(ImageView) view.findViewById(R.id.signed_img);
        	holder.signed = (CheckBox) view.findViewById(R.id.signed);
			holder.signed.setVisibility(View.GONE);
        	LocalImage media = getItem(position);
			view.setTag(R.layout.grid_item_layout, media.getId());
        	Bitmap bitmap=null;
			// Thumbnails of downloads are read from local files. Other types come from the cache by
			// previewUrl.
			if (media.type == DOWNLOAD) {
				bitmap=WallpaperImageManager.getWallpaperThumbBitmap(media);
			} else {
				ImageManager manager=CacheImageManager.getImageManager(SelectWallpaperActivity.this);
				bitmap = manager.getBitmapFromCache(media.previewUrl);
			}
        	// Without a bitmap, the app icon is shown and the thumb URL is kept as the view's tag;
        	// with a bitmap, the tag is cleared.
        	holder.imageView.setImageBitmap(null);
        	if(bitmap==null){
        		holder.imageView.setImageResource(R.drawable.icon);
        		holder.imageView.setTag(media.getThumbUrl());
        	}else{
        		holder.imageView.setTag(null);
        		holder.imageView.setImageBitmap(bitmap);
        	}
			// The check box and the overlay image both follow isSigned, so the redraw after a
			// toggle updates both.
			holder.signed.setVisibility(View.VISIBLE);
			holder.signed.setTag(media);
			holder.signed.setChecked(media.isSigned);
			if(media.isSigned){
	        	holder.signed_img.setVisibility(View.VISIBLE);
			}else{
	        	holder.signed_img.setVisibility(View.GONE);
			}
        	return view;
		}
		
		
		
		
	}
	class ViewHolder{
		ImageView imageView;
		ImageView signed_img;
		CheckBox signed;
	}
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        boolean ret;
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        	exit();
	            ret = true;
	        } else
	            ret = super.onKeyDown(keyCode, event);

	        return ret;
	    }

}
