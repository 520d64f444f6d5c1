/*
 * Tests the audio screen's album list, its category switch, the download and recent counts, the
 * audio search and paging, under Robolectric. Each test starts from Media.tile(6) and reads rows
 * through the Media helpers. Search tests type into the search screen's query field and read the
 * suggestion list. That list mixes section headers with lectures and albums, so clicks go by row
 * position. tearDown stops services after each test.
 */
package com.evrovan.medicalrecord.media;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.activity.SuggSearchActivity;
import com.evrovan.medicalrecord.activity.ToolAudioEntryActivity;
import com.evrovan.medicalrecord.testing.Screens;
import com.evrovan.medicalrecord.testing.Stub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 有声讲堂: albums by category, the counts of downloads and recent plays, the audio search. */
@RunWith(RobolectricTestRunner.class)
public class AudioEntryTest {

    @Before
    public void setUp() throws Exception {
    }

    @After
    public void tearDown() {
        Media.stopServices();
    }

    /**
     * Reads the title view of every adapter row in order, building each row through Media.row.
     */
    private static List<String> albums(ListView list) {
        String[] names = new String[list.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = Media.text(Media.row(list, i), R.id.audio_title);
        }
        return Arrays.asList(names);
    }

    @Test
    public void albumsByCategoryWithCounts() throws Exception {
        Activity audio = Media.tile(6);
        // The first list shows six albums, with 伤寒论讲读 first. Both summaries read 0个音频 because
        // nothing has been downloaded or played yet.
        ListView list = Media.rows(audio, R.id.audio_list, 6);
        assertEquals("伤寒论讲读", albums(list).get(0));
        List<String> texts = Screens.texts(audio);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("全部", "经典导读", "针灸推拿", "我的下载", "最近播放")));
        assertEquals("0个音频", Media.text(audio.findViewById(R.id.storage), R.id.storage_summary));
        assertEquals("0个音频", Media.text(audio.findViewById(R.id.recent), R.id.recent_summary));

        // After Media.tag(audio, 1) the list narrows to three albums, in this order.
        Media.tag(audio, 1);
        list = Media.rows(audio, R.id.audio_list, 3);
        assertEquals(Arrays.asList("伤寒论讲读", "黄帝内经入门", "金匮要略选讲"), albums(list));
    }

    @Test
    public void searchFindsLecturesAndAlbums() throws Exception {
        Activity audio = Media.tile(6);
        Media.rows(audio, R.id.audio_list, 6);
        audio.findViewById(R.id.search).performClick();
        Activity search = Screens.next(audio);
        assertTrue(search instanceof SuggSearchActivity);
        ((EditText) search.findViewById(R.id.searchquery)).setText("养");
        // The query 养 gives five rows: the 有声讲堂 header, two lectures, the 专辑 header, and the album
        // 四季养生 at position 4, which is the row clicked below.
        ListView sugg = Media.rows(search, R.id.sugg, 5);
        List<String> texts = Screens.texts(search);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("有声讲堂", "春季养肝", "冬季养肾", "专辑", "四季养生")));

        // an album suggestion opens the album on the audio screen
        sugg.performItemClick(null, 4, 4);
        Activity album = Screens.next(search);
        assertTrue(album instanceof ToolAudioEntryActivity);
        Media.later(200);
        // The album opens with three rows and its lectures start at position 1, so 春季养肝 is row 1.
        ListView audios = Media.rows(album, R.id.audio_list, 3);
        assertEquals("四季养生", Media.text(album, R.id.album_title));
        assertEquals("春季养肝", Media.text(Media.row(audios, 1), R.id.audio_title));
    }

    @Test
    public void searchShowsThreeOfAKindAndMoreListsThemAll() throws Exception {
        Activity audio = Media.tile(6);
        audio.findViewById(R.id.search).performClick();
        Activity search = Screens.next(audio);
        ((EditText) search.findViewById(R.id.searchquery)).setText("证");
        // 有声讲堂, three of the four lectures, 更多; no album is called so
        ListView sugg = Media.rows(search, R.id.sugg, 5);
        // Position 4 is the 更多 row. The screen it opens lists all four lectures in five rows.
        sugg.performItemClick(null, 4, 4);
        Activity more = Screens.next(search);
        Media.rows(more, R.id.sugg, 5);
        assertTrue(Screens.texts(more).containsAll(Arrays.asList("桂枝汤证", "麻黄汤证", "胃痛的辨证", "呕吐的辨证")));
    }

    @Test
    public void pagingStopsAtTheEndOfTheList() throws Exception {
        Activity audio = Media.tile(6);
        ListView list = Media.rows(audio, R.id.audio_list, 6);
        // the user scrolls to the last album and stops there: the next page is asked for
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // The arguments are first visible 0, visible count 6 and total 6, so the last row is on
        // screen when scrolling goes idle.
        scroll.onScroll(list, 0, 6, 6);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // it starts after the six it has, so nothing comes twice
        Media.settle(500);
        assertEquals(6, list.getAdapter().getCount());
    }

    @Test
    public void albumFromTheListAndItsShare() throws Exception {
        Activity audio = AudioPlayTest.album();
        ListView audios = Media.list(audio, R.id.audio_list);
        // album_num counts three lectures, which sit at rows 1 to 3.
        assertEquals("伤寒论讲读", Media.text(audio, R.id.album_title));
        assertEquals("共有3首音频", Media.text(audio, R.id.album_num));
        assertEquals(Arrays.asList("太阳病提纲", "桂枝汤证", "麻黄汤证"), Arrays.asList(
                Media.text(Media.row(audios, 1), R.id.audio_title), Media.text(Media.row(audios, 2), R.id.audio_title),
                Media.text(Media.row(audios, 3), R.id.audio_title)));
        Media.share(audio);
        assertTrue(Media.lastShare(), Media.lastShare().contains("大象中医：伤寒论讲读"));
        // The share text carries the album title after the app's prefix, and the album id 301.
        assertTrue(Media.lastShare(), Media.lastShare().contains("album_id=301"));
    }

    @Test
    public void anAlbumThatCannotLoadSaysSo() throws Exception {
        Activity audio = Media.tile(6);
        ListView list = Media.rows(audio, R.id.audio_list, 6);
        // With the network off, opening an album shows the network_useless toast. offline(false)
        // in finally turns the network back on for later tests.
        Stub.offline(true);
        try {
            list.performItemClick(null, 0, 0);
            Media.later(200);
            Stub.waitFor(() -> audio.getString(R.string.network_useless).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Stub.offline(false);
        }
    }
}
