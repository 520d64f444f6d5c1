package com.evrovan.medicinelib.common;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens. actived tells whether this screen is in the foreground.
 */
public class CommonActivity extends FragmentActivity {

    protected boolean actived = false;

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
