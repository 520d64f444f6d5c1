/*
 * Tests the web-backed screens: the articles tile, the JSInvoker calls detail pages make, the
 * search screens that load a chosen query into a WebView, and the fallback to an error page. A
 * Robolectric WebView runs no page script. bridgeCalls therefore fetches a page's HTML over HTTP
 * and pulls out the arguments its script would pass to JSInvoker. The tests hand those to the
 * bridge object the screen registered on its WebView. They then idle the main looper, so that work
 * the bridge posted runs before the started screen is checked.
 */
package com.evrovan.medicalrecord.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.activity.ShiFangFormActivity;
import com.evrovan.medicalrecord.activity.ToolPatentPrescListActivity;
import com.evrovan.medicalrecord.activity.ToolPrescListActivity;
import com.evrovan.medicalrecord.javascript.JSInvoker;
import com.evrovan.medicalrecord.testing.Screens;
import com.evrovan.medicalrecord.testing.Stub;
import com.evrovan.medicalrecord.webview.CommonWebViewActivity;
import com.evrovan.medicalrecord.webview.SearchWebViewActivity;
import com.evrovan.medicalrecord.webview.ToolbarSearchWebViewActivity;
import com.evrovan.medicalrecord.webview.ToolbarWebViewShareActivity;
import com.evrovan.medicinelib.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.evrovan.medicalrecord.tools.Tools.click;
import static com.evrovan.medicalrecord.tools.Tools.find;
import static com.evrovan.medicalrecord.tools.Tools.rows;
import static com.evrovan.medicalrecord.tools.Tools.waitRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The articles and the web screens: the pages' JSInvoker calls, sharing, the search screens over a
 * WebView and the error page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /** The bridge calls a page of the replacement offers: action (or editPrescription) to its JSON. */
    private static Map<String, String> bridgeCalls(String url) throws Exception {
        // With the \A delimiter, next() returns the whole stream as one string. The entity
        // replacements turn attribute-escaped handler code back into plain quotes and ampersands
        // so the pattern can match.
        Scanner page = new Scanner(new URL(url).openConnection().getInputStream(), "UTF-8").useDelimiter("\\A");
        String html = page.next().replace("&quot;", "\"").replace("&amp;", "&");
        // Group 1 is the name in JSInvoker.action('name', …). Group 2 is editPrescription when
        // that form is used. Group 3 is the JSON.stringify argument, taken non-greedily up to the
        // first "))".
        Matcher call = Pattern.compile("JSInvoker\\.(?:action\\('(\\w+)', |(editPrescription)\\()JSON\\.stringify\\((.*?)\\)\\)")
                .matcher(html);
        Map<String, String> calls = new HashMap<String, String>();
        while (call.find()) {
            // put overwrites, so a call name seen twice keeps the argument of its last occurrence.
            calls.put(call.group(1) != null ? call.group(1) : call.group(2), call.group(3));
        }
        return calls;
    }

    private static JSInvoker bridge(Activity web) {
        WebView view = find(web, R.id.webview);
        // Returns the object the screen registered under the name JSInvoker, so each call reaches
        // the same handler a page's script would.
        return (JSInvoker) shadowOf(view).getJavascriptInterface("JSInvoker");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void articlesUnderDateHeadersOpenAndShareTheirShareLink() throws Exception {
        // Tile 8 is the articles list. Its 8 rows are date headers at positions 0, 3 and 6, each
        // followed by its own articles.
        Activity articles = Tools.tile(Tools.toolsTab(), 8);
        ListView list = find(articles, R.id.article_list);
        waitRow(list, "黄芪的功效与使用禁忌");
        List<String> rows = rows(list);
        assertEquals(8, rows.size());
        assertEquals(Arrays.asList("2024年05月20日", "2024年05月18日", "2024年05月15日"),
                Arrays.asList(rows.get(0), rows.get(3), rows.get(6)));
        // An article row reads as title, source, then the read count with 人 阅读, joined from its
        // visible TextViews.
        assertTrue(rows.get(4), rows.get(4).startsWith("读《伤寒论》：桂枝汤的配伍之妙 经方研习社 1876人 阅读"));

        click(list, "读《伤寒论》");
        Activity web = Screens.next(articles);
        assertTrue(web instanceof ToolbarWebViewShareActivity);
        String url = Tools.url(web);
        assertEquals("http://tcm.example/weiwen/article/?id=W003", url);
        WebView view = find(web, R.id.webview);
        // Nothing loads the page here, so onPageFinished is fired by hand. The share button is
        // expected to be visible after that call.
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        View share = web.findViewById(R.id.share);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The chosen share target writes a log entry under the ShareSDK tag. The newest entry must
        // carry the share address, which differs from the article address that was loaded, plus
        // the article's image address.
        dialog.findViewById(R.id.weixin_icon).performClick();
        List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("ShareSDK");
        String shared = shares.get(shares.size() - 1).msg;
        assertTrue(shared, shared.contains("url=http://tcm.example/weiwen/share/?id=W003&appsourse=zhongyian"));
        assertTrue(shared, shared.contains("imageUrl=http://img.example/weiwen/W003.jpg"));
        dialog.dismiss();

        // the page's own share link opens the share dialog
        bridge(web).action("showShareView", bridgeCalls(url).get("showShareView"));
        idle();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void detailPagesBridgeCallsOpenTheListsByHerbTheShareButtonAndThePrescriptionForm() throws Exception {
        Activity herbs = Tools.tile(Tools.toolsTab(), 0);
        ListView list = find(herbs, R.id.herb_entry_list);
        waitRow(list, "甘草");
        click(list, "甘草");
        Activity herbPage = Screens.next(herbs);
        // The herb page's HTML supplies the arguments for both list-opening calls below.
        Map<String, String> calls = bridgeCalls(Tools.url(herbPage));

        // showPatentByHerb opens ToolPatentPrescListActivity titled after the herb and holding
        // seven medicines. Each row shows its effect after 【功效】.
        bridge(herbPage).action("showPatentByHerb", calls.get("showPatentByHerb"));
        idle();
        Activity patents = Screens.next(herbPage);
        assertTrue(patents instanceof ToolPatentPrescListActivity);
        assertEquals("含甘草的中成药", title(patents));
        ListView patentList = find(patents, R.id.patent_presc_list);
        Stub.waitFor(() -> rows(patentList).size() == 7);
        assertTrue(rows(patentList).get(0).startsWith("银翘解毒丸 【功效】疏风解表，清热解毒。用于"));

        // showPrescriptionByHerb opens the matching prescription list, which holds nine rows, the
        // first being 麻黄汤.
        bridge(herbPage).action("showPrescriptionByHerb", calls.get("showPrescriptionByHerb"));
        idle();
        Activity prescs = Screens.next(herbPage);
        assertTrue(prescs instanceof ToolPrescListActivity);
        assertEquals("含甘草的方剂", title(prescs));
        ListView prescList = find(prescs, R.id.presc_list);
        Stub.waitFor(() -> rows(prescList).size() == 9);
        assertTrue(rows(prescList).get(0).startsWith("麻黄汤 【功效】发汗解表，宣肺平喘。主治"));

        click(prescList, "麻黄汤");
        Activity prescPage = Screens.next(prescs);
        calls = bridgeCalls(Tools.url(prescPage));
        // The page's share call makes the share button appear on the prescription page's toolbar.
        bridge(prescPage).action("share", calls.get("share"));
        idle();
        assertEquals(View.VISIBLE, prescPage.findViewById(R.id.share).getVisibility());

        // The herb array that editPrescription and the shifang action are both expected to pass on
        // as prescriptionData, character for character.
        String herbsOfPresc = "[{\"name\":\"麻黄\",\"weight\":\"9g\"},{\"name\":\"桂枝\",\"weight\":\"6g\"},"
                + "{\"name\":\"苦杏仁\",\"weight\":\"6g\"},{\"name\":\"甘草\",\"weight\":\"3g\"}]";
        bridge(prescPage).editPrescription(calls.get("editPrescription"));
        idle();
        Intent edit = shadowOf(prescPage).getNextStartedActivity();
        assertEquals(ShiFangFormActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(herbsOfPresc, edit.getStringExtra("prescriptionData"));
        // Opening the form from that Intent shows all four herb names among its texts.
        assertTrue(Screens.texts(Screens.open(edit)).containsAll(Arrays.asList("麻黄", "桂枝", "苦杏仁", "甘草")));
        bridge(prescPage).action("shifang", calls.get("shifang"));
        idle();
        Intent match = shadowOf(prescPage).getNextStartedActivity();
        assertEquals(ShiFangFormActivity.class.getName(), match.getComponent().getClassName());
        assertEquals(herbsOfPresc, match.getStringExtra("prescriptionData"));
    }

    @Test
    public void searchWebScreensSuggestFromTheirTypeAndLoadTheChosenQuery() throws Exception {
        // These screens are opened directly with extras, with no tools tab in between, so
        // Stub.server() is called here.
        Stub.server();
        for (Class<?> type : new Class<?>[]{SearchWebViewActivity.class, ToolbarSearchWebViewActivity.class}) {
            // Both classes read the same extras. webview_sugg picks the suggestion type, queryurl
            // is the prefix the chosen word is appended to, and hint becomes the box's hint.
            Activity web = Screens.open(new Intent(RuntimeEnvironment.getApplication(), type)
                    .putExtra("webview_sugg", "ya_points_disease")
                    .putExtra("queryurl", "http://tcm.example/zhongyibang/point/combine/?name=")
                    .putExtra("hint", "输入疾病名"));
            EditText box = find(web, R.id.searchquery);
            assertEquals("输入疾病名", box.getHint().toString());
            box.setText("痛");
            ListView sugg = find(web, R.id.sugg);
            waitRow(sugg, "痛经");
            assertEquals(Arrays.asList("头痛", "牙痛", "膝关节痛", "腰痛", "胃痛", "痛经"), rows(sugg));
            click(sugg, "胃痛");
            // The chosen word 胃痛 is appended to queryurl in its percent-encoded UTF-8 form.
            assertEquals("http://tcm.example/zhongyibang/point/combine/?name=%E8%83%83%E7%97%9B", Tools.url(web));
            // the suggestions the chosen word asked for come too late to cover the page
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, sugg.getVisibility());
        }
    }

    @Test
    public void aPageThatFailsToLoadGivesWayToTheErrorPage() throws Exception {
        Stub.server();
        String missing = "http://tcm.example/zhongyibang/yian/case_detail/?id=Y999";
        // The replacement answers this address with 404, so the address really fails before the
        // screen opens it.
        assertEquals(404, ((HttpURLConnection) new URL(missing).openConnection()).getResponseCode());
        Activity web = Screens.open(new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class)
                .putExtra("webview_open_url", missing));
        assertEquals(missing, Tools.url(web));
        WebView view = find(web, R.id.webview);
        // The error callback is fired by hand with ERROR_FILE_NOT_FOUND. The screen's client is
        // then expected to load AppConfig.ERRORPAGE, which comes from the medicinelib config, not
        // the app's own AppConfig.
        shadowOf(view).getWebViewClient().onReceivedError(view, WebViewClient.ERROR_FILE_NOT_FOUND, "Not Found", missing);
        assertEquals(AppConfig.ERRORPAGE, Tools.url(web));
    }
}
