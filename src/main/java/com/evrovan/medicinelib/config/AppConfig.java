/*
 * Holds app-wide constants and static state: string keys, runtime user flags and ids, version
 * fields, and network settings such as hosts, error-page locations, encodings and the success
 * code. The fields that are not final are mutable statics that any class can reassign at runtime.
 */
package com.evrovan.medicinelib.config;

/**
 * Description 存储修改Http地址和Tag标识
 */
public class AppConfig {

    public static final String ERROR = "error";
    public static final String SPLASH_COL = "splash";
    public static final String GUIDER_COL = "guider";
    public static final String LOGIN_COL = "login";
    public static final String UID_COL = "uid";
    public static final String EUID_COL = "euid";
    public static final String VERIFY_COL = "verify";
    public static final String PERSONID_COL = "personId";


    //User Info：用户信息
    public static boolean SPLASH = false;
    /**
     * Not final, so each run starts from these defaults until some code assigns new values.
     */
    public static boolean GUIDER = false;  //展示过向导页面
    public static boolean LOGIN = false;  //是否登陆过
    public static String UID = "Morgan";
    public static String EUID = "Morgan";
    public static String MID = "";
    public static String VERSION = "0.0.0";
    public static int VERSIONCODE = 0;

    //网络请求
    public static final String ERRORPAGE = "file:///android_asset/html/error.html";
    public static final String ERRORPAGEPATH = "html/error.html";
    /**
     * A JavaScript URL that sends a web page to the same asset as ERRORPAGE, using
     * location.replace so the failed page is not kept in the history.
     */
    public static final String ERRORPAGEJAVSCRIPT = "javascript:window.location.replace(\"file:///android_asset/html/error.html\")";
    /**
     * Compared with the "code" field of server replies, as ImagePickerActivity.onSuccess does.
     */
    public static final String CODEOK = "ok";
    public static final String EXITCODE = "15";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 milliseconds, which is one day.
     */
    public static final long INTERNAL = 24 * 60 * 60 * 1000;

    public static final String UTF8ENCODE = "utf-8";
    public static final String GBKENCODE = "gbk";
    /**
     * Has the same value as UTF8ENCODE.
     */
    public static final String DEFAULTENCODE = "utf-8";
    public static final String GONGXINBU = "gongxinbu";
    public static final String DEFAULTUID = "0000";
    public static final String HOST = "http://app.example";
    public static final String SECUREHOST = "https://app.example";
    public static final String H5HOST = "http://app.example";
    public static final String H5_DEBUG_HOST = "http://app.example";
    public static final String APPNAME = "";
    public static final String MD5SALT = "YOUR_MD5_SALT";
    public static final String MD5SALT2 = "YOUR_MD5_SALT_2";
    public static final String PATH = "sgtcm";
    public static final String SUGGPATH = "tcm_sugg";
    public static final String DAY = "day";
    public static final String UPDATEVERSIONCODE = "updateversioncode";

}
