/*
 * Drives four of the tools tab's tiles (grid positions 0, 1, 2 and 5) through Robolectric. Each
 * test opens its screen with Tools.tile and waits for the replacement's rows. It then checks the
 * lists, the search suggestions and filters, and the address a tapped row loads into the next web
 * screen. Tools.rows reads each row as space-joined text, and names() cuts that to its first word
 * so assertions compare plain names. Each tap starts one screen that Screens.next returns, and
 * opened() reads the URL its WebView was given last.
 */
package com.evrovan.medicalrecord.tools;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.activity.ToolPatentPrescListActivity;
import com.evrovan.medicalrecord.activity.ToolPointsDiseaseActivity;
import com.evrovan.medicalrecord.activity.ToolPointsMeridianActivity;
import com.evrovan.medicalrecord.activity.ToolPrescListActivity;
import com.evrovan.medicalrecord.testing.Screens;
import com.evrovan.medicalrecord.testing.Stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.evrovan.medicalrecord.tools.Tools.click;
import static com.evrovan.medicalrecord.tools.Tools.find;
import static com.evrovan.medicalrecord.tools.Tools.rows;
import static com.evrovan.medicalrecord.tools.Tools.type;
import static com.evrovan.medicalrecord.tools.Tools.waitRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The herb, prescription, acupoint and patent medicine tools, each from its tile.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolListsTest {

    /** The first word of each row: the names a list shows. */
    private static List<String> names(AdapterView<?> list) {
        // Keeps element 0 of each row split on a single space. A row such as "5. 四物汤 【功效】…" yields
        // "5.", which is why the prescription test expects numbers, not names, from this helper.
        List<String> names = new ArrayList<String>();
        for (String row : rows(list)) {
            names.add(row.split(" ")[0]);
        }
        return names;
    }

    /**
     * Opens the screen the last tap from `from` started and returns the URL its WebView loaded
     * last. The started screen is assumed to hold a WebView under R.id.webview.
     */
    private static String opened(Activity from) {
        return Tools.url(Screens.next(from));
    }

    @Test
    public void herbsSuggestByPinyinFilterByNatureAndEffectAndOpenTheirPage() throws Exception {
        // Tile 0 is the herb screen. Its list is expected to hold exactly 20 rows once the herb in
        // waitRow has arrived.
        Activity herbs = Tools.tile(Tools.toolsTab(), 0);
        ListView list = find(herbs, R.id.herb_entry_list);
        waitRow(list, "白芍");
        assertEquals(20, rows(list).size());

        ListView sugg = find(herbs, R.id.sugg);
        // Typed pinyin fills the suggestion list. Its first row is the 中药 section header, followed
        // by the three matching herbs in the order asserted.
        type(herbs, "huang");
        waitRow(sugg, "黄芩");
        assertEquals(Arrays.asList("中药", "黄连", "黄芪", "黄芩"), rows(sugg));
        click(sugg, "黄芪");
        // Only the prefix up to mid= is checked, so the value after mid= is not part of the
        // expectation.
        assertTrue(opened(herbs).startsWith("http://tcm.example/shifang/herb.php?herb_id=H009&mid="));
        herbs.findViewById(R.id.search).performClick();

        // Opening the filter panel makes its option grids appear later, so the test waits until
        // xing_data exists before looking it up with find.
        herbs.findViewById(R.id.sift_container).performClick();
        Stub.waitFor(() -> herbs.findViewById(R.id.xing_data) != null);
        // One nature and two effects are chosen, and submit then applies all three together.
        click(find(herbs, R.id.xing_data), "寒");
        click(find(herbs, R.id.gongxiao_data), "清热");
        click(find(herbs, R.id.gongxiao_data), "解毒");
        herbs.findViewById(R.id.submit).performClick();
        // Advances the main looper by 200 ms of simulated time so work that submit posted with a
        // delay runs before the row count is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Stub.waitFor(() -> rows(list).size() == 4);
        // With 寒, 清热 and 解毒 chosen the list shrinks to four herbs. sift_keys shows the nature
        // first, followed by the 、 separator, with both effects somewhere after it.
        assertEquals(Arrays.asList("黄连", "金银花", "大黄", "黄芩"), names(list));
        String keys = ((TextView) herbs.findViewById(R.id.sift_keys)).getText().toString();
        assertTrue(keys, keys.startsWith("寒、") && keys.contains("清热") && keys.contains("解毒"));

        // Deleting the filter restores the 20 unfiltered rows. A tap from the list opens a URL
        // that has app=… before herb_id, unlike the suggestion path, whose URL begins with
        // herb_id.
        herbs.findViewById(R.id.sift_delete_icon).performClick();
        Stub.waitFor(() -> rows(list).size() == 20);
        click(list, "甘草");
        assertTrue(opened(herbs).matches("http://tcm\\.example/shifang/herb\\.php\\?app=ya.*&herb_id=H001"));
    }

    @Test
    public void prescriptionsShowTagsRecommendedSuggestionsAndListsByTag() throws Exception {
        // Tile 1 is the prescription screen. The wait requires both the five list rows and an
        // adapter on the bottom tag grid, because both are read right after.
        Activity presc = Tools.tile(Tools.toolsTab(), 1);
        ListView list = find(presc, R.id.presc_list);
        AdapterView<?> top = find(presc, R.id.patent_type_top);
        AdapterView<?> bottom = find(presc, R.id.patent_type_bottom);
        Stub.waitFor(() -> rows(list).size() == 5 && bottom.getAdapter() != null);
        // Each row begins with its index, so names() returns only the numbering. Row 4 shows the
        // full layout: index, name, then the effect after 【功效】.
        assertEquals(Arrays.asList("1.", "2.", "3.", "4.", "5."), names(list));
        assertTrue(rows(list).get(4).startsWith("5. 四物汤 【功效】补血调血。"));
        // The top grid is expected to hold nine tags and the bottom grid three.
        assertEquals(9, rows(top).size());
        assertEquals(Arrays.asList("治风剂", "祛湿剂", "祛痰剂"), rows(bottom));

        ListView sugg = find(presc, R.id.sugg);
        type(presc, "si");
        waitRow(sugg, "四物汤");
        assertEquals(Arrays.asList("方剂", "四君子汤", "四物汤"), rows(sugg));
        presc.findViewById(R.id.search).performClick();

        // A top-grid tag opens a list screen whose row 0 is a header. That is why subList(1, 5)
        // skips position 0 and takes the next four names.
        click(top, "补益剂");
        Activity byTag = Screens.next(presc);
        ListView tagList = find(byTag, R.id.presc_list);
        waitRow(tagList, "当归补血汤");
        assertEquals(Arrays.asList("四君子汤", "补中益气汤", "四物汤", "当归补血汤"), names(tagList).subList(1, 5));
        // The header view is built straight from adapter position 0, so its description text and
        // the sub-tag grid inside it can be read.
        View header = tagList.getAdapter().getView(0, null, tagList);
        assertTrue(((TextView) header.findViewById(R.id.detail)).getText().toString().startsWith("以补益药为主组成"));
        AdapterView<?> subTags = (AdapterView<?>) header.findViewById(R.id.detail_grid);
        assertEquals(Arrays.asList("补气", "补血", "补阴", "补阳"), rows(subTags));

        // A sub-tag tapped inside that header opens another ToolPrescListActivity, narrowed to
        // just the two prescriptions of that sub-tag.
        click(subTags, "补血");
        Activity bySubTag = Screens.next(byTag);
        assertTrue(bySubTag instanceof ToolPrescListActivity);
        ListView subList = find(bySubTag, R.id.presc_list);
        waitRow(subList, "当归补血汤");
        assertEquals(Arrays.asList("四物汤", "当归补血汤"), names(subList));
        click(subList, "四物汤");
        // The .* lets any parameters come before presc_id, which must end the URL.
        assertTrue(opened(bySubTag).matches("http://tcm\\.example/shifang/prescriptionDetail\\.php\\?.*&presc_id=P011"));
    }

    @Test
    public void acupointsShowHotPointsSuggestionsMeridiansAndBodyAreas() throws Exception {
        // Tile 2 is the acupoint screen. hot_data shows seven popular points in the order
        // asserted.
        Activity points = Tools.tile(Tools.toolsTab(), 2);
        AdapterView<?> hot = find(points, R.id.hot_data);
        waitRow(hot, "百会");
        assertEquals(Arrays.asList("合谷", "足三里", "三阴交", "涌泉", "内关", "太冲", "百会"), names(hot));

        ListView sugg = find(points, R.id.sugg);
        // Uppercase initials find a point under the 经络穴位 header. A Chinese word then finds
        // diseases under 疾病, and that list ends with a 查看更多 row.
        type(points, "SYJ");
        waitRow(sugg, "三阴交");
        assertEquals(Arrays.asList("经络穴位", "三阴交"), rows(sugg));
        type(points, "痛");
        waitRow(sugg, "疾病");
        assertEquals(Arrays.asList("疾病", "头痛", "牙痛", "膝关节痛", "腰痛", "胃痛", "查看更多"), rows(sugg));
        points.findViewById(R.id.search).performClick();

        // A meridian tap opens ToolPointsMeridianActivity, which lists the points on that
        // meridian.
        click(find(points, R.id.meridians_data), "足阳明胃经");
        Activity meridian = Screens.next(points);
        assertTrue(meridian instanceof ToolPointsMeridianActivity);
        AdapterView<?> onMeridian = find(meridian, R.id.meridians_data);
        waitRow(onMeridian, "天枢");
        assertEquals(Arrays.asList("足三里", "天枢"), names(onMeridian));
        // Tapping the meridian's container opens its detail page. Only the path and the app
        // parameter are checked, not the full address.
        meridian.findViewById(R.id.meridians_container).performClick();
        assertTrue(opened(meridian).contains("/zhongyibang/point/chans_detail?app=ya"));
        click(onMeridian, "天枢");
        assertTrue(opened(meridian).matches("http://tcm\\.example/zhongyibang/autognosis/point/\\?.*&id=A007"));

        // Back on the acupoint screen, a body-area tap opens ToolPointsDiseaseActivity, which
        // lists that area's diseases.
        click(find(points, R.id.disease_data), "胸腹");
        Activity area = Screens.next(points);
        assertTrue(area instanceof ToolPointsDiseaseActivity);
        ListView diseases = find(area, R.id.points_disease_list);
        waitRow(diseases, "心悸");
        assertEquals(Arrays.asList("胃痛", "腹泻", "便秘", "心悸"), rows(diseases));
        click(diseases, "胃痛");
        // name= carries the percent-encoded UTF-8 form of 胃痛, the row just tapped.
        assertTrue(opened(area).matches("http://tcm\\.example/zhongyibang/point/combine/\\?.*&name=%E8%83%83%E7%97%9B"));
    }

    @Test
    public void patentMedicinesShowTheHomeListSuggestionsAndListsByType() throws Exception {
        // Tile 5 is the patent medicine screen. Its seven home rows are checked by name in order.
        Activity patents = Tools.tile(Tools.toolsTab(), 5);
        ListView list = find(patents, R.id.patent_presc_list);
        waitRow(list, "六味地黄丸");
        assertEquals(Arrays.asList("感冒清热颗粒", "牛黄解毒片", "藿香正气水", "复方丹参滴丸", "保和丸", "补中益气丸", "六味地黄丸"),
                names(list));
        // Fails if any row's text shows a literal <br> tag.
        assertFalse(rows(list).toString().contains("<br>"));

        ListView sugg = find(patents, R.id.sugg);
        // An effect word suggests medicines whose names contain it, under the 中成药 header.
        type(patents, "解毒");
        waitRow(sugg, "牛黄解毒片");
        assertEquals(Arrays.asList("中成药", "银翘解毒丸", "牛黄解毒片"), rows(sugg));
        patents.findViewById(R.id.search).performClick();

        // A bottom-grid type opens ToolPatentPrescListActivity titled with that type. It lists
        // only the two medicines of that type.
        click(find(patents, R.id.patent_type_bottom), "补虚");
        Activity byType = Screens.next(patents);
        assertTrue(byType instanceof ToolPatentPrescListActivity);
        assertEquals("补虚", ((TextView) byType.findViewById(R.id.title)).getText().toString());
        ListView typeList = find(byType, R.id.patent_presc_list);
        waitRow(typeList, "六味地黄丸");
        assertEquals(Arrays.asList("补中益气丸", "六味地黄丸"), names(typeList));
        click(typeList, "六味地黄丸");
        assertTrue(opened(byType).matches("http://tcm\\.example/zhongyibang/yian/patent_presc_detail/\\?.*&id=C012"));
    }
}
