package org.rxui.launch;

import android.app.Activity;

/**
 * Stand-in for the launch SDK that can't be had here: the splash screen calls it on every create
 * and uses nothing it returns, so it does nothing.
 */
public class AppStarter {

    public static void start(Activity activity) {
    }
}
