package com.evrovan.medicinelib.common;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens. actived tells whether this screen is in the foreground.
 */
public class CommonActivity extends FragmentActivity {

    protected boolean actived = false;

    /** Starts an activity with the given transition (0: none for that side). */
    public void startActivityWithAnim(Intent intent, int enterAnim, int exitAnim) {
        startActivity(intent);
        overridePendingTransition(enterAnim, exitAnim);
    }

    /** Finishes this screen with the given transition. */
    public void finishWithAnimation(int enterAnim, int exitAnim) {
        finish();
        overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    protected void onResume() {
        super.onResume();
        actived = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        actived = false;
    }
}
