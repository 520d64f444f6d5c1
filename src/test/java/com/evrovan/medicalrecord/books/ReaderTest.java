/*
 * Drives the book reader under Robolectric through the Books helpers. Each test opens entry 1 of
 * the library, taps, clicks and drags the reader's views, then reads back the page text, section
 * title and progress line. Taps are placed by a fraction of the page: 0.9 turns forward, 0.1 turns
 * back, and 0.5 toggles the bottom menu that holds the section buttons, directory, seek bar and
 * text sizes. After any move that lays the text out again, the tests wait for the content view to
 * become visible before they assert. One test also checks what the reader saves in
 * SharedPreferences and what a second opening restores.
 */
package com.evrovan.medicalrecord.books;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.testing.Stub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Reading a book online, page by page. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /**
     * Book id that Books.fromBook checks the shown page against. It is also the prefix of the
     * saved-page preference key, SHANGHAN + "cur_page".
     */
    private static final String SHANGHAN = "500102";

    /**
     * Books.fresh runs before every test and Books.close after it, so each test starts from the
     * same setup.
     */
    @Before
    public void fresh() throws Exception {
        Books.fresh();
    }

    @After
    public void close() {
        Books.close();
    }

    /**
     * Opens the reader from the detail screen's read button, as a user does, and returns the
     * reader that Books.reader finds started from that screen. The text-size test calls it twice
     * to see the saved place restored.
     */
    private static Activity read(Activity detail) throws Exception {
        detail.findViewById(R.id.read).performClick();
        return Books.reader(detail);
    }

    /**
     * Finds the title through the current page view's parent rather than through the activity, so
     * the title read is the one laid out with the shown page.
     */
    private static String title(Activity reader) {
        return ((TextView) ((View) Books.page(reader).getParent()).findViewById(R.id.section_title)).getText().toString();
    }

    private static String progress(Activity reader) {
        return ((TextView) reader.findViewById(R.id.progress)).getText().toString();
    }

    @Test
    public void turnsThePagesWithTapsAcrossSections() throws Exception {
        Activity reader = Books.read(Books.library(), 1);
        String first = Books.pageText(reader);
        assertTrue(first.startsWith("太阳之为病") && Books.fromBook(reader, SHANGHAN));
        assertEquals("辨太阳病脉证并治上", title(reader));
        assertEquals("阅读进度：0%", progress(reader));

        // A forward tap shows a different page of the same book and moves the progress off 0%.
        Books.tapPage(reader, 0.9f);
        String second = Books.pageText(reader);
        assertNotEquals(first, second);
        assertTrue(Books.fromBook(reader, SHANGHAN));
        assertNotEquals("阅读进度：0%", progress(reader));
        // Two more forward taps cross into the next section, so at this text size the first
        // section fills three pages.
        Books.tapPage(reader, 0.9f);
        Books.tapPage(reader, 0.9f);
        assertEquals("辨阳明病脉证并治", title(reader));
        assertTrue(Books.pageText(reader).startsWith("阳明之为病，胃家实是也。"));

        // Two back taps return from the next section's first page to the second page, crossing
        // back over the section boundary.
        Books.tapPage(reader, 0.1f);
        Books.tapPage(reader, 0.1f);
        assertEquals(second, Books.pageText(reader));

        // A middle tap shows the bottom menu. The 0.9 tap that follows only hides the menu and
        // leaves the page where it was.
        Books.tapPage(reader, 0.5f);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.bottom_menu).getVisibility());
        Books.tapPage(reader, 0.9f);
        assertEquals(View.GONE, reader.findViewById(R.id.bottom_menu).getVisibility());
        assertEquals(second, Books.pageText(reader));
    }

    @Test
    public void movesBySectionsTheDirectoryAndTheSeekBar() throws Exception {
        Activity reader = Books.read(Books.library(), 1);
        // The section buttons live in the bottom menu, so each jump first taps the middle to show
        // it. After a jump the menu is hidden again.
        Books.tapPage(reader, 0.5f);
        reader.findViewById(R.id.next_section).performClick();
        Stub.waitFor(() -> reader.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertEquals("辨阳明病脉证并治", title(reader));
        assertEquals(View.GONE, reader.findViewById(R.id.bottom_menu).getVisibility());

        Books.tapPage(reader, 0.5f);
        reader.findViewById(R.id.previous_section).performClick();
        Stub.waitFor(() -> reader.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertEquals("辨太阳病脉证并治上", title(reader));

        Books.tapPage(reader, 0.5f);
        reader.findViewById(R.id.directory_btn).performClick();
        ListView directory = (ListView) reader.findViewById(R.id.directory);
        // The directory lists six sections. Item 3 is the fourth, and choosing it also hides the
        // directory container.
        assertEquals(6, directory.getCount());
        Books.click(directory, 3);
        Stub.waitFor(() -> reader.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertEquals("辨太阴病脉证并治", title(reader));
        assertTrue(Books.pageText(reader).startsWith("太阴之为病") && Books.fromBook(reader, SHANGHAN));
        assertEquals(View.GONE, reader.findViewById(R.id.directory_container).getVisibility());

        // the seek bar dragged to its end: the last section
        Books.tapPage(reader, 0.5f);
        // The listener is taken from the shadow and called in the order a real drag uses: start, a
        // user change to getMax(), then stop.
        SeekBar bar = (SeekBar) reader.findViewById(R.id.progress_bar);
        SeekBar.OnSeekBarChangeListener drag = Shadows.shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        drag.onProgressChanged(bar, bar.getMax(), true);
        drag.onStopTrackingTouch(bar);
        Stub.waitFor(() -> reader.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertEquals("辨厥阴病脉证并治", title(reader));
        // The directory's checked item follows the section reached: 5, the last of six.
        assertEquals(5, directory.getCheckedItemPosition());
    }

    @Test
    public void changesTheTextSizeAndKeepsThePlaceForNextTime() throws Exception {
        Activity detail = Books.detail(Books.library(), 1);
        Activity reader = read(detail);
        // One forward tap leaves the reader on page index 1, the value later found under the
        // book's cur_page key.
        Books.tapPage(reader, 0.9f);
        Books.tapPage(reader, 0.5f);
        reader.findViewById(R.id.word_size).performClick();
        assertEquals(View.VISIBLE, reader.findViewById(R.id.word_size_container).getVisibility());
        float size = Books.page(reader).getTextSize();
        reader.findViewById(R.id.big_size).performClick();
        Stub.waitFor(() -> reader.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        // One big_size step scales the font by 21/20, which matches the stored text_size of 21,
        // one above 20.
        assertEquals(size * 21 / 20, Books.page(reader).getTextSize(), 0.01f);
        assertTrue(Books.fromBook(reader, SHANGHAN));
        String page = Books.pageText(reader);
        String progress = progress(reader);

        // Leaving the reader writes the preferences, which are read from the file named by
        // AppConfig.UID.
        Books.back(reader);
        SharedPreferences prefs = detail.getSharedPreferences(AppConfig.UID, Context.MODE_PRIVATE);
        assertEquals(21, prefs.getInt("text_size", 0));
        assertEquals(1, prefs.getInt(SHANGHAN + "cur_page", 0));
        // Reopening from the same detail screen restores the page, the progress and the size, and
        // the reading guide is not shown.
        Activity again = read(detail);
        assertEquals(page, Books.pageText(again));
        assertEquals(progress, progress(again));
        assertEquals(size * 21 / 20, Books.page(again).getTextSize(), 0.01f);
        assertFalse(again.findViewById(R.id.reader_guide).isShown());
    }

    @Test
    public void stopsAtTheEdgesOfTheBookAndOfTheTextSizes() throws Exception {
        Activity reader = Books.read(Books.library(), 1);
        // On the first page of the first section, a back tap and the previous-section button each
        // only show a toast.
        Books.tapPage(reader, 0.1f);
        assertEquals("已到第一页", ShadowToast.getTextOfLatestToast());
        Books.tapPage(reader, 0.5f);
        reader.findViewById(R.id.previous_section).performClick();
        assertEquals("已到第一章", ShadowToast.getTextOfLatestToast());
        // Five steps down reach the smallest size, with a wait for the new layout after each. The
        // sixth click only toasts, so it is not waited on.
        for (int i = 0; i < 5; i++) {
            reader.findViewById(R.id.small_size).performClick();
            Stub.waitFor(() -> reader.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        }
        reader.findViewById(R.id.small_size).performClick();
        assertEquals("已是最小字号", ShadowToast.getTextOfLatestToast());

        // Directory item 5 is the last section. At the smallest size, one forward tap on its first
        // page already toasts the last page, and next section toasts the last chapter.
        Books.click((ListView) reader.findViewById(R.id.directory), 5);
        Stub.waitFor(() -> reader.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        Books.tapPage(reader, 0.9f);
        assertEquals("已到最后一页", ShadowToast.getTextOfLatestToast());
        Books.tapPage(reader, 0.5f);
        reader.findViewById(R.id.next_section).performClick();
        assertEquals("已到最后一章", ShadowToast.getTextOfLatestToast());
    }
}
