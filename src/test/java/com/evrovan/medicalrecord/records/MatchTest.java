package com.evrovan.medicalrecord.records;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.activity.ShiFangActivity;
import com.evrovan.medicalrecord.activity.ShiFangErrorActivity;
import com.evrovan.medicalrecord.activity.ShiFangFormActivity;
import com.evrovan.medicalrecord.testing.Screens;
import com.evrovan.medicalrecord.testing.Stub;
import com.evrovan.medicalrecord.webview.ToolbarWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MatchTest {

    @Before
    public void setUp() throws Exception {
        Records.freshInstall();
    }

    /** Adds a herb on the form: typed whole, or picked from the suggestions for its first letters. */
    private static void add(Activity form, String typed, String picked, String weight) throws Exception {
        ((EditText) form.findViewById(R.id.editbox)).setText(typed);
        if (picked != null) {
            ListView suggestions = (ListView) form.findViewById(R.id.listview);
            Stub.waitFor(() -> suggestions.getVisibility() == View.VISIBLE
                    && suggestions.getAdapter().getCount() > 0 && picked.equals(suggestions.getAdapter().getItem(0)));
            suggestions.performItemClick(null, 0, 0);
        }
        ((EditText) form.findViewById(R.id.editweight)).setText(weight);
        form.findViewById(R.id.add).performClick();
    }

    /** The page a result screen shows, fetched as its WebView would. */
    private static String page(Activity result) throws Exception {
        assertTrue(result instanceof ToolbarWebViewActivity);
        WebView webView = find(result.getWindow().getDecorView());
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://tcm.example/shifang/prescription.php?"));
        return Records.text(url);
    }

    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Herbs that match nothing lead to the error screen; from there typed herbs and a photo each find their prescription. */
    @Test
    public void aPrescriptionIsMatchedByItsHerbsOrByAPhoto() throws Exception {
        Activity entry = Screens.launch();
        entry.findViewById(R.id.add_mr).performClick();
        Activity mr = Screens.next(entry);
        mr.findViewById(R.id.prescription_identify).performClick();
        Activity form = Screens.next(mr);
        assertTrue(form instanceof ShiFangFormActivity);
        Records.later(50);
        add(form, "藜芦", null, "3");
        form.findViewById(R.id.submit).performClick();
        Stub.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Activity error = Screens.next(form);
        assertTrue(error instanceof ShiFangErrorActivity);

        error.findViewById(R.id.input1_btn).performClick();
        Activity typed = Screens.next(error);
        Records.later(50);
        add(typed, "桂", "桂枝", "9");
        add(typed, "芍药", null, "9");
        add(typed, "甘草", null, "6");
        typed.findViewById(R.id.submit).performClick();
        Stub.waitFor(() -> shadowOf(typed).peekNextStartedActivity() != null);
        String page = page(Screens.next(typed));
        assertTrue(page, page.contains("<h1>桂枝汤</h1>") && page.contains("生姜 9克（处方缺）") && !page.contains("甘草 6克（处方缺）"));

        error.findViewById(R.id.input2_btn).performClick();
        Activity camera = Screens.next(error);
        assertTrue(camera instanceof ShiFangActivity);
        shadowOf(camera).getNextStartedActivity();
        ShadowActivity.IntentForResult asked = shadowOf(camera).getNextStartedActivityForResult();
        Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Records.photo(new File(output.getPath()), 0xff3caa50);
        shadowOf(camera).receiveResult(asked.intent, Activity.RESULT_OK, null);
        Stub.waitFor(() -> shadowOf(camera).peekNextStartedActivity() != null);
        page = page(Screens.next(camera));
        assertTrue(page, page.contains("<h1>四物汤</h1>") && Arrays.asList("当归", "川芎", "熟地黄", "白芍").stream().allMatch(page::contains));
    }
}
