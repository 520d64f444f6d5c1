/*
 * Fills in the device's OS name, release, SDK level, brand and model from android.os.Build at
 * construction.
 */
package com.evrovan.medicalrecord.detect;

import android.os.Build;

/**
 * 随检测请求提交的手机信息。
 */
public class MobileInfo {

    private String os;//系统
    private String os_version;//系统版本
    private int sdk_int;
    private String brand;//品牌
    private String model;//型号

    public MobileInfo() {
        os = "android";
        os_version = Build.VERSION.RELEASE;
        // The API level as a number, such as 19, next to the release string.
        sdk_int = Build.VERSION.SDK_INT;
        brand = Build.BRAND;
        model = Build.MODEL;
    }
}
