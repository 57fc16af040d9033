// Stand-in for the Tencent Weibo SDK's post API, reaching no network: add_pic throws without a
// signed-in token or a readable picture, else returns the posted record as the service's JSON.
package com.tencent.weibo.api;

import android.text.TextUtils;

import com.tencent.weibo.beans.OAuth;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

public class T_API {
	public String add_pic(OAuth oauth, String format, String content, String clientip, String picpath)
			throws Exception {
		if (oauth == null || TextUtils.isEmpty(oauth.getOauth_token()))
			throw new Exception("{\"ret\":3,\"msg\":\"check sign error\"}");
		File pic = new File(picpath);
		if (!pic.isFile())
			throw new FileNotFoundException(picpath);
		JSONObject data = new JSONObject().put("text", content).put("pic", pic.getName()).put("from", clientip);
		return new JSONObject().put("ret", 0).put("data", data).toString();
	}
}
