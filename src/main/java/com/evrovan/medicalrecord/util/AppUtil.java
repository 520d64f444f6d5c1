/*
 * Static helpers layered on the shared library's AppUtil. They build request URLs for the
 * tcm.example service from the library's AppConfig login flag, uid, mid and version, and encrypt
 * or decrypt strings with Triple DES using a key fetched through JNI. They also cover small
 * chores: JSON output, connectivity checks, toasts, full-width conversion and duration formatting.
 * Two lazily filled static fields, the service path and the secure key, are shared by every caller
 * for the life of the process. A static table maps some herb names to other herb names, in one
 * direction only.
 */
package com.evrovan.medicalrecord.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.jni.JniAPI;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class AppUtil extends com.evrovan.medicinelib.util.AppUtil {

    /**
     * Cached result of getServicePath; it stays null until the first call and is never rebuilt
     * after that.
     */
    private static String SERVICEPATH = null;

    public static String getServicePath(Context context) {
        if (SERVICEPATH == null) {
            // Built from the mid and version seen on the first call, so later changes to either do
            // not show in the returned path.
            SERVICEPATH = "http://tcm.example/sgtcm" + "?mid="
                    + getMid(context) + "&ver=" + getVersion(context)
                    + "&os=android&app=ya";
        }
        return SERVICEPATH;
    }

    public static String getHtmlUrl(String uri, String params) {
        // The query starts with app and os, adds uid only while logged in, then mid and ver;
        // params is appended as is, so it must bring its own leading '&' and any encoding.
        String mUrl = "http://tcm.example" + uri + "?app=ya&os=android";
        mUrl += com.evrovan.medicinelib.config.AppConfig.LOGIN
                ? "&uid=" + com.evrovan.medicinelib.config.AppConfig.UID : "";
        mUrl += "&mid=" + com.evrovan.medicinelib.config.AppConfig.MID + "&ver="
                + com.evrovan.medicinelib.config.AppConfig.VERSION + params;
        return mUrl;
    }

    // The query is signed with an MD5 token over the query, a salt and the timestamp
    public static String getTcmUrl(String op, String params) {
        // The same millis goes into the hash and into url_time, so the two always match; two calls
        // a millisecond apart give different tokens for the same query.
        long millis = System.currentTimeMillis();
        String url = "app=ya&os=android";
        url += com.evrovan.medicinelib.config.AppConfig.LOGIN
                ? "&uid=" + com.evrovan.medicinelib.config.AppConfig.UID : "";
        url += "&mid=" + com.evrovan.medicinelib.config.AppConfig.MID + "&ver="
                + com.evrovan.medicinelib.config.AppConfig.VERSION + "&op="
                + op + params;
        // The hash input is the bare query with no host, then the literal salt string, then the
        // decimal timestamp.
        String mUrl = getMD5(url + "URL_TOKEN_SALT" + millis);
        mUrl = "http://tcm.example/sgtcm/?" + url + "&url_token=" + mUrl
                + "&url_time=" + millis;
        return mUrl;
    }

    /**
     * Same signing as getTcmUrl, but uid is left out even when logged in, so the token covers a
     * query without it.
     */
    public static String getTcmUrlWithoutUid(String op, String params) {
        long millis = System.currentTimeMillis();
        String url = "app=ya&os=android";
        url += "&mid=" + com.evrovan.medicinelib.config.AppConfig.MID + "&ver="
                + com.evrovan.medicinelib.config.AppConfig.VERSION + "&op=" + op
                + params;
        String mUrl = getMD5(url + "URL_TOKEN_SALT" + millis);
        mUrl = "http://tcm.example/sgtcm/?" + url + "&url_token=" + mUrl
                + "&url_time=" + millis;
        return mUrl;
    }

    public static String getSuggUrl(String type, String querystr) {
        return getSuggUrl(type, querystr, "querystr", "");
    }

    public static String getSuggUrl(String type, String querystr,
                                    @NonNull String params) {
        // A null params becomes an empty string despite the annotation, and the key name is fixed
        // to querystr.
        return getSuggUrl(type, querystr, "querystr", params == null ? "" : params);
    }

    public static String getSuggUrl(String type, String querystr, String keyType, String params) {
        String query;
        String encodeUrl = "";
        try {
            // Only querystr is URL-encoded. A null querystr or an encoding failure is caught and
            // leaves the value empty, so the URL is still built with an empty key value.
            encodeUrl = URLEncoder.encode(querystr, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // type and keyType go in unencoded; for example type "herb", keyType "querystr" and
        // querystr "人参" give reqtype=herb&querystr=%E4%BA%BA%E5%8F%82, followed by the uid, mid,
        // app, os and ver pairs.
        query = "http://tcm.example/tcm_sugg/?reqtype=" + type + "&"
                + keyType + "=" + encodeUrl;
        query += com.evrovan.medicinelib.config.AppConfig.LOGIN
                ? "&uid=" + com.evrovan.medicinelib.config.AppConfig.UID : "";
        query += "&mid=" + com.evrovan.medicinelib.config.AppConfig.MID + "&app=ya&os=android&ver="
                + com.evrovan.medicinelib.config.AppConfig.VERSION + params;
        return query;
    }

    /**
     * Returns a File for fileName in subfolder appdir of the public directory osdir, without
     * creating the file itself. mkdir makes one level only, so if either directory cannot be made
     * the result is null.
     */
    public static File getExtenalFilePath(String osdir, String appdir, String fileName) {
        File path = new File(Environment.getExternalStoragePublicDirectory(osdir), "");
        File filePath = null;
        if (path.exists() || path.mkdir()) {
            path = new File(path, appdir);
            if (path.exists() || path.mkdir()) {
                filePath = new File(path, fileName);
                if (filePath.exists()) {
                    // An existing file of that name is deleted so the caller gets a fresh path;
                    // the delete result is not checked.
                    filePath.delete();
                }
            }
        }
        return filePath;
    }

    private static GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();

    public static String toJson(Object obj) {
        if (obj == null) {
            // Null yields an empty string rather than the JSON literal null.
            return "";
        }
        return builder.create().toJson(obj);
    }

    //网络是否已连接
    public static boolean isNetworkConnected() {
        // Uses the application context, so no caller context is needed; when there is no active
        // network the answer is false.
        Context appContext = MedicalRecordApplication.getInstance();
        ConnectivityManager cm = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return (ni != null) ? ni.isConnected() : false;
    }

    /**
     * Key text from native code, cached after the first non-null result; a null result is fetched
     * again on the next call.
     */
    private static String SecureKey = null;

    private static String getSecureKey() {
        if (SecureKey == null) {
            SecureKey = JniAPI.getSecureKey();
        }
        return SecureKey;
    }

    public static String DESEnCode(String src) {
        String secureStr = null;
        try {
            String secureKey = getSecureKey();
            // With no key, or on any exception (including a key shorter than the 24 bytes DESede
            // needs), the method returns null instead of throwing.
            if (secureKey != null) {
                // 提供密钥
                DESedeKeySpec dks = new DESedeKeySpec(secureKey.getBytes("utf-8"));
                // 实例化一个密钥生成器
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
                // 生成密钥
                SecretKey securekey = keyFactory.generateSecret(dks);
                // 生成Cipher对象并初始化为加密模式
                Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
                // ECB takes no IV, so init needs only the key and DESDeCode can reverse the result
                // with the key alone.
                cipher.init(Cipher.ENCRYPT_MODE, securekey);

                byte[] b = cipher.doFinal(src.getBytes("utf-8"));
                // Base64.DEFAULT inserts line breaks into long output; stripping CR and LF keeps
                // the result on a single line.
                secureStr = new String(Base64.encode(b, Base64.DEFAULT), "utf-8").replace(
                        "\r", "").replace("\n", "");
            }
        } catch (Throwable e) {
        }
        return secureStr;
    }

    public static String DESDeCode(String dest) {
        String secureStr = null;
        try {
            String secureKey = getSecureKey();
            if (secureKey != null) {
                // Expects the Base64 text DESEnCode produces; malformed Base64, a different key or
                // bad padding throws, and the method returns null.
                byte[] bytesrc = Base64.decode(dest, Base64.DEFAULT);

                DESedeKeySpec dks = new DESedeKeySpec(secureKey.getBytes("utf-8"));
                // 实例化一个密钥生成器
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
                // 生成密钥
                SecretKey securekey = keyFactory.generateSecret(dks);

                // 实例化Cipher对象，它用于完成实际的加密操作
                Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
                // 初始化Cipher对象，设置为解密模式
                cipher.init(Cipher.DECRYPT_MODE, securekey);
                // 执行解密操作
                byte[] retByte = cipher.doFinal(bytesrc);
                // Decoded as UTF-8 to match the encoding used before encryption in DESEnCode.
                secureStr = new String(retByte, "utf-8");
            }
        } catch (Throwable e) {
        }
        return secureStr;
    }

    // Converts half-width characters to their full-width forms
    public static String toSBC(String input) {
        // Chars from '!' to '~' are shifted by 65248 (0xFEE0) and space becomes U+3000; everything
        // else, including DEL and non-ASCII, is kept. For example 'A' (65) becomes 65313, the
        // full-width A. A null input throws.
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == ' ') {
                c[i] = '\u3000';
            } else if (c[i] > ' ' && c[i] < '\177') {
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }

    // Formats a number of seconds as hh:mm:ss
    public static String getDurationShow(int duration) {
        // Each part is zero-padded to two digits and hours are not capped. Example: 3725 gives 1
        // hour ("01:"), the remainder 125 gives 2 minutes ("02:"), and the remainder 5 gives "05",
        // so the result is "01:02:05".
        String show = "";
        if (duration >= 3600) {
            int i = duration / 3600;
            show += (i > 9 ? i : ("0" + i)) + ":";
            duration %= 3600;
        } else {
            show += "00:";
        }
        if (duration >= 60) {
            int i = duration / 60;
            show += (i > 9 ? i : ("0" + i)) + ":";
            duration %= 60;
        } else {
            show += "00:";
        }
        show += (duration > 9 ? duration : ("0" + duration)) + "";
        return show;
    }

    public static void main(String[] args) {
        String a = "aacbb";
        System.out.println(a.replaceAll("a|c", "b"));
    }

    public static void ShowToast(Context context, String content) {
        // A null message shows nothing; otherwise a short toast is shown on the given context.
        if (content != null) {
            Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each value is one herb name or several joined by AppConfig.DEFAULTSPLIT. The 15 keys are
     * only the left-hand names, so names such as 甘草 that appear only as values are not keys.
     */
    private static HashMap<String, String> EighteenForbid = new HashMap<>();
    static {
        EighteenForbid.put("甘遂", "甘草");
        EighteenForbid.put("大戟", "甘草");
        EighteenForbid.put("海藻", "甘草");
        EighteenForbid.put("芫花", "甘草");
        EighteenForbid.put("贝母", "乌头" + AppConfig.DEFAULTSPLIT + "川乌");
        EighteenForbid.put("白蔹", "乌头" + AppConfig.DEFAULTSPLIT + "川乌");
        EighteenForbid.put("瓜蒌", "乌头" + AppConfig.DEFAULTSPLIT + "川乌");
        EighteenForbid.put("半夏", "乌头" + AppConfig.DEFAULTSPLIT + "川乌");
        EighteenForbid.put("白及", "乌头" + AppConfig.DEFAULTSPLIT + "川乌");
        EighteenForbid.put("芍药", "藜芦");
        EighteenForbid.put("细辛", "藜芦");
        EighteenForbid.put("玄参", "藜芦");
        EighteenForbid.put("丹参", "藜芦");
        EighteenForbid.put("沙参", "藜芦");
        EighteenForbid.put("人参", "藜芦");
    }

    public static String getEighteenForbid(String herbName) {
        // Returns null for any name that is not a key, including names that occur only as values;
        // multi-name values must be split on DEFAULTSPLIT to get single names.
        return EighteenForbid.get(herbName);
    }
}
