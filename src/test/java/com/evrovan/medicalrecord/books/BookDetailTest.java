/*
 * Tests a book's detail screen, reached from the library through Books helpers. The tests check
 * what the screen shows, its directory and expandable abstract, and opening the reader at a
 * directory entry. They also add books to the shelf from three places and check the order the
 * server keeps, and share a book's link and fetch the page behind it. Books.fresh before each test
 * and Books.close after it bracket every run.
 */
package com.evrovan.medicalrecord.books;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.model.MedicalBook;
import com.evrovan.medicalrecord.testing.Screens;
import com.evrovan.medicalrecord.testing.Stub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import stubserver.BookOps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A book's details with its directory and whole abstract, adding a book to the shelf, and sharing its link. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailTest {

    @Before
    public void fresh() throws Exception {
        // Runs before each test, so each one starts from Books.fresh.
        Books.fresh();
    }

    @After
    public void close() {
        // JUnit runs this after each test, even when the test fails.
        Books.close();
    }

    @Test
    public void detailShowsTheBookAndOpensTheReaderAtADirectoryEntry() throws Exception {
        FragmentActivity library = Books.library();
        Activity detail = Books.detail(library, 0);
        assertTrue(Screens.texts(detail).containsAll(Arrays.asList("黄帝内经素问", "先秦  佚名", "· 上古天真论篇第一")));
        ListView directory = (ListView) detail.findViewById(R.id.directory);
        // The directory has three entries, the three chapters the abstract says the book holds;
        // position 2 is the third.
        assertEquals(3, directory.getCount());
        assertEquals("· 生气通天论篇第三", directory.getItemAtPosition(2).toString());
        assertTrue(((TextView) detail.findViewById(R.id.abs)).getText().toString().endsWith("病机。\n本书收其前三篇。"));
        TextView abs = (TextView) detail.findViewById(R.id.abs);
        // The abstract starts capped at four lines; load_more lifts the cap to Integer.MAX_VALUE
        // and then hides itself.
        assertEquals(4, abs.getMaxLines());
        detail.findViewById(R.id.load_more).performClick();
        assertEquals(Integer.MAX_VALUE, abs.getMaxLines());
        assertEquals(View.GONE, detail.findViewById(R.id.load_more).getVisibility());

        // Position 1 is the second entry, so the reader opens at "四气调神大论篇第二".
        Books.click(directory, 1);
        Activity reader = Books.reader(detail);
        // The section title is found from the page's root view rather than from the reader
        // activity.
        assertEquals("四气调神大论篇第二", ((TextView) Books.page(reader).getRootView()
                .findViewById(R.id.section_title)).getText().toString());
        assertTrue(Books.pageText(reader).startsWith("春三月，此谓发陈"));
    }

    @Test
    public void addsBooksToTheShelfFromTheMarketTheDetailsAndTheReader() throws Exception {
        FragmentActivity library = Books.library();
        ListView list = (ListView) Books.market(library).findViewById(R.id.book_list);
        list.getChildAt(0).findViewById(R.id.add).performClick();
        // The market row's add button reads "已加入" once the add completes.
        Stub.waitFor(() -> "已加入".equals(((TextView) list.getChildAt(0).findViewById(R.id.add)).getText()));
        GridView shelf = (GridView) Books.shelf(library).findViewById(R.id.book_list);
        assertEquals("黄帝内经素问", ((MedicalBook) shelf.getItemAtPosition(0)).getBookName());
        // After a book has been added, the edit control is visible.
        assertEquals(View.VISIBLE, library.findViewById(R.id.edit).getVisibility());

        // The detail screen for the second book adds it from its own add button.
        Activity detail = Books.detail(library, 1);
        TextView add = (TextView) detail.findViewById(R.id.add);
        add.performClick();
        Stub.waitFor(() -> "已加入".equals(add.getText().toString()));
        Books.back(detail);

        detail = Books.detail(library, 2);
        detail.findViewById(R.id.read).performClick();
        Activity reader = Books.reader(detail);
        View plus = reader.findViewById(R.id.add);
        assertEquals(View.VISIBLE, plus.getVisibility());
        plus.performClick();
        Stub.waitFor(() -> plus.getVisibility() == View.GONE);
        assertEquals("医书已加入书架", ShadowToast.getTextOfLatestToast());
        // The server's shelf for Books.DEVICE lists the newest book first: 500103 was added last,
        // from the reader.
        assertEquals(Arrays.asList("500103", "500102", "500101"), BookOps.shelfOf(Books.DEVICE));
        assertEquals(4, shelf.getCount());
    }

    @Test
    public void aBooksLinkIsSharedAndOpensItsPage() throws Exception {
        Activity detail = Books.detail(Books.library(), 0);
        detail.findViewById(R.id.share).performClick();
        // Books.share picks the given share target and returns the text that was shared.
        String shared = Books.share(R.id.q_zone_ic);
        assertTrue(shared, shared.contains("url=http://app.example/book/download?book_id=500101&")
                && shared.contains("：黄帝内经素问,"));
        // The shared link, with its extra parameters removed, still serves the book's page.
        String page = get("http://app.example/book/download?book_id=500101");
        assertTrue(page, page.contains("<h1>黄帝内经素问</h1>"));

        detail.findViewById(R.id.read).performClick();
        Activity reader = Books.reader(detail);
        reader.findViewById(R.id.share).performClick();
        shared = Books.share(R.id.weixin_friends);
        // Sharing from the reader gives a link on a different host from the detail screen's.
        assertTrue(shared, shared.startsWith("WechatMoments share:") && shared.contains("url=http://reader.example/download?book_id=500101&"));
        assertTrue(get("http://reader.example/download?book_id=500101").contains("<h1>黄帝内经素问</h1>"));
    }

    /** A page as a browser given the link gets it. */
    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            // The whole body is decoded as UTF-8, so the Chinese heading can match.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
