package com.cert.bootstrap;

import android.app.Activity;

/**
 * Stand-in for the start-up SDK that can't be had here: the splash screen calls it on every
 * create and uses nothing it returns, so it does nothing.
 */
public class SdkStarter {

    public static void startSdk(Activity activity) {
    }
}
