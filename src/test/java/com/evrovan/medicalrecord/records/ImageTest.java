package com.evrovan.medicalrecord.records;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.activity.ImageBrowserActivity;
import com.evrovan.medicalrecord.testing.Screens;
import com.evrovan.medicalrecord.testing.Stub;
import com.evrovan.medicalrecord.widgets.NetWorkImageView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.RecordOps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageTest {

    @Before
    public void setUp() throws Exception {
        Records.freshInstall();
    }

    /** The images of a case's description are inline; those of its prescription are listed below it. */
    static List<String> inlineImages(Activity mr) {
        List<String> urls = new ArrayList<String>();
        ViewGroup showing = (ViewGroup) mr.findViewById(R.id.showing_container);
        for (int i = 0; i < showing.getChildCount(); i++) {
            if (showing.getChildAt(i) instanceof NetWorkImageView) {
                urls.add(((NetWorkImageView) showing.getChildAt(i)).getUrl());
            }
        }
        return urls;
    }

    /** Images are added from the camera and the gallery, uploaded, viewed, deleted, and saved with the case. */
    @Test
    public void imagesAreAddedViewedAndDeleted() throws Exception {
        String phone = Records.account();
        final String uid = Records.uid(phone);
        Activity entry = Records.login(Screens.launch(), phone);
        entry.findViewById(R.id.add_mr).performClick();
        final Activity mr = Screens.next(entry);

        mr.findViewById(R.id.showing_camera).performClick();
        Records.pick(mr, 0xff336699);
        mr.findViewById(R.id.showing_photo).performClick();
        Records.pick(mr, 0xff996633);
        assertEquals(2, inlineImages(mr).size());
        assertTrue(inlineImages(mr).get(0).startsWith("http://img.example/upload/"));
        mr.findViewById(R.id.prescription_camera).performClick();
        Records.pick(mr, 0xff669933);
        ListView prescriptionPics = (ListView) mr.findViewById(R.id.prescription_pic);
        assertEquals(View.VISIBLE, prescriptionPics.getVisibility());
        assertEquals(1, prescriptionPics.getAdapter().getCount());

        // a tap on the second inline image shows it in the browser, where it is deleted
        Records.later(50);
        ViewGroup showing = (ViewGroup) mr.findViewById(R.id.showing_container);
        View second = null;
        for (int i = 0; i < showing.getChildCount(); i++) {
            if (showing.getChildAt(i) instanceof NetWorkImageView) {
                second = showing.getChildAt(i);
            }
        }
        tap(showing, second.getTop() + second.getHeight() / 2f);
        Activity browser = Screens.next(mr);
        assertTrue(browser instanceof ImageBrowserActivity);
        assertEquals("2/2", ((TextView) browser.findViewById(R.id.index)).getText().toString());
        String deleted = inlineImages(mr).get(1);
        browser.findViewById(R.id.delete).performClick();
        Stub.waitFor(() -> inlineImages(mr).size() == 1);
        assertTrue(!inlineImages(mr).contains(deleted));
        assertEquals("1/1", ((TextView) browser.findViewById(R.id.index)).getText().toString());
        browser.findViewById(R.id.back).performClick();

        // the prescription's image is shown and kept
        prescriptionPics.performItemClick(prescriptionPics.getChildAt(0), 0, 0);
        Activity prescriptionBrowser = Screens.next(mr);
        assertEquals("1/1", ((TextView) prescriptionBrowser.findViewById(R.id.index)).getText().toString());
        prescriptionBrowser.findViewById(R.id.back).performClick();

        mr.findViewById(R.id.storage).performClick();
        Stub.waitFor(() -> RecordOps.cases(uid).size() == 1);
        JsonObject saved = RecordOps.cases(uid).get(0);
        System.out.println("SAVED " + saved);
        assertTrue(saved.get("disease_showing").getAsString().contains(inlineImages(mr).get(0)));
        assertTrue(!saved.get("disease_showing").getAsString().contains(deleted));
        assertTrue(saved.get("prescription").getAsString().contains("http://img.example/upload/"));
    }

    private static void tap(View view, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /** The description holds nine images at most. */
    @Test
    public void nineImagesAreTheMost() throws Exception {
        Activity entry = Screens.launch();
        entry.findViewById(R.id.add_mr).performClick();
        final Activity mr = Screens.next(entry);
        for (int i = 0; i < 9; i++) {
            mr.findViewById(R.id.showing_photo).performClick();
            Records.pick(mr, 0xff101010 + i * 0x101010);
        }
        assertEquals(9, inlineImages(mr).size());
        mr.findViewById(R.id.showing_camera).performClick();
        assertEquals("最多只能添加9张图片", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mr).peekNextStartedActivity());
    }
}
