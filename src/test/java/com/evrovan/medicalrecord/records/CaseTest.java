/*
 * Covers the medical-record screens: folders made and renamed from the case tab, a case filled in
 * with pickers and autocompletion, then filed, shared, searched and deleted, and note templates
 * edited by an editor that no screen opens. Setup, lookups and waits come from the inherited
 * Records helpers. Each change is checked on both sides: RecordOps reads what the stub server
 * holds for uid, and value runs SQL on the app's local database. choose drives the wheel pickers
 * by handing them id/value pairs, and noteEditor starts the template editor from a hand-built
 * intent.
 */
package com.evrovan.medicalrecord.records;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.activity.TplEditActivity;
import com.evrovan.medicalrecord.dialog.ShareDialog;
import com.evrovan.medicalrecord.testing.Screens;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import stubserver.RecordOps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CaseTest extends Records {

    /** Opens a picker, turns its wheels (id, value, ...) and confirms. */
    private static void choose(Activity activity, int opener, int... wheels) {
        // wheels holds pairs of picker id and value, so its length must be even; with an odd
        // length, wheels[i + 1] throws. For example, (R.id.year, 2023, R.id.month, 3) sets two
        // wheels and then confirms.
        click(activity, opener);
        for (int i = 0; i < wheels.length; i += 2) {
            ((NumberPicker) find(wheels[i])).setValue(wheels[i + 1]);
        }
        find(R.id.btnSubmit).performClick();
    }

    /** A folder is made on the case tab, opened and renamed; the server gets each change. */
    @Test
    public void aFolderIsCreatedOpenedAndRenamed() throws Exception {
        Activity entry = loggedIn();
        click(entry, R.id.top_mrs);
        click(entry, R.id.add_mrs);
        submitDialog("内科医案");
        // Waits for both the server's folder list and the local row's sync column, which turns "0"
        // after the upload.
        waitFor(() -> RecordOps.folders(uid).size() == 1 && "0".equals(value("SELECT sync FROM mrsitem")));
        // The new folder is listed beside 默认医案夹, with a count of 0份.
        waitFor(() -> Screens.texts(entry).containsAll(Arrays.asList("默认医案夹", "内科医案", "0份")));

        ListView folders = (ListView) entry.findViewById(R.id.entryMRSListView);
        // Position 1 is the new folder, as the title check below confirms.
        folders.performItemClick(null, 1, 1);
        Activity bag = Screens.next(entry);
        assertEquals("内科医案", text(bag, R.id.title));
        click(bag, R.id.edit);
        find(R.id.pop_edit).performClick();
        submitDialog("妇科医案");
        // A rename must reach the server's first folder, the open folder's title and the local
        // mrsitem row.
        waitFor(() -> "妇科医案".equals(RecordOps.folders(uid).get(0).get("name").getAsString()));
        assertEquals("妇科医案", text(bag, R.id.title));
        assertEquals("妇科医案", value("SELECT name FROM mrsitem"));

        // a folder made on the main screen leaves this folder's title alone
        click(entry, R.id.add_mrs);
        submitDialog("外科医案");
        // Adding a second folder from the main screen must not change the title of the folder
        // already open.
        waitFor(() -> RecordOps.folders(uid).size() == 2);
        assertEquals("妇科医案", text(bag, R.id.title));
    }

    /** A case is created from the main screen, filled in with the pickers and suggestions, saved and opened again. */
    @Test
    public void aCaseIsCreatedFilledInSavedAndOpenedAgain() throws Exception {
        Activity entry = loggedIn();
        Activity mr = newCase(entry);
        // The month wheel's value is the calendar month: 3 shows as 03月 when the case is opened
        // again.
        choose(mr, R.id.mr_date_container, R.id.year, 2023, R.id.month, 3, R.id.day, 5);
        choose(mr, R.id.mr_first_container, R.id.options1, 1);
        // Value 1 on the gender wheel is stored as sex 0 and shown as 女; value 1 on the
        // first-visit wheel is stored as subsequent 1 and shown as 复诊.
        choose(mr, R.id.patient_gender, R.id.options1, 1);
        enter(mr, R.id.patient_age, "35");
        enter(mr, R.id.patient_name, "张三");
        AutoCompleteTextView disease = (AutoCompleteTextView) mr.findViewById(R.id.disease);
        focus(mr);
        disease.requestFocus();
        disease.setText("感冒");
        // The suggestions for 感冒 are fetched, so the test waits for a popup of 3 items; picking
        // index 1 fills 风寒感冒 into the field and into the screen title.
        waitFor(() -> disease.isPopupShowing() && disease.getAdapter().getCount() == 3);
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
        assertEquals("风寒感冒", disease.getText().toString());
        assertEquals("风寒感冒", text(mr, R.id.title));
        enter(mr, R.id.judge, "风寒束表");
        ((EditText) ((ViewGroup) mr.findViewById(R.id.showing_container)).getChildAt(0)).setText("恶寒发热，无汗");

        click(mr, R.id.storage);
        waitFor(() -> RecordOps.cases(uid).size() == 1 && "0".equals(value("SELECT sync FROM mritem")));
        JsonObject saved = RecordOps.cases(uid).get(0);
        // patient_sex, patient_age and subsequent are appended via JsonElement.toString, so this
        // check also requires them to be JSON numbers; a string value would show up quoted, as in
        // "\"0\"".
        assertEquals("张三|0|35|1|风寒感冒", saved.get("patient_name").getAsString() + "|" + saved.get("patient_sex")
                + "|" + saved.get("patient_age") + "|" + saved.get("subsequent") + "|" + saved.get("disease_name").getAsString());
        // The SQL joins the columns with spaces and expects exactly this one mritem row, in the
        // order name, age, sex, subsequent, disease, judge.
        assertEquals("张三 35 0 1 风寒感冒 风寒束表", value("SELECT name||' '||age||' '||sex||' '||subsequent||' '||disease||' '||judge FROM mritem"));
        // After a save, the share button replaces the save button.
        assertTrue(mr.findViewById(R.id.share).isShown() && !mr.findViewById(R.id.storage).isShown());
        click(mr, R.id.back);
        assertTrue(mr.isFinishing());

        waitFor(() -> Screens.texts(entry).contains("风寒感冒"));
        ListView cases = (ListView) entry.findViewById(R.id.entryMRListView);
        cases.performItemClick(null, 0, 0);
        Activity opened = Screens.next(entry);
        waitFor(() -> "风寒感冒".equals(text(opened, R.id.title)));
        assertTrue(text(opened, R.id.mr_date).startsWith("2023年03月05日"));
        assertTrue(Screens.texts(opened).containsAll(Arrays.asList("复诊", "张三", "女", "35", "恶寒发热，无汗", "风寒束表")));

        // the patient's next case: the name suggests the patient written down before
        Activity next = newCase(entry);
        focus(next);
        AutoCompleteTextView name = (AutoCompleteTextView) next.findViewById(R.id.patient_name);
        name.requestFocus();
        name.setText("张");
        waitFor(name::isPopupShowing);
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        assertEquals("张三|女|35", name.getText() + "|" + text(next, R.id.patient_gender) + "|" + text(next, R.id.patient_age));
    }

    /** A case is put in a folder, saved, shared, found by the search, and deleted. */
    @Test
    public void aCaseIsFiledSharedFoundAndDeleted() throws Exception {
        Activity entry = loggedIn();
        click(entry, R.id.add_mrs);
        // The folder's server id is kept to check that the case is filed under it, both on the
        // server (own_dir) and locally (bagid).
        submitDialog("咳嗽医案");
        waitFor(() -> RecordOps.folders(uid).size() == 1);
        String folder = RecordOps.folders(uid).get(0).get("id").getAsString();

        Activity mr = newCase(entry);
        enter(mr, R.id.patient_name, "李四");
        enter(mr, R.id.disease, "痰湿咳嗽");
        click(mr, R.id.mr_folder_container);
        Activity pending = Screens.next(mr);
        ListView folders = (ListView) pending.findViewById(R.id.mrs_listview);
        // The folder picker lists 2 rows, the default folder and the new one, so position 1 is
        // 咳嗽医案.
        waitFor(() -> folders.getAdapter().getCount() == 2);
        folders.performItemClick(null, 1, 1);
        result(mr, pending);
        assertEquals("咳嗽医案", text(mr, R.id.mr_folder));
        click(mr, R.id.storage);
        waitFor(() -> RecordOps.cases(uid).size() == 1);
        assertEquals(folder, RecordOps.cases(uid).get(0).get("own_dir").getAsString());
        assertEquals(folder, value("SELECT bagid FROM mritem"));
        String id = RecordOps.cases(uid).get(0).get("id").getAsString();

        click(mr, R.id.share);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        String shared = "http://tcm.example/zhongyibang/yian/share?app=ya&os=android&id=" + id;
        // The share page is fetched from the server, and the patient's name appears there as 李某,
        // not as 李四.
        waitFor(() -> text(shared).contains("李某"));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        click(mr, R.id.back);

        tap(entry.findViewById(R.id.searchquery), 5);
        enter(entry, R.id.searchquery, "咳嗽");
        click(entry, R.id.search);
        ListView hits = (ListView) entry.findViewById(R.id.sugg);
        // A search for 咳嗽 must match just this case, whose disease is 痰湿咳嗽.
        waitFor(() -> hits.isShown() && hits.getAdapter().getCount() == 1);
        hits.performItemClick(null, 0, 0);
        Activity found = Screens.next(entry);
        waitFor(() -> "李四".equals(text(found, R.id.patient_name)));
        // Advances the clock 600 ms, after which the result list is hidden and the pager is shown
        // again.
        later(600);
        assertTrue(!hits.isShown() && entry.findViewById(R.id.viewPager).isShown());

        click(found, R.id.delete);
        // The delete confirmation is submitted with no text; the case must then be gone both from
        // the server and from mritem.
        submitDialog(null);
        waitFor(() -> RecordOps.cases(uid).isEmpty() && value("SELECT id FROM mritem") == null);
        assertTrue(found.isFinishing());
        waitFor(() -> !Screens.texts(entry).contains("痰湿咳嗽"));
    }

    /**
     * The editor is started from a hand-built intent, because no screen opens it.
     */
    private static Activity noteEditor(String noteId, String content, int tag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TplEditActivity.class);
        intent.putExtra(TplEditActivity.NOTEID, noteId);
        intent.putExtra(TplEditActivity.CONTENT, content);
        intent.putExtra(TplEditActivity.TAG, tag);
        return Screens.open(intent);
    }

    /** A note template (no screen opens the editor) is added, then updated; an unknown one is not updated. */
    @Test
    public void aNoteTemplateIsAddedAndUpdated() throws Exception {
        loggedIn();
        Activity add = noteEditor("tpl1", null, TplEditActivity.ADDTAG);
        enter(add, R.id.editDisease, "外感风寒，恶寒发热");
        click(add, R.id.submit);
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("外感风寒，恶寒发热", RecordOps.notes(uid).get("tpl1"));

        Activity update = noteEditor("tpl1", "外感风寒，恶寒发热", TplEditActivity.UPDATETAG);
        enter(update, R.id.editDisease, "外感风寒，恶寒重发热轻");
        click(update, R.id.submit);
        waitFor(update::isFinishing);
        assertEquals("外感风寒，恶寒重发热轻", RecordOps.notes(uid).get("tpl1"));

        Activity unknown = noteEditor("tpl2", "无此模板", TplEditActivity.UPDATETAG);
        click(unknown, R.id.submit);
        // An unknown template never finishes the editor, so the test waits on the editor's "task"
        // field, read by reflection, reaching FINISHED; only then is it known that the server kept
        // no tpl2.
        AsyncTask<?, ?, ?> request = ReflectionHelpers.getField(unknown, "task");
        waitFor(() -> request.getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(!unknown.isFinishing() && !RecordOps.notes(uid).containsKey("tpl2"));
    }
}
