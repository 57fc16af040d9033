/*
 * Posts a text-and-picture record through Kaixin.uploadPhoto off the main thread and reports the
 * outcome to the caller's Handler. The params array must hold exactly those five objects in that
 * order, or the casts fail.
 */
package dalvevo.wallpaper.share;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.kaixin.connect.Kaixin;

import java.io.IOException;
import java.io.InputStream;

import dalvevo.wallpaper.Debug;

/**
 * 发表开心网记录. Takes (Kaixin, Handler, text, picture stream, Context) and sends the handler 4 on
 * success, 5 on failure. The stream is closed here.
 */
public class PostRecordTask extends AsyncTask<Object, Void, Boolean> {
	/**
	 * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards.
	 */
	private Handler handler;

	@Override
	protected Boolean doInBackground(Object... params) {
		Kaixin kaixin = (Kaixin) params[0];
		handler = (Handler) params[1];
		String content = (String) params[2];
		InputStream picture = (InputStream) params[3];
		Context context = (Context) params[4];
		try {
			String response = kaixin.uploadPhoto(context, content, picture);
			Debug.i(PostRecordTask.class, "kaixin:" + response);
			return true;
		} catch (IOException e) {
			Debug.e(PostRecordTask.class, e.getMessage());
			return false;
		} finally {
			try {
				// Closed in finally, so the stream is released whether the upload returned or
				// threw IOException.
				picture.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		handler.sendEmptyMessage(result ? 4 : 5);
	}
}
