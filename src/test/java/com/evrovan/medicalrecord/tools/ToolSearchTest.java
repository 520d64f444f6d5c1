/*
 * Exercises the tools tab inside the entry screen itself: its tile grid, the combined search box
 * with sectioned suggestions, the "more" screen and the search history. Every test starts from
 * Tools.toolsTab and reads views through tab(), because the case tab uses the same ids. A tap is
 * checked either through the Intent Robolectric recorded or by opening that screen with
 * Screens.next. getNextStartedActivity consumes the recorded Intent, while peekNextStartedActivity
 * leaves it queued. Within a test the history carries over from step to step. Each opened
 * suggestion is added to it, newest first, and it is cleared from the combine_tag preference.
 */
package com.evrovan.medicalrecord.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.activity.MedicalBookActivity;
import com.evrovan.medicalrecord.activity.MedicalBookDetailActivity;
import com.evrovan.medicalrecord.activity.SettingActivity;
import com.evrovan.medicalrecord.activity.SuggSearchActivity;
import com.evrovan.medicalrecord.activity.ToolAudioEntryActivity;
import com.evrovan.medicalrecord.activity.ToolFineArticleEntryActivity;
import com.evrovan.medicalrecord.activity.ToolHerbEntryActivity;
import com.evrovan.medicalrecord.activity.ToolMREntryActivity;
import com.evrovan.medicalrecord.activity.ToolPatentPrescEntryActivity;
import com.evrovan.medicalrecord.activity.ToolPointsEntryActivity;
import com.evrovan.medicalrecord.activity.ToolPrescEntryActivity;
import com.evrovan.medicalrecord.activity.ToolSearchResultActivity;
import com.evrovan.medicalrecord.activity.VideoListActivity;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.testing.Screens;
import com.evrovan.medicalrecord.testing.Stub;
import com.evrovan.medicalrecord.webview.ToolbarWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.evrovan.medicalrecord.tools.Tools.click;
import static com.evrovan.medicalrecord.tools.Tools.find;
import static com.evrovan.medicalrecord.tools.Tools.rows;
import static com.evrovan.medicalrecord.tools.Tools.tab;
import static com.evrovan.medicalrecord.tools.Tools.type;
import static com.evrovan.medicalrecord.tools.Tools.waitRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tools tab: its nine tiles, the combined search with its sections, "more" and the history.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolSearchTest {

    @Test
    public void eachTileAndThePersonalIconOpenTheirScreens() throws Exception {
        Activity entry = Tools.toolsTab();
        // The array order matches grid positions 0 to 8. Each click records one started Intent,
        // and getNextStartedActivity removes it, so each iteration compares only its own.
        Class<?>[] screens = {ToolHerbEntryActivity.class, ToolPrescEntryActivity.class, ToolPointsEntryActivity.class,
                MedicalBookActivity.class, ToolMREntryActivity.class, ToolPatentPrescEntryActivity.class,
                ToolAudioEntryActivity.class, VideoListActivity.class, ToolFineArticleEntryActivity.class};
        AdapterView<?> grid = find(tab(entry), R.id.tools_grid);
        assertEquals(9, grid.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            click(grid, i);
            assertEquals(screens[i].getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        }
        // The personal icon on the tab, not a tile, opens SettingActivity.
        tab(entry).findViewById(R.id.personal).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void combinedSearchShowsSectionsThatOpenPagesScreensAndMore() throws Exception {
        Activity entry = Tools.toolsTab();
        View tab = tab(entry);
        ListView sugg = find(tab, R.id.sugg);
        // One character matches every type, so suggestions come in sections, each starting with
        // its header row. The herb section stops at three herbs and then shows a 查看更多 row.
        type(tab, "黄");
        waitRow(sugg, "麻黄汤");
        assertEquals(Arrays.asList("中药", "麻黄", "黄连", "大黄", "查看更多", "方剂", "麻黄汤", "黄连解毒汤",
                "中成药", "牛黄解毒片", "黄连上清丸", "六味地黄丸", "中医典籍", "黄帝内经素问",
                "有声讲堂", "麻黄汤证", "专辑", "黄帝内经入门"), rows(sugg));

        // A herb suggestion opens its page in a ToolbarWebViewActivity. This tap also puts 大黄 into
        // the history checked further down.
        click(sugg, "大黄");
        Activity web = Screens.next(entry);
        assertTrue(web instanceof ToolbarWebViewActivity);
        assertTrue(Tools.url(web).startsWith("http://tcm.example/shifang/herb.php?herb_id=H006&mid="));

        type(tab, "清");
        // A word matching an effect brings a 功效 section. Tapping an effect opens no page; it
        // starts ToolSearchResultActivity with the word as query and FROMHERB as from.
        waitRow(sugg, "功效");
        click(sugg, "清热");
        Intent result = shadowOf(entry).getNextStartedActivity();
        assertEquals(ToolSearchResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("清热", result.getStringExtra("query"));
        assertEquals(ToolSearchResultActivity.FROMHERB, result.getIntExtra("from", 0));

        // "more" asks the one type's suggestions; what is opened there joins this tab's history
        type(tab, "黄");
        waitRow(sugg, "麻黄汤");
        click(sugg, "查看更多");
        // Peeking leaves the Intent queued, so Screens.next can still open the screen. type names
        // the section to widen, and tag carries combine_tag, the same key the history is stored
        // under.
        Intent moreIntent = shadowOf(entry).peekNextStartedActivity();
        assertEquals("中药", moreIntent.getStringExtra("type"));
        assertEquals("combine_tag", moreIntent.getStringExtra("tag"));
        Activity more = Screens.next(entry);
        assertTrue(more instanceof SuggSearchActivity);
        ListView moreSugg = find(more, R.id.sugg);
        waitRow(moreSugg, "黄芩");
        // The more screen lists every matching herb: the three the tab showed plus two more.
        assertEquals(Arrays.asList("中药", "麻黄", "黄连", "大黄", "黄芪", "黄芩"), rows(moreSugg));
        click(moreSugg, "黄芪");
        // Pressing search after choosing a row finishes the more screen. The test hands that
        // result to the entry screen through receiveResult, and the tab's history then shows two
        // entries with 黄芪 newest.
        more.findViewById(R.id.search).performClick();
        assertTrue(more.isFinishing());
        shadowOf(entry).receiveResult(moreIntent, shadowOf(more).getResultCode(), null);
        ListView history = find(tab, R.id.history);
        Stub.waitFor(() -> rows(history).size() == 2);
        assertEquals(Arrays.asList("黄芪", "大黄"), rows(history));

        // a book, a lecture or an album opens its own screen and joins the history
        type(tab, "伤寒");
        waitRow(sugg, "伤寒论讲读");
        // A book suggestion starts MedicalBookDetailActivity with its book_id. An album suggestion
        // starts ToolAudioEntryActivity with albumId. Both taps are then expected in the history.
        click(sugg, "伤寒论");
        Intent book = shadowOf(entry).getNextStartedActivity();
        assertEquals(MedicalBookDetailActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("500102", book.getStringExtra("book_id"));
        click(sugg, "伤寒论讲读");
        Intent album = shadowOf(entry).getNextStartedActivity();
        assertEquals(ToolAudioEntryActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("301", album.getStringExtra("albumId"));
        // Emptying the box shows the history again, newest first: the album, the book, then the
        // two herbs.
        type(tab, "");
        assertEquals(Arrays.asList("伤寒论讲读", "伤寒论", "黄芪", "大黄"), rows(history));

        // the books' "more" screen, as a more row opens it, lists the books whose names hold the word
        Intent books = new Intent(entry, SuggSearchActivity.class).putExtra("main_type", "中医典籍")
                .putExtra("type", "中医典籍").putExtra("suggQuery", "黄").putExtra("tag", "combine_tag");
        entry.startActivityForResult(books, 0);
        Activity bookMore = Screens.next(entry);
        ListView bookSugg = find(bookMore, R.id.sugg);
        waitRow(bookSugg, "黄帝内经素问");
        // Typing inside the more screen narrows it to books whose names contain the new word,
        // keeping its section header.
        type(bookMore, "论");
        waitRow(bookSugg, "伤寒论");
        assertEquals(Arrays.asList("中医典籍", "伤寒论"), rows(bookSugg));
    }

    @Test
    public void historyKeepsTheLastTenNewestFirstOnceEachAndClears() throws Exception {
        Activity entry = Tools.toolsTab();
        View tab = tab(entry);
        ListView sugg = find(tab, R.id.sugg);
        // Twelve taps on eleven distinct herbs, with 桂枝 both third and last. Each tap hits row 1,
        // the first entry under the header.
        for (String herb : new String[]{"甘草", "麻黄", "桂枝", "黄连", "金银花", "大黄", "人参", "当归", "黄芪", "茯苓", "半夏", "桂枝"}) {
            type(tab, herb);
            // Waits until the suggestions are visible and row 1 is the herb just typed, so a list
            // left over from the previous word is never tapped.
            Stub.waitFor(() -> sugg.getVisibility() == View.VISIBLE && rows(sugg).get(1).equals(herb));
            click(sugg, 1);
        }
        type(tab, "");
        assertEquals(View.VISIBLE, tab.findViewById(R.id.history_container).getVisibility());
        ListView history = find(tab, R.id.history);
        // Eleven distinct herbs were opened and ten are kept, newest first. The repeated 桂枝 moves
        // to the front instead of appearing twice, and the oldest, 甘草, drops off.
        assertEquals(Arrays.asList("桂枝", "半夏", "茯苓", "黄芪", "当归", "人参", "大黄", "金银花", "黄连", "麻黄"),
                rows(history));

        // Clean hides the history container, empties the list and leaves "[]", an empty JSON
        // array, under combine_tag in the preferences file named AppConfig.UID.
        tab.findViewById(R.id.clean).performClick();
        assertEquals(View.GONE, tab.findViewById(R.id.history_container).getVisibility());
        assertEquals(0, rows(history).size());
        assertEquals("[]", RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.UID, Context.MODE_PRIVATE)
                .getString("combine_tag", null));
    }
}
