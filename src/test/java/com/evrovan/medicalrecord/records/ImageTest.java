/*
 * Covers the images of a case: inline images in the description taken from the camera or the
 * gallery, prescription images in their own list, the image browser those open, and the limit of
 * nine inline images. inlineImages reads the URLs of the NetWorkImageViews inside
 * showing_container, in view order, so the tests compare uploaded addresses before and after a
 * deletion and against the saved case.
 */
package com.evrovan.medicalrecord.records;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.testing.Screens;
import com.evrovan.medicalrecord.widgets.NetWorkImageView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.RecordOps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImageTest extends Records {

    /** The urls of the description's inline images. */
    static List<String> inlineImages(Activity mr) {
        List<String> urls = new ArrayList<String>();
        for (NetWorkImageView image : views(mr.findViewById(R.id.showing_container), NetWorkImageView.class)) {
            urls.add(image.getUrl());
        }
        return urls;
    }

    /** Images are added from the camera and the gallery, uploaded, viewed, deleted, and saved with the case. */
    @Test
    public void imagesAreAddedViewedAndDeleted() throws Exception {
        Activity entry = loggedIn();
        Activity mr = newCase(entry);

        click(mr, R.id.showing_camera);
        pick(mr, 0xff336699);
        click(mr, R.id.showing_photo);
        pick(mr, 0xff996633);
        assertEquals(2, inlineImages(mr).size());
        // An inline image's URL is its uploaded address, not a local file.
        assertTrue(inlineImages(mr).get(0).startsWith("http://img.example/upload/"));
        click(mr, R.id.prescription_camera);
        pick(mr, 0xff669933);
        ListView prescriptionPics = (ListView) mr.findViewById(R.id.prescription_pic);
        // The prescription list stays hidden until it holds an image; after one camera pick it is
        // visible with 1 item.
        assertEquals(View.VISIBLE, prescriptionPics.getVisibility());
        assertEquals(1, prescriptionPics.getAdapter().getCount());

        // a tap on the second inline image shows it in the browser, where it is deleted
        later(50);
        View showing = mr.findViewById(R.id.showing_container);
        View second = views(showing, NetWorkImageView.class).get(1);
        // Taps the vertical middle of the second image within the container, for example a top of
        // 200 and a height of 100 give 250.
        tap(showing, second.getTop() + second.getHeight() / 2f);
        Activity browser = Screens.next(mr);
        // "2/2" shows the browser opened at the tapped image; after the deletion it reads "1/1".
        assertEquals("2/2", text(browser, R.id.index));
        String deleted = inlineImages(mr).get(1);
        click(browser, R.id.delete);
        waitFor(() -> inlineImages(mr).size() == 1);
        assertTrue(!inlineImages(mr).contains(deleted));
        assertEquals("1/1", text(browser, R.id.index));
        click(browser, R.id.back);

        // the prescription's image is shown and kept
        prescriptionPics.performItemClick(prescriptionPics.getChildAt(0), 0, 0);
        Activity prescriptionBrowser = Screens.next(mr);
        assertEquals("1/1", text(prescriptionBrowser, R.id.index));
        click(prescriptionBrowser, R.id.back);

        click(mr, R.id.storage);
        waitFor(() -> RecordOps.cases(uid).size() == 1);
        JsonObject saved = RecordOps.cases(uid).get(0);
        assertTrue(saved.get("disease_showing").getAsString().contains(inlineImages(mr).get(0)));
        // The saved description must keep the remaining image's URL and drop the deleted one.
        assertTrue(!saved.get("disease_showing").getAsString().contains(deleted));
        assertTrue(saved.get("prescription").getAsString().contains("http://img.example/upload/"));
    }

    /** The description holds nine images at most. */
    @Test
    public void nineImagesAreTheMost() throws Exception {
        // Runs without loggedIn, so the limit applies before any upload check.
        Activity entry = Screens.launch();
        Activity mr = newCase(entry);
        for (int i = 0; i < 9; i++) {
            click(mr, R.id.showing_photo);
            // Each pass picks a different value, from 0xff101010 up to 0xff909090 when i is 8.
            pick(mr, 0xff101010 + i * 0x101010);
        }
        assertEquals(9, inlineImages(mr).size());
        click(mr, R.id.showing_camera);
        assertEquals("最多只能添加9张图片", ShadowToast.getTextOfLatestToast());
        // The tenth request is refused with a toast before the camera would be started, so no
        // activity is queued.
        assertNull(shadowOf(mr).peekNextStartedActivity());
    }
}
