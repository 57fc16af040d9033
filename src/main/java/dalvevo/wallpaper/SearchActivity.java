/*
 * Lets the user search wallpapers by keyword, either typed into the edit box or picked from ten
 * preset tip words, and shows the hits in a list that covers the tip area. A search click or a tip
 * click goes through onClick to doSearch. doSearch trims the word and refuses empty input, then
 * hides the keyboard and the tip layout, shows the result view and hands the word to ResultLayout.
 * ResultLayout starts a SearchTask that fetches a JSON array over HTTP off the main thread, builds
 * images from it and, back on the UI thread, packs them two per row into the list adapter. Back
 * while results are showing returns to the tips instead of leaving the screen.
 */
package dalvevo.wallpaper;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nono.A835806c0a2634b338dbe3d7d780ba38a;
import com.nono.ButtonType;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements OnClickListener {
	private Button leftButton;
	private Button rightButton;
	private Button clear;
	EditText keyWord;
	/**
	 * Preset tip words. setupViews adds exactly ten and binds index i to the view named textView
	 * plus i, so the list and the layout must both hold at least ten.
	 */
	ArrayList<String> keyList=new ArrayList<String>();
	Button searchButton;
	ResultLayout resultLayout;
	private LinearLayout tipLayout;
	/**
	 * Fetched in onCreate before setupViews runs; if it is null, setInputMethodVisibility does
	 * nothing and returns false.
	 */
	InputMethodManager mInputMethodManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_frame_layout);
		mInputMethodManager =  (InputMethodManager) getSystemService(
		            Context.INPUT_METHOD_SERVICE);
		setupViews();
		initAd();
	}
	private void setupViews() {
		keyList.add("非主流");
		keyList.add("动漫");
		keyList.add("圣诞");
		keyList.add("风景");
		keyList.add("MM");
		keyList.add("海贼王");
		keyList.add("Love");
		keyList.add("几米");
		keyList.add("卡通");
		keyList.add("写真");
		// Resolves textView0 to textView9 by name at run time. A missing id gives 0 and
		// findViewById then returns null, so the layout must declare all ten. Each word is
		// underlined through HTML and routed to this activity's onClick.
		for(int i=0;i<10;i++){
			int id=getResources().getIdentifier("textView"+i, "id", getPackageName());
			TextView tv = (TextView)findViewById(id);
			tv.setOnClickListener(this);
			tv.setText(Html.fromHtml("<u>"+keyList.get(i)+"</u>"));
		}
		rightButton=(Button)findViewById(R.id.btn_right);
		// Search starts disabled and greyed out; the watcher below enables it once the box holds
		// text.
		rightButton.setClickable(false);
		rightButton.setBackgroundResource(R.drawable.button_bg_u);
		rightButton.setTextColor(getResources().getColor(R.color.gray));
		leftButton=(Button)findViewById(R.id.btn_left);
		clear=(Button)findViewById(R.id.clear);
		keyWord=(EditText)findViewById(R.id.keyword);
		keyWord.setVisibility(View.VISIBLE);
		keyWord.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable arg0) {
				// the search button is only active while there is some text
				if(arg0.length()==0){
					rightButton.setTextColor(getResources().getColor(R.color.gray));
					rightButton.setBackgroundResource(R.drawable.button_bg_u);
					rightButton.setClickable(false);	
				}else{
					rightButton.setTextColor(getResources().getColor(R.color.white));
					rightButton.setBackgroundResource(R.drawable.button_bg);
					rightButton.setClickable(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}});
		// searchButton is the same view as rightButton, so onClick recognises a search by
		// comparing ids with it. Every other click it receives comes from a tip TextView.
		searchButton=rightButton;
		searchButton.setOnClickListener(this);
		leftButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				SearchActivity.this.finish();
			}});
		clear.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(keyWord.getText().toString().trim()!=null||keyWord.getText().length()>0){
					keyWord.setText("");
				}
			}});
		tipLayout=(LinearLayout)findViewById(R.id.tipword_layout);
		
		// The result view is built in code and added over the frame at full size, hidden until a
		// search runs.
		resultLayout=new ResultLayout(R.layout.search_result_layout);
		resultLayout.setVisibility(View.GONE);
		ViewGroup frameLayout=(ViewGroup)findViewById(R.id.search_frame);
		frameLayout.addView(resultLayout.baseView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	@Override
	public void onClick(View arg0) {
		if(arg0.getId()==searchButton.getId()){
			doSearch(keyWord.getText().toString());
		}else{
			// Any click that is not the search button is cast to TextView, which holds because
			// only the tip views and searchButton register this listener. The word is HTML-escaped
			// before it fills the box and is searched.
			TextView txt = (TextView) arg0;
			keyWord.setText(TextUtils.htmlEncode(txt.getText().toString()));
			doSearch(TextUtils.htmlEncode(txt.getText().toString()));
		}
	}
	@Override
	protected void showToast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}
	//搜索
	private void doSearch(String keyWord) {
		// Trimming means a box holding only spaces is refused with a toast; for example "  "
		// becomes empty.
		String s=keyWord.trim();
		if(TextUtils.isEmpty(s)){
			showToast("关键字不能为空！");
			return;
		}
		setInputMethodVisibility(false);
		tipLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
		resultLayout.doSearch(s);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=false;
		// While results are visible, Back is consumed. It hides them and empties the box, which
		// greys the search button through the watcher, then shows the tips again.
		if(keyCode == KeyEvent.KEYCODE_BACK&&resultLayout.getVisibility()==View.VISIBLE){
	        resultLayout.setVisibility(View.GONE);
	        keyWord.setText("");
	        tipLayout.setVisibility(View.VISIBLE);
	        ret=true;
	    }else{
	    	ret = super.onKeyDown(keyCode, event);
	    }
		return ret;		
	}
	
	//显示搜索结果
	class ResultLayout{
		ImageListView imageListView;
		View baseView;
		TextView resultCount;
		ListView listView;
		/**
		 * Wraps an ImageListView built from the given layout. Its refresh does nothing, and
		 * opening an image sets the app's current state type to TYPE_HOTEST. baseView is the root
		 * this activity adds to the frame, and resultCount and listView are looked up inside it.
		 */
		public ResultLayout(int resource){
			super();
			imageListView=new ImageListView(SearchActivity.this,resource,false,ImageListView.normalListView) {
				
				@Override
				public void onRefresh() {
					//do nothing
				}
				
				@Override
				public void onOpenImage(int posation) {
					WallpaperApp.getInstance().nowState.type=WallpaperApp.TYPE_HOTEST;
				}
			};
			baseView=imageListView.getLayoutView();			
			resultCount=(TextView)baseView.findViewById(R.id.resultcount);
			listView=(ListView)baseView.findViewById(R.id.listview);	
		}
		public void setVisibility(int visibility){
			baseView.setVisibility(visibility);
		}
		public int getVisibility(){
			return baseView.getVisibility();
		}
		/**
		 * Task of the latest search, kept so that a new search can cancel the previous one.
		 */
		SearchTask searchTask;
		/**
		 * Shows the loading panel with its spinner and a wait message.
		 */
		public void showLoading() {
			ProgressBar progressBar=(ProgressBar)(imageListView.loading.loading_progress.findViewById(R.id.progressBar1));
			progressBar.setVisibility(View.VISIBLE);
			TextView viewText=(TextView)(imageListView.loading.loading_progress.findViewById(R.id.msg));
			viewText.setText("请稍候...");
			imageListView.showLoading();
		}
		/**
		 * Reuses the loading panel with the spinner hidden and the not-found text; onPostExecute
		 * calls it after every search.
		 */
		public void showLoadFaild(){
			ProgressBar progressBar=(ProgressBar)(imageListView.loading.loading_progress.findViewById(R.id.progressBar1));
			progressBar.setVisibility(View.GONE);
			TextView viewText=(TextView)(imageListView.loading.loading_progress.findViewById(R.id.msg));
			viewText.setText(R.string.search_not_find);
			imageListView.showLoading();
		}
		/**
		 * Clears the count text and cancels any running task before starting a new one;
		 * cancel(true) may interrupt the worker thread.
		 */
		public void doSearch(String keyWord){
			showLoading();
			resultCount.setText("");
			if(searchTask!=null){
				searchTask.cancel(true);
			}
			searchTask=new SearchTask(keyWord);
			searchTask.execute();
		}
		class SearchTask extends AsyncTask<Void, Void, Boolean>{
			String keyString;
			/**
			 * Filled on the worker thread and read in onPostExecute, which runs only after
			 * doInBackground has returned.
			 */
			ImageList list;
			
			public SearchTask(String keyString) {
				super();
				this.keyString = keyString;
				this.list=new ImageList();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Empties the previous results on the UI thread before the fetch starts.
				imageListView.getAdapter().clear();
			}
			
			@Override
			protected Boolean doInBackground(Void... params) {
		
				// The one-argument URLEncoder.encode uses the platform default charset; the
				// encoded word becomes the p1 query parameter.
				String keyString=URLEncoder.encode(this.keyString);
				String url = "http://client.wallpaper.example/json/wallpaper/search_name.jsp?p1="+keyString;	
				Boolean ret=false;
				// A null entity means the connection failed, and the task returns false without
				// parsing.
				HttpEntity entity=Tools.connectToURL(getApplicationContext(),url);
				if(entity==null){
					return ret;
				}
				try {
					String content =EntityUtils.toString(entity);
					if(TextUtils.isEmpty(content)){
						return ret;
					}
					Debug.i(SearchTask.class, content);
					JSONObject json = null;
					// The body must be a JSON array of objects. Each object that Image.createImage
					// turns into a non-null image is kept, and the rest are skipped. A parse, IO
					// or JSON error is logged and leaves ret false, but images added before the
					// error stay in list.
					JSONArray array = new JSONArray(content);
					final int len = array.length();
					for(int i=0;i<len;i++){
						json = array.getJSONObject(i);
						Image image=Image.createImage(json);
						if(image!=null){
							list.addImage(image);
						}
					}
					ret = true;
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
				return ret;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Runs after success and failure alike and shows whatever the list holds. Change
				// notifications are held off while rows are added and sent once at the end.
				ImageListView.ImageSetAdapter adapter=imageListView.getAdapter();
				adapter.setNotifyOnChange(false);
				int index=0;
				ImageSet temp=null;
				int count=list.getImageCount();
				// images are shown two per row
				for(int i=0;i<count;i++){
					if(index==0){
						temp=new ImageSet();
						temp.first=list.getImage(i);
						index++;
					}else if(index==1){
						temp.second=list.getImage(i);
						adapter.add(temp);
						index=0;
					}					
				}
				// An odd count leaves a last row with only first set. For example, 5 images give
				// rows (0,1), (2,3) and (4, none), so three rows.
				if(index!=0){					
					adapter.add(temp);
				}
				adapter.notifyDataSetChanged();
				showLoadFaild();
				// Shows the keyword in quotes with the number of images found. The number counts
				// images, not rows.
				resultCount.setText("\""+this.keyString+"\"共搜到"+count+"张");
		    }
		}
		
	
	}
	
	/**
	 * Shows the soft keyboard for the keyword box when v is true. Otherwise it hides the keyboard
	 * using the window token of the focused view. Returns what the manager reports, or false when
	 * there is no manager.
	 */
	private boolean setInputMethodVisibility(boolean v){
		if(mInputMethodManager!=null){
			return v?
			mInputMethodManager.showSoftInput(keyWord, 0):
				mInputMethodManager.hideSoftInputFromWindow(
					SearchActivity.this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
		return false;
	}
	/**
	 * Adds the ad view to the adlayout container at full width, centred vertically, with a black
	 * background. Its child views with ids 2 and 3 get white and details-coloured text.
	 */
	private void initAd(){
		LinearLayout layout = (LinearLayout) findViewById(R.id.adlayout);
		A835806c0a2634b338dbe3d7d780ba38a adLayout = new A835806c0a2634b338dbe3d7d780ba38a(this, ButtonType.AdHide_Button, true);
		adLayout.setBgColor(Color.BLACK);
		TextView nameView = (TextView) adLayout.findViewById(2);
		TextView adShowText = (TextView) adLayout.findViewById(3);
		nameView.setTextColor(Color.WHITE);
		adShowText.setTextColor(getResources().getColor(R.color.details_color));
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		layout.addView(adLayout, rllp);
	}
}
