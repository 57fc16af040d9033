/*
 * Shows wallpaper subjects as a two-column list and fetches further pages as the user asks for
 * them. The first list arrives through WallpaperApp's onLoadCompleted callback, which replaces the
 * adapter's rows. Later pages come from AsyncLoadMoreSubjects, which appends rows and advances the
 * page counter. The footer, the scroll listener and onClick share the isLoadSuccessed flag, so
 * only one page request runs at a time. SubjectSetAdapter fills each row from a pair of subjects
 * and sets the image of a cell when its download finishes.
 */
package dalvevo.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nono.TheConnect;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectActivity extends BaseActivity implements WallpaperApp.ILoadCompleteListener, View.OnClickListener {
	
	private ListView mSubjectListView;
	private LoadingPage loadingPage;
	private SubjectSetAdapter subjectSetAdapter;
	private ProgressBar footerProgressBar;
	/**
	 * Set by onScroll when the last item, which is the footer, is visible; read and cleared by
	 * onScrollStateChanged.
	 */
	private boolean isEnd = false;
	/**
	 * From the "isAuto" preference: true loads the next page when scrolling stops at the bottom,
	 * false waits for a tap on the footer text.
	 */
	private boolean isAutoLoading;
	private TextView footerText;
	private View footerView;
	/**
	 * Acts as a "no request in flight" flag: false from onPreExecute until a page arrives or
	 * fails, and left false after an empty page.
	 */
	private boolean isLoadSuccessed = true;
	/**
	 * The next page to request; it rises by one only after a non-empty page arrives.
	 */
	private int page = 2;
	/**
	 * Refreshed from TheConnect on every resume.
	 */
	public static boolean isAd = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_layout);
		page = 2;

		isAutoLoading = preferences.getBoolean("isAuto", false);
		setupViews();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isAd = TheConnect.getInstance(getParent()).isShowAd();
	}

	private void setupViews(){
		loadingPage = new LoadingPage(findViewById(R.id.loading)) {
			@Override
            public void onRefresh() {
		        WallpaperApp.getInstance().loadSubjects(SubjectActivity.this);      
            }

			@Override
			public void onOpenSetActivity() {
				// Opens the system wireless settings; any exception from startActivity is
				// swallowed so a missing settings screen cannot close the app.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
				try{
					startActivity(intent);
				} catch (Exception e){}
			}		
		};
		//listview
		mSubjectListView =(ListView) findViewById(R.id.listview);
		//footer
		footerView = LayoutInflater.from(this).inflate(R.layout.list_view_footer_loading_bar, null);
		footerText = (TextView) footerView.findViewById(R.id.listview_item_loading_result); 
		footerProgressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);
		// In auto mode the whole footer is clickable and already shows the progress bar; in manual
		// mode only the text is clickable, styled as a button.
		if(isAutoLoading){
			footerView.setOnClickListener(this);
			footerText.setBackgroundResource(R.drawable.silver);
			footerText.setText("正在加载...");
			footerProgressBar.setVisibility(View.VISIBLE);
		}else{
			footerText.setOnClickListener(this);
			footerText.setBackgroundResource(R.drawable.button_bg);
			footerText.setText("显示更多");
			footerProgressBar.setVisibility(View.GONE);
		}		
		mSubjectListView.addFooterView(footerView);

		// The loading page stands in for the list while the adapter is empty, and so shows the
		// progress and failure states.
		mSubjectListView.setEmptyView(loadingPage.getBaseView());
		subjectSetAdapter = new SubjectSetAdapter(this);
		mSubjectListView.setAdapter(subjectSetAdapter);
		showLoading();
		WallpaperApp.getInstance().loadSubjects(this);

		mSubjectListView.setOnScrollListener(new AbsListView.OnScrollListener(){
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// getCount includes the footer, so this holds when the footer row is on screen.
				if(isAutoLoading && (view.getLastVisiblePosition() == view.getCount() - 1)){
					isEnd = true;
				}
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState){
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					PrimaryActivity.goneTabbar(SubjectActivity.this);
					break;
				}
				// isEnd is cleared before the state is checked, so a later idle state without
				// reaching the bottom again loads nothing.
				if(isAutoLoading && isEnd){
					isEnd = false;
					switch(scrollState){
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						if(isLoadSuccessed){
							new AsyncLoadMoreSubjects().execute(page);
						}else{
							showToast("已滑动到底部");
						}				
						break;
					}		
				}		
			}});
	}

	public void showLoadFail() {
		loadingPage.showLoadFail();
	}

	public void showLoading(){
		loadingPage.showLoading();
	}
	
	@Override
	public void onLoadCompleted(Object object, int photoAlbumId, int type, int page, boolean success) {
        // Only the subject-list result is handled, and its payload is cast to a list of Subject.
        if(photoAlbumId == WallpaperApp.SUBJECT_LIST ) {
            onLoadSubjectCompleted((List<Subject>)object);
		}
    }
	
	protected void onLoadSubjectCompleted(List<Subject> subjects) {
		int count = subjects.size();
		// Fewer than two subjects shows the failure page instead of replacing the rows.
		if (count > 1 ) {
			// Change notification is turned off during the rebuild, so the list redraws once at
			// notifyDataSetChanged.
			subjectSetAdapter.setNotifyOnChange(false);
			subjectSetAdapter.clear();
			// Pairs subjects into rows, with i advanced twice per pass. With 5 subjects the rows
			// are (0,1), (2,3) and (4,null); the last row keeps a null right cell.
			for (int i = 0; i < count; i++) {
				SubjectSet subjectSet = new SubjectSet();
	
				subjectSet.left = subjects.get(i);
				subjectSetAdapter.add(subjectSet);
				if (++i >= count) {
					break;
				}
				subjectSet.right = subjects.get(i);
			}
			
			subjectSetAdapter.notifyDataSetChanged();
		} else {
			showLoadFail();
		}
	}	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back and Menu are consumed here by returning true; any other key goes to the default
			// handling.
			WallpaperTools.isExited(SubjectActivity.this);
		} else if(keyCode == KeyEvent.KEYCODE_MENU){		
			if(PrimaryActivity.isGone){
				PrimaryActivity.visiableTabbar(this);
			} else{
				PrimaryActivity.goneTabbar(this);
			}

		} else{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	static class ViewHolder {
		ImageView leftImageView;
		TextView leftName;
		RelativeLayout leftLayout;
		ImageView rightImageView;
		TextView rightName;
		RelativeLayout rightLayout;
	}

	class AsyncLoadMoreSubjects extends AsyncTask<Integer, String, Boolean> {
		protected List<Subject> object;
		/**
		 * Holds the ids of the parsed subjects, in the same order as the subject list.
		 */
		public List<Integer> subjectIds;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoadSuccessed = false;
		}
		
		@Override
		protected void onPostExecute(Boolean result){
			// On failure the flag is reset so another tap or scroll can retry the same page.
			if(!result){
				isLoadSuccessed = true;
				showToast("连接网络失败,请重试...");
				footerView.setVisibility(View.VISIBLE);
			}else{
				if(object.size() != 0){
					footerView.setVisibility(View.VISIBLE);
					page += 1;
					// 下一专题 walks the app's list, so the subjects of this page join it.
					WallpaperApp.getInstance().subjectIds.addAll(subjectIds);
					isLoadSuccessed = true;
					for (int i = 0; i < object.size(); i++) {
						SubjectSet subjectSet = new SubjectSet();

						subjectSet.left = object.get(i);
						subjectSetAdapter.add(subjectSet);
						if (++i >= object.size()) {
							break;
						}
						subjectSet.right = object.get(i);
					}				
					subjectSetAdapter.notifyDataSetChanged();		
				}else{
					// An empty page removes the footer and leaves isLoadSuccessed false, so later
					// requests only show the toast.
					mSubjectListView.removeFooterView(footerView);
					showToast("已滑动到底部");
				}

			}
		}

		@Override
		protected Boolean doInBackground(Integer... args) {  
			return getSubjects(page);
		}

		/** get subjects from web */
		private boolean getSubjects(int _page) {
			// A fresh list is made for each call, so onPostExecute sees only this page's subjects.
			object = new ArrayList<Subject>();
			subjectIds = new ArrayList<Integer>();
			String url = "http://client.wallpaper.example/json/wallpaper/subject_list_new.jsp?p=" + _page;
			
			HttpEntity entity = Tools.connectToURL(getApplicationContext(), url);
			if (entity == null) {
				Debug.e(WallpaperApp.NetTask.class, "load Subject httpEntity = null");
			} else {
				try {
					String response = EntityUtils.toString(entity);
					// Returns true only for a non-empty body that parses. A null entity, an empty
					// body, or any parse, IO or JSON exception returns false.
					if (!TextUtils.isEmpty(response)) {
						Debug.i(WallpaperApp.NetTask.class, "SUBJECT_LIST:" + response);
						JSONObject json = new JSONObject(response);
						json.getInt("count");
						JSONArray photoArray = json.getJSONArray("list");
						int count = photoArray.length();
						for (int index = 0; index < count; index++) {
							Subject subject = Subject.createSubject(photoArray.getJSONObject(index));
							// Entries for which createSubject returns null are skipped, so the
							// result can have fewer entries than the JSON list.
							if (subject != null) {
								object.add(subject);
								subjectIds.add(subject.subjectId);
							} else
								Debug.w("SUBJECT_LIST:subject is NULL");
						}		
						return true;
					}
				} catch (ParseException e) {
					e.printStackTrace();
					Debug.e(WallpaperApp.NetTask.class, e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					Debug.e(WallpaperApp.NetTask.class, e.getMessage());
				} catch (JSONException e) {
					e.printStackTrace();
					Debug.e(WallpaperApp.NetTask.class, e.getMessage());
				}
			}
			return false;
		}
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();

		// Matches both footer modes: the text view in manual mode and the whole footer in auto
		// mode.
		if(id == R.id.listview_item_loading_result || view == footerView){
			if(isLoadSuccessed){
				new AsyncLoadMoreSubjects().execute(page);
			}else{
				showToast("已滑动到底部");
			}
		}
	}

	/**
	 * One list row; right is null when an odd count leaves the last subject unpaired.
	 */
	class SubjectSet {
		Subject left = null;
		Subject right = null;
	}

	/**
	 * Adapter that arranges every consecutive 2 subjects in horizontal and shows
	 * the name of each subject.
	 */
	public class SubjectSetAdapter extends ArrayAdapter<SubjectSet> implements ImageManager.ImageDownloaderCallback {
		public SubjectSetAdapter(Context context) {
			super(context, 0);
		}

		/**
		 * Shows a cached bitmap at once. On a cache miss it shows a placeholder background and
		 * starts a download. The image view is tagged with the URL and the placeholder with URL
		 * plus "_", so imageLoaded can find both by tag.
		 */
		public void updateView(ImageView imageView, TextView textView, RelativeLayout ll, final Subject subject, int posation, int where) {
			Bitmap bitmap = CacheImageManager.getImageManager(getContext()).getBitmapFromCache(subject.getPictureUrl());
			textView.setText(subject.name);
			if (bitmap == null) {
				
				// Even rows get deep on the left and shallow on the right, and odd rows the
				// reverse, giving a checkerboard. For example, row 3, right cell (where 1) gets
				// deep_img.
				if (posation % 2 == 0){
					if(where == 0){
						ll.setBackgroundResource(R.drawable.deep_img);
					}else{
						ll.setBackgroundResource(R.drawable.shallow_img);
					}					
				}else{
					if(where == 0){
						ll.setBackgroundResource(R.drawable.shallow_img);
					}else{
						ll.setBackgroundResource(R.drawable.deep_img);
					}
				}
				ll.setVisibility(View.VISIBLE);
				ll.setTag(subject.getPictureUrl()+"_");
				imageView.setTag(subject.getPictureUrl());
				CacheImageManager.getImageManager(getContext()).loadImage(subject.getPictureUrl(), posation, this);			
			} else {
				ll.setVisibility(View.GONE);
				// Clearing the tag stops a pending download for an earlier subject from replacing
				// this cached image.
				imageView.setTag(null);
				imageView.setImageBitmap(bitmap);
			}		

			imageView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					PhotoSubjectActivity.openSubject(SubjectActivity.this, subject);
				}
			});
		}


		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through the ViewHolder in the view's tag, so every field set for
			// one subject must be reset for the next.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.subject_item_layout, null, false);
				holder = new ViewHolder();
				holder.leftImageView = (ImageView) convertView.findViewById(R.id.leftImage);
				holder.leftName = (TextView) convertView.findViewById(R.id.leftName);
				holder.leftLayout =(RelativeLayout) convertView.findViewById(R.id.loading_layoutLeft);
				holder.rightImageView = (ImageView) convertView.findViewById(R.id.rightImage);
				holder.rightName = (TextView) convertView.findViewById(R.id.rightName);
				holder.rightLayout =(RelativeLayout) convertView.findViewById(R.id.loading_layoutRight);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final SubjectSet photoSet = getItem(position);
			if (photoSet.left != null) {
				// A subject id of -1 marks a special cell that shows the more_app image and opens
				// TheConnect's offers.
				if(photoSet.left.subjectId == -1){
					holder.leftLayout.setVisibility(View.GONE);
					holder.leftName.setText(photoSet.left.name);
					// A late download for the row's earlier subject no longer finds this view.
					holder.leftImageView.setTag(null);
					holder.leftImageView.setImageResource(R.drawable.more_app);
					holder.leftImageView.setOnClickListener(new View.OnClickListener(){
						public void onClick(View view) {
							TheConnect.getInstance(getParent()).showAppOffers(SubjectActivity.this, false);
						}
					});
				}else{
					updateView(holder.leftImageView, holder.leftName, holder.leftLayout, photoSet.left, position, 0);
				}				

			}

			// An empty right cell keeps its space but shows nothing, so a recycled row shows no old subject.
			((View) holder.rightImageView.getParent()).setVisibility(photoSet.right != null ? View.VISIBLE : View.INVISIBLE);
			if (photoSet.right != null) {
				updateView(holder.rightImageView, holder.rightName, holder.rightLayout, photoSet.right, position, 1);
			}
			return convertView;
		}

		@Override
		public void imageLoaded(Bitmap bitmap, String imageUrl, int position) {
			Debug.d("imageLoaded:" + bitmap + "/" + imageUrl + "/" + position);
			if (bitmap != null) {
				// Finds the views by the tags set in updateView; if the row has since been
				// recycled to another URL, nothing is found and the bitmap is dropped.
				ImageView imageView = (ImageView)mSubjectListView.findViewWithTag(imageUrl);
				RelativeLayout rl =(RelativeLayout)mSubjectListView.findViewWithTag(imageUrl+"_");
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
					rl.setVisibility(View.GONE);
				}
			}
		}
	}

}
