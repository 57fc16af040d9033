// Stand-in for the Kaixin001 SDK (a sign-in service, reaching no network). authorize hands back a
// token at once and keeps it; uploadPhoto without a kept token fails as the service would, and with
// one answers with what was posted.
package com.kaixin.connect;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Kaixin {
	private static Kaixin instance;

	public static synchronized Kaixin getInstance() {
		if (instance == null)
			instance = new Kaixin();
		return instance;
	}

	private SharedPreferences store(Context context) {
		return context.getSharedPreferences("kaixin_session", Context.MODE_PRIVATE);
	}

	public String authorize(Context context) {
		String token = UUID.randomUUID().toString();
		store(context).edit().putString("access_token", token).commit();
		return token;
	}

	public boolean isSessionValid(Context context) {
		return store(context).getString("access_token", null) != null;
	}

	/** Posts a record with a picture; answers the posted record as JSON. */
	public String uploadPhoto(Context context, String text, InputStream picture) throws IOException {
		if (!isSessionValid(context))
			throw new IOException("{\"error\":\"invalid access_token\"}");
		int size = 0;
		byte[] buf = new byte[8192];
		for (int n; (n = picture.read(buf)) != -1;)
			size += n;
		if (size == 0)
			throw new IOException("{\"error\":\"empty picture\"}");
		try {
			return new JSONObject().put("content", text).put("picsize", size).toString();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
