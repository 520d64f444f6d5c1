/*
 * Application entry point. On creation it starts the SDK bootstrap, records the static instance,
 * and initialises the app-wide managers, the sharing and analytics helpers, image handling and the
 * database. On exit it stops data work and the background image upload service before handing off
 * to the base class.
 */
package com.evrovan.medicalrecord.application;

import android.content.Intent;

import com.cert.bootstrap.SdkApplication;
import com.evrovan.medicalrecord.db.DataBaseHelper;
import com.evrovan.medicalrecord.imageuploader.BackGroundImageUploaderService;
import com.evrovan.medicalrecord.manager.DataManager;
import com.evrovan.medicalrecord.manager.ImageManager;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicalrecord.util.ShareSDKUtil;
import com.evrovan.medicinelib.application.MedicineLibApplication;
import com.evrovan.medicinelib.manager.AppManager;

public class MedicalRecordApplication extends MedicineLibApplication {

    private static MedicalRecordApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();

        SdkApplication.initSdk(this);

        // Set right after the SDK starts. getInstance returns this object from then on and returns
        // null before onCreate runs.
        instance = this;

        AppManager.init(this);
        ShareSDKUtil.init(false, this);
        MobClickAgentUtil.init(false, this);
        ImageManager.init(this);

        // 初始化数据库
        DataBaseHelper.init(this);
    }

    public static MedicalRecordApplication getInstance() {
        return instance;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * @param realExit
     *            是否真正退出
     */
    @Override
    public void exitApp(boolean realExit) {
        if (realExit) {
            // Only a real exit clears the image cache. The data manager stop and the uploader
            // service stop below run for either kind of exit.
            ImageManager.clearCahce(this);
            DataManager.stop();
        }
        DataManager.stop();
        Intent intent = new Intent(getApplicationContext(), BackGroundImageUploaderService.class);
        stopService(intent);

        super.exitApp(realExit);
    }

}
