// Stand-in for the Sina Weibo SDK (a sign-in service, reaching no network): authorize hands back a
// token at once and keeps it for the requests that follow.
package com.weibo.net;

import java.util.UUID;

public class Weibo {
	public static final String SERVER = "https://api.weibo.example/2/";
	private static Weibo instance;
	private AccessToken accessToken;

	public static synchronized Weibo getInstance() {
		if (instance == null)
			instance = new Weibo();
		return instance;
	}

	public AccessToken authorize() {
		accessToken = new AccessToken(UUID.randomUUID().toString(), UUID.randomUUID().toString());
		return accessToken;
	}

	public void setAccessToken(AccessToken token) {
		accessToken = token;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}
}
