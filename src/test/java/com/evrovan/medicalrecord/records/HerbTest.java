package com.evrovan.medicalrecord.records;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.activity.InputHerbActivity;
import com.evrovan.medicalrecord.activity.MedicalTemplateActivity;
import com.evrovan.medicalrecord.testing.Screens;
import com.evrovan.medicalrecord.testing.Stub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HerbTest {

    @Before
    public void setUp() throws Exception {
        Records.freshInstall();
    }

    /** The herb editor of a new case, opened from the main screen. */
    private static Activity[] openEditor() throws Exception {
        Activity entry = Screens.launch();
        entry.findViewById(R.id.add_mr).performClick();
        Activity mr = Screens.next(entry);
        mr.findViewById(R.id.prescription).performClick();
        Activity editor = Screens.next(mr);
        assertTrue(editor instanceof InputHerbActivity);
        Records.later(300);
        return new Activity[]{mr, editor};
    }

    /** Types pinyin letters for the newest row on the letter keyboard. */
    private static void type(Activity editor, String letters) throws Exception {
        ViewGroup rows = (ViewGroup) editor.findViewById(R.id.inputHerbs);
        rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.inputHerbMask).performClick();
        for (char letter : letters.toCharArray()) {
            key((View) editor.findViewById(R.id.alphakeybord1).getParent(), String.valueOf(letter)).performClick();
        }
    }

    private static View key(View keyboard, String label) {
        List<View> views = new ArrayList<View>();
        all(keyboard, views);
        for (View view : views) {
            if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
                return view.getParent() instanceof ViewGroup && ((View) view.getParent()).hasOnClickListeners()
                        ? (View) view.getParent() : view;
            }
        }
        throw new AssertionError("no key " + label);
    }

    private static void all(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    /** The herbs the suggestion bar offers. */
    private static List<String> suggestions(Activity editor) {
        List<String> names = new ArrayList<String>();
        ViewGroup suggs = (ViewGroup) editor.findViewById(R.id.suggherbs);
        for (int i = 0; i < suggs.getChildCount(); i++) {
            names.add(((TextView) suggs.getChildAt(i).findViewById(R.id.suggwd)).getText().toString());
        }
        return names;
    }

    /** Picks a suggested herb, keys its weight on the number keyboard and confirms it. */
    private static void pick(Activity editor, String name, String weight) throws Exception {
        ViewGroup suggs = (ViewGroup) editor.findViewById(R.id.suggherbs);
        for (int i = 0; i < suggs.getChildCount(); i++) {
            if (name.equals(((TextView) suggs.getChildAt(i).findViewById(R.id.suggwd)).getText().toString())) {
                suggs.getChildAt(i).performClick();
            }
        }
        if (weight != null) {
            Records.later(150);
            for (char digit : weight.toCharArray()) {
                key(editor.findViewById(R.id.numkeyboard1).getRootView(), String.valueOf(digit)).performClick();
            }
            editor.findViewById(R.id.submit).performClick();
            Records.later(150);
        }
    }

    /** Herbs come by pinyin with their information, a classical prescription is imported, and a template replaces them. */
    @Test
    public void herbsAreEnteredImportedAndATemplateApplied() throws Exception {
        Activity[] screens = openEditor();
        Activity mr = screens[0];
        Activity editor = screens[1];
        type(editor, "dg");
        Stub.waitFor(() -> suggestions(editor).equals(Arrays.asList("当归")));
        pick(editor, "当归", "12");

        editor.findViewById(R.id.presc_detail).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sugg)).setText("sjz");
        ListView prescriptions = (ListView) dialog.findViewById(R.id.listview);
        Stub.waitFor(() -> prescriptions.getAdapter().getCount() == 1);
        prescriptions.performItemClick(prescriptions.getAdapter().getView(0, null, prescriptions), 0, 0);
        Stub.waitFor(() -> Screens.texts(editor).containsAll(Arrays.asList("人参", "白术", "茯苓", "甘草")));

        editor.findViewById(R.id.title_right).performClick();
        assertTrue(shadowOf(editor).getResultIntent().getStringExtra("herbs").contains("\"warning\":\"湿盛中满、大便泄泻者忌用\""));
        Records.result(mr, editor);
        assertTrue(Screens.texts(mr).containsAll(Arrays.asList("当归 12.0克", "人参 9.0克", "甘草 6.0克")));

        mr.findViewById(R.id.prescription_template).performClick();
        Activity templates = Screens.next(mr);
        assertTrue(templates instanceof MedicalTemplateActivity);
        ((EditText) templates.findViewById(R.id.searchquery)).setText("四物");
        templates.findViewById(R.id.search).performClick();
        ListView list = (ListView) templates.findViewById(R.id.templateLists);
        Stub.waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Records.result(mr, templates);
        assertTrue(Screens.texts(mr).containsAll(Arrays.asList("当归 9.0克", "川芎 6.0克", "熟地黄 12.0克", "白芍 9.0克")));
        assertTrue(!Screens.texts(mr).contains("人参 9.0克"));
    }

    /** 十八反: two herbs that must not be given together are refused; so is a herb given twice. */
    @Test
    public void incompatibleAndRepeatedHerbsAreRefused() throws Exception {
        Activity editor = openEditor()[1];
        type(editor, "gc");
        Stub.waitFor(() -> suggestions(editor).contains("甘草"));
        pick(editor, "甘草", "6");
        type(editor, "gs");
        Stub.waitFor(() -> suggestions(editor).contains("甘遂"));
        pick(editor, "甘遂", "3");
        editor.findViewById(R.id.title_right).performClick();
        assertEquals("甘草不宜与甘遂同用", ShadowToast.getTextOfLatestToast());
        assertTrue(!editor.isFinishing());

        type(editor, "gc");
        Stub.waitFor(() -> suggestions(editor).contains("甘草"));
        pick(editor, "甘草", null);
        assertEquals("此药材已拥有", ShadowToast.getTextOfLatestToast());

        ViewGroup rows = (ViewGroup) editor.findViewById(R.id.inputHerbs);
        rows.getChildAt(1).findViewById(R.id.deleteImg).performClick();
        editor.findViewById(R.id.presc_detail).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sugg)).setText("四君子");
        ListView prescriptions = (ListView) dialog.findViewById(R.id.listview);
        Stub.waitFor(() -> prescriptions.getAdapter().getCount() == 1);
        prescriptions.performItemClick(null, 0, 0);
        Stub.waitFor(() -> Screens.texts(editor).contains("茯苓"));
        editor.findViewById(R.id.title_right).performClick();
        assertEquals("药材甘草重复", ShadowToast.getTextOfLatestToast());
        assertTrue(!editor.isFinishing());
    }
}
