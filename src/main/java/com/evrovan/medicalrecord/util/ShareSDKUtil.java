/*
 * Initializes ShareSDK with the given context, unless the channel is "gongxinbu" and isForce is
 * false.
 */
package com.evrovan.medicalrecord.util;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;

public class ShareSDKUtil {
    public static void init(boolean isForce,Context context){
        if (isForce) {
            ShareSDK.initSDK(context);
        } else if (!"gongxinbu".equals(AppUtil.getChannel(context))) {
            ShareSDK.initSDK(context);
        }
    }
}
