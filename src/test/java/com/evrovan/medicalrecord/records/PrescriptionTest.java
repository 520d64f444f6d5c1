package com.evrovan.medicalrecord.records;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.activity.ShiFangErrorActivity;
import com.evrovan.medicalrecord.testing.Screens;
import com.evrovan.medicalrecord.webview.ToolbarWebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrescriptionTest extends Records {

    /** The herb editor of a new case, opened from the main screen; returns the case and the editor. */
    private static Activity[] openEditor() throws Exception {
        Activity entry = Screens.launch();
        Activity mr = newCase(entry);
        click(mr, R.id.prescription);
        Activity editor = Screens.next(mr);
        later(300);
        return new Activity[]{mr, editor};
    }

    /** Presses the keys with these labels: a letter's TextView, a digit's frame around it, a suggestion's row. */
    private static void press(View keyboard, String... labels) {
        for (String label : labels) {
            TextView key = views(keyboard, TextView.class).stream().filter(v -> label.equals(v.getText().toString())).findFirst().get();
            (((View) key.getParent()).hasOnClickListeners() ? (View) key.getParent() : key).performClick();
        }
    }

    /** Types pinyin on the letter keyboard for the newest row; returns the herbs suggested. */
    private static List<String> type(Activity editor, String letters) throws Exception {
        ViewGroup rows = (ViewGroup) editor.findViewById(R.id.inputHerbs);
        rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.inputHerbMask).performClick();
        press((View) editor.findViewById(R.id.alphakeybord1).getParent(), letters.split(""));
        View bar = editor.findViewById(R.id.suggherbs);
        waitFor(() -> views(bar, TextView.class).size() > 0);
        return views(bar, TextView.class).stream().map(v -> v.getText().toString()).collect(Collectors.toList());
    }

    /** Picks a suggested herb, then keys its weight (when given) on the number keyboard and confirms it. */
    private static void pick(Activity editor, String name, String weight) {
        press(editor.findViewById(R.id.suggherbs), name);
        if (weight != null) {
            later(150);
            press(editor.findViewById(R.id.numkeyboard1).getRootView(), weight.split(""));
            click(editor, R.id.submit);
            later(150);
        }
    }

    /** 引用方剂: finds a classical prescription and takes its herbs in. */
    private static void importPrescription(Activity editor, String query, String lastHerb) throws Exception {
        click(editor, R.id.presc_detail);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.sugg)).setText(query);
        ListView prescriptions = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        waitFor(() -> prescriptions.getAdapter().getCount() == 1);
        prescriptions.performItemClick(null, 0, 0);
        waitFor(() -> Screens.texts(editor).contains(lastHerb));
    }

    /** Herbs come by pinyin with their information, a classical prescription is imported, and a template replaces them. */
    @Test
    public void herbsAreEnteredImportedAndATemplateApplied() throws Exception {
        Activity[] screens = openEditor();
        Activity mr = screens[0];
        Activity editor = screens[1];
        assertEquals(Arrays.asList("当归"), type(editor, "dg"));
        pick(editor, "当归", "12");
        importPrescription(editor, "sjz", "甘草");
        click(editor, R.id.title_right);
        assertTrue(shadowOf(editor).getResultIntent().getStringExtra("herbs").contains("\"warning\":\"湿盛中满、大便泄泻者忌用\""));
        result(mr, editor);
        assertTrue(Screens.texts(mr).containsAll(Arrays.asList("当归 12.0克", "人参 9.0克", "白术 9.0克", "茯苓 9.0克", "甘草 6.0克")));

        click(mr, R.id.prescription_template);
        Activity templates = Screens.next(mr);
        enter(templates, R.id.searchquery, "四物");
        click(templates, R.id.search);
        ListView list = (ListView) templates.findViewById(R.id.templateLists);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        result(mr, templates);
        assertTrue(Screens.texts(mr).containsAll(Arrays.asList("当归 9.0克", "川芎 6.0克", "熟地黄 12.0克", "白芍 9.0克")));
        assertTrue(!Screens.texts(mr).contains("人参 9.0克"));
    }

    /** 十八反: two herbs that must not be given together are refused; so is a herb given twice. */
    @Test
    public void incompatibleAndRepeatedHerbsAreRefused() throws Exception {
        Activity editor = openEditor()[1];
        assertTrue(type(editor, "gc").contains("甘草"));
        pick(editor, "甘草", "6");
        assertTrue(type(editor, "gs").contains("甘遂"));
        pick(editor, "甘遂", "3");
        click(editor, R.id.title_right);
        assertEquals("甘草不宜与甘遂同用", ShadowToast.getTextOfLatestToast());
        assertTrue(!editor.isFinishing());

        type(editor, "gc");
        pick(editor, "甘草", null);
        assertEquals("此药材已拥有", ShadowToast.getTextOfLatestToast());

        ((ViewGroup) editor.findViewById(R.id.inputHerbs)).getChildAt(1).findViewById(R.id.deleteImg).performClick();
        importPrescription(editor, "四君子", "茯苓");
        click(editor, R.id.title_right);
        assertEquals("药材甘草重复", ShadowToast.getTextOfLatestToast());
        assertTrue(!editor.isFinishing());
    }

    /** The newest row, deleted after its herb is picked, gives way to a new row to type in. */
    @Test
    public void deletingTheNewestRowLeavesARowToTypeIn() throws Exception {
        Activity editor = openEditor()[1];
        type(editor, "dg");
        pick(editor, "当归", null);
        ViewGroup rows = (ViewGroup) editor.findViewById(R.id.inputHerbs);
        rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.deleteImg).performClick();
        later(150);
        assertEquals(1, rows.getChildCount());
        assertEquals(Arrays.asList("当归"), type(editor, "dg"));
    }

    /** Adds a herb on the matching form: typed whole, or picked from the suggestions for its start. */
    private static void add(Activity form, String typed, String picked, String weight) throws Exception {
        enter(form, R.id.editbox, typed);
        if (picked != null) {
            ListView suggestions = (ListView) form.findViewById(R.id.listview);
            waitFor(() -> suggestions.isShown() && picked.equals(suggestions.getAdapter().getItem(0)));
            suggestions.performItemClick(null, 0, 0);
        }
        enter(form, R.id.editweight, weight);
        click(form, R.id.add);
    }

    /** The screen a match opened, and its page fetched as the WebView would. */
    private static String page(Activity matching) throws Exception {
        waitFor(() -> shadowOf(matching).peekNextStartedActivity() != null);
        Activity result = Screens.next(matching);
        assertTrue(result instanceof ToolbarWebViewActivity);
        String url = shadowOf(views(result.getWindow().getDecorView(), WebView.class).get(0)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://tcm.example/shifang/prescription.php?"));
        return text(url);
    }

    /** Herbs that match nothing lead to the error screen; from there typed herbs and a photo each find their prescription. */
    @Test
    public void aPrescriptionIsMatchedByItsHerbsOrByAPhoto() throws Exception {
        Activity entry = Screens.launch();
        Activity mr = newCase(entry);
        click(mr, R.id.prescription_identify);
        Activity form = Screens.next(mr);
        later(50);
        add(form, "藜芦", null, "3");
        click(form, R.id.submit);
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Activity error = Screens.next(form);
        assertTrue(error instanceof ShiFangErrorActivity);

        click(error, R.id.input1_btn);
        Activity typed = Screens.next(error);
        later(50);
        add(typed, "桂", "桂枝", "9");
        add(typed, "芍药", null, "9");
        // a herb given twice: closing the older chip takes away that weight only
        add(typed, "甘草", null, "3");
        add(typed, "甘草", null, "6");
        View chip = (View) views(typed.findViewById(R.id.container), TextView.class).stream()
                .filter(v -> "甘草 3g".equals(v.getText().toString())).findFirst().get().getParent();
        chip.findViewById(R.id.prescribe_close).performClick();
        assertTrue(Screens.texts(typed).contains("甘草 6g") && !Screens.texts(typed).contains("甘草 3g"));
        click(typed, R.id.submit);
        String page = page(typed);
        assertTrue(page, page.contains("<h1>桂枝汤</h1>") && page.contains("生姜 9克（处方缺）") && !page.contains("甘草 6克（处方缺）"));

        click(error, R.id.input2_btn);
        Activity camera = Screens.next(error);
        shadowOf(camera).getNextStartedActivity();
        ShadowActivity.IntentForResult asked = shadowOf(camera).getNextStartedActivityForResult();
        photo(new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 0xff3caa50);
        shadowOf(camera).receiveResult(asked.intent, Activity.RESULT_OK, null);
        page = page(camera);
        assertTrue(page, page.contains("<h1>四物汤</h1>") && page.contains("熟地黄 12克"));
    }
}
