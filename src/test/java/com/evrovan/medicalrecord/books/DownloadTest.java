/*
 * Checks that a book added to the shelf from the market is downloaded through DownloadService and
 * then read from its stored files. Each test runs on the stub server and drives the screens
 * through the Books helpers, running the queued downloads itself with Books.runDownloads.
 * BookDownloadDao records one content file and one directory file per book id. The second test
 * damages the directory file and checks that the reader drops its record and that opening the book
 * again queues one new download.
 */
package com.evrovan.medicalrecord.books;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.bookdownload.BookDownloadDao;
import com.evrovan.medicalrecord.testing.Stub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A book on the shelf downloaded for reading offline. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Books.fresh starts the stub server and resets BookOps, so no shelf or note from an earlier
     * test is seen.
     */
    @Before
    public void fresh() throws Exception {
        Books.fresh();
    }

    /**
     * Books keeps its activity controllers in a static map, so every screen opened by a test is
     * destroyed here, newest first, and the map is emptied.
     */
    @After
    public void close() {
        Books.close();
    }

    @Test
    public void aBookAddedToTheShelfIsDownloadedAndReadFromItsFiles() throws Exception {
        FragmentActivity library = Books.library();
        ListView list = (ListView) Books.market(library).findViewById(R.id.book_list);
        // Child 1 is the second row on screen; its add button puts that book, 500102, on the
        // shelf.
        list.getChildAt(1).findViewById(R.id.add).performClick();
        GridView shelf = (GridView) Books.shelf(library).findViewById(R.id.book_list);
        // A count of 2 is the one book plus the shelf's trailing tile that leads to the market.
        Stub.waitFor(() -> shelf.getCount() == 2);
        // runDownloads starts one DownloadService on the first request it finds and hands it each
        // request in turn, with start ids 1 and 2 here.
        assertEquals(2, Books.runDownloads());
        BookDownloadDao dao = new BookDownloadDao();
        Stub.waitFor(() -> dao.queryFile("500102", BookDownloadDao.TYPE_CONTENT) != null && dao.queryFile("500102", BookDownloadDao.TYPE_DIR) != null);
        String content = new String(Files.readAllBytes(new File(dao.queryFile("500102", BookDownloadDao.TYPE_CONTENT)).toPath()), StandardCharsets.UTF_8);
        // The content file holds the server's whole JSON reply, not only the text.
        assertTrue(content.startsWith("{\"code\":\"ok\",\"content\":\""));
        assertTrue(new File(dao.queryFile("500102", BookDownloadDao.TYPE_DIR)).length() > 0);

        // opened from the shelf: read from the two files, with no new download
        shelf.performItemClick(shelf.getChildAt(0), 0, 0);
        Activity reader = Books.reader(library);
        // runDownloads took every request queued so far, so any service intent found now would
        // have come from opening the book.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(Books.pageText(reader).startsWith("太阳之为病，脉浮"));
        assertTrue(Books.fromBook(reader, "500102"));
    }

    @Test
    public void aBrokenDownloadedFileIsDroppedAndDownloadedAgain() throws Exception {
        FragmentActivity library = Books.library();
        ListView list = (ListView) Books.market(library).findViewById(R.id.book_list);
        list.getChildAt(1).findViewById(R.id.add).performClick();
        GridView shelf = (GridView) Books.shelf(library).findViewById(R.id.book_list);
        Stub.waitFor(() -> shelf.getCount() == 2);
        Books.runDownloads();
        BookDownloadDao dao = new BookDownloadDao();
        Stub.waitFor(() -> dao.queryFile("500102", BookDownloadDao.TYPE_CONTENT) != null && dao.queryFile("500102", BookDownloadDao.TYPE_DIR) != null);
        // Overwrites the directory file with a well-formed reply whose content is not a directory.
        Files.write(new File(dao.queryFile("500102", BookDownloadDao.TYPE_DIR)).toPath(), "{\"code\":\"ok\",\"content\":\"damaged\"}".getBytes(StandardCharsets.UTF_8));

        shelf.performItemClick(shelf.getChildAt(0), 0, 0);
        // Books.reader would wait for the page to show, so the reader is only opened here.
        Activity reader = Books.next(library);
        Stub.waitFor(() -> true);
        assertNull(dao.queryFile("500102", BookDownloadDao.TYPE_DIR));
        assertEquals("加载中", ((TextView) reader.findViewById(R.id.prompt)).getText().toString());
        // Books.back destroys this reader, so the next tap on the shelf opens a new one.
        Books.back(reader);

        shelf.performItemClick(shelf.getChildAt(0), 0, 0);
        reader = Books.next(library);
        // Only the dropped directory file is asked for again: one request.
        assertEquals(1, Books.runDownloads());
        Books.shown(reader);
        assertTrue(Books.fromBook(reader, "500102"));
        assertNotNull(dao.queryFile("500102", BookDownloadDao.TYPE_DIR));
    }
}
