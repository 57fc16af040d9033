// Stand-in for the Tencent Weibo SDK's OAuth token pair; requestAccess is the sign-in, handing back a
// pair at once and reaching no network.
package com.tencent.weibo.beans;

import java.util.UUID;

public class OAuth {
	private String oauth_token;
	private String oauth_token_secret;

	public static OAuth requestAccess() {
		OAuth auth = new OAuth();
		auth.setOauth_token(UUID.randomUUID().toString());
		auth.setOauth_token_secret(UUID.randomUUID().toString());
		return auth;
	}

	public String getOauth_token() {
		return oauth_token;
	}

	public void setOauth_token(String token) {
		oauth_token = token;
	}

	public String getOauth_token_secret() {
		return oauth_token_secret;
	}

	public void setOauth_token_secret(String secret) {
		oauth_token_secret = secret;
	}
}
