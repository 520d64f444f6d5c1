/*
 * Wraps Umeng MobclickAgent calls behind a channel check: whenever AppUtil.getChannel reports
 * "gongxinbu", the analytics call is skipped. Only init has an isForce flag that bypasses the
 * check.
 */
package com.evrovan.medicalrecord.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class MobClickAgentUtil {
    public static void init(boolean isForce,Context context){
        // When isForce is true, online config is updated whatever the channel.
        if (isForce) {
            MobclickAgent.updateOnlineConfig(context);
        } else if (!"gongxinbu".equals(AppUtil.getChannel(context))) {
            MobclickAgent.updateOnlineConfig(context);
        }
    }
    public static void onResume(Context context){
        if (!"gongxinbu".equals(AppUtil.getChannel(context))) {
            MobclickAgent.onResume(context);
        }
    }
    public static void onPause(Context context){
        if (!"gongxinbu".equals(AppUtil.getChannel(context))) {
            MobclickAgent.onPause(context);
        }
    }
    public static void onEvent(Context context,String event){
        try {
        // Only the onEvent variants catch failures: any Throwable from the channel lookup or the
        // event call is printed and swallowed, so it never reaches the caller.
        if (!"gongxinbu".equals(AppUtil.getChannel(context))) {
            MobclickAgent.onEvent(context, event);
        }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    public static void onEvent(Context context,String event,HashMap<String,String> map){
        try {
            if (!"gongxinbu".equals(AppUtil.getChannel(context))) {
                MobclickAgent.onEvent(context, event, map);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
