/*
 * Holds login and splash state in static AppConfig fields and mirrors it to the default shared
 * preferences. init loads "login", "uid" and "euid" from storage into AppConfig. LoginSubmit and
 * LogoutSubmit then update both the static fields and the stored keys together.
 */
package com.evrovan.medicinelib.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.evrovan.medicinelib.config.AppConfig;
import com.evrovan.medicinelib.util.AppUtil;
import com.evrovan.medicinelib.util.DeviceUtil;

public class AppManager {

	public static void init(Context mContext){
		AppConfig.MID=AppUtil.getMid(mContext);
		AppConfig.VERSION=AppUtil.getVersion(mContext);
		AppConfig.VERSIONCODE=AppUtil.getVersionCode(mContext);
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
        // init does not read the stored "splash" key, so SPLASH starts false on every call.
        AppConfig.SPLASH = false;
		AppConfig.LOGIN=sharedPreferences.getBoolean("login", false);
		// With nothing stored, UID falls back to MID, and EUID falls back to that UID.
		AppConfig.UID = sharedPreferences.getString("uid", AppConfig.MID);
		AppConfig.EUID=sharedPreferences.getString("euid", AppConfig.UID);
		DeviceUtil.init(mContext);
	}

	public static void LogoutSubmit(Context mContext) {
		AppConfig.LOGIN = false;
		// Logging out resets both ids to MID, matching what init would derive when no ids are
		// stored.
		AppConfig.UID = AppConfig.MID;
		AppConfig.EUID = AppConfig.UID;
		Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext)
				.edit();
		editor.putBoolean("login", AppConfig.LOGIN);
		editor.putString("uid", AppConfig.UID);
		editor.putString("euid", AppConfig.EUID);
		editor.commit();
	}

	public static void LoginSubmit(Context mContext,String uid,String personId, String euid,String verifyStatus) {
		AppConfig.LOGIN = true;
		// Both ids take euid, while the uid argument names a private preference file that holds
		// this account's personId and verify status.
		AppConfig.UID = euid;
		AppConfig.EUID = euid;
		Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext)
				.edit();
		editor.putBoolean("login", AppConfig.LOGIN);
		editor.putString("uid", AppConfig.UID);
		editor.putString("euid", AppConfig.EUID);
		editor.commit();
		editor = mContext.getSharedPreferences(uid, Context.MODE_PRIVATE).edit();
		editor.putString("personId", personId);
		editor.putString("verify", verifyStatus);
		editor.commit();
	}

	public static void SubmitSplashed(Context mContext,boolean splashed) {
		AppConfig.SPLASH=splashed;
		Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext)
				.edit();
		editor.putBoolean("splash", splashed);
		// Unlike the commit calls above, apply writes in the background and returns at once.
		editor.apply();
	}

}
