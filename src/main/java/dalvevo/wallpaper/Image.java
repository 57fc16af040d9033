/*
 * A serializable wallpaper record built from a server JSON object and written back with the same
 * keys. Size is held in bytes, while the JSON carries kilobytes. createImage returns null when any
 * required key is missing or has the wrong type. isDownload, isSelected and isSigned are local
 * state that never goes into the JSON.
 */
package dalvevo.wallpaper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Image implements Serializable
{

	/**
	 * A fixed id keeps serialized instances readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 6670502870089640505L;

	public boolean isDownload;
	public boolean isSelected = false;
	public String name;
	public String thumbUrl;
	public String wallpaperUrl;
	public String previewUrl;
	public String time;
	public long size;
	public String typeName;
	public int downloadCount;
	/**
	 * Set only by createImage and read through getId or directly by DbHelper in the same package.
	 */
	protected int id;
	public boolean isSigned = false;
	public String subject;

	public String getThumbUrl()
	{
		return thumbUrl;
	}

	public String getWallpaperUrl()
	{
		return wallpaperUrl;
	}

	public String getPreviewUrl()
	{
		return previewUrl;
	}

	public int getId()
	{
		return id;
	}

	public static Image createImage(JSONObject jsonObject)
	{
		Image image = new Image();
		try
		{
			image.id = jsonObject.getInt("id");
			image.name = jsonObject.getString("name");
			image.time = jsonObject.getString("addTime");
			// Kilobytes become bytes, so 250 becomes 256000. toJSONObject divides by 1024, and
			// integer division drops any remainder, for example 256100 gives 250.
			image.size = jsonObject.getLong("size") * 1024;
			image.downloadCount = jsonObject.getInt("down");
			image.wallpaperUrl = jsonObject.getString("picture");
			image.thumbUrl = jsonObject.getString("smallPicture");
			image.previewUrl = jsonObject.getString("bigPicture");
			// categoryName and subject are optional; when absent, the fields stay null instead of
			// failing the parse.
			if (jsonObject.has("categoryName"))
				image.typeName = jsonObject.getString("categoryName");
			if (jsonObject.has("subject"))
				image.subject = jsonObject.getString("subject");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			Debug.e(Image.class, e.getMessage());
			// Any missing required key discards the whole object, so callers must handle null.
			image = null;
		}
		return image;
	}

	public JSONObject toJSONObject()
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("id", id);
			jsonObject.put("name", name);
			jsonObject.put("addTime", time);
			jsonObject.put("size", size / 1024);
			jsonObject.put("down", downloadCount);
			jsonObject.put("picture", wallpaperUrl);
			jsonObject.put("smallPicture", thumbUrl);
			jsonObject.put("bigPicture", previewUrl);
			// org.json removes a key whose value is null, so absent optional fields stay absent in
			// the output.
			jsonObject.put("categoryName", typeName);
			jsonObject.put("subject", subject);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			Debug.e(e.getMessage());
		}
		return jsonObject;
	}

	@Override
	public String toString()
	{
		// isSigned and subject are not included in this text.
		return "Image [isDownload=" + isDownload + ", isSelected="
				+ isSelected + ", name=" + name + ", thumbUrl=" + thumbUrl
				+ ", wallpaperUrl=" + wallpaperUrl + ", previewUrl="
				+ previewUrl + ", time=" + time + ", size=" + size
				+ ", typeName=" + typeName + ", downloadCount=" + downloadCount
				+ ", id=" + id + "]";
	}

}
