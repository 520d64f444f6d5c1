package com.evrovan.medicalrecord.manager;

import android.content.Context;
import android.content.Intent;

import com.evrovan.medicalrecord.activity.EntryActivity;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;

/**
 * The app's account state on top of the library's: log out tells the server, then shows the main
 * screen as a logged-out user.
 */
public class AppManager extends com.evrovan.medicinelib.manager.AppManager {

    public static void LogOut(Context appCtx) {
        // getTcmUrl adds the uid only while logged in, so the URL is built first.
        String url = AppUtil.getTcmUrl(AppConfig.OP_LOGOUT, "");
        AsyncNetWorkTask task = new AsyncNetWorkTask(null, url);
        task.execute();
        LogoutSubmit(appCtx);
        Intent intent = new Intent(appCtx, EntryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        appCtx.startActivity(intent);
    }
}
