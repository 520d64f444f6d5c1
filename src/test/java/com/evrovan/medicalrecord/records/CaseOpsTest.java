package com.evrovan.medicalrecord.records;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.activity.MRItemActivity;
import com.evrovan.medicalrecord.activity.MRSPendingSelectActivity;
import com.evrovan.medicalrecord.dialog.ShareDialog;
import com.evrovan.medicalrecord.testing.Screens;
import com.evrovan.medicalrecord.testing.Stub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.RecordOps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CaseOpsTest {

    @Before
    public void setUp() throws Exception {
        Records.freshInstall();
    }

    /** A case is put in a folder, saved, shared, found by the search, and deleted. */
    @Test
    public void aCaseIsFiledSharedFoundAndDeleted() throws Exception {
        String phone = Records.account();
        final String uid = Records.uid(phone);
        Activity entry = Records.login(Screens.launch(), phone);
        entry.findViewById(R.id.top_mrs).performClick();
        entry.findViewById(R.id.add_mrs).performClick();
        Records.submitDialog("咳嗽医案");
        Stub.waitFor(() -> RecordOps.folders(uid).size() == 1);
        final String folder = RecordOps.folders(uid).get(0).get("id").getAsString();

        entry.findViewById(R.id.add_mr).performClick();
        Activity mr = Screens.next(entry);
        ((EditText) mr.findViewById(R.id.patient_name)).setText("李四");
        ((EditText) mr.findViewById(R.id.disease)).setText("痰湿咳嗽");
        mr.findViewById(R.id.mr_folder_container).performClick();
        Activity pending = Screens.next(mr);
        assertTrue(pending instanceof MRSPendingSelectActivity);
        ListView folders = (ListView) pending.findViewById(R.id.mrs_listview);
        Stub.waitFor(() -> folders.getAdapter().getCount() == 2);
        folders.performItemClick(null, 1, 1);
        Records.result(mr, pending);
        assertEquals("咳嗽医案", ((TextView) mr.findViewById(R.id.mr_folder)).getText().toString());
        mr.findViewById(R.id.storage).performClick();
        Stub.waitFor(() -> RecordOps.cases(uid).size() == 1);
        assertEquals(folder, RecordOps.cases(uid).get(0).get("own_dir").getAsString());
        assertEquals(folder, Records.value("SELECT bagid FROM mritem"));
        final String id = RecordOps.cases(uid).get(0).get("id").getAsString();

        mr.findViewById(R.id.share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        String shared = "http://tcm.example/zhongyibang/yian/share?app=ya&os=android&id=" + id;
        Stub.waitFor(() -> Records.text(shared).contains("李某"));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        mr.findViewById(R.id.back).performClick();

        EditText query = (EditText) entry.findViewById(R.id.searchquery);
        long now = SystemClock.uptimeMillis();
        query.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        query.setText("咳嗽");
        entry.findViewById(R.id.search).performClick();
        ListView hits = (ListView) entry.findViewById(R.id.sugg);
        Stub.waitFor(() -> hits.isShown() && hits.getAdapter().getCount() == 1);
        assertTrue(Screens.texts(entry).contains("痰湿咳嗽"));
        hits.performItemClick(hits.getChildAt(0), 0, 0);
        Activity found = Screens.next(entry);
        assertTrue(found instanceof MRItemActivity);
        Stub.waitFor(() -> "李四".equals(((TextView) found.findViewById(R.id.patient_name)).getText().toString()));
        Records.later(600);
        assertTrue(!hits.isShown() && entry.findViewById(R.id.viewPager).isShown());

        found.findViewById(R.id.delete).performClick();
        Records.submitDialog(null);
        Stub.waitFor(() -> RecordOps.cases(uid).isEmpty() && Records.rows("SELECT * FROM mritem").isEmpty());
        assertTrue(found.isFinishing());
        Stub.waitFor(() -> !Screens.texts(entry).contains("痰湿咳嗽"));
    }
}
