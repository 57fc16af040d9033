/*
 * Stores a token and secret pair in the private "shareconfig" preferences and rebuilds an
 * AccessToken from it on request.
 */
package dalvevo.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.weibo.net.AccessToken;

public class SinaHelper {
	
	public static void saveAccessToken(Context context, AccessToken accessToken) {
		SharedPreferences settings = context.getSharedPreferences(
				"shareconfig", Context.MODE_PRIVATE);
		settings.edit().putString("sina_token", accessToken.getToken())
						.putString("sina_secret", accessToken.getSecret()).commit();
	}

	public static AccessToken getAccessToken(Context context) {
		SharedPreferences settings = context.getSharedPreferences("shareconfig", Context.MODE_PRIVATE);
		String token = settings.getString("sina_token", "");
		String secret = settings.getString("sina_secret", "");
		// If either stored value is missing or empty, null is returned instead of a half-filled
		// token.
		if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(secret))
		{
			return new AccessToken(token, secret);
		}
		return null;
	}
}
