package com.evrovan.medicalrecord.books;

import android.app.Activity;
import android.view.View;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.testing.Stub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sharing a note as a picture, a piece of the text, and a book's link. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Before
    public void fresh() throws Exception {
        Books.fresh();
    }

    @After
    public void close() {
        Books.close();
    }

    @Test
    public void aNoteIsSharedAsAPicture() throws Exception {
        Activity reader = Books.reader(NoteTest.clickRead(Books.detail(Books.library(), 1)));
        NoteTest.underline(reader, 0, 10);
        Books.tapText(reader, 3);
        Books.menu(reader).getMenu().performIdentifierAction(R.id.action_share, 0);
        Stub.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.q_zone_ic).getVisibility());
        String shared = Books.share(R.id.weixin_icon);
        assertTrue(shared, shared.startsWith("Wechat share:") && shared.contains("imageUrl=http://img.example/note/1.png"));
    }

    @Test
    public void selectedTextIsSharedAsText() throws Exception {
        Activity reader = Books.reader(NoteTest.clickRead(Books.detail(Books.library(), 1)));
        Books.select(reader, 6, 16, R.id.action_share);
        String shared = Books.share(R.id.qq_ic);
        assertTrue(shared, shared.startsWith("QQ share:") && shared.contains("title=脉浮，头项强痛而恶寒")
                && shared.contains("text=脉浮，头项强痛而恶寒") && !shared.contains("imageUrl"));
    }

    @Test
    public void aBooksLinkIsSharedAndOpensItsPage() throws Exception {
        Activity detail = Books.detail(Books.library(), 0);
        detail.findViewById(R.id.share).performClick();
        String shared = Books.share(R.id.q_zone_ic);
        assertTrue(shared, shared.contains("url=http://app.example/book/download?book_id=500101&")
                && shared.contains("：黄帝内经素问,"));
        String page = get("http://app.example/book/download?book_id=500101");
        assertTrue(page, page.contains("<h1>黄帝内经素问</h1>"));

        detail.findViewById(R.id.read).performClick();
        Activity reader = Books.reader(detail);
        reader.findViewById(R.id.share).performClick();
        shared = Books.share(R.id.weixin_friends);
        assertTrue(shared, shared.startsWith("WechatMoments share:") && shared.contains("url=http://reader.example/download?book_id=500101&"));
        assertTrue(get("http://reader.example/download?book_id=500101").contains("<h1>黄帝内经素问</h1>"));
    }

    /** A page as a browser given the link gets it. */
    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
