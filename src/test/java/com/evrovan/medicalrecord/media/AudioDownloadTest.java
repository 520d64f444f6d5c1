/*
 * Tests offline downloads of lectures under Robolectric, starting from AudioPlayTest.album() and
 * using the Media helpers for rows, started services and time. A download starts from a row's icon
 * and is carried out by running the services the app started. It counts as finished when the
 * icon's drawable level reaches 1. The tests then check the saved file, the storage summary on the
 * first page, the downloads page and AudioDownloadDao's count. Deletion goes through a long-click
 * dialog, and resuming is tested with a partly written file and a paused entry saved to the DAO by
 * hand.
 */
package com.evrovan.medicalrecord.media;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.activity.ToolAudioDetailActivity;
import com.evrovan.medicalrecord.audiodownload.AudioDownloadDao;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.model.AudioEntryItem;
import com.evrovan.medicalrecord.testing.Screens;
import com.evrovan.medicalrecord.testing.Stub;
import com.evrovan.medicalrecord.util.FileUtil;
import com.evrovan.medicinelib.download.DownloadEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloads for offline use: one lecture, a whole album, the downloads lists, delete, resume. */
@RunWith(RobolectricTestRunner.class)
public class AudioDownloadTest {

    /** Bytes of a lecture file as the replacement serves it. */
    static final int FILE_LENGTH = 20016;

    @Before
    public void setUp() throws Exception {
        Media.storage();
    }

    @After
    public void tearDown() {
        Media.stopServices();
    }

    /** The level of a row's download icon: 0 to download, 1 downloaded, 2 failed. */
    static int level(ListView list, int position) {
        // Reads the level of the icon's current drawable, so the state is whatever the adapter
        // last set on that row's view.
        ImageView icon = (ImageView) Media.row(list, position).findViewById(R.id.download_icon);
        return icon.getDrawable().getLevel();
    }

    static AudioEntryItem item(ListView list, int position) {
        // Positions are adapter positions. In an album list, position 0 is not a lecture, so
        // lectures are at 1 to 3.
        return (AudioEntryItem) list.getAdapter().getItem(position);
    }

    /** Taps a row's download icon and runs the download service until the row shows it done. */
    static void download(ListView list, int position) throws Exception {
        // The click only starts the download service. Media.runStartedServices runs it, and the
        // wait polls until the icon level becomes 1.
        Media.row(list, position).findViewById(R.id.download_icon).performClick();
        Media.runStartedServices();
        Stub.waitFor(() -> level(list, position) == 1);
    }

    /** From the audio screen's first page to 我的下载, its audio page shown. */
    static ListView downloads(Activity audio) throws Exception {
        // R.id.storage is the 我的下载 entry on the first page. Media.later gives the page switch time
        // before the list is looked up.
        audio.findViewById(R.id.storage).performClick();
        Media.later(300);
        return Media.list(audio, R.id.local_audio_list);
    }

    static void confirm(ListView list, int position) {
        // Calls the long-click listener directly, with a null view and the position as id, then
        // presses submit on the dialog it opened to confirm the delete.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
    }

    @Test
    public void downloadOneLectureThenPlayItOffline() throws Exception {
        Activity audio = AudioPlayTest.album();
        ListView list = Media.list(audio, R.id.audio_list);
        // Downloading row 1 writes all FILE_LENGTH bytes to the item's file name and leaves row 2
        // at level 0.
        download(list, 1);
        File file = new File(item(list, 1).getFileName());
        assertEquals(FILE_LENGTH, file.length());
        assertEquals(0, level(list, 2));

        // Back on the first page, the wait polls until the storage summary counts the one
        // download.
        audio.findViewById(R.id.back).performClick();
        Stub.waitFor(() -> "1个音频".equals(Media.text(audio, R.id.storage_summary)));
        ListView saved = downloads(audio);
        Media.rows(audio, R.id.local_audio_list, 1);
        assertEquals("为您缓存了1首音频，可在无网络时收听", Media.text(audio, R.id.downloadTips));

        // offline, the detail screen plays the file (online the first of the two lookups wins)
        Media.player();
        // Registers the downloaded file's absolute path as playable, 1520 long, so the player can
        // open the local file while Stub.offline(true) is set. offline(false) runs in finally so
        // that later tests are online.
        Media.playable(file.getAbsolutePath(), 1520);
        Stub.offline(true);
        try {
            saved.performItemClick(null, 0, 0);
            final Activity detail = Screens.next(audio);
            assertTrue(detail instanceof ToolAudioDetailActivity);
            Stub.waitFor(() -> detail.findViewById(R.id.play).isSelected());
            assertEquals("太阳病提纲", Media.text(detail, R.id.audio_title));
        } finally {
            Stub.offline(false);
        }
    }

    @Test
    public void downloadAWholeAlbumThenDeleteIt() throws Exception {
        Activity audio = AudioPlayTest.album();
        ListView list = Media.list(audio, R.id.audio_list);
        audio.findViewById(R.id.download_all).performClick();
        // download_all starts its services later, so the test first waits for a started service.
        // It then runs the started services on every poll until all three lecture rows reach level
        // 1.
        Stub.waitFor(() -> shadowOf(Media.app()).peekNextStartedService() != null);
        Stub.waitFor(() -> {
            Media.runStartedServices();
            return level(list, 1) == 1 && level(list, 2) == 1 && level(list, 3) == 1;
        });

        audio.findViewById(R.id.back).performClick();
        Stub.waitFor(() -> "3个音频".equals(Media.text(audio, R.id.storage_summary)));
        downloads(audio);
        Media.rows(audio, R.id.local_audio_list, 3);
        // Three lectures are stored but only one album row shows, titled with the album name.
        ListView albums = Media.rows(audio, R.id.local_album_list, 1);
        assertEquals("伤寒论讲读", Media.text(Media.row(albums, 0), R.id.audio_title));

        // the album from the downloads: its stored audio, shown as downloaded
        albums.performItemClick(null, 0, 0);
        Media.later(200);
        // Opened from the downloads page, the album again lists four rows and marks its stored
        // lecture at level 1.
        ListView local = Media.rows(audio, R.id.audio_list, 4);
        assertEquals("伤寒论讲读", Media.text(audio, R.id.album_title));
        assertEquals(1, level(local, 1));
        audio.findViewById(R.id.back).performClick();
        Stub.waitFor(() -> true);

        // Deleting the album removes all three lectures. Both lists end empty and the DAO's total
        // for the user is 0, so the database rows go as well.
        confirm(Media.list(audio, R.id.local_album_list), 0);
        Media.runStartedServices();
        Media.later(3100);
        Media.rows(audio, R.id.local_album_list, 0);
        Media.rows(audio, R.id.local_audio_list, 0);
        assertEquals(0, new AudioDownloadDao().queryTotalNum(AppConfig.UID));
    }

    @Test
    public void deleteOneDownloadedLecture() throws Exception {
        Activity audio = AudioPlayTest.album();
        download(Media.list(audio, R.id.audio_list), 2);
        audio.findViewById(R.id.back).performClick();
        Stub.waitFor(() -> true);
        ListView saved = downloads(audio);
        Media.rows(audio, R.id.local_audio_list, 1);
        // Deleting the only lecture empties the list and hides the download tips container.
        confirm(saved, 0);
        Media.runStartedServices();
        Media.later(200);
        Media.rows(audio, R.id.local_audio_list, 0);
        assertEquals(View.GONE, audio.findViewById(R.id.downloadTipsContainer).getVisibility());
    }

    @Test
    public void aPausedDownloadResumesWhereItStopped() throws Exception {
        // 8000 bytes of 太阳病提纲 came before the download was paused
        Activity audio = AudioPlayTest.album();
        ListView list = Media.list(audio, R.id.audio_list);
        AudioEntryItem paused = item(list, 1);
        // Builds a paused download by hand. The file at the download path holds 8000 bytes of
        // value 7, and the entry records 8000 of FILE_LENGTH bytes with status PAUSE. Saving it to
        // the DAO before the downloads page opens is what makes it listed there.
        paused.setFileName(FileUtil.createExternalFilePath("medical_record/audio_download", "3011.mp3"));
        byte[] head = new byte[8000];
        Arrays.fill(head, (byte) 7);
        Files.write(new File(paused.getFileName()).toPath(), head);
        paused.setTotalLength(FILE_LENGTH);
        paused.setCurrentLength(head.length);
        paused.setStatus(DownloadEntry.PAUSE);
        new AudioDownloadDao().saveEntry(paused, AppConfig.UID);

        audio.findViewById(R.id.back).performClick();
        Stub.waitFor(() -> true);
        ListView saved = downloads(audio);
        Media.rows(audio, R.id.local_audio_list, 1);
        // Resuming from the downloads list fills the file out to FILE_LENGTH bytes.
        download(saved, 0);
        byte[] bytes = Files.readAllBytes(new File(paused.getFileName()).toPath());
        assertEquals(FILE_LENGTH, bytes.length);
        // Byte 7999 is still 7, so the first 8000 bytes were kept and the download went on from
        // offset 8000 instead of starting over.
        assertEquals(7, bytes[7999]);
        // 8000 % 417 is 77, so the index is 8000 + 340 = 8340, the first multiple of 417 past the
        // resume point. It lies in the newly written part and must hold 0xFF.
        assertEquals((byte) 0xFF, bytes[8000 + (417 - 8000 % 417)]);
    }
}
