/*
 * Tests lecture playback under Robolectric. album() and play() give the album screen and a playing
 * detail screen, and Media.player() supplies the MediaPlayService the tests inspect.
 * Media.playable registers each lecture's URL with a length in seconds before it is tapped. A
 * selected play button marks playing, so tests wait on it after each action. Besides play, pause,
 * seek and share, the tests cover previous and next at the album's ends, the recently played count
 * and order, the now-playing bar left on the audio screen, pausing for a ringing phone, and the
 * toast for a failing stream.
 */
package com.evrovan.medicalrecord.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.activity.ToolAudioDetailActivity;
import com.evrovan.medicalrecord.service.MediaPlayService;
import com.evrovan.medicalrecord.testing.Screens;
import com.evrovan.medicalrecord.testing.Stub;
import com.evrovan.medicinelib.widgets.RoundProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playing a lecture: the detail screen and MediaPlayService, the now-playing bar, phone calls. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayTest {

    @Before
    public void setUp() throws Exception {
    }

    @After
    public void tearDown() {
        Media.stopServices();
    }

    /** The audio screen on the album 伤寒论讲读 (太阳病提纲, 桂枝汤证, 麻黄汤证). */
    static Activity album() throws Exception {
        // Row 0 of the six albums is 伤寒论讲读. Once it opens, the list has four rows, with the
        // lectures at 1 to 3.
        Activity audio = Media.tile(6);
        Media.rows(audio, R.id.audio_list, 6).performItemClick(null, 0, 0);
        Media.later(200);
        Media.rows(audio, R.id.audio_list, 4);
        return audio;
    }

    /** Taps a lecture of the album and waits for it to play. */
    static Activity play(Activity audio, int row) throws Exception {
        // Row numbers are adapter rows, so row 1 is the first lecture. The detail screen counts as
        // playing once its play button is selected.
        Media.list(audio, R.id.audio_list).performItemClick(null, row, row);
        final Activity detail = Screens.next(audio);
        Stub.waitFor(() -> detail.findViewById(R.id.play).isSelected());
        return detail;
    }

    @Test
    public void playPauseSeekAndRecentlyPlayed() throws Exception {
        // The service is taken before playing so that its isPlaying can be checked while the
        // detail screen drives it.
        MediaPlayService player = Media.player();
        Media.playable(Media.AUDIO + "3011.mp3", 1520);
        Activity audio = album();
        Activity detail = play(audio, 1);
        assertEquals("太阳病提纲", Media.text(detail, R.id.audio_title));
        // A length of 1520 seconds shows as 00:25:20.
        assertEquals("00:25:20", Media.text(detail, R.id.total_time));
        assertEquals("伤寒论讲读", Media.text(detail, R.id.album_book_title));
        assertTrue(player.isPlaying());

        // Tapping play while playing pauses: the button loses its selected state and the service
        // stops playing.
        detail.findViewById(R.id.play).performClick();
        Stub.waitFor(() -> !detail.findViewById(R.id.play).isSelected());
        assertFalse(player.isPlaying());

        SeekBar seekBar = (SeekBar) detail.findViewById(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        // A drag to 600 seconds, which is 00:10:00, also resumes playing. Progress is checked with
        // >= because it keeps moving, and the current time then begins with 00:1.
        seekBar.setProgress(600);
        drag.onStopTrackingTouch(seekBar);
        Stub.waitFor(() -> detail.findViewById(R.id.play).isSelected());
        Stub.waitFor(() -> player.getCurrentProgress() >= 600);
        assertTrue(Media.text(detail, R.id.current_time).startsWith("00:1"));

        Media.share(detail);
        assertTrue(Media.lastShare(), Media.lastShare().contains("大象中医：太阳病提纲"));
        // The share text names the lecture and carries its id 3011, the same number as its file
        // name.
        assertTrue(Media.lastShare(), Media.lastShare().contains("audio_id=3011"));

        // back on the audio screen's first page, the lecture counts as recently played
        detail.findViewById(R.id.back).performClick();
        audio.findViewById(R.id.back).performClick();
        Stub.waitFor(() -> "1个音频".equals(Media.text(audio, R.id.recent_summary)));
    }

    @Test
    public void previousAndNextStopAtTheEndsOfTheAlbum() throws Exception {
        Media.player();
        // All three lectures are registered because forward plays each one in turn.
        Media.playable(Media.AUDIO + "3011.mp3", 1520);
        Media.playable(Media.AUDIO + "3012.mp3", 1835);
        Media.playable(Media.AUDIO + "3013.mp3", 1690);
        final Activity detail = play(album(), 1);
        // On the first lecture, play_back only shows a toast; on the last, play_forward does the
        // same.
        detail.findViewById(R.id.play_back).performClick();
        assertEquals("已经是第一首了", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.play_forward).performClick();
        Stub.waitFor(() -> "桂枝汤证".equals(Media.text(detail, R.id.audio_title)));
        detail.findViewById(R.id.play_forward).performClick();
        Stub.waitFor(() -> "麻黄汤证".equals(Media.text(detail, R.id.audio_title)));
        Stub.waitFor(() -> detail.findViewById(R.id.play).isSelected());
        Media.share(detail);
        assertTrue(Media.lastShare(), Media.lastShare().contains("大象中医：麻黄汤证") && Media.lastShare().contains("audio_id=3013"));
        detail.findViewById(R.id.play_forward).performClick();
        assertEquals("已经是最后一首了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recentlyPlayedNewestFirst() throws Exception {
        Media.player();
        Media.playable(Media.AUDIO + "3011.mp3", 1520);
        Media.playable(Media.AUDIO + "3012.mp3", 1835);
        Activity audio = album();
        final Activity detail = play(audio, 1);
        detail.findViewById(R.id.play_forward).performClick();
        Stub.waitFor(() -> "桂枝汤证".equals(Media.text(detail, R.id.audio_title)));
        detail.findViewById(R.id.back).performClick();
        audio.findViewById(R.id.back).performClick();
        // The recent count becomes two, and the list shows the lecture played last at row 0.
        Stub.waitFor(() -> "2个音频".equals(Media.text(audio, R.id.recent_summary)));

        audio.findViewById(R.id.recent).performClick();
        ListView recent = Media.rows(audio, R.id.local_audio_list, 2);
        assertEquals("桂枝汤证", Media.text(Media.row(recent, 0), R.id.audio_title));
        assertEquals("太阳病提纲", Media.text(Media.row(recent, 1), R.id.audio_title));
        recent.performItemClick(null, 1, 1);
        // Row 1 of the recent list, the older 太阳病提纲, opens the detail screen with detail_id 3011.
        assertEquals("3011", Screens.next(audio).getIntent().getStringExtra("detail_id"));
    }

    @Test
    public void nowPlayingBarOutlivesTheDetailScreen() throws Exception {
        Media.player();
        Media.playable(Media.AUDIO + "3011.mp3", 1520);
        Activity audio = album();
        Activity detail = play(audio, 1);
        // the detail screen starts the player as well as binding it, so it runs on once unbound
        Intent started = shadowOf(Media.app()).getNextStartedService();
        assertEquals(MediaPlayService.class.getName(), started.getComponent().getClassName());
        // The started service is run before the detail screen finishes on back, so playing goes on
        // without the screen.
        Media.runStartedServices();
        detail.findViewById(R.id.back).performClick();
        assertTrue(detail.isFinishing());

        // The audio screen shows the now-playing bar with its control selected as playing. The
        // round progress bar's max equals the lecture's 1520 seconds.
        Stub.waitFor(() -> audio.findViewById(R.id.audio_play).getVisibility() == View.VISIBLE
                && audio.findViewById(R.id.audio_control).isSelected());
        assertEquals(1520, ((RoundProgressBar) audio.findViewById(R.id.roundProgressBar)).getMax());
        // Tapping the bar's control reopens the detail screen on the same lecture, 3011.
        audio.findViewById(R.id.audio_control).performClick();
        Activity again = Screens.next(audio);
        assertTrue(again instanceof ToolAudioDetailActivity);
        assertEquals("3011", again.getIntent().getStringExtra("detail_id"));
    }

    @Test
    public void aPhoneCallPausesTheLecture() throws Exception {
        MediaPlayService player = Media.player();
        Media.playable(Media.AUDIO + "3011.mp3", 1520);
        final Activity detail = play(album(), 1);
        TelephonyManager phone = (TelephonyManager) Media.app().getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow sets the call state to ringing and a phone-state broadcast announces it. The
        // started service is then run, and the wait sees the pause reach the detail screen.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        Media.app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        Stub.waitFor(() -> true);
        Media.runStartedServices();
        Stub.waitFor(() -> !detail.findViewById(R.id.play).isSelected());
        assertFalse(player.isPlaying());
    }

    @Test
    public void aLectureThePlayerCannotPlayShowsItsError() throws Exception {
        Media.player();
        // The duration is 1520 × 1000 ms, with a preparation delay of 0.
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(1520 * 1000, 0);
        // the stream breaks off a second in
        broken.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        // The failing media is bound to the first lecture's URL, the one that row 1 plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Media.AUDIO + "3011.mp3"), broken);
        Activity audio = album();
        Media.list(audio, R.id.audio_list).performItemClick(null, 1, 1);
        Screens.next(audio);
        final String error = Media.app().getString(R.string.playerror);
        // Calls Media.later(100) on each check and polls until the playerror toast is the latest
        // one.
        Stub.waitFor(() -> {
            Media.later(100);
            return error.equals(ShadowToast.getTextOfLatestToast());
        });
    }
}
