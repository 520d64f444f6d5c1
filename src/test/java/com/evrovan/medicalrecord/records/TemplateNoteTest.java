package com.evrovan.medicalrecord.records;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.activity.TplEditActivity;
import com.evrovan.medicalrecord.testing.Screens;
import com.evrovan.medicalrecord.testing.Stub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.RecordOps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TemplateNoteTest {

    @Before
    public void setUp() throws Exception {
        Records.freshInstall();
    }

    private static Activity editor(String noteId, String content, int tag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TplEditActivity.class);
        intent.putExtra(TplEditActivity.NOTEID, noteId);
        intent.putExtra(TplEditActivity.CONTENT, content);
        intent.putExtra(TplEditActivity.TAG, tag);
        return Screens.open(intent);
    }

    /** A note template is added, then updated; updating one the server does not have is refused. */
    @Test
    public void aNoteTemplateIsAddedAndUpdated() throws Exception {
        String phone = Records.account();
        final String uid = Records.uid(phone);
        Records.login(Screens.launch(), phone);

        Activity add = editor("tpl1", null, TplEditActivity.ADDTAG);
        ((EditText) add.findViewById(R.id.editDisease)).setText("外感风寒，恶寒发热");
        add.findViewById(R.id.submit).performClick();
        Stub.waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("外感风寒，恶寒发热", RecordOps.notes(uid).get("tpl1"));

        Activity update = editor("tpl1", "外感风寒，恶寒发热", TplEditActivity.UPDATETAG);
        ((EditText) update.findViewById(R.id.editDisease)).setText("外感风寒，恶寒重发热轻");
        update.findViewById(R.id.submit).performClick();
        Stub.waitFor(update::isFinishing);
        assertEquals("外感风寒，恶寒重发热轻", RecordOps.notes(uid).get("tpl1"));

        Activity unknown = editor("tpl2", "无此模板", TplEditActivity.UPDATETAG);
        unknown.findViewById(R.id.submit).performClick();
        AsyncTask<?, ?, ?> request = ReflectionHelpers.getField(unknown, "task");
        Stub.waitFor(() -> request.getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(!unknown.isFinishing());
        assertTrue(!RecordOps.notes(uid).containsKey("tpl2"));
    }
}
