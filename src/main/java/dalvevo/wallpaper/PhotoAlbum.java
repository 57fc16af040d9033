/*
 * Holds one photo album's id, name, view count and cover URL, and builds that album from a JSON
 * object.
 */
package dalvevo.wallpaper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoAlbum implements Serializable {

	private static final long serialVersionUID = 3559558649085799415L;

	public int id;

	public String name;

	public int viewCount;

	public String coverUrl;

	public String getCoverUrl() {
		return this.coverUrl;
	}

	/**
	 * Returns null when a key is missing or cannot be converted, so callers must check for null.
	 */
	public static PhotoAlbum createPhotoAlbum(JSONObject json) {
		PhotoAlbum item = new PhotoAlbum();
		try {
			item.id = json.getInt("id");
			item.name = json.getString("name");
			item.viewCount = json.getInt("click");
			item.coverUrl = json.getString("pictureNew");
		} catch (JSONException e) {
			item = null;
			e.printStackTrace();
			Debug.e(Image.class, e.getMessage());
		}
		return item;
	}
}
