package com.cert.bootstrap;

import android.app.Application;

/**
 * Stand-in for the start-up SDK that can't be had here: the app calls it first thing in
 * Application.onCreate and uses nothing it returns, so it does nothing.
 */
public class SdkApplication {

    public static void initSdk(Application application) {
    }
}
