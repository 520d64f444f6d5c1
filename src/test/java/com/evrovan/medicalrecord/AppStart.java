/*
 * A Robolectric test that walks the launch path and prints what each screen shows instead of
 * asserting. It starts the app's launcher activity, advances the main looper three seconds,
 * follows the next two screens, and then clicks the tools tab.
 */
package com.evrovan.medicalrecord;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evrovan.medicalrecord.testing.Screens;
import com.evrovan.medicalrecord.testing.Stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;

/**
 * The README's start command: runs the app under Robolectric from its launcher intent, with the
 * servers' replacement up, and prints each screen as it comes up with its visible text.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Stub.server();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== " + app.getClass().getSimpleName() + " started");
        // The launcher activity is looked up from the manifest, so this follows whatever screen
        // the app declares.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("== " + Screens.describe(splash));
        // This moves the main looper's clock forward, so messages posted with a delay of up to
        // three seconds run and the splash can open its next screen.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity guider = Screens.next(splash);
        System.out.println("== " + Screens.describe(guider));
        Activity entry = Screens.next(guider);
        Stub.waitFor(() -> true);
        System.out.println("== " + Screens.describe(entry) + "  (case tab)");
        entry.findViewById(R.id.tab_tool).performClick();
        Stub.waitFor(() -> true);
        System.out.println("== " + Screens.describe(entry) + "  (tools tab)");
    }
}
