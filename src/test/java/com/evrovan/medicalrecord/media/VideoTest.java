/*
 * Drives the 经典视频 screen reached from tile 7 of the tools grid, filtered to its 针灸演示 tag, and a
 * video's page opened from that list. The page's WebView exposes a JSInvoker bridge, and the tests
 * call its action method as the page's script would: first "videoInfo" with a page address, then
 * "videoPlay". videoInfoOf gets the address to pass by downloading the page the WebView last
 * loaded and pulling it from the script's own videoInfo call. The VideoView's path, the video
 * container's visibility, toasts and started services show what the app did with each call.
 */
package com.evrovan.medicalrecord.media;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.javascript.JSInvoker;
import com.evrovan.medicalrecord.service.MediaPlayService;
import com.evrovan.medicalrecord.testing.Screens;
import com.evrovan.medicalrecord.testing.Stub;
import com.evrovan.medicalrecord.webview.ToolbarWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 经典视频: videos by tag, their search, and a video's page resolving and playing the video. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Before
    public void setUp() throws Exception {
    }

    /** The 针灸演示 videos: 足三里针刺演示, 头面部穴位针法. */
    static Activity acupuncture() throws Exception {
        // The first load must have reached 6 rows before a tag is tapped; otherwise the tag's
        // narrower result could be overwritten by the unfiltered one.
        Activity videos = Media.tile(7);
        Media.rows(videos, R.id.video_list, 6);
        // Index 0 of the tag bar is 全部, so index 2 picks 针灸演示, which narrows the list from 6 rows
        // to 2.
        Media.tag(videos, 2);
        Media.rows(videos, R.id.video_list, 2);
        return videos;
    }

    /** A video's page as the app's WebView was given it, and the bridge the page calls. */
    static JSInvoker bridge(Activity page) {
        WebView webView = (WebView) page.findViewById(R.id.webview);
        // The bridge is found by the name it was registered under, "JSInvoker"; a different name
        // here would return null and the callers would fail on the cast result.
        return (JSInvoker) shadowOf(webView).getJavascriptInterface("JSInvoker");
    }

    /** What the page's script hands to videoInfo: the video's page on the video site. */
    static String videoInfoOf(Activity page) throws Exception {
        // The WebView's shadow only records the URL, so the page is fetched again here over a
        // plain connection.
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        InputStream in = new URL(url).openConnection().getInputStream();
        ByteArrayOutputStream html = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads in 4096-byte chunks until read returns -1 at end of stream; a zero-length read
        // also ends the loop.
        while ((n = in.read(buffer)) > 0) {
            html.write(buffer, 0, n);
        }
        in.close();
        // Group 1 is the quoted argument of the first action('videoInfo', '...') call, taken
        // without its quotes; a call in double quotes or with other spacing would not match, and
        // the assertion below would fail.
        Matcher call = Pattern.compile("action\\('videoInfo', '([^']+)'\\)").matcher(new String(html.toByteArray(), StandardCharsets.UTF_8));
        assertTrue(call.find());
        return call.group(1);
    }

    @Test
    public void videosByTagAndTheirSearch() throws Exception {
        Activity videos = acupuncture();
        ListView list = Media.list(videos, R.id.video_list);
        View row = Media.row(list, 0);
        assertEquals("足三里针刺演示", Media.text(row, R.id.video_title));
        // Length and audience count are shown formatted, as mm:ss and as a number followed by 次.
        assertEquals("12:05", Media.text(row, R.id.video_length));
        assertEquals("21340次", Media.text(row, R.id.video_audiences));

        videos.findViewById(R.id.search).performClick();
        Activity search = Screens.next(videos);
        ((EditText) search.findViewById(R.id.searchquery)).setText("王针");
        // Typing 王针 must yield 3 suggestion rows: the 经典视频 heading row and the two videos.
        ListView sugg = Media.rows(search, R.id.sugg, 3);
        assertTrue(Screens.texts(search).containsAll(Arrays.asList("经典视频", "足三里针刺演示", "头面部穴位针法")));
        sugg.performItemClick(null, 2, 2);
        Intent page = shadowOf(search).getNextStartedActivity();
        assertEquals(ToolbarWebViewActivity.class.getName(), page.getComponent().getClassName());
        // Only the prefix is checked, because further query parameters follow the "&" after
        // id=504.
        assertTrue(page.getStringExtra("webview_open_url").startsWith("http://tcm.example/zhongyibang/yian/video_detail/?id=504&"));
    }

    @Test
    public void aVideosPageResolvesAndPlaysTheVideo() throws Exception {
        Activity videos = acupuncture();
        Media.list(videos, R.id.video_list).performItemClick(null, 0, 0);
        final Activity page = Screens.next(videos);
        final VideoView video = (VideoView) page.findViewById(R.id.video_view);
        bridge(page).action("videoInfo", videoInfoOf(page));
        // The address is resolved asynchronously, so the test polls until the VideoView has been
        // given a path.
        Stub.waitFor(() -> shadowOf(video).getVideoPath() != null);
        assertEquals("http://tcm.example/media/video/503.mp4", shadowOf(video).getVideoPath());

        bridge(page).action("videoPlay", "");
        Stub.waitFor(() -> page.findViewById(R.id.video_container).getVisibility() == View.VISIBLE);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // any lecture playing is paused
        Intent pause = shadowOf(Media.app()).getNextStartedService();
        assertEquals(MediaPlayService.class.getName(), pause.getComponent().getClassName());
        assertEquals(MediaPlayService.FROM_PHONE_CALLING, pause.getIntExtra(MediaPlayService.MEDIA_SERVICE_TYPE, 0));

        page.findViewById(R.id.close_video).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.video_container).getVisibility());
    }

    @Test
    public void aPageTheAddressServiceDoesNotKnowFailsToLoad() throws Exception {
        Activity videos = acupuncture();
        Media.list(videos, R.id.video_list).performItemClick(null, 0, 0);
        final Activity page = Screens.next(videos);
        // An address the resolving service does not know must end in the 视频加载失败 toast, and the
        // videoPlay call after it must leave the video container hidden.
        bridge(page).action("videoInfo", "http://v.videosite.example/play/999.html");
        Stub.waitFor(() -> "视频加载失败".equals(ShadowToast.getTextOfLatestToast()));
        bridge(page).action("videoPlay", "");
        Stub.waitFor(() -> true);
        assertEquals(View.GONE, page.findViewById(R.id.video_container).getVisibility());
    }
}
