/*
 * Shows a list of prescriptions loaded from the server, in one of two modes chosen by the "from"
 * extra. In the normal mode the tag from the "detail_tag" extra is URL-encoded and requested. Its
 * reply fills a header with text and a grid of sub-tags, and fills the list with up to 100 items.
 * In the web mode a JSON string in the "data" extra gives a title and an id, and the reply fills
 * the list only. Tapping an item opens its detail page in a web view, tapping a sub-tag opens a
 * new instance of this screen for that tag, and the running network task is flagged stopped on
 * destroy.
 */
package com.evrovan.medicalrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.adapter.PrescTagAdapter;
import com.evrovan.medicalrecord.adapter.ToolPrescAdapter;
import com.evrovan.medicalrecord.callback.MedicalRecordResponseCallback;
import com.evrovan.medicalrecord.model.ToolPrescItem;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicalrecord.webview.ToolbarWebViewActivity;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.callback.ResponseCallBack;
import com.evrovan.medicinelib.common.CommonActivity;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * 方剂列表页（全部方剂列表）
 *
 */
public class ToolPrescListActivity extends CommonActivity implements View.OnClickListener, ResponseCallBack {
    /**
     * Request flags handed to AsyncNetWorkTask and passed back as the flag in onSuccess, where
     * they decide which of the two reply formats is parsed.
     */
    private static final int PRESC_LIST_REQUEST = 0;
    private static final int PRESC_LIST_BY_HERB_REQUEST = 1;

    /**
     * Values of the FROM extra; DEFAULT is also 0, so an intent without the extra takes the
     * normal, tag-based path.
     */
    public static final int FROMNORMAL = 0;
    public static final int FROMWEB = 1;

    public static final String FROM = "from";
    // 传进一个头部的信息
    public static final String DATA = "data";
    /**
     * init and gotoList use the same literal "detail_tag" rather than this constant, so a change
     * here must be made there as well.
     */
    public static final String DETAIL_TAG = "detail_tag";

    private static final int DEFAULT = 0;

    private View mBack;
    private TextView mTitle; // 左上角标签标题
    private TextView mDetail; // 二级列表的广泛适应
    private LinkedList<ToolPrescItem> mDetailItems; // 所有的适应
    private ListView mDetailList; // 所有的适应列表

    private String detailTag;// 左上角的显示标签

    /**
     * Stays hidden unless the reply has more than one sub-tag, and is shown together with the
     * grid.
     */
    private View mHeadDivier;// head的分割线，只有当GridView显示的时候才显示)
    private GridView mDetailGrid; // 二级列表
    private ArrayList<String> detailTags; // 二级列表的list
    private BaseAdapter dataAdapter;
    private BaseAdapter tagAdapter;
    private int from;
    private View mTopContainer;
    private AsyncNetWorkTask task;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_presc_list);
        init();
    }

    private void init() {
        // 返回
        mBack = findViewById(R.id.back);
        mBack.setOnClickListener(this);

        mTitle = (TextView) findViewById(R.id.title);

        // Read before the mode is known; in normal mode a null tag leaves the title unset and
        // sends no request.
        detailTag = getIntent().getStringExtra("detail_tag");

        mDetailList = (ListView) findViewById(R.id.presc_list);

        // 初始化头部信息
        mTopContainer = LayoutInflater.from(getApplicationContext()).inflate(R.layout.presc_list_header, mDetailList,
                false);
        // The header was inflated with the list as parent but not attached, so it takes the list's
        // layout params; it is handed to ToolPrescAdapter, which decides where it is drawn.
        mDetail = (TextView) mTopContainer.findViewById(R.id.detail);
        mHeadDivier = mTopContainer.findViewById(R.id.head_divider);

        mDetailGrid = (GridView) mTopContainer.findViewById(R.id.detail_grid);

        detailTags = new ArrayList<String>();
        tagAdapter = new PrescTagAdapter(detailTags);
        mDetailGrid.setAdapter(tagAdapter);
        mDetailGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions past the end of the tag list, so a click can never index
                // outside detailTags.
                if (position < detailTags.size()) {
                    MobClickAgentUtil.onEvent(getApplicationContext(), "presc_list_sub_type");

                    String query = detailTags.get(position);
                    gotoList(query);
                }
            }
        });

        mDetailItems = new LinkedList<ToolPrescItem>();
        // The adapter shares mDetailItems, so onSuccess only appends to this list and then calls
        // notifyDataSetChanged.
        dataAdapter = new ToolPrescAdapter(mDetailItems, mTopContainer);
        mDetailList.setAdapter(dataAdapter);

        mDetailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mDetailItems != null && position < mDetailItems.size()) {
                    String prescId = mDetailItems.get(position).getId();
                    // Only items that carry an id open a detail page; other rows ignore the tap.
                    if (prescId != null) {
                        // 统计方剂项点击
                        MobClickAgentUtil.onEvent(getApplicationContext(), "presc_list_item");

                        String url = AppUtil.getHtmlUrl("/shifang/prescriptionDetail.php", "&presc_id=" + prescId);
                        Intent intent = new Intent(ToolPrescListActivity.this, ToolbarWebViewActivity.class);
                        intent.putExtra("webview_open_url", url);
                        startActivity(intent);
                    }
                }
            }
        });

        Intent intent = getIntent();
        from = intent.getIntExtra(FROM, DEFAULT);
        if (from == FROMNORMAL) {
            if (detailTag != null) {
                mTitle.setText(detailTag);
                loadData();
            }
        } else {
            String data = intent.getStringExtra(DATA);
            if (data != null) {
                // Any failure, such as a string that is not JSON or not an object, falls back to
                // an empty id, which makes loadData send nothing and leaves the title unset.
                try {
                    JsonParser parser = new JsonParser();
                    JsonElement element = parser.parse(data);
                    JsonObject obj = element.getAsJsonObject();
                    String title = DefaultGsonUtil.getAsString(obj, "title", "");
                    id = DefaultGsonUtil.getAsString(obj, "id", "");
                    mTitle.setText(title);
                } catch (Throwable e) {
                    id = "";
                }
            } else {
                id = "";
            }
            // Called in every web-mode case; loadData itself skips the request when id is empty.
            loadData();
        }

    }

    private void loadData() {
        if (from == FROMNORMAL) {
            String tag = null;
            try {
                // The tag is encoded because it goes into the URL query; if encoding throws, no
                // request is made and the list stays empty.
                tag = URLEncoder.encode(detailTag, "utf-8");
            } catch (Throwable e) {
                e.printStackTrace();
                return;
            }
            task = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this), AppUtil.getTcmUrl(
                    "presc_tag", "&name=" + tag), false, 0, PRESC_LIST_REQUEST);
            task.execute();
        } else if (id != null && !"".equals(id)) {
            task = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this), AppUtil.getTcmUrl(
                    "zyb_presc_by_herb", "&id=" + id), false, 0,
                    PRESC_LIST_BY_HERB_REQUEST);
            task.execute();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBack) {
            HashMap<String, String> keys = new HashMap<String, String>();
            keys.put("page", "ToolPrescListActivity");
            MobClickAgentUtil.onEvent(getApplicationContext(), "back", keys);
            finish();
        }
    }

    @Override
    public void onSuccess(Object data, String originUrl, int flag) {
        if (data != null) {
            // Assumes MedicalRecordResponseCallback delivers the reply as a JsonObject; the flag
            // then picks the parser.
            JsonObject obj = (JsonObject) data;
            if (flag == PRESC_LIST_REQUEST) {
                String code = DefaultGsonUtil.getAsString(obj, "code", null);
                if ("ok".equals(code)) {
                    JsonObject contentObj = DefaultGsonUtil.getAsJsonObject(obj, "content", null);
                    if (contentObj != null) {
                        String info = DefaultGsonUtil.getAsString(contentObj, "info", "");
                        mDetail.setText(info);

                        // 解析二级列表
                        JsonArray detailArray = DefaultGsonUtil.getAsJsonArray(contentObj, "secondClass", null);
                        if (detailArray != null) {
                            for (JsonElement tag : detailArray) {
                                // Line breaks of the form "\r\n" are stripped so each tag shows on
                                // one line in the grid.
                                detailTags.add(tag.getAsString().replace("\r\n", ""));
                            }
                            tagAdapter.notifyDataSetChanged();
                        }

                        // 再添加一个空的项来显示头部
                        if (!"".equals(info)) {
                            // An empty item is inserted ahead of the prescriptions only when info
                            // is non-empty, so the header text takes the first row.
                            mDetailItems.add(new ToolPrescItem());
                            // With exactly one sub-tag, or none, the grid and divider stay hidden;
                            // for example two tags show both.
                            if (detailTags.size() > 1) {
                                mHeadDivier.setVisibility(View.VISIBLE);
                                mDetailGrid.setVisibility(View.VISIBLE);
                            }
                        }

                        JsonArray contentArray = DefaultGsonUtil.getAsJsonArray(contentObj, "presc", null);
                        if (contentArray != null) {
                            int i = 0;
                            for (JsonElement content : contentArray) {
                                // i counts only entries that carry an id, so entries without one
                                // do not use up slots; 150 entries with ids keep the first 100.
                                if (i >= 100) {
                                    break;
                                }
                                JsonObject contentDetail = content.getAsJsonObject();
                                String id = DefaultGsonUtil.getAsString(contentDetail, "id", null);
                                String name = DefaultGsonUtil.getAsString(contentDetail, "name", "");
                                String function = DefaultGsonUtil.getAsString(contentDetail, "function", "");
                                if (id != null) {
                                    ToolPrescItem item = new ToolPrescItem(id, name, function);
                                    mDetailItems.add(item);
                                    i++;
                                }
                            }
                            dataAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } else {

                // The by-herb reply holds the array directly under "content", has no header data
                // and no 100-item cap.
                String code = DefaultGsonUtil.getAsString(obj, "code", null);
                if ("ok".equals(code)) {
                    JsonArray contentArray = DefaultGsonUtil.getAsJsonArray(obj, "content", null);
                    if (contentArray != null) {
                        for (JsonElement content : contentArray) {
                            JsonObject contentDetail = content.getAsJsonObject();
                            String id = DefaultGsonUtil.getAsString(contentDetail, "id", null);
                            String name = DefaultGsonUtil.getAsString(contentDetail, "name", "");
                            String function = DefaultGsonUtil.getAsString(contentDetail, "function", "");
                            if (id != null) {
                                // "<br>" tags are removed from the function text before it is
                                // shown.
                                function = function.replace("<br>", "");
                                ToolPrescItem item = new ToolPrescItem(id, name, function);
                                mDetailItems.add(item);
                            }
                        }
                    }
                    dataAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (task != null) {
            // Only the last task created is stored here, so only it is flagged stopped.
            task.setStopped(true);
        }
        System.gc();
    }

    /**
     * Failures are not reported; the list keeps whatever it already holds.
     */
    @Override
    public void onFailure(Throwable e, String originUrl, int flag) {

    }

    /**
     * List查询
     */
    private void gotoList(String query) {
        // Opens a new instance of this screen in normal mode for the tapped sub-tag, stacking on
        // top of the current one.
        if (query != null) {
            Intent intent = new Intent(ToolPrescListActivity.this, ToolPrescListActivity.class);
            intent.putExtra("detail_tag", query);
            startActivity(intent);
        }
    }

}
