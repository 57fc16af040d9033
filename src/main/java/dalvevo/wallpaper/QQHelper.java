/*
 * Stores a Tencent Weibo OAuth token and secret in the private "shareconfig" preferences, and
 * rebuilds a cached static OAuth from them when it is first asked for.
 */
package dalvevo.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.weibo.beans.OAuth;

public class QQHelper
{
	public static OAuth oAuth;

	public static void saveOAuth(Context context, OAuth auth)
	{
		SharedPreferences pref = context.getSharedPreferences("shareconfig", Context.MODE_PRIVATE);
		// commit writes both values at once; the cached oAuth field is not updated here.
		pref.edit().putString("qq_token", auth.getOauth_token()).putString("qq_secret", auth.getOauth_token_secret()).commit();
	}

	public static OAuth getOAuth(Context context)
	{
		// Once cached, the same object is returned without reading the preferences again.
		if (oAuth == null)
		{
			SharedPreferences pref = context.getSharedPreferences("shareconfig", Context.MODE_PRIVATE);
			String token = pref.getString("qq_token", "");
			String secret = pref.getString("qq_secret", "");
			// If either value is missing, null is returned and nothing is cached, so the next call
			// reads the preferences again.
			if (TextUtils.isEmpty(token) || TextUtils.isEmpty(secret))
			{
				return null;
			}
			oAuth = new OAuth();
			oAuth.setOauth_token(token);
			oAuth.setOauth_token_secret(secret);
		}
		return oAuth;
	}
}
