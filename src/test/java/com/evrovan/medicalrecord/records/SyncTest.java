package com.evrovan.medicalrecord.records;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.imageuploader.BackGroundImageUploaderService;
import com.evrovan.medicalrecord.manager.DataManager;
import com.evrovan.medicalrecord.manager.SyncDataManager;
import com.evrovan.medicalrecord.testing.Screens;
import com.evrovan.medicalrecord.testing.Stub;
import com.evrovan.medicalrecord.widgets.NetWorkImageView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URI;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import stubserver.RecordOps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Before
    public void setUp() throws Exception {
        Records.freshInstall();
    }

    /** Waits until the database work and the server requests queued so far are done. */
    private static void settled() throws Exception {
        final CountDownLatch db = new CountDownLatch(1);
        DataManager.execute(db::countDown);
        assertTrue(db.await(10, TimeUnit.SECONDS));
        ExecutorService requests = ReflectionHelpers.getStaticField(SyncDataManager.class, "executor");
        if (requests != null) {
            requests.submit(() -> { }).get(10, TimeUnit.SECONDS);
        }
        Stub.waitFor(() -> true);
    }

    /** Writes a folder and a case of the account to the server, as another install of the app did. */
    private static void writtenElsewhere(String uid, String folderId, String folderName, String caseId, String disease)
            throws Exception {
        long now = System.currentTimeMillis();
        JsonObject folder = new JsonObject();
        folder.addProperty("id", folderId);
        folder.addProperty("uid", uid);
        folder.addProperty("name", folderName);
        folder.addProperty("create_time", now);
        folder.addProperty("update_time", now);
        JsonObject item = new JsonObject();
        item.addProperty("id", caseId);
        item.addProperty("uid", uid);
        item.addProperty("own_dir", folderId);
        item.addProperty("create_time", now);
        item.addProperty("update_time", now);
        item.addProperty("patient_name", "王五");
        item.addProperty("patient_sex", 1);
        item.addProperty("patient_age", 52);
        item.addProperty("disease_name", disease);
        item.addProperty("disease_judge", "肝阳上亢");
        item.addProperty("disease_showing", "{\"content\":{\"text\":\"头胀痛\",\"imgs\":{}},\"type\":0}");
        item.addProperty("prescription", "{\"text\":[{\"title\":\"天麻\",\"weight\":9}],\"imgs\":[]}");
        item.addProperty("judge_time", now);
        String path = "http://tcm.example/sgtcm?app=ya&uid=" + uid;
        assertEquals("ok", Records.get(path + "&op=ya_directory_update&content=" + Records.enc(folder.toString())).get("code").getAsString());
        assertEquals("ok", Records.get(path + "&op=ya_consilia_update&content=" + Records.enc(item.toString())).get("code").getAsString());
    }

    /** A user logging in on a new install gets the folders and cases of the account. */
    @Test
    public void aLoginOnANewInstallBringsTheAccountsCases() throws Exception {
        String phone = Records.account();
        String uid = Records.uid(phone);
        writtenElsewhere(uid, "dir-1", "头痛医案", "case-1", "偏头痛");
        Activity entry = Screens.launch();
        assertTrue(Screens.texts(entry).contains("还没有医案"));

        Activity loggedIn = Records.login(entry, phone);
        Stub.waitFor(() -> Screens.texts(loggedIn).containsAll(Arrays.asList("偏头痛", "头痛医案", "1份")));
        assertEquals(Arrays.asList("dir-1", "0"), Arrays.asList(Records.rows("SELECT id,sync FROM mrsitem").get(0)));
        assertEquals(Arrays.asList("case-1", "dir-1", "0"), Arrays.asList(Records.rows("SELECT id,bagid,sync FROM mritem").get(0)));
    }

    /**
     * Deleting a folder moves its cases to the default folder, here and on the server; once the
     * server has it, the folder's row is gone.
     */
    @Test
    public void aDeletedFoldersCasesMoveToTheDefaultFolder() throws Exception {
        String phone = Records.account();
        final String uid = Records.uid(phone);
        writtenElsewhere(uid, "dir-2", "眩晕医案", "case-2", "眩晕");
        Activity entry = Records.login(Screens.launch(), phone);
        Stub.waitFor(() -> Screens.texts(entry).contains("眩晕医案"));
        ListView folders = (ListView) entry.findViewById(R.id.entryMRSListView);
        folders.performItemClick(null, 1, 1);
        Activity bag = Screens.next(entry);
        Stub.waitFor(() -> Screens.texts(bag).contains("眩晕"));

        bag.findViewById(R.id.edit).performClick();
        Records.find(R.id.pop_delete).performClick();
        Records.submitDialog(null);
        Stub.waitFor(() -> RecordOps.folders(uid).isEmpty());
        settled();
        assertEquals("-1", RecordOps.cases(uid).get(0).get("own_dir").getAsString());
        assertEquals(Arrays.asList("-1", "0"), Arrays.asList(Records.rows("SELECT bagid,sync FROM mritem").get(0)));
        assertTrue(Records.rows("SELECT * FROM mrsitem").isEmpty());
        Stub.waitFor(() -> Screens.texts(entry).containsAll(Arrays.asList("默认医案夹", "1份")) && !Screens.texts(entry).contains("眩晕医案"));
    }

    /** Changes made offline stay marked unsynced, and are sent at the next login. */
    @Test
    public void offlineChangesAreSentAtTheNextLogin() throws Exception {
        String phone = Records.account();
        final String uid = Records.uid(phone);
        Activity entry = Records.login(Screens.launch(), phone);
        try {
            Records.offline(true);
            entry.findViewById(R.id.add_mrs).performClick();
            Records.submitDialog("离线医案夹");
            entry.findViewById(R.id.add_mr).performClick();
            Activity mr = Screens.next(entry);
            ((EditText) mr.findViewById(R.id.disease)).setText("失眠");
            mr.findViewById(R.id.storage).performClick();
            Stub.waitFor(() -> Records.rows("SELECT * FROM mritem").size() == 1);
            settled();
        } finally {
            Records.offline(false);
        }
        assertEquals("1", Records.value("SELECT sync FROM mrsitem"));
        assertEquals("1", Records.value("SELECT sync FROM mritem"));
        assertTrue(RecordOps.folders(uid).isEmpty() && RecordOps.cases(uid).isEmpty());

        entry.findViewById(R.id.personal).performClick();
        Activity settings = Screens.next(entry);
        settings.findViewById(R.id.log).performClick();
        Application app = RuntimeEnvironment.getApplication();
        Activity loggedOut = Screens.open(shadowOf(app).getNextStartedActivity());
        Records.login(loggedOut, phone);
        Stub.waitFor(() -> RecordOps.cases(uid).size() == 1 && RecordOps.folders(uid).size() == 1);
        settled();
        assertEquals("失眠", RecordOps.cases(uid).get(0).get("disease_name").getAsString());
        assertEquals("0", Records.value("SELECT sync FROM mrsitem"));
        assertEquals("0", Records.value("SELECT sync FROM mritem"));
    }

    /**
     * An image that could not be uploaded stays a local file in the case; saving the case starts
     * the uploader, which uploads it and then sends the case with its url.
     */
    @Test
    public void aCasesLocalImageIsUploadedBeforeTheCaseIsSent() throws Exception {
        String phone = Records.account();
        final String uid = Records.uid(phone);
        Activity entry = Records.login(Screens.launch(), phone);
        entry.findViewById(R.id.add_mr).performClick();
        Activity mr = Screens.next(entry);
        ViewGroup showing = (ViewGroup) mr.findViewById(R.id.showing_container);
        try {
            Records.offline(true);
            mr.findViewById(R.id.showing_camera).performClick();
            Records.pick(mr, 0xff808080);
        } finally {
            Records.offline(false);
        }
        final NetWorkImageView image = (NetWorkImageView) showing.getChildAt(0);
        String local = image.getUrl();
        assertTrue(local, local.startsWith("file://"));

        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedService() != null) {
            // the uploader the login started
        }
        mr.findViewById(R.id.storage).performClick();
        Stub.waitFor(() -> "1".equals(Records.value("SELECT sync FROM mritem")));
        settled();
        assertTrue(RecordOps.cases(uid).isEmpty());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackGroundImageUploaderService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(BackGroundImageUploaderService.class, started).create().startCommand(0, 1);

        Stub.waitFor(() -> RecordOps.cases(uid).size() == 1 && "0".equals(Records.value("SELECT sync FROM mritem")));
        String sent = RecordOps.cases(uid).get(0).get("disease_showing").getAsString();
        assertTrue(sent, sent.contains("http://img.example/upload/") && !sent.contains("file://"));
        Stub.waitFor(() -> image.getUrl().startsWith("http://img.example/upload/")
                || ((NetWorkImageView) showing.getChildAt(0)).getUrl().startsWith("http://img.example/upload/"));
        assertFalse(new File(URI.create(local)).exists());
    }
}
