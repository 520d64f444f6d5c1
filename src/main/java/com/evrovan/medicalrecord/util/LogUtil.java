/*
 * Logging facade whose v, d, e and w methods ignore their tag and message, so calls through it
 * produce no log output.
 */
package com.evrovan.medicalrecord.util;

public class LogUtil {
    public static void v(String tag, String content) {
    }

    public static void d(String tag, String content) {
    }

    public static void e(String tag, String content) {
    }

    public static void w(String tag, String content) {
    }
}
