/*
 * Robolectric tests of the start-up flow. The first drives the launcher from SplashActivity
 * through GuiderActivity to EntryActivity and checks that the two tabs swap fragment visibility.
 * The second checks that a splash destroyed before its delay starts nothing, and that a recreated
 * EntryActivity keeps exactly two fragments with the case tab showing. Time only moves when the
 * main looper is idled, so each check follows an explicit idle.
 */
package com.evrovan.medicalrecord;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;

import com.evrovan.medicalrecord.activity.EntryActivity;
import com.evrovan.medicalrecord.activity.GuiderActivity;
import com.evrovan.medicalrecord.activity.SplashActivity;
import com.evrovan.medicalrecord.db.DataBaseHelper;
import com.evrovan.medicalrecord.fragments.MRFragment;
import com.evrovan.medicalrecord.fragments.ToolFragment;
import com.evrovan.medicalrecord.testing.Screens;
import com.evrovan.medicinelib.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsSplashThenGuiderThenBothTabs() {
        Application app = RuntimeEnvironment.getApplication();
        // This checks that app start-up has set AppConfig.MID and that the database opens before
        // any screen is built.
        assertNotNull(AppConfig.MID);
        assertNotNull(DataBaseHelper.getInstance().getWritableDatabase());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Robolectric's main looper has not advanced yet, so null here means the splash does not
        // open its next screen right away.
        assertNull("the splash waits", Shadows.shadowOf(splash).peekNextStartedActivity());

        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(AppConfig.SPLASH);
        Activity guider = Screens.next(splash);
        assertTrue(guider instanceof GuiderActivity);
        // The splash only has to be finishing after one more second, not right at the hand-off.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());

        Activity entry = Screens.next(guider);
        assertTrue(entry instanceof EntryActivity);
        assertTrue(shown(entry, MRFragment.class));
        assertFalse(shown(entry, ToolFragment.class));
        entry.findViewById(R.id.tab_tool).performClick();
        // This runs anything the click posted before visibility is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(entry, ToolFragment.class));
        assertFalse(shown(entry, MRFragment.class));
    }

    /** A splash left before its wait opens nothing; a recreated main screen keeps one fragment per tab. */
    @Test
    public void aSplashLeftEarlyOpensNothingAndARecreatedMainScreenKeepsItsTabs() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash is destroyed before its three seconds pass; the idle below then shows that
        // the pending move was dropped.
        splash.pause().stop().destroy();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(Shadows.shadowOf(splash.get()).peekNextStartedActivity());

        ActivityController<EntryActivity> entry = Robolectric.buildActivity(EntryActivity.class).setup();
        entry.recreate();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Exactly two fragments after recreate shows that the restored fragments are reused rather
        // than added again next to new ones.
        assertEquals(2, entry.get().getFragmentManager().getFragments().size());
        assertTrue(shown(entry.get(), MRFragment.class));
        assertFalse(shown(entry.get(), ToolFragment.class));
    }

    private static boolean shown(Activity activity, Class<?> type) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                // Only the first fragment of the given type is checked.
                return fragment.isVisible();
            }
        }
        // A fragment that was never added fails the test instead of counting as hidden.
        throw new AssertionError(type.getSimpleName() + " not added");
    }
}
