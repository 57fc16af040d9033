/*
 * Holds the app-wide state for browsing and downloading wallpapers: album and subject lists, a
 * two-level cache of image pages, selection and download maps, and a few preferences. Each loading
 * method either answers the listener at once from memory or starts an AsyncTask. The task's
 * doInBackground fetches and parses JSON, and its onPostExecute fills the shared lists or cache
 * and then calls onLoadCompleted. Page caches are keyed first by "albumId_type" and then by page
 * number. The newest list's first page can be written to a JSON file under CACHE_PATH and read
 * back into the same cache slot. Other classes reach this state through getInstance, which is set
 * in onCreate.
 */
package dalvevo.wallpaper;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperApp extends Application {
	public final static String CACHE_PATH = "/sdcard/android_wallpaper/.cache/";
	/**
	 * Receives the loaded list or page, the id and type the request used, and whether loading
	 * succeeded; the list may be null when the download itself failed.
	 */
	public interface ILoadCompleteListener {
		public void onLoadCompleted(Object list, int photoAlbumId, int type, int page, boolean success);
	}
	
	/**
	 * Negative ids stand in place of an album id for the global lists; ImagePageTask negates
	 * LASTEST_LIST and HOTEST_LIST to get the type it sends, so -1 becomes 1 and -4 becomes 4.
	 */
	public static int HOTEST_LIST = -4, LASTEST_LIST = -1, PHOTOALBUM_LIST = -3, SUBJECT_LIST = -6;
	public static int TYPE_HOTEST = 4, TYPE_SUBJECT = 6, TYPE_LASTEST = 1;
	/**
	 * Passed as page by loadLastestImageList; any page at or below zero makes ImagePageTask
	 * replace the whole page map for its key and store the result as page 1.
	 */
	public static int LASTEST_PAGE = -1;
	
	/**
	 * Set in onCreate, so getInstance returns null before the Application has been created.
	 */
	private static WallpaperApp appInstance;

	public ConcurrentHashMap<Integer, Image> selectedMap, downloadList;
	public List<Integer> subjectIds;
	/**
	 * Outer key is photoAlbumId + "_" + type, so the newest list is "-1_1"; the inner key is the
	 * page number.
	 */
	private ConcurrentHashMap<String, ConcurrentHashMap<Integer, ImageList>> mImageListCache;
	public State nowState = new State();
	public ImageList nowImageList;
	public Image downloading;
	private DbHelper mDbHelper;
	
	private List<PhotoAlbum> mPhotoAlbums;
	private List<Subject> mSubjects;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mImageListCache = new ConcurrentHashMap<String, ConcurrentHashMap<Integer,ImageList>>(4);
		nowImageList = new ImageList();
		selectedMap = new ConcurrentHashMap<Integer, Image>(4);
		downloadList = new ConcurrentHashMap<Integer, Image>(4);
		mPhotoAlbums = new ArrayList<PhotoAlbum>(4);
		mSubjects = new ArrayList<Subject>(4);
		subjectIds = new ArrayList<Integer>(4);
		mDbHelper = new DbHelper(getApplicationContext());
		// Published last, after every collection is built, so callers of getInstance see
		// initialised fields.
		appInstance = this;
	}

	public static WallpaperApp getInstance() {
		return appInstance;
	}
	
	/**
	 * Clears each image's isSelected flag before emptying the map, so Image objects still held by
	 * page lists show as unselected.
	 */
	public void unSelectedAll() {
		Collection<Image> images = selectedMap.values();
		for(Image image : images) {
			if(image != null) {
				image.isSelected = false;
			}
		}
		selectedMap.clear();
	}
	
	/**
	 * Albums are fetched once and kept; the task fills mPhotoAlbums in place, and later calls
	 * answer at once from it until clearCache empties it.
	 */
	public void loadPhotoAlbums(ILoadCompleteListener linstener) {
		if(mPhotoAlbums.size() <= 0) {
			PhotoAlbumTask netTask = new PhotoAlbumTask(mPhotoAlbums, PHOTOALBUM_LIST, 0, 0, 0, 0, linstener);
			netTask.execute();
		} else {
			linstener.onLoadCompleted(mPhotoAlbums, PHOTOALBUM_LIST, 0, 0, true);
		}
	}
	public void loadSubjects(ILoadCompleteListener linstener) {
		// Clearing first means every call goes to the network, and the ids start again with it.
		mSubjects.clear();
		subjectIds.clear();
		if(mSubjects.size() <= 0) {
			SubjectTask netTask = new SubjectTask(mSubjects, SUBJECT_LIST, 0, 0, 1, 0, linstener);
			netTask.execute();
		} else {
			linstener.onLoadCompleted(mSubjects, SUBJECT_LIST, 0, 0, true);
		}
	}
	/**
	 * Skips the cache lookup and passes a null page map; with page LASTEST_PAGE the task builds a
	 * fresh map, so for id -1 the result lands under "-1_1" as page 1.
	 */
	public void loadLastestImageList(int photoAlbumId, int count, ILoadCompleteListener listener) {
		downloadImagePage(null, photoAlbumId, TYPE_LASTEST, 0, LASTEST_PAGE, count, listener);
	}
	
	/**
	 * Serves a cached page directly unless the type is TYPE_HOTEST; otherwise it makes sure a page
	 * map exists for the key and downloads, passing that map so onPostExecute can store the new
	 * page in it.
	 */
	public void loadImagePage(int photoAlbumId, int type, int from, int page, int size, ILoadCompleteListener listener) {
		ConcurrentHashMap<Integer, ImageList> object = mImageListCache.get(photoAlbumId + "_" + type);
		if(object != null) {
			ImageList list = object.get(page);
			if(list != null) {
				if(type != TYPE_HOTEST) {
					listener.onLoadCompleted(list, photoAlbumId, type, page, true);
					return;
				}
				// the hottest list is never served from cache
				Debug.i(WallpaperApp.class, "1");
				// Empties every cached page of this hottest list, not just the requested one, so
				// later pages are fetched again too.
				object.clear();
				mImageListCache.get(photoAlbumId + "_" + type).clear();
			}
		} else {
			object = new ConcurrentHashMap<Integer, ImageList>();
			mImageListCache.put(photoAlbumId + "_" + type, object);
		}
		downloadImagePage(object, photoAlbumId, type, from,  page, size, listener);
	}
	
	private void downloadImagePage(ConcurrentHashMap<Integer, ImageList> object, int photoAlbumId, int type, int from, int page, int size, ILoadCompleteListener listener) {
		ImagePageTask netTask = new ImagePageTask(object, photoAlbumId, type, from, page, size, listener);
		netTask.execute();
	}
	
	/**
	 * Asks for the first 30 newest images with from sent as thisId and page 0;
	 * QueryNewImageCountTask only hands the result to the listener and leaves the cache alone.
	 */
	public void queryLastedNewImageCount(int from, ILoadCompleteListener linstener) {
		QueryNewImageCountTask netTask = new QueryNewImageCountTask(null, LASTEST_LIST, TYPE_LASTEST, from, 0, 30, linstener);
		netTask.execute();
	}
	
	/**
	 * Remembers which wallpaper id the app applied; -1 means none of its own is in use.
	 */
	public void setUseringWallpaper(int id) {
		SharedPreferences preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
    	Editor edit = preferences.edit();
    	edit.putInt("wallpaperId", id);
    	edit.commit();
	}
	
	public int getUseringWallpaper() {
		// A live wallpaper makes getWallpaperInfo non-null, and then -1 is returned whatever id is
		// stored; below Eclair the stored id is always returned.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR || WallpaperManager.getInstance(getApplicationContext()).getWallpaperInfo() == null) {
			SharedPreferences preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
        	return preferences.getInt("wallpaperId", -1);
		} else
			return -1;
	}
	
	/**
	 * Flag read by WallpaperChangedReceiver to tell the app's own wallpaper change from others; it
	 * is persisted, so it stays as set until changed again.
	 */
	public void settingWallpaper(boolean setting) {
		SharedPreferences preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
    	Editor edit = preferences.edit();
    	edit.putBoolean("settingWallpaper", setting);
    	edit.commit();
	}
	
	public boolean isSettingWallpaper() {
		SharedPreferences preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
    	return preferences.getBoolean("settingWallpaper", false);
	}
	
	/**
	 * Saves the newest first page to disk before dropping the in-memory caches, so
	 * getLastedIamgeListFromCache can restore it; subjects and downloadList are kept.
	 */
	public void clearCache() {
		saveLastedImageLists();
		mImageListCache.clear();
		mPhotoAlbums.clear();
		selectedMap.clear();
	}
	
	/**
	 * Only page 1 of the newest list is persisted; the file name joins LASTEST_LIST, "_1" and
	 * TYPE_LASTEST, giving "-1_11".
	 */
	public void saveLastedImageLists() {
		ConcurrentHashMap<Integer, ImageList> object = mImageListCache.get(LASTEST_LIST + "_" + TYPE_LASTEST);
		if(object != null) {
			ImageList imageList = object.get(1);
			if(imageList != null) {
				Debug.i(LASTEST_LIST + "_" + TYPE_LASTEST + "/" + 1 + "/" + imageList);
				saveImageList(new File(CACHE_PATH + LASTEST_LIST + "_1" + TYPE_LASTEST), imageList);
			}
		}
	}
	
	/**
	 * Reads the file written by saveLastedImageLists, rebuilds the ImageList and puts it back as
	 * page 1 of "-1_1" so loadImagePage can serve it; returns null when the file is missing, empty
	 * or unparsable.
	 */
	public ImageList getLastedIamgeListFromCache() {
		File cacheFile = new File(CACHE_PATH + LASTEST_LIST + "_1" + TYPE_LASTEST);
		if(cacheFile.exists()) {
			String sIn;
			try {
				FileInputStream in = new FileInputStream(cacheFile);
				sIn = Tools.toString(in);
				if(in != null)
					in.close();
				if(!TextUtils.isEmpty(sIn)) {
					JSONObject jsonObject = new JSONObject(sIn);
					ImageList imageList = new ImageList();
					imageList.thisId = jsonObject.getInt("thisId");
					imageList.newCount = jsonObject.getInt("newsCount");
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					Image image;
					int count = jsonArray.length(); 
					for(int i = 0; i < count; i++) {
						image = Image.createImage(jsonArray.getJSONObject(i));
						// Entries that createImage rejects are skipped instead of failing the
						// whole list.
						if(image != null)
							imageList.addImage(image);
					}
					ConcurrentHashMap<Integer, ImageList> object = mImageListCache.get(LASTEST_LIST + "_" + TYPE_LASTEST);
					if(object == null) {
						object = new ConcurrentHashMap<Integer, ImageList>();
						mImageListCache.put(LASTEST_LIST + "_" + TYPE_LASTEST, object);
					}
					object.put(1, imageList);
					return imageList;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Debug.e(e.getMessage());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Debug.e(e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				Debug.e(e.getMessage());
			}
		}
		return null;
	}
	
	/**
	 * Writes list, thisId and newsCount under the same keys the reader expects; a JSONException
	 * stops filling the object, but whatever was added is still written.
	 */
	public void saveImageList(File cacheFile, ImageList imageList) {
		File parent = cacheFile.getParentFile();
		if(!parent.exists())
			parent.mkdirs();
		JSONObject jsonObject = new JSONObject();
		try {
			JSONArray jsonArray = new JSONArray();
			for(int i = 0; i < imageList.getImageCount(); i++)
				jsonArray.put(imageList.getImage(i).toJSONObject());
			jsonObject.put("list", jsonArray);
			jsonObject.put("thisId", imageList.thisId);
			jsonObject.put("newsCount", imageList.newCount);
		} catch (JSONException e) {
			e.printStackTrace();
			Debug.e(e.getMessage());
		}
		try {
			String sOut = jsonObject.toString();
			Debug.i("save:" + sOut);
			FileWriter fileOut = new FileWriter(cacheFile);
			fileOut.write(sOut);
			fileOut.close();
		} catch (IOException e) {
			e.printStackTrace();
			Debug.e(e.getMessage());
		} 
	}
	
	/**
	 * Generic holder for request parameters; the task classes below keep their own copies of these
	 * fields and use NetTask.class as their log tag.
	 */
	public abstract class NetTask<T, E> extends AsyncTask<Void, Void, Boolean> {
		protected T object;
		protected E list;
		protected int photoAlbumId, type, from, page, count;
		protected ILoadCompleteListener listener;
		
		public NetTask(T object, int photoAlbumId, int type, int from, int page, int count, ILoadCompleteListener listener) {
			this.object = object;
			this.photoAlbumId = photoAlbumId;
			this.type = type;
			this.from = from;
			this.page = page;
			this.count = count;
			this.listener = listener;
			Debug.d(NetTask.class, "constructor:" + photoAlbumId);
		}
	}
	
	/**
	 * Loads the album list; doInBackground adds parsed albums straight into the list it was given,
	 * which loadPhotoAlbums passes as mPhotoAlbums.
	 */
	class PhotoAlbumTask extends AsyncTask<Void, Void, Boolean> {
		protected List<PhotoAlbum> object;
		protected int photoAlbumId, type, from, page, size;
		protected ILoadCompleteListener linstener;
		
		public PhotoAlbumTask(List<PhotoAlbum> object, int photoAlbumId, int type, int from, int page, int size, ILoadCompleteListener linstener) {
			this.object = object;
			this.photoAlbumId = photoAlbumId;
			this.type = type;
			this.from = from;
			this.page = page;
			this.size = size;
			this.linstener = linstener;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			HttpEntity httpEntity = Tools.connectToURL(getApplicationContext(), "http://client.wallpaper.example/json/wallpaper/cate_list.jsp");
			String res;
			if(httpEntity == null) {
				Debug.e(NetTask.class, "loadPhotoAlbums httpEntity = null");
				return false;
			}
			try {
				res = EntityUtils.toString(httpEntity);
				if(TextUtils.isEmpty(res))
					return false;
				Debug.i(NetTask.class, "PHOTOALBUM_LIST:" + res);
				JSONArray jsonArray = new JSONArray(res);
				PhotoAlbum photoAlbum;
				int count = jsonArray.length(); 
				for(int i = 0; i < count; i++) {
					// A null from createPhotoAlbum is logged and skipped, so one bad entry does
					// not fail the list.
					photoAlbum = PhotoAlbum.createPhotoAlbum(jsonArray.getJSONObject(i));
					if(photoAlbum != null)
						object.add(photoAlbum);
					else {
						Debug.w("PHOTOALBUM_LIST:photoAlbum is NULL");
					}
				}
				return true;
			} catch (ParseException e) {
				e.printStackTrace();
				Debug.e(NetTask.class, e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				Debug.e(NetTask.class, e.getMessage());
			} catch (JSONException e) {
				e.printStackTrace();
				Debug.e(NetTask.class, e.getMessage());
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Reports type 0 and the list itself whether or not loading succeeded.
			linstener.onLoadCompleted(object, photoAlbumId, 0, page, result);
		}
	}
	
	/**
	 * Loads one page of subjects (loadSubjects asks for page 1) and replaces both mSubjects and
	 * subjectIds with the result.
	 */
	class SubjectTask extends AsyncTask<Void, Void, Boolean> {
		protected List<Subject> object;
		/** Read off the main thread, then handed to object and subjectIds in onPostExecute. */
		protected List<Subject> subjects = new ArrayList<Subject>();
		protected List<Integer> ids = new ArrayList<Integer>();
		protected int SubjectId, type, from, page, size;
		protected ILoadCompleteListener linstener;
		
		public SubjectTask(List<Subject> object, int SubjectId, int type, int from, int page, int size, ILoadCompleteListener linstener) {
			this.object = object;
			this.SubjectId = SubjectId;
			this.type = type;
			this.from = from;
			this.page = page;
			this.size = size;
			this.linstener = linstener;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			HttpEntity httpEntity = Tools.connectToURL(getApplicationContext(), "http://client.wallpaper.example/json/wallpaper/subject_list_new.jsp?p=" + page);
			String res;
			if(httpEntity == null) {
				Debug.e(NetTask.class, "load Subject httpEntity = null");
				return false;
			}
			try {
				res = EntityUtils.toString(httpEntity);
				if(TextUtils.isEmpty(res))
					return false;
				Debug.i(NetTask.class, "SUBJECT_LIST:" + res);
				JSONObject json = new JSONObject(res);
				// The total is only printed, but a missing count field still throws JSONException
				// and fails the load.
				int countAll = json.getInt("count");
				System.out.println("all:"+countAll);
				JSONArray jsonArray = json.getJSONArray("list");
				Subject subject;
				int count = jsonArray.length(); 
				for(int i = 0; i < count; i++) {
					subject = Subject.createSubject(jsonArray.getJSONObject(i));
					if(subject != null)
					{
						subjects.add(subject);
						ids.add(subject.subjectId);
					}
					else {
						Debug.w("SUBJECT_LIST:subject is NULL");
					}
				}
				return true;
			} catch (ParseException e) {
				e.printStackTrace();
				Debug.e(NetTask.class, e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				Debug.e(NetTask.class, e.getMessage());
			} catch (JSONException e) {
				e.printStackTrace();
				Debug.e(NetTask.class, e.getMessage());
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Only the main thread changes the shared lists, so a second loadSubjects can't mix with
			// this one.
			object.clear();
			object.addAll(subjects);
			subjectIds.clear();
			subjectIds.addAll(ids);
			linstener.onLoadCompleted(object, SubjectId, 0, page, result);
		}
	}
	
	/**
	 * Downloads one page of images; the JSON is parsed into list in the background and stored in
	 * the page map in onPostExecute.
	 */
	class ImagePageTask extends AsyncTask<Void, Void, Boolean> {
		protected ImageList list;
		protected ConcurrentHashMap<Integer, ImageList> object;
		protected int photoAlbumId, type, from, page, size;
		protected ILoadCompleteListener linstener;

		public ImagePageTask(ConcurrentHashMap<Integer, ImageList> object, int photoAlbumId, int type, int from, int page, int size, ILoadCompleteListener linstener) {
			this.object = object;
			this.photoAlbumId = photoAlbumId;
			this.type = type;
			this.from = from;
			this.page = page;
			this.size = size;
			this.linstener = linstener;
		}

		@Override
		protected Boolean doInBackground(Void... unUse) {
			HttpEntity httpEntity;
			String res;
			String url = null;
			// A global list id is checked before TYPE_SUBJECT. For example, id -4 with page 2,
			// size 20 and from 0 requests wallpaper_list.jsp with type=4&p=2&size=20&thisId=0.
			if (photoAlbumId == LASTEST_LIST||photoAlbumId == HOTEST_LIST) {
				// the global lists are requested by their negated id as type
				url = "http://client.wallpaper.example/json/wallpaper/wallpaper_list.jsp?type=" + (photoAlbumId * -1) + "&p=" + page
						+ "&size=" + size + "&thisId=" + from;
			} else if(type == TYPE_SUBJECT){
				url = "http://client.wallpaper.example/json/wallpaper/subject_wallpaper_list.jsp?" + "sid="+photoAlbumId + "&p=" + page
				+ "&size=" + size;
			}
			else {
				url = "http://client.wallpaper.example/json/wallpaper/cate_wallpaper_list.jsp?cateId="
						+ photoAlbumId + "&type=" + type + "&p=" + page
						+ "&size=" + size + "&thisId=" + from;
			}
			httpEntity = Tools.connectToURL(getApplicationContext(), url);
			if (httpEntity == null) {
				return false;
			}
			try {
				res = EntityUtils.toString(httpEntity);
				if (TextUtils.isEmpty(res)) {
					return false;
				}
				Debug.i(NetTask.class, "photoAlbumId:" + photoAlbumId + "/" + res);
				list = new ImageList();
				Image image;
				// Subject pages are a bare JSON array with no thisId or newsCount, so those fields
				// are not set here.
				if(type == TYPE_SUBJECT){
					
					JSONArray jsonArray = new JSONArray(res);
					int count = jsonArray.length();
					for (int i = 0; i < count; i++) {
						image = Image.createImage(jsonArray.getJSONObject(i));
						if (image != null)
							list.addImage(image);
						else
							Debug.w("photoAlbumId:" + photoAlbumId + " image is NULL");
					}
					
				}
				else
				{
					// Other pages are an object carrying thisId, newsCount and the list; a missing
					// field fails the whole page.
					JSONObject jsonObject = new JSONObject(res);
					list.thisId = jsonObject.getInt("thisId");
					list.newCount = jsonObject.getInt("newsCount");
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					int count = jsonArray.length();
					for (int i = 0; i < count; i++) {
						image = Image.createImage(jsonArray.getJSONObject(i));
						if (image != null)
							list.addImage(image);
						else
							Debug.w("photoAlbumId:" + photoAlbumId + " image is NULL");
					}
				}
				return true;
			} catch (ParseException e) {
				e.printStackTrace();
				Debug.e(NetTask.class, e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				Debug.e(NetTask.class, e.getMessage());
			} catch (JSONException e) {
				e.printStackTrace();
				Debug.e(NetTask.class, e.getMessage());
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Empty or failed results are not cached, so the next request for that page downloads
			// again.
			if(result && list.size() > 0) {
				// A page at or below zero is a refresh: the old map is emptied, a new one replaces
				// it under the key, and the list is stored as page 1.
				if(page <= 0) {
					if(object != null) {
						object.clear();
					}
					object = new ConcurrentHashMap<Integer, ImageList>();
					mImageListCache.remove(photoAlbumId + "_" + type);
					mImageListCache.put(photoAlbumId + "_" + type, object);
					object.put(1, list);
				} else {
					Debug.i("thisId:" + list.thisId);
					Debug.i(photoAlbumId + "_" + type + "/" + page + "/" + list);
					// Only loadImagePage reaches here with a positive page, and it always supplies
					// a non-null map.
					object.put(page, list);
				}
			}
			// Called on success and on failure; after a network failure list is null, and after a
			// parse failure it may be empty or partly filled.
			linstener.onLoadCompleted(list, photoAlbumId, type, page, result);
			// Cleared so the task no longer holds the page once the listener has it.
			list = null;
		}
	}
	
	/**
	 * Reuses the download and parsing of ImagePageTask but skips caching, so checking for new
	 * images leaves cached pages untouched.
	 */
	class QueryNewImageCountTask extends ImagePageTask {
		public QueryNewImageCountTask(ConcurrentHashMap<Integer, ImageList> object, int photoAlbumId, int type, int from, int page, int size, ILoadCompleteListener linstener) {
			super(object, photoAlbumId, type, from, page, size, linstener);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			linstener.onLoadCompleted(list, photoAlbumId, type, page, result);
			list = null;
		}
	}
	
	/**
	 * Fields are package-private, so only classes in this package read or set them.
	 */
	public class State {
		int startId, page, type, count, list;
	}
}
