package com.evrovan.medicinelib.application;

import android.app.Application;

/**
 * The library's application: the app's application extends it and adds its own start-up and exit
 * work.
 */
public class MedicineLibApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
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
    public void exitApp(boolean realExit) {
    }
}
