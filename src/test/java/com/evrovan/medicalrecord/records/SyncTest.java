/*
 * Drives the app under Robolectric against the stub server and checks how folders and cases pass
 * between the local database and the server. Each test first gets its own account from the base
 * class. It then checks three things: the screen text, the sync column of the mrsitem and mritem
 * tables (0 once the server has a row, 1 while it is still pending), and what the server holds,
 * read through RecordOps. Offline stretches are always undone in a finally block, so later
 * requests still reach the stub. The tests call settled() before reading the database, so queued
 * writes and requests have run.
 */
package com.evrovan.medicalrecord.records;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.imageuploader.BackGroundImageUploaderService;
import com.evrovan.medicalrecord.testing.Screens;
import com.evrovan.medicalrecord.widgets.NetWorkImageView;

import com.evrovan.medicalrecord.testing.Stub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URI;
import java.util.Arrays;

import stubserver.RecordOps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SyncTest extends Records {

    /**
     * A user logging in on a new install gets the account's folders and cases (written by another
     * install). Deleting a folder moves its cases to the default folder, here and on the server;
     * once the server has it, the folder's row is gone.
     */
    @Test
    public void aNewInstallGetsTheCasesAtLoginAndADeletedFoldersCasesMove() throws Exception {
        // The account is registered before the app starts, so the folder and case sent below act
        // as data that another install wrote.
        account();
        long now = System.currentTimeMillis();
        // The record's JSON goes after content= once it is URL-encoded, and the op parameter is
        // appended after it.
        String path = "http://tcm.example/sgtcm?app=ya&uid=" + uid + "&content=";
        assertEquals("ok", get(path + enc("{id:'dir-1',uid:'" + uid + "',name:'头痛医案',update_time:" + now + "}")
                + "&op=ya_directory_update").get("code").getAsString());
        // own_dir ties the case to the folder posted just above. disease_showing and prescription
        // are JSON strings nested inside the JSON.
        assertEquals("ok", get(path + enc("{id:'case-1',uid:'" + uid + "',own_dir:'dir-1',update_time:" + now
                + ",patient_name:'王五',disease_name:'偏头痛',disease_judge:'肝阳上亢',judge_time:" + now
                + ",disease_showing:'{\"content\":{\"text\":\"头胀痛\"}}',prescription:'{\"text\":[]}'}")
                + "&op=ya_consilia_update").get("code").getAsString());
        Activity launched = Screens.launch();
        // Before login the entry screen shows its empty text, which proves nothing is stored
        // locally yet.
        waitFor(() -> Screens.texts(launched).contains("还没有医案"));
        Activity entry = login(launched, phone);
        waitFor(() -> Screens.texts(entry).containsAll(Arrays.asList("偏头痛", "头痛医案", "1份")));
        // Rows that came down at login are stored with sync 0, the same as rows that were sent.
        assertEquals("dir-1 0", value("SELECT id||' '||sync FROM mrsitem"));
        assertEquals("case-1 dir-1 0", value("SELECT id||' '||bagid||' '||sync FROM mritem"));

        ((ListView) entry.findViewById(R.id.entryMRSListView)).performItemClick(null, 1, 1);
        Activity bag = Screens.next(entry);
        waitFor(() -> Screens.texts(bag).contains("偏头痛"));
        click(bag, R.id.edit);
        // The delete item sits in a popup window rather than in the activity, so find searches
        // every window root, newest first.
        find(R.id.pop_delete).performClick();
        // The confirm dialog has no name field, so null only submits it.
        submitDialog(null);
        // This waits for the server first. settled() then lets the local writes made after the
        // reply finish.
        waitFor(() -> RecordOps.folders(uid).isEmpty());
        settled();
        // The moved case carries own_dir -1 on the server and bagid -1 locally, and both are
        // synced.
        assertEquals("-1", RecordOps.cases(uid).get(0).get("own_dir").getAsString());
        assertEquals("-1 0", value("SELECT bagid||' '||sync FROM mritem"));
        assertNull(value("SELECT id FROM mrsitem"));
        waitFor(() -> Screens.texts(entry).containsAll(Arrays.asList("默认医案夹", "1份")) && !Screens.texts(entry).contains("头痛医案"));
    }

    /** Changes made offline stay marked unsynced, and are sent at the next login. */
    @Test
    public void offlineChangesAreSentAtTheNextLogin() throws Exception {
        Activity entry = loggedIn();
        try {
            Stub.offline(true);
            click(entry, R.id.add_mrs);
            submitDialog("离线医案夹");
            Activity mr = newCase(entry);
            enter(mr, R.id.disease, "失眠");
            click(mr, R.id.storage);
            waitFor(() -> value("SELECT id FROM mritem") != null);
            settled();
        } finally {
            Stub.offline(false);
        }
        // There is one folder row and one case row, so the cross join gives a single row. "1 1"
        // means both are still unsynced.
        assertEquals("1 1", value("SELECT f.sync||' '||c.sync FROM mrsitem f, mritem c"));
        assertTrue(RecordOps.folders(uid).isEmpty() && RecordOps.cases(uid).isEmpty());

        click(entry, R.id.personal);
        Activity settings = Screens.next(entry);
        // Logging out starts the next screen from the application, so its intent is read from the
        // application's shadow.
        click(settings, R.id.log);
        Application app = RuntimeEnvironment.getApplication();
        Activity loggedOut = Screens.open(shadowOf(app).getNextStartedActivity());
        login(loggedOut, phone);
        // Logging in again is the only step that sends the pending rows.
        waitFor(() -> RecordOps.cases(uid).size() == 1 && RecordOps.folders(uid).size() == 1);
        settled();
        assertEquals("失眠", RecordOps.cases(uid).get(0).get("disease_name").getAsString());
        assertEquals("0 0", value("SELECT f.sync||' '||c.sync FROM mrsitem f, mritem c"));
    }

    /**
     * An image that could not be uploaded stays a local file in the case; saving the case starts
     * the uploader, which uploads it and then sends the case with its url.
     */
    @Test
    public void aCasesLocalImageIsUploadedBeforeTheCaseIsSent() throws Exception {
        Activity entry = loggedIn();
        Activity mr = newCase(entry);
        ViewGroup showing = (ViewGroup) mr.findViewById(R.id.showing_container);
        try {
            Stub.offline(true);
            click(mr, R.id.showing_camera);
            pick(mr, 0xff808080);
        } finally {
            Stub.offline(false);
        }
        NetWorkImageView image = (NetWorkImageView) showing.getChildAt(0);
        String local = image.getUrl();
        assertTrue(local, local.startsWith("file://"));

        Application app = RuntimeEnvironment.getApplication();
        // This drains the services started before this point, so the next started service is the
        // one that saving the case starts.
        while (shadowOf(app).getNextStartedService() != null) {
            // the uploader the login started
        }
        click(mr, R.id.storage);
        // The case stays at sync 1 and the server has no case, because a case holding a local
        // image is not sent yet.
        waitFor(() -> "1".equals(value("SELECT sync FROM mritem")));
        settled();
        assertTrue(RecordOps.cases(uid).isEmpty());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackGroundImageUploaderService.class.getName(), started.getComponent().getClassName());
        // The uploader is run by hand from the recorded intent.
        Robolectric.buildService(BackGroundImageUploaderService.class, started).create().startCommand(0, 1);

        waitFor(() -> RecordOps.cases(uid).size() == 1 && "0".equals(value("SELECT sync FROM mritem")));
        String sent = RecordOps.cases(uid).get(0).get("disease_showing").getAsString();
        assertTrue(sent, sent.contains("http://img.example/upload/") && !sent.contains("file://"));
        // The url may change on the same view, or the container may be rebuilt with a new view, so
        // either one is accepted.
        waitFor(() -> image.getUrl().startsWith("http://img.example/upload/")
                || ((NetWorkImageView) showing.getChildAt(0)).getUrl().startsWith("http://img.example/upload/"));
        assertFalse(new File(URI.create(local)).exists());
    }
}
