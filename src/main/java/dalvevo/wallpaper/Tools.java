/*
 * Static helpers for an Android app: network state checks, HTTP downloads, file copying, MD5 keys
 * and bitmap loading. connectToURL first checks connectivity with isConnect and isCmwap, then
 * fetches over a direct HttpClient or through a fixed proxy, and returns the response entity or
 * null. downloadFile streams that entity into a ".tmp" file beside the target and then calls
 * moveTo to copy it to the final name. formBtimap decodes and closes a stream, and tryLoadFromFile
 * feeds it from a path. Debug and Logger calls only report failures; no state is kept between
 * calls.
 */
package dalvevo.wallpaper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.nono.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Tools {

	private Tools() {
	}

	/**
	 * Splits whole seconds into hours, minutes and seconds; hours are not wrapped at 24. For
	 * example, 3725000 ms gives 3725 s and "01:02:05", while 90000000 ms gives "25:00:00".
	 */
	public static String timeFormat(long time) {
		int temp = (int) (time / 1000);
		int ss = temp % 60;
		int mm = (temp / 60) % 60;
		int hh = temp / 3600;
		return String.format("%02d:%02d:%02d", hh, mm, ss);
	}
	
	/**
	 * Returns null when context is null, the package is not found, or the manifest has no
	 * meta-data bundle (the NullPointerException is caught). A missing "ADS_ID" key yields "0",
	 * because Bundle.getInt defaults to 0.
	 */
	public static String getADS_ID(Context context) {
		String adsID = null;
		if(context == null) {
			Debug.e("getADS_ID context = null");
		} else {
			try {
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				int ads_id = info.metaData.getInt("ADS_ID");
				adsID = String.valueOf(ads_id);
			} catch (NameNotFoundException e) {
			    e.printStackTrace();
			    Debug.e("Failed to load meta-data, NameNotFound: " + e.getMessage());
			} catch (NullPointerException e) {
			    e.printStackTrace();
			    Debug.e("Failed to load meta-data, NullPointer: " + e.getMessage());
			}
		}
	    return adsID;
	}
	/**
	 * 判断网络是不是cmwap
	 */
	public static boolean isCmwap(Context context) {
		boolean isCmwap = false;
		// Only the active network is examined: WIFI and other types give false, and MOBILE gives
		// true just when the system default proxy host is non-empty.
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo == null) {
			Debug.d("is unkonw");
		} else {
			String type = activeNetInfo.getTypeName();
			if (type.equalsIgnoreCase("WIFI")) {
				Debug.d("is wifi");
			} else if (type.equalsIgnoreCase("MOBILE")) {
				String proxyHost = Proxy.getDefaultHost();
				if (!TextUtils.isEmpty(proxyHost)) {
					Debug.d("is cmwap");
					isCmwap = true;
				} else {
					Debug.d("is net");
				}
			} else {
				Debug.d("is unkonw");
			}
		}
		return isCmwap;
	}
	
	/**
	 * 判断当前网络是否存在,不区分移动或者WiFi
	 * 
	 * @return boolean
	 */
	public static boolean isConnect(Context context) {
		boolean isConnect = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile is checked before WiFi, and only these two types count; any other connected type
		// still returns false.
		if (connectivityManager != null) {
			NetworkInfo net = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // 移动
			if (net != null && net.getState() == NetworkInfo.State.CONNECTED) {
				isConnect = true;
			} else {
				net = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI); // WiFi
				if (net != null && net.getState() == NetworkInfo.State.CONNECTED) {
					isConnect = true;
				}
			}
		}
		return isConnect;
	}

	/**
	 * 判断WIFI是否可用
	 */
	public static boolean isWifiEnabled(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}
	
	public static boolean downloadFile(Context context, String requestURL, File saveDir, String fileName) {
		// Spaces become %20 before the URL reaches HttpGet.
		requestURL = requestURL.replace(" ", "%20");
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			HttpEntity entity = connectToURL(context, requestURL);
			// A content length of -1, meaning the length is unknown, is rejected along with empty
			// bodies, so chunked responses are never saved.
			if (entity == null || entity.getContentLength() <= 0) {
				return false;
			}
			
			if (!saveDir.exists()) {
				saveDir.mkdirs();
			}
			
			// Writing to a ".tmp" sibling keeps the final name from ever pointing at a partial
			// download.
			fos = new FileOutputStream (new File(saveDir, fileName + ".tmp"));
			is = entity.getContent();
			byte[] buf = new byte[1024];
			int count = -1;
			while ( (count = is.read(buf)) != -1 ) {
				fos.write(buf, 0, count);
			}
			fos.flush();
			
			File tmp = new File(saveDir, fileName + ".tmp");
			// moveTo copies the temp file over the final name and deletes the temp file; its
			// result becomes the return value.
			return moveTo(new File(saveDir, fileName), tmp);
		}catch (Exception e) {
			e.printStackTrace();
			Debug.e(Tools.class, e.getMessage());
		} finally {
			// Runs on success, failure and the early return alike, so no ".tmp" file is left
			// behind; by this point moveTo has already copied it when it succeeded.
			File tmp = new File(saveDir, fileName + ".tmp");
			tmp.delete();
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			}catch (IOException e) {
			}
		}
		return false;
	}
	
	
	/**
	 * 先判断当前网络是否可用，然后连接,返回HttpEntity
	 */
	public static HttpEntity connectToURL(Context context, String requestURL) {
		Debug.d(Tools.class, requestURL);
		
		HttpEntity entity = null;
		// Returns null with no request when neither mobile nor WiFi is connected.
		boolean networkUseable = isConnect(context);
		if (!networkUseable) {
			Logger.w("no net");
		} else {
			if (!isCmwap(context)) // 不是cmwap
			{
				requestURL = requestURL.replaceAll(" ", "%20");
				try {
					HttpGet request = new HttpGet(requestURL);
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
					HttpConnectionParams.setSoTimeout(httpParameters, 30000); // 30*1000
					HttpClient httpClient = new DefaultHttpClient(httpParameters);
					HttpResponse response = httpClient.execute(request);
					// Any status other than 200, including redirects, gives null. On success the
					// caller must read and close the entity content.
					if (response.getStatusLine().getStatusCode() != 200) {
						return null;
					}
					entity = response.getEntity();
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(Tools.class, e.getMessage());
				}
			} else // cmwap
			{
				try {
					long first = System.currentTimeMillis();
					// In the proxy branch a request to this fixed host is sent first and only
					// timed; its response is never read.
					String tempRequestUrl ="http://client.example/";
					URL urlObj = new URL(tempRequestUrl);
					// The target host and port come from the URL and are sent through the proxy.
					// URL.getPort returns -1 when no port is given, and HttpHost then uses the
					// scheme's default port.
					HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
					HttpHost target = new HttpHost(urlObj.getHost(), urlObj
							.getPort(), "http");
					tempRequestUrl = tempRequestUrl.replaceFirst("http://"
							+ urlObj.getHost(), "");
					HttpGet request = new HttpGet(tempRequestUrl);
					HttpParams httpParameters = new BasicHttpParams();

					HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
					HttpConnectionParams.setSoTimeout(httpParameters, 30000);
					HttpClient httpClient = new DefaultHttpClient(httpParameters);
					httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
					HttpClientParams.setRedirecting(httpParameters, false);
					httpClient.execute(target, request);
					long end = System.currentTimeMillis();
					Logger.i("first wap use:" + (end - first) + "ms");

					requestURL = requestURL.replaceAll(" ", "%20");
					URL urlObj2 = new URL(requestURL);
					HttpHost proxy2 = new HttpHost("10.0.0.172", 80, "http");
					HttpHost target2 = new HttpHost(urlObj2.getHost(), urlObj2.getPort(), "http");
					// The same stripping is applied to the caller's URL. The scheme is always
					// "http", whatever the original URL used.
					requestURL = requestURL.replaceFirst("http://"
							+ urlObj2.getHost(), "");
					HttpGet request2 = new HttpGet(requestURL);
					HttpParams httpParameters2 = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters2, 15000);
					HttpConnectionParams.setSoTimeout(httpParameters2, 30000);
					HttpClient httpClient2 = new DefaultHttpClient(httpParameters2);
					httpClient2.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy2);
					HttpResponse response2 = httpClient2.execute(target2, request2);
					if (response2.getStatusLine().getStatusCode() != 200) {
						return null;
					}
					entity = response2.getEntity();
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(Tools.class, e.getMessage());
				}
			}
		}
		return entity;
	}

	/**
	 * readLine drops line terminators, so lines are joined with nothing between them, e.g. "a\nb"
	 * becomes "ab". Bytes are decoded with the platform default charset. Returns null for a null
	 * stream or on IOException, and never closes the stream.
	 */
	public static String toString(InputStream is) {
		String responseString = null;
		if (is != null) {
			StringBuffer sb = new StringBuffer();
			String readLine;
			BufferedReader br;
			try {
				br = new BufferedReader(new InputStreamReader(is));
				while ((readLine = br.readLine()) != null) {
					sb.append(readLine);
				}
				responseString = sb.toString();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return responseString;
	}

	/**
	 * Static synchronized, so all moves share the Tools class lock and run one at a time. des is
	 * overwritten, and src is deleted only after a full copy. The result is true even if that
	 * delete fails, and false on any open, read or write error.
	 */
	public static synchronized boolean moveTo(File des, File src) {
		boolean su = true;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			byte[] buf = new byte[1024];
			fis = new FileInputStream(src);
			fos = new FileOutputStream(des);
			int count = -1;
			while ((count = fis.read(buf)) != -1) {
				fos.write(buf, 0, count);
			}
			fos.flush();
			// Closing here and again in finally is harmless, since closing a closed file stream
			// does nothing.
			fos.close();
			fis.close();
			src.delete();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			su = false;
		} catch (IOException e) {
			e.printStackTrace();
			su = false;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
			}
		}
		return su;
	}

	public static String getMD5Str(String str) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
			System.exit(-1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		byte[] byteArray = messageDigest.digest();

		StringBuffer md5StrBuff = new StringBuffer();

		for (int i = 0; i < byteArray.length; i++) {
			// Pads single-digit bytes, so 0x0A becomes "0a" rather than "a", which keeps the hex
			// string at 32 characters for the 16-byte digest.
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}

		// Keeps the middle 16 hex characters (indexes 8 to 23) of the 32, in upper case.
		return md5StrBuff.substring(8, 24).toUpperCase();
	}
	
	/**
	 * The stream is closed in every case. decodeStream returns null for data it cannot decode, and
	 * OutOfMemoryError is passed on to the caller.
	 */
	public static Bitmap formBtimap(InputStream is) throws OutOfMemoryError{
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(is);
		} catch (IllegalStateException e2) {
			e2.printStackTrace();
			Debug.e(IllegalStateException.class, e2.getMessage());
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	
	/**
	 * Returns null when the file cannot be opened; formBtimap closes the stream it receives.
	 */
	public static Bitmap tryLoadFromFile(String path) {
		Bitmap bitmap = null;
		
		InputStream is;
		try {
			is = new FileInputStream(path);
			bitmap = formBtimap(is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Debug.e(Tools.class, e.getMessage());
		}

		return bitmap;
	}

}
