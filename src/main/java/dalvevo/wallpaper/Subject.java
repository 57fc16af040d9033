/*
 * Holds one subject's id, name and picture address, built from a JSON object and serializable.
 */
package dalvevo.wallpaper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Subject  implements Serializable{

	private static final long serialVersionUID = 3559558649085799415L;
	public int subjectId;
	public String name;
	public String pictureUrl;
	
	public String getPictureUrl() {
		return pictureUrl;
	}

	/**
	 * Returns null instead of a half-filled Subject when any of the three keys is missing or has
	 * the wrong type.
	 */
	public static Subject createSubject(JSONObject object){
		Subject subject = new Subject();
		try {
			subject.subjectId = object.getInt("subjectId");
			subject.name = object.getString("name");
			subject.pictureUrl = object.getString("picture");
		} catch (JSONException e) {
			e.printStackTrace();
			Debug.e(Image.class, e.getMessage());
			subject = null;
		}
		
		return subject;
	}
}
