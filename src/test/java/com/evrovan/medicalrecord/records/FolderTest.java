package com.evrovan.medicalrecord.records;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.activity.MRBagActivity;
import com.evrovan.medicalrecord.testing.Screens;
import com.evrovan.medicalrecord.testing.Stub;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.RecordOps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FolderTest {

    @Before
    public void setUp() throws Exception {
        Records.freshInstall();
    }

    /** Folders: create from the case tab, open, rename, delete; each change reaches the server. */
    @Test
    public void aFolderIsCreatedOpenedRenamedAndDeleted() throws Exception {
        String phone = Records.account();
        final String uid = Records.uid(phone);
        Activity entry = Records.login(Screens.launch(), phone);
        entry.findViewById(R.id.top_mrs).performClick();
        entry.findViewById(R.id.add_mrs).performClick();
        Records.submitDialog("内科医案");
        Stub.waitFor(() -> RecordOps.folders(uid).size() == 1
                && "0".equals(Records.value("SELECT sync FROM mrsitem WHERE name='内科医案'")));
        Stub.waitFor(() -> Screens.texts(entry).contains("内科医案"));
        System.out.println("TEXTS " + Screens.texts(entry));

        ListView folders = (ListView) entry.findViewById(R.id.entryMRSListView);
        folders.performItemClick(folders.getChildAt(1), 1, 1);
        Activity bag = Screens.next(entry);
        assertTrue(bag instanceof MRBagActivity);
        assertEquals("内科医案", ((TextView) bag.findViewById(R.id.title)).getText().toString());

        bag.findViewById(R.id.edit).performClick();
        Records.find(R.id.pop_edit).performClick();
        Records.submitDialog("妇科医案");
        Stub.waitFor(() -> "妇科医案".equals(RecordOps.folders(uid).get(0).get("name").getAsString()));
        assertEquals("妇科医案", ((TextView) bag.findViewById(R.id.title)).getText().toString());

        bag.findViewById(R.id.edit).performClick();
        Records.find(R.id.pop_delete).performClick();
        Records.submitDialog(null);
        Stub.waitFor(() -> RecordOps.folders(uid).isEmpty() && Records.rows("SELECT * FROM mrsitem").isEmpty());
        assertTrue(bag.isFinishing());
        Stub.waitFor(() -> !Screens.texts(entry).contains("妇科医案"));
    }
}
