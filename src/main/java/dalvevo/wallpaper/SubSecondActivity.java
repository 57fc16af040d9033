/*
 * Shows the newest wallpapers as a paged, pull-to-refresh list whose rows each hold two images.
 * Requests go through the shared WallpaperApp singleton with this activity as the callback, and
 * onLoadCompleted routes LASTEST_LIST results into onLoadLastestCompleted. That method picks one
 * of three cases from the returned page: a pull-to-refresh result equal to LASTEST_PAGE, the first
 * page, or a later page for the footer. The page and startId fields carry paging state between
 * calls, and download events only redraw the adapter.
 */
package dalvevo.wallpaper;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.PullToRefreshBase;

public class SubSecondActivity extends BaseActivity implements 
															View.OnClickListener, 
															WallpaperApp.ILoadCompleteListener,
															ViewPager.OnPageChangeListener,
															TabBar.OnSelectedChangedListener,
															ImageListView.OnFooterLoading{

	/**
	 * Last page applied to the list; it changes only after a successful load, so a failed footer
	 * load asks for the same page again.
	 */
	private int page = 1;
	/**
	 * The thisId of the last list applied, sent back with each later request and compared on
	 * refresh to detect that nothing changed.
	 */
	private int startId;
	private ImageListView mLastestList;
	/**
	 * New-image count from the cache query, used to cap the count shown after a refresh and reset
	 * to 0 once the refresh is applied.
	 */
	private int newImageCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_second_layout);
		setupViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws every row from the adapter's current data each time the activity returns to the
		// foreground.
		mLastestList.getAdapter().notifyDataSetChanged();
	}


	private void setupViews(){

		mLastestList = new ImageListView(this, R.layout.pull2orefresh_listwiew_layout, true,ImageListView.pullListView){
			@Override
			public void onOpenImage(int posation) {
				// Copies the list's paging state into the shared nowState so the image view can
				// page through the same list, always 30 per page.
				WallpaperApp.getInstance().nowState.list = WallpaperApp.LASTEST_LIST;
				WallpaperApp.getInstance().nowState.type = WallpaperApp.TYPE_LASTEST;
				WallpaperApp.getInstance().nowState.startId = SubSecondActivity.this.startId;
				WallpaperApp.getInstance().nowState.page = SubSecondActivity.this.page;
				WallpaperApp.getInstance().nowState.count = 30;
			}

			@Override
			public void onRefresh() {
				WallpaperApp.getInstance().loadImagePage(WallpaperApp.LASTEST_LIST, WallpaperApp.TYPE_LASTEST, SubSecondActivity.this.startId, SubSecondActivity.this.page,30,SubSecondActivity.this);
			}

		}; 
		baseView.addView(mLastestList.getLayoutView());

		mLastestList.showLoading();
		mLastestList.setOnFooterLoadingListener(this);
		// The count query runs only when a cached list exists, since it needs that list's thisId.
		ImageList imageList = WallpaperApp.getInstance().getLastedIamgeListFromCache();
		if(imageList != null){
			Debug.i("queryLastedNewImageCount:" + imageList.thisId);
			WallpaperApp.getInstance().queryLastedNewImageCount(imageList.thisId, new WallpaperApp.ILoadCompleteListener(){
				@Override
				public void onLoadCompleted(Object object, int photoAlbumId,int type, int page, boolean success) {
					if(success){
						ImageList imageList = (ImageList) object;
						if(imageList.newCount > 0){
							showTip("共有"+imageList.newCount+"张壁纸可以更新"+"，下拉即可刷新");
							newImageCount = imageList.newCount;
						}
					}
				}

			});

		}

		//首次加载数据
		WallpaperApp.getInstance().loadImagePage(WallpaperApp.LASTEST_LIST, WallpaperApp.TYPE_LASTEST, startId,page,30,this);
		// Pull-to-refresh uses a different loader than the first and footer loads, and its result
		// comes back through onLoadCompleted.
		mLastestList.getPullToRefreshListView().setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {
				WallpaperApp.getInstance().loadLastestImageList(WallpaperApp.LASTEST_LIST, 30,SubSecondActivity.this);
			}
		});

	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onLoadCompleted(Object object, int photoAlbumId,int type, int page, boolean success) {
		// Results for any other list are ignored.
		if(photoAlbumId == WallpaperApp.LASTEST_LIST){
			onLoadLastestCompleted((ImageList)object, photoAlbumId, type, page, success);
		}
	}


	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

	}

	@Override
	public void onSelectedChanged(int newId) {

	}

	/**
	 * loading下一页数据
	 */
	@Override
	public void onFooterLoading() {
		// Requests the page after the last applied one; this.page advances only in
		// onLoadLastestCompleted, after the load succeeds.
		WallpaperApp.getInstance().loadImagePage(WallpaperApp.LASTEST_LIST, WallpaperApp.TYPE_LASTEST, startId,page+1,30, SubSecondActivity.this);
	}

	/**
	 * 开始下载
	 */
	public void onStartDownload(Image image) {
		super.onStartDownload(image);
		notifyDataSetChanged();
	}

	@Override
	public void onDownloading(Image image,long imageSize, long received, int type) {
		super.onDownloading(image,imageSize, received, type);
		mLastestList.getAdapter().onDownloading(image,imageSize, received, type);
	}

	/**
	 * 下载OK
	 */
	@Override
	public void onDownloadCompleted(Image image, boolean ok) {
		super.onDownloadCompleted(image, ok);
		Debug.d(SubSecondActivity.class, "onDownloadCompleted:"+ok+" "+image);
		notifyDataSetChanged();
	}

	/**
	 * 删除图片
	 */
	public void onImageDeleted(Image image) {
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		mLastestList.getAdapter().notifyDataSetChanged();
	}

	protected void showTip(String message){
		// The toast uses the inflated tip layout instead of the default view, pinned to the top of
		// the screen.
		TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.tip, null,false);
		textView.setText(message);

		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.setView(textView);
		// The tip_y value is scaled by screen density, so a value of 50 at density 2.0 gives a
		// 100-pixel offset.
		toast.setGravity(Gravity.TOP, 0, (int)(getResources().getInteger(R.integer.tip_y)*getResources().getDisplayMetrics().density));
		// This replaces the LENGTH_SHORT given to makeText.
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	protected void onLoadLastestCompleted(ImageList images, int photoAlbumId,int type, int page, boolean success) {
		Debug.i("onLoadLastestCompleted:"+photoAlbumId+" type:"+type+" page:"+page+" success:"+success);
		if(page == WallpaperApp.LASTEST_PAGE){
			mLastestList.getPullToRefreshListView().onRefreshComplete();
			if(!success){
				showToast("获取最新列表信息失败");
			}else{
				Debug.i("startId:"+startId+"/ thisId:"+images.thisId);
				// An empty list or an unchanged thisId means there is nothing new, so the existing
				// rows are left in place.
				if(images.size() == 0 || startId == images.thisId){
					showToast("没有新数据");
					return;
				}
				this.page = 1;
				startId = images.thisId;
				// As on the first load, a full page means older wallpapers follow it.
				mLastestList.setFooterEnable(images.size() >= 30);
				// With no known new count, the count in the whole result is reported; otherwise
				// the smaller of the two, so a count of 12 against 30 fetched reports 12.
				if(newImageCount == 0){
					showToast("获取到"+images.getImageCount()+"条新数据");
				}else{
					showToast("获取到"+Math.min(newImageCount, images.getImageCount())+"条新数据");
				}
				PrimaryActivity.count.setVisibility(View.GONE);
				newImageCount = 0;
				ImageListView.ImageSetAdapter adapter = mLastestList.getAdapter();
				// Notifying is turned off during the bulk clear and add so the list redraws once,
				// at the end.
				adapter.setNotifyOnChange(false);
				adapter.clear();
				int count = images.getImageCount();
				int i = 0;
				int tag = 0;
				ImageSet imageSet = null;
				// Pairs the images into rows. With 5 images, rows hold (0,1) and (2,3), and image
				// 4 leaves tag at 1.
				while(i < count){
					if(tag == 0){
						imageSet = new ImageSet();
						imageSet.first = images.getImage(i);
						tag++;
					}else if(tag == 1){
						imageSet.second = images.getImage(i);
						adapter.add(imageSet);
						tag = 0;	
					}
					i++;
				}
				// An odd image count leaves a last row with only first set, which is still added.
				if(tag != 0){
					adapter.add(imageSet);
				}
				adapter.notifyDataSetChanged();
			}
		}else if(page == 1){
			if(success){
				// Fewer than 30 images means no further page exists, so the footer is turned off.
				if(images.size() < 30){
					mLastestList.setFooterEnable(false);
				}
				this.page = 1;
				startId = images.thisId;
				ImageListView.ImageSetAdapter adapter = mLastestList.getAdapter();
				adapter.setNotifyOnChange(false);
				// The first page replaces any rows already shown.
				adapter.clear();
				int count = images.getImageCount();
				int i = 0;
				int tag = 0;
				ImageSet imageSet = null;
				while(i < count){
					if(tag == 0){
						imageSet = new ImageSet();
						imageSet.first = images.getImage(i);
						tag++;
					}else if(tag == 1){
						imageSet.second = images.getImage(i);
						adapter.add(imageSet);
						tag = 0;	
					}
					i++;
				}
				if(tag != 0){
					adapter.add(imageSet);
				}
				adapter.notifyDataSetChanged();
			}else{
				showToast("获取列表信息失败");
				mLastestList.showLoadFail();
			}
		}else{
			// Ends the footer's loading state whether or not the load succeeded.
			mLastestList.onFooterLoadCompleted();
			if(!success){
				showToast("获取第"+page+"页列表信息失败");
			}else{
				//判断是否没有下一页了
				if(images.size() < 30){
					mLastestList.setFooterEnable(false);
				}
				//判断是否有数据
				if(images.size() == 0){
					showToast("没有更多数据");
					return;
				}
				// Unlike the other two cases, later pages are appended without clearing the
				// adapter.
				this.page = page;
				startId = images.thisId;
				ImageListView.ImageSetAdapter adapter = mLastestList.getAdapter();
				adapter.setNotifyOnChange(false);

				int count = images.getImageCount();
				int i = 0;
				int tag = 0;
				ImageSet imageSet = null;
				while(i < count){
					if(tag == 0){
						imageSet = new ImageSet();
						imageSet.first = images.getImage(i);
						tag++;
					}else if(tag == 1){
						imageSet.second = images.getImage(i);
						adapter.add(imageSet);
						tag = 0;	
					}
					i++;
				}
				if(tag != 0){
					adapter.add(imageSet);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){  
	          // Back is always consumed here, so the default finish is never reached.
	          WallpaperTools.isExited(SubSecondActivity.this);
	          return true;
		} else if(keyCode == KeyEvent.KEYCODE_MENU){   
			// Menu toggles the shared tab bar, choosing the action from PrimaryActivity.isGone.
			if(PrimaryActivity.isGone){
				PrimaryActivity.visiableTabbar(SubSecondActivity.this);
			}else{
				PrimaryActivity.goneTabbar(SubSecondActivity.this);
			}
	          return true;
		}
	        else{
	          return super.onKeyDown(keyCode, event);
		}
      }


}
