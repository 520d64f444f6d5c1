package com.evrovan.medicalrecord.records;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.testing.Screens;
import com.evrovan.medicalrecord.testing.Stub;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListPopupWindow;

import stubserver.RecordOps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CaseTest {

    @Before
    public void setUp() throws Exception {
        Records.freshInstall();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A case is created from the main screen, filled in with the pickers and suggestions, saved and opened again. */
    @Test
    public void aCaseIsCreatedFilledInSavedAndOpenedAgain() throws Exception {
        String phone = Records.account();
        final String uid = Records.uid(phone);
        Activity entry = Records.login(Screens.launch(), phone);
        entry.findViewById(R.id.add_mr).performClick();
        Activity mr = Screens.next(entry);

        mr.findViewById(R.id.mr_date_container).performClick();
        ((NumberPicker) Records.find(R.id.year)).setValue(2023);
        ((NumberPicker) Records.find(R.id.month)).setValue(3);
        ((NumberPicker) Records.find(R.id.day)).setValue(5);
        Records.find(R.id.btnSubmit).performClick();
        mr.findViewById(R.id.mr_first_container).performClick();
        ((NumberPicker) Records.find(R.id.options1)).setValue(1);
        Records.find(R.id.btnSubmit).performClick();
        mr.findViewById(R.id.patient_gender).performClick();
        ((NumberPicker) Records.find(R.id.options1)).setValue(1);
        Records.find(R.id.btnSubmit).performClick();
        ((EditText) mr.findViewById(R.id.patient_age)).setText("35");
        ((EditText) mr.findViewById(R.id.patient_name)).setText("张三");

        AutoCompleteTextView disease = (AutoCompleteTextView) mr.findViewById(R.id.disease);
        Records.focus(mr);
        disease.requestFocus();
        disease.setText("感冒");
        Stub.waitFor(() -> disease.getAdapter().getCount() == 3);
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
        assertEquals("风寒感冒", disease.getText().toString());
        assertEquals("风寒感冒", text(mr, R.id.title));
        ((EditText) mr.findViewById(R.id.judge)).setText("风寒束表");
        ((EditText) ((ViewGroup) mr.findViewById(R.id.showing_container)).getChildAt(0)).setText("恶寒发热，无汗");

        mr.findViewById(R.id.storage).performClick();
        Stub.waitFor(() -> RecordOps.cases(uid).size() == 1 && "0".equals(Records.value("SELECT sync FROM mritem")));
        JsonObject saved = RecordOps.cases(uid).get(0);
        assertEquals("张三", saved.get("patient_name").getAsString());
        assertEquals(0, saved.get("patient_sex").getAsInt());
        assertEquals(1, saved.get("subsequent").getAsInt());
        assertArrayEquals(new String[]{"张三", "35", "0", "1", "风寒感冒", "风寒束表"},
                Records.rows("SELECT name,age,sex,subsequent,disease,judge FROM mritem").get(0));
        assertTrue(mr.findViewById(R.id.share).isShown());
        mr.findViewById(R.id.back).performClick();
        assertTrue(mr.isFinishing());

        Stub.waitFor(() -> Screens.texts(entry).contains("风寒感冒"));
        ListView cases = (ListView) entry.findViewById(R.id.entryMRListView);
        cases.performItemClick(cases.getChildAt(0), 0, 0);
        Activity opened = Screens.next(entry);
        Stub.waitFor(() -> "风寒感冒".equals(text(opened, R.id.title)));
        assertTrue(Screens.texts(opened).containsAll(Arrays.asList("2023年03月05日 Sunday", "复诊", "张三", "女", "35", "恶寒发热，无汗", "风寒束表")));

        // the next case of the same patient: the name suggests the patient written down before
        entry.findViewById(R.id.add_mr).performClick();
        Activity next = Screens.next(entry);
        Records.focus(next);
        AutoCompleteTextView name = (AutoCompleteTextView) next.findViewById(R.id.patient_name);
        name.requestFocus();
        name.setText("张");
        Stub.waitFor(() -> name.isPopupShowing());
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        assertEquals("张三", name.getText().toString());
        assertEquals("女", text(next, R.id.patient_gender));
        assertEquals("35", text(next, R.id.patient_age));
    }
}
