// Stand-in for the Sina Weibo SDK's request runner. The request runs off the main thread and calls
// back as the service would: onError without a token, onIOException when the picture can't be read,
// else onComplete with the posted status as JSON. Nothing leaves this machine.
package com.weibo.net;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncWeiboRunner {
	public interface RequestListener {
		void onComplete(String response);

		void onIOException(IOException e);

		void onError(WeiboException e);
	}

	private final Weibo weibo;

	public AsyncWeiboRunner(Weibo weibo) {
		this.weibo = weibo;
	}

	public void request(Context context, final String url, final WeiboParameters params, final String httpMethod,
			final RequestListener listener) {
		new Thread() {
			public void run() {
				if (weibo.getAccessToken() == null) {
					listener.onError(new WeiboException("auth faild! (21301) " + url));
					return;
				}
				String pic = params.values.get("pic");
				if (pic != null && !new File(pic).isFile()) {
					listener.onIOException(new FileNotFoundException(pic));
					return;
				}
				try {
					JSONObject status = new JSONObject().put("text", params.values.get("status"));
					if (pic != null)
						status.put("original_pic", new File(pic).getName());
					listener.onComplete(status.toString());
				} catch (JSONException e) {
					listener.onError(new WeiboException(e.getMessage()));
				}
			}
		}.start();
	}
}
