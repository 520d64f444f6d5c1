/*
 * Checks the tools tab's case library and its keyword search against the stub server's data. The
 * tests open screens with Screens.next, compare list rows as text, and check a detail page only by
 * the url its intent carries. Paging is checked by scrolling to the end and counting the rows.
 */
package com.evrovan.medicalrecord.tools;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.activity.SuggSearchActivity;
import com.evrovan.medicalrecord.activity.ToolSearchResultActivity;
import com.evrovan.medicalrecord.testing.Screens;
import com.evrovan.medicalrecord.testing.Stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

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
 * The case library by dynasty, its search, and the keyword results of herbs by effect and of cases.
 */
@RunWith(RobolectricTestRunner.class)
public class CaseLibraryTest {

    /**
     * Takes the row text up to the first space, so a row whose text starts "叶天士治温病发热案" followed by
     * a space and more text gives that title.
     */
    private static String title(ListView list, int row) {
        return rows(list).get(row).split(" ")[0];
    }

    @Test
    public void casesByDynastyOpenTheirPageAndTheSearchSuggestsWords() throws Exception {
        Activity cases = Tools.tile(Tools.toolsTab(), 4);
        ListView list = find(cases, R.id.select_content);
        // The first page holds 20 rows.
        Stub.waitFor(() -> rows(list).size() == 20);

        // Clicking the sub-title container shows the dynasty list. Picking "清" then reloads the
        // list with that dynasty's 6 cases.
        cases.findViewById(R.id.sub_title_container).performClick();
        assertEquals(View.VISIBLE, cases.findViewById(R.id.select_list).getVisibility());
        click(find(cases, R.id.select_list), "清");
        assertEquals("清", ((TextView) cases.findViewById(R.id.sub_title)).getText().toString());
        Stub.waitFor(() -> rows(list).size() == 6);
        assertEquals("叶天士治温病发热案", title(list, 0));
        assertEquals("傅青主治经行腹痛案", title(list, 5));
        click(list, "吴鞠通治风温初起案");
        // The id in the opened page's url is the one for the case that was clicked.
        assertTrue(Tools.url(Screens.next(cases)).matches("http://tcm\\.example/zhongyibang/yian/case_detail/\\?.*&id=Y010"));

        cases.findViewById(R.id.search).performClick();
        Activity search = Screens.next(cases);
        assertTrue(search instanceof SuggSearchActivity);
        ListView sugg = find(search, R.id.sugg);
        type(search, "张");
        waitRow(sugg, "张锡纯");
        // Section labels such as "名家医案" come back as rows, each one placed before the words it
        // groups.
        assertEquals(Arrays.asList("名家医案", "张仲景", "张景岳", "张锡纯"), rows(sugg));
        click(sugg, "张锡纯");
        Intent results = shadowOf(search).getNextStartedActivity();
        assertEquals(ToolSearchResultActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("张锡纯", results.getStringExtra("query"));
        // The extra tells the results screen that the query came from the case search.
        assertEquals(ToolSearchResultActivity.FROMCASE, results.getIntExtra("from", 0));
    }

    @Test
    public void keywordResultsListHerbsByEffectAndCasesByWord() throws Exception {
        Activity entry = Tools.toolsTab();
        View tab = tab(entry);
        ListView sugg = find(tab, R.id.sugg);
        type(tab, "咳");
        waitRow(sugg, "咳嗽");
        // The suggestions come in two sections: an effect, "止咳", under "功效", and a case word,
        // "咳嗽", under "名家医案".
        assertEquals(Arrays.asList("功效", "止咳", "名家医案", "咳嗽"), rows(sugg));

        click(sugg, "止咳");
        Activity herbs = Screens.next(entry);
        assertEquals("止咳", ((TextView) herbs.findViewById(R.id.title)).getText().toString());
        ListView herbList = find(herbs, R.id.search_result_herb_list);
        waitRow(herbList, "生姜");
        // Each herb row holds the name followed by its pinyin.
        assertEquals(Arrays.asList("甘草 gān cǎo", "半夏 bàn xià", "苦杏仁 kǔ xìng rén", "生姜 shēng jiāng"), rows(herbList));
        click(herbList, "半夏");
        assertTrue(Tools.url(Screens.next(herbs)).matches("http://tcm\\.example/shifang/herb\\.php\\?.*&herb_id=H011"));

        // The suggestion list still belongs to the entry tab, so it can be clicked again after the
        // herb screen.
        click(sugg, "咳嗽");
        Activity found = Screens.next(entry);
        ListView caseList = find(found, R.id.search_result_case_list);
        waitRow(caseList, "蒲辅周");
        assertEquals(Arrays.asList("张仲景治伤寒咳喘案", "叶天士治燥咳案", "丁甘仁治痰湿咳嗽案", "蒲辅周治小儿感冒案"),
                Arrays.asList(title(caseList, 0), title(caseList, 1), title(caseList, 2), title(caseList, 3)));
        // Only four cases match, so the list holds nothing beyond the four titles above.
        assertEquals(4, rows(caseList).size());
        click(caseList, "丁甘仁");
        assertTrue(Tools.url(Screens.next(found)).matches("http://tcm\\.example/zhongyibang/yian/case_detail/\\?.*&id=Y016"));
    }

    @Test
    public void pagingAsksForTheNextPageAtTheEndAndStopsAtTheTotal() throws Exception {
        Activity cases = Tools.tile(Tools.toolsTab(), 4);
        ListView list = find(cases, R.id.select_content);
        Stub.waitFor(() -> rows(list).size() == 20);
        // Reaching the end asks for the next page. The total is 24, so 4 rows are added.
        Tools.scrollToEnd(list);
        Stub.waitFor(() -> rows(list).size() == 24);
        assertEquals("邓铁涛治气虚痰瘀心悸案", title(list, 23));

        Tools.scrollToEnd(list);
        // After the second scroll the test keeps running the looper for a full second, so a
        // further request would have time to land. It then expects the count to stay at 24 with no
        // duplicate rows.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            Stub.waitFor(() -> true);
            Thread.sleep(50);
        }
        assertEquals(24, rows(list).size());
        assertEquals(24, new HashSet<String>(rows(list)).size());
    }
}
