/*
 * Tests the library screen through the Books helpers: the shelf of the device user, the market's
 * filters, and the market's search with its saved history. Each test starts from a reset stub
 * server and ends with every opened screen destroyed. The shelf test seeds the server's shelf
 * before the app starts, then deletes a book twice: once while the server still holds the book,
 * and once after the server has forgotten it. The search test opens the library twice from the
 * same entry screen, so the second visit sees the history that the first visit saved.
 */
package com.evrovan.medicalrecord.books;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.activity.MedicalBookDetailActivity;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.model.MedicalBook;
import com.evrovan.medicalrecord.testing.Screens;
import com.evrovan.medicalrecord.testing.Stub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.BookOps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The library screen: the shelf and the market with its filters and book search. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * The stub server's shelves are emptied so that only the books added in a test show.
     */
    @Before
    public void fresh() throws Exception {
        Books.fresh();
    }

    /**
     * Destroys the library and any detail screens the test opened.
     */
    @After
    public void close() {
        Books.close();
    }

    @Test
    public void shelfShowsTheUsersBooksAndRemovesTheCheckedOnes() throws Exception {
        // kept by the server from an earlier install, the last added on top
        BookOps.addToShelf(Books.DEVICE, "book", "500104", null);
        // The later add shows first, so tile 0 is 500102 and tile 1 is 500104, as the asserts
        // after the delete confirm.
        BookOps.addToShelf(Books.DEVICE, "book", "500102", null);
        FragmentActivity library = Books.library();
        GridView grid = (GridView) Books.shelf(library).findViewById(R.id.book_list);
        // Three tiles: the two books and the trailing add tile.
        Stub.waitFor(() -> grid.getCount() == 3);
        assertTrue(Screens.texts(library).containsAll(Arrays.asList("伤寒论", "温病条辨", "添加书籍")));

        // In edit mode a tap on a tile marks it, and the delete button removes the marked books
        // from the server, here only 500102.
        library.findViewById(R.id.edit).performClick();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Books.shelf(library).findViewById(R.id.delete).performClick();
        Stub.waitFor(() -> grid.getCount() == 2);
        // The server's shelf for the device now holds only 500104.
        assertEquals(Arrays.asList("500104"), BookOps.shelfOf(Books.DEVICE));
        assertEquals("温病条辨", ((MedicalBook) grid.getItemAtPosition(0)).getBookName());
        // The cancel button is gone because a successful delete ends the edit mode.
        assertEquals(View.GONE, library.findViewById(R.id.cancel).getVisibility());

        // taken off the shelf on another phone meanwhile: the server refuses, the book stays
        BookOps.reset();
        // The server has no shelf left for the device, so deleting 500104 fails: a toast shows and
        // the grid keeps its two tiles.
        library.findViewById(R.id.edit).performClick();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Books.shelf(library).findViewById(R.id.delete).performClick();
        Stub.waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, grid.getCount());

        // the last tile leads to the market
        library.findViewById(R.id.cancel).performClick();
        // With one book left, position 1 is the add tile, which moves the pager to page 1, the
        // market.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(1, ((ViewPager) library.findViewById(R.id.fragment_container)).getCurrentItem());
    }

    @Test
    public void marketFiltersByTheFourGroupsUpToTheTotal() throws Exception {
        View market = Books.market(Books.library());
        ListView list = (ListView) market.findViewById(R.id.book_list);
        // Opens the filter panel; the first item of the famous group picks one author, and submit
        // applies it.
        market.findViewById(R.id.sift_container).performClick();
        GridView famous = (GridView) market.findViewById(R.id.famous_filter);
        famous.performItemClick(famous.getChildAt(0), 0, 0);
        market.findViewById(R.id.submit).performClick();
        Stub.waitFor(() -> list.getCount() == 2);
        assertEquals("伤寒论", ((MedicalBook) list.getItemAtPosition(0)).getBookName());
        assertEquals("金匮要略", ((MedicalBook) list.getItemAtPosition(1)).getBookName());
        // The chosen filter keys show in the bar above the list, and the panel closes.
        assertEquals("张仲景", ((TextView) market.findViewById(R.id.sift_keys)).getText().toString());
        assertEquals(View.GONE, market.findViewById(R.id.filter_container).getVisibility());

        // the end of the list: both of the two found are in
        Shadows.shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("没有更多书籍了", ShadowToast.getTextOfLatestToast());

        // a second group narrows the first: 张仲景 and 女科
        market.findViewById(R.id.sift_container).performClick();
        GridView department = (GridView) market.findViewById(R.id.department_filter);
        // Item 3 of the department group is added to the author already chosen, so only books
        // matching both stay: one.
        department.performItemClick(department.getChildAt(3), 3, 3);
        market.findViewById(R.id.submit).performClick();
        Stub.waitFor(() -> list.getCount() == 1);
        assertEquals("金匮要略", ((MedicalBook) list.getItemAtPosition(0)).getBookName());

        market.findViewById(R.id.sift_delete_icon).performClick();
        // Removing the filters brings back the four books of the unfiltered market.
        Stub.waitFor(() -> list.getCount() == 4);
        assertEquals(View.GONE, market.findViewById(R.id.query_filter_container).getVisibility());
    }

    @Test
    public void searchSuggestsBooksAndKeepsTheHistory() throws Exception {
        // The entry screen is kept so the library can be opened a second time from the same tools
        // tab.
        Activity entry = Books.entry();
        FragmentActivity library = Books.library(entry);
        View market = Books.market(library);
        // The box holds the query, and the suggestion list shows one match; clicking it opens the
        // details of 500102.
        search(market, "伤寒");
        ListView sugg = (ListView) market.findViewById(R.id.sugg);
        Stub.waitFor(() -> sugg.getVisibility() == View.VISIBLE);
        assertEquals(1, sugg.getCount());
        assertTrue(Screens.texts(library).contains("伤寒论"));
        Books.click(sugg, 0);
        assertEquals("500102", opened(library));

        // opened again: the history, and a second book searched keeps the first's kind
        library = Books.library(entry);
        market = Books.market(library);
        Books.tap(market.findViewById(R.id.searchquery), 5, 5);
        assertEquals(View.VISIBLE, market.findViewById(R.id.history_container).getVisibility());
        ListView history = (ListView) market.findViewById(R.id.history);
        assertEquals(1, history.getCount());
        search(market, "温病");
        ListView sugg2 = (ListView) market.findViewById(R.id.sugg);
        Stub.waitFor(() -> sugg2.getVisibility() == View.VISIBLE);
        Books.click(sugg2, 0);
        // History is stored under the user's preferences, newest first, as a JSON array; both
        // entries keep showType 1.
        String saved = library.getSharedPreferences(AppConfig.UID, Context.MODE_PRIVATE).getString("book_search_history", "");
        assertTrue(saved, saved.matches("\\[\\{.*温病条辨.*\"showType\":1.*\\},\\{.*伤寒论.*\"showType\":1.*\\}\\]"));

        Books.tap(market.findViewById(R.id.searchquery), 5, 5);
        // Newest first, so position 1 is the older search, 伤寒论, which opens 500102.
        Books.click(history, 1);
        assertEquals("500102", opened(library));
        Books.tap(market.findViewById(R.id.searchquery), 5, 5);
        // The clean button empties the list on screen and leaves an empty JSON array in the
        // preferences.
        market.findViewById(R.id.clean).performClick();
        assertEquals(0, history.getCount());
        assertEquals("[]", library.getSharedPreferences(AppConfig.UID, Context.MODE_PRIVATE).getString("book_search_history", ""));
    }

    /** The book whose details the library opened last. */
    private static String opened(Activity library) {
        // getNextStartedActivity takes the intent off the queue, so each call needs a new start of
        // the details screen before it.
        return Shadows.shadowOf(library).getNextStartedActivity().getStringExtra(MedicalBookDetailActivity.BOOK_ID);
    }

    private static void search(View market, String query) {
        // Taps the box before setting the text, as a user's finger would.
        EditText box = (EditText) market.findViewById(R.id.searchquery);
        Books.tap(box, 5, 5);
        box.setText(query);
    }
}
