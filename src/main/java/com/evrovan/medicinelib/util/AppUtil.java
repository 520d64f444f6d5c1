/*
 * Groups static helpers for device and package facts, service URLs, hashing, ID strings, date
 * labels, width-based truncation and boolean preferences. Most lookups store their first
 * successful result in private static fields, so later calls skip the system or package query.
 * Failure fallbacks such as "0.0.0", 0, "Unknown" or a null page are returned without being
 * stored, so the next call retries. The two URL builders embed the cached device ID and version
 * name, and cache the finished URL too.
 */
package com.evrovan.medicinelib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.File;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class AppUtil {
	/**
	 * These caches are filled on first success and never cleared here, so later changes to the
	 * underlying value are not picked up.
	 */
	private static int VERSIONCODE = 0;
	private static String MID = null;
	private static String VERSION = null;
	private static String CHANNEL = null;
	private static String MAC = null;
	private static String SERVICEPATH = null;
	private static String SUGGPATH = null;
	private static String errorPage = null;//缓存assets/html/error.html网页text

	public static String getMid(Context context) {
		if (AppUtil.MID != null) {
			return AppUtil.MID;
		}
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A null device ID becomes "0000" and is cached, but a missing TelephonyManager returns
		// "0000" uncached.
		if (tm != null) {
			String did = tm.getDeviceId();
			if(did == null) {
				did = "0000";
			}
			AppUtil.MID = did;
			return did;
		} else {
			return "0000";
		}
	}

	public static String getVersion(Context context) {
		if (AppUtil.VERSION != null) {
			return AppUtil.VERSION;
		}
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			if (pi != null) {
				String versionName = pi.versionName;
				AppUtil.VERSION = versionName;
				return versionName;
			} else {
				return "0.0.0";
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return "0.0.0";
	}
	
	public static int getVersionCode(Context context) {
		// 0 doubles as the not-yet-loaded marker, so a real version code of 0 is queried again on
		// every call.
		if(AppUtil.VERSIONCODE != 0) {
			return AppUtil.VERSIONCODE;
		}
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			if (pi != null) {
				int versionCode = pi.versionCode;
				AppUtil.VERSIONCODE = versionCode;
				return versionCode;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static String getMac(Context context) {
		if (AppUtil.MAC != null) {
			return AppUtil.MAC;
		}
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifi != null) {
			WifiInfo info = wifi.getConnectionInfo();
			// A null address is stored, but the null check above treats it as uncached, so the
			// next call asks again.
			AppUtil.MAC = info.getMacAddress();
			return AppUtil.MAC;
		}
		return "";
	}

	public static String getMD5(String key) {
		String md5_key = key;
		try {
			MessageDigest md = MessageDigest.getInstance("md5");
			byte[] b = md.digest(key.getBytes());
			StringBuffer sb = new StringBuffer();
			for (byte digit : b) {
				// Masking maps the signed byte to 0..255, and values below 0x10 get a leading zero
				// so each byte gives two digits, e.g. 0x0A becomes "0a"; 16 bytes give 32
				// lowercase hex characters. If MD5 is unavailable the key itself is returned.
				int s = digit & 0xFF;
				if (s < 0x10) {
					sb.append("0");
				}
				sb.append(Integer.toHexString(s));
			}
			md5_key = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return md5_key;
	}

	public static String getChannel(Context context) {
		if (AppUtil.CHANNEL != null) {
			return AppUtil.CHANNEL;
		}
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (appInfo != null) {
				// When the meta-data key is absent, "Unknown" is returned and nothing is cached.
				String channel = appInfo.metaData.getString("UMENG_CHANNEL");
				if (channel != null) {
					AppUtil.CHANNEL = channel;
					return AppUtil.CHANNEL;
				} else {
					return "Unknown";
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return "Unknown";

	}

	public static String join(Object[] params, String delim) {
		if (params == null || params.length == 0) {
			return "";
		}
		String paramstr = "";
		// Every element but the last is followed by the delimiter: {"a", 1, "b"} with "," gives
		// "a,1,b"; a null element appears as "null".
		for (int i = 0; i < params.length - 1; i++) {
			paramstr += params[i] + delim;
		}
		paramstr += params[params.length - 1];
		return paramstr;
	}

	public static String getUUID() {
		String uuid = UUID.randomUUID().toString();
		StringBuffer uuid_string = new StringBuffer();
		int i = 0;
		// UUID.toString has hyphens at indexes 8, 13, 18 and 23; copying the runs between them
		// leaves 32 hex digits.
		for (; i < 8; i++) {
			uuid_string.append(uuid.charAt(i));
		}
		for (i = 9; i < 13; i++) {
			uuid_string.append(uuid.charAt(i));
		}
		for (i = 14; i < 18; i++) {
			uuid_string.append(uuid.charAt(i));
		}
		for (i = 19; i < 23; i++) {
			uuid_string.append(uuid.charAt(i));
		}
		int len = uuid.length();
		for (i = 24; i < len; i++) {
			uuid_string.append(uuid.charAt(i));
		}
		return uuid_string.toString();
	}

	public static String getServicePath(Context context) {
		return getServicePath(context,false);
	}
	
	public static String getSUGGPath(Context context) {
		return getSUGGPath(context,false);
	}
	public static String getServicePath(Context context,boolean isSSl) {
		if (AppUtil.SERVICEPATH == null) {
			String newPath = "";
			String Prefix = null;
			if(isSSl) {
				Prefix = "https://medicine.example";
			}else {
				Prefix = "http://medicine.example";
			}
			newPath = Prefix + "/" + "sgtcm" + "?mid="
					+ AppUtil.getMid(context) + "&ver="
					+ AppUtil.getVersion(context) + "&os=android";
			AppUtil.SERVICEPATH = newPath;
		}
		return AppUtil.SERVICEPATH;
	}

	public static String getSUGGPath(Context context,boolean isSSl) {
		// Cached apart from SERVICEPATH, with the same first-call rule for the scheme.
		if (AppUtil.SUGGPATH == null) {
			String newPath = "";
			String Prefix = null;
			if(isSSl) {
				Prefix = "https://medicine.example";
			}else {
				Prefix = "http://medicine.example";
			}
			newPath = Prefix + "/" + "tcm_sugg" + "?mid="
					+ AppUtil.getMid(context) + "&ver="
					+ AppUtil.getVersion(context) + "&os=android";
			AppUtil.SUGGPATH = newPath;
		}
		return AppUtil.SUGGPATH;
	}
	
	public static void ToastErrorMsg(Context context,int errCode,int requestType) {
		// Unlisted codes show nothing, and requestType is not read.
		switch (errCode) {
		case 11:
			Toast.makeText(context, "用户未注册", Toast.LENGTH_SHORT).show();
			break;
		case 4:
			Toast.makeText(context, "操作频繁，请稍后重试", Toast.LENGTH_SHORT).show();
			break;
		case 12:
			Toast.makeText(context, "用户密码错误", Toast.LENGTH_SHORT).show();
			break;
		case 3:
			Toast.makeText(context, "验证码短信发送失败", Toast.LENGTH_SHORT).show();
			break;
		case 14:
			Toast.makeText(context, "验证码超时", Toast.LENGTH_SHORT).show();
			break;
		case 13:
			Toast.makeText(context, "验证码错误", Toast.LENGTH_SHORT).show();
			break;
		case 18:
			Toast.makeText(context,"微信号已经被绑定",Toast.LENGTH_SHORT).show();
			break;
		case 19:
			Toast.makeText(context,"手机号已经被绑定",Toast.LENGTH_SHORT).show();
			break;
		case 1:
			Toast.makeText(context,"手机号不合法",Toast.LENGTH_SHORT).show();
			break;
		}
	}

	public static String getUpdateTime(long now, long past,
			boolean isOnceUpdate) {
		String updateTimeStr = "";
		Calendar cd = Calendar.getInstance();
		// Rolling the current time back to local midnight gives the start of today, the boundary
		// between a clock-time label and a dated one.
		cd.set(Calendar.HOUR_OF_DAY, 0);
		cd.set(Calendar.MINUTE, 0);
		cd.set(Calendar.SECOND, 0);
		cd.set(Calendar.MILLISECOND, 0);
		long startime = cd.getTimeInMillis();
		// A past time later than now is clamped to now.
		if (now < past) {
			past = now;
		}
		// Example: 09:05 today gives "09:05"; an earlier day gives month and day, with the year
		// added when isOnceUpdate is true.
		if (past >= startime) {
			updateTimeStr = new SimpleDateFormat("HH:mm").format(new Date(past));
		} else {
			if (!isOnceUpdate) {
				updateTimeStr = new SimpleDateFormat("MM月dd日").format(new Date(past));
			} else {
				updateTimeStr = new SimpleDateFormat("yyyy年MM月dd日").format(new Date(past));
			}
		}
		return updateTimeStr;
	}
	
	public static String getUpdateTime2(long now, long past,
			boolean isOnceUpdate) {
		String updateTimeStr = "";
		Calendar cd = Calendar.getInstance();
		cd.set(Calendar.HOUR_OF_DAY, 0);
		cd.set(Calendar.MINUTE, 0);
		cd.set(Calendar.SECOND, 0);
		cd.set(Calendar.MILLISECOND, 0);
		long startime = cd.getTimeInMillis();
		if (now < past) {
			past = now;
		}
		// Same rules as getUpdateTime, but any time today gets the fixed word for today instead of
		// the clock time.
		if (past >= startime) {
			updateTimeStr = "今天";
		} else {
			if (!isOnceUpdate) {
				updateTimeStr = new SimpleDateFormat("MM月dd日").format(new Date(past));
			} else {
				updateTimeStr = new SimpleDateFormat("yyyy年MM月dd日").format(new Date(past));
			}
		}
		return updateTimeStr;
	}

	public static String getUpdateTime(long now, long past) {
		return AppUtil.getUpdateTime(now, past, false);
	}
	
	public static String getLocalPath(Context context,String filename) {
		File filesDir = context.getExternalFilesDir(null);
		// getExternalFilesDir gives null when shared storage is unavailable, so the internal files
		// directory is used instead; no file is created.
		if(filesDir == null) filesDir = context.getFilesDir();
		String tmppath = filesDir.getAbsolutePath();
		return  tmppath + "/" + filename;
	}
	
	public static String getErrorPage(Context mContext){
		String result_value = null;
		try {
			// A null context, null bytes or any exception returns null and leaves the cache empty,
			// so a later call reads the asset again.
			if(errorPage!=null){
				result_value = errorPage;
			}else{
				if(mContext!=null){
					byte[] bs = IOUtil.readFromInputStream(mContext.getResources().getAssets().open("html/error.html"));
					if(bs!=null){
						errorPage = new String(bs,"utf-8");
						result_value = errorPage;
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result_value;
	}
	/**
	 * 计算字符串长度，一个ASSCIC CHAR 算1，一个汉字或全角字符算2
	 * @param value
	 * @return
	 */
	public static int getLengthByCharacter(String value) {
		int result_value = 0;
		int len = value.length();
		for(int i =0;i<len;i++) {
			char c = value.charAt(i);
			// A char above 0xFF has a nonzero high byte and counts 2, so "a中" gives 3.
			if((c>>8)>0) {
				result_value+=2;
			}else {
				result_value++;
			}
		}
		return result_value;
	}
	
	public static String cutCharacterByLength(String value, int maxLengthByCharacter) {
		if(value==null) {
			return "";
		}
		int valuelen = 0;
		int len = value.length();
		for(int i =0;i<len;i++) {
			char c = value.charAt(i);
			if((c>>8)>0) {
				valuelen+=2;
			}else {
				valuelen++;
			}
			
			// The char that makes the weight reach the limit is dropped with the rest: "abcd" with
			// limit 3 reaches 3 at i = 2 and returns "ab..."; a string that stays below the limit
			// comes back unchanged.
			if(valuelen>=maxLengthByCharacter) {
				value = value.substring(0, i)+"...";
				return value;
			}
		}
		return value;
	}

	public static String getSogouCloudImg(String mUrl,String rawUrl) {
		// Null or empty rawUrl is returned as is; an encoding failure also leaves rawUrl
		// unchanged.
		if(rawUrl!=null&&!"".equals(rawUrl)) {
			try {
				rawUrl = mUrl+URLEncoder.encode(rawUrl,"utf-8");
			}catch(Throwable e) {};
		}
		return rawUrl;
	}
	
	public static boolean getPreferenceBooleanByKey(Context mContext,String userinfos,String key,boolean defaultvalue) {
		 SharedPreferences sp = mContext.getSharedPreferences(userinfos,Context.MODE_PRIVATE);
		return sp.getBoolean(key, defaultvalue);
	}
	
	public static void setPreferenceBooleanByKey(Context mContext,String userinfos,String key,boolean value) {
		 SharedPreferences sp = mContext.getSharedPreferences(userinfos,Context.MODE_PRIVATE);
		 Editor editor = sp.edit();
		 // commit writes synchronously, and its success result is ignored.
		 editor.putBoolean(key, value).commit();
	}
	public static void main(String[] args) {
		System.out.println(getUUID());
	}
}
