/*
 * Shows a paged list of case entries fetched from the server, filtered by one entry of SELECT_TAGS
 * chosen from a drop-down list that sits over a mask view. loadData builds the request from
 * currentIndex and the running offset start, and replaces any earlier task. The response arrives
 * in onSuccess, which appends parsed entries to the shared items list and advances start. Picking
 * a different filter resets start and clears items before reloading. onScroll records the visible
 * window so that onScrollStateChanged can request the next page when scrolling stops on the last
 * row.
 */
package com.evrovan.medicalrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.adapter.MREntrySelectAdapter;
import com.evrovan.medicalrecord.adapter.ToolMREntryAdapter;
import com.evrovan.medicalrecord.callback.MedicalRecordResponseCallback;
import com.evrovan.medicalrecord.model.ToolMREntryItem;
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
import java.util.Iterator;

public class ToolMREntryActivity extends CommonActivity implements View.OnClickListener, ResponseCallBack {

    /**
     * Sent to SuggSearchActivity as both the "main_type" and the "type" extra.
     */
    private static final String MAINTYPE= "名家医案";
    /**
     * Sent to SuggSearchActivity as the "tag" extra.
     */
    private static final String TAG = "case_tag";
    private View mBack;
    private View mSearch;
    private TextView mSubTitle;
    private LinearLayout mSubTitleContainer;
    private ListView mSelectList;
    private ListView mContentList;
    private MREntrySelectAdapter adapter;
    /**
     * Index 0 is sent as an empty tag, so it means no filter; every other entry is URL-encoded and
     * sent as the tag parameter.
     */
    private static final String[] SELECT_TAGS = {"全部朝代","汉","明","清","近代","当代"};
    /**
     * Index into SELECT_TAGS of the active filter; the filter list's click handler compares
     * against it to skip a reload when the same entry is picked again.
     */
    private int currentIndex;
    private AsyncNetWorkTask task;
    /**
     * Server offset for the next page. It counts every JSON element received, including ones
     * dropped for lacking an id, so it can run ahead of items.size().
     */
    private int start;
    private ToolMREntryAdapter mrEntryAdapter;
    private ArrayList<ToolMREntryItem> items;
    /**
     * Written by onScroll and read when scrolling goes idle, because onScrollStateChanged is not
     * given the visible range.
     */
    private int firstVisibleItem,visibleItemCount;
    private View mask;
    /**
     * Used only to delay highlighting the current row in showSelect.
     */
    private Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mr_list);
        init();
    }

    private void init() {
        handler = new Handler();
        mBack = findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mSearch = findViewById(R.id.search);
        mSearch.setOnClickListener(this);
        mSubTitleContainer = (LinearLayout) findViewById(R.id.sub_title_container);
        mSubTitleContainer.setOnClickListener(this);
        mSubTitle = (TextView) findViewById(R.id.sub_title);
        mSubTitle.setText(SELECT_TAGS[0]);
        currentIndex = 0;
        start = 0;
        firstVisibleItem = 0;
        visibleItemCount = 0;
        mSelectList = (ListView) findViewById(R.id.select_list);
        adapter = new MREntrySelectAdapter(SELECT_TAGS);
        mSelectList.setAdapter(adapter);
        mSelectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position < SELECT_TAGS.length){
                    // Picking the entry that is already active just closes the list without
                    // reloading.
                    if(position != currentIndex){
                        mSubTitle.setText(SELECT_TAGS[position]);
                        currentIndex = position;
                        start = 0;
                        // Clearing before loadData keeps rows from the old filter from mixing with
                        // the new page fetched at start 0.
                        items.clear();
                        mrEntryAdapter.notifyDataSetChanged();
                        loadData();
                    }
                    dismissSelect();
                }
            }
        });

        mask = findViewById(R.id.mask);
        mask.setOnClickListener(this);

        mContentList = (ListView) findViewById(R.id.select_content);
        items = new ArrayList<ToolMREntryItem>();
        mrEntryAdapter = new ToolMREntryAdapter(items);
        mContentList.setAdapter(mrEntryAdapter);
        mContentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(items != null && position < items.size()){
                    String caseId = items.get(position).getId();
                    if(caseId != null){
                        // The case detail is a web page opened in ToolbarWebViewActivity with the
                        // case id as a query parameter.
                        String url = AppUtil.getHtmlUrl("/zhongyibang/yian/case_detail/", "&id=" + caseId);
                        Intent intent = new Intent(ToolMREntryActivity.this, ToolbarWebViewActivity.class);
                        intent.putExtra("webview_open_url", url);
                        startActivity(intent);
                    }
                }
            }
        });
        mContentList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // load the next page once scrolling stops on the last item
                if (scrollState == SCROLL_STATE_IDLE) {
                    // With no rows yet, scrolling never triggers a load; the first page comes from
                    // init.
                    if(items.size() > 0){
                        int endItem = items.size() - 1;
                        // Example: firstVisibleItem 12 and visibleItemCount 8 give endPosition 19,
                        // which matches endItem 19 when 20 rows are loaded, so the next page is
                        // requested.
                        int endPosition = firstVisibleItem + visibleItemCount - 1;
                        if(endItem == endPosition){
                            loadData();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                ToolMREntryActivity.this.firstVisibleItem = firstVisibleItem;
                ToolMREntryActivity.this.visibleItemCount = visibleItemCount;
            }
        });
        loadData();
    }

    @Override
    public void onClick(View v) {
        if(v == mBack){
            HashMap<String,String> keys = new HashMap<String,String>();
            keys.put("page","ToolMREntryActivity");
            MobClickAgentUtil.onEvent(getApplicationContext(),"back",keys);
            finish();
        }else if(v == mSubTitleContainer){
            // The title container's selected state marks whether the drop-down is open; showSelect
            // and dismissSelect keep it in step.
            if(!v.isSelected()){
                MobClickAgentUtil.onEvent(getApplicationContext(),"mr_entry_select");
                showSelect();
            }else{
                MobClickAgentUtil.onEvent(getApplicationContext(),"mr_entry_unselect");
                dismissSelect();
            }

        }else if(v == mSearch){
            MobClickAgentUtil.onEvent(getApplicationContext(),"mr_entry_sugg");
            Intent intent = new Intent(this,SuggSearchActivity.class);
            intent.putExtra("main_type",MAINTYPE);
            intent.putExtra("type",MAINTYPE);
            intent.putExtra("suggQuery","");
            intent.putExtra("tag",TAG);
            startActivity(intent);
        }else if(v == mask){
            dismissSelect();
        }
    }

    private void showSelect(){
        mSelectList.setVisibility(View.VISIBLE);
        mask.setVisibility(View.VISIBLE);
        mSubTitleContainer.setSelected(true);
        // The 50 ms delay gives the list, which has just become visible, time to lay out its rows;
        // getChildAt returns null until then, which the check below handles.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mSelectList.getChildAt(currentIndex) != null){
                    mSelectList.getChildAt(currentIndex).setSelected(true);
                }

            }
        },50);

    }

    private void dismissSelect(){
        mSelectList.setVisibility(View.GONE);
        mask.setVisibility(View.GONE);
        mSubTitleContainer.setSelected(false);
    }

    private void loadData(){
        // Marks the previous request as stopped before a new one replaces it in the task field,
        // for example when the filter changes mid-load.
        if(task != null){
            task.setStopped(true);
        }
        String tag = "";
        if(currentIndex > 0 && currentIndex < SELECT_TAGS.length){
            try {
                // If encoding throws, tag stays empty and the request goes out unfiltered.
                tag = URLEncoder.encode(SELECT_TAGS[currentIndex],"utf-8");
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
        // Pages are 20 entries. Example: filter index 0 and start 40 give the parameters
        // "&tag=&start=40&num=20".
        task = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this), AppUtil.getTcmUrl("zyb_case_list", "&tag=" + tag + "&start=" + start + "&num=20"));
        task.execute();
    }

    @Override
    public void onSuccess(Object data, String url, int requestCode) {
        if(data != null){
            JsonObject jsonObject = (JsonObject) data;
            String code = DefaultGsonUtil.getAsString(jsonObject,"code",null);
            // Responses whose code is not "ok" change nothing, so start stays put and the same
            // page can be requested again.
            if("ok".equals(code)){
                JsonArray jsonArray = DefaultGsonUtil.getAsJsonArray(jsonObject,"content",null);
                if(jsonArray != null){
                    Iterator<JsonElement> iterator = jsonArray.iterator();
                    while(iterator.hasNext()){
                        JsonElement next = iterator.next();
                        JsonObject item = next.getAsJsonObject();
                        String id = DefaultGsonUtil.getAsString(item, "case_id", null);
                        String title = DefaultGsonUtil.getAsString(item, "title", "");
                        String content = DefaultGsonUtil.getAsString(item, "showing", "");
                        String dynasty = DefaultGsonUtil.getAsString(item,"era","");
                        // Entries without case_id are not shown, but start is still advanced past
                        // them below.
                        if(id != null){
                            ToolMREntryItem mrItem = new ToolMREntryItem(id,title,content,dynasty);
                            items.add(mrItem);
                        }
                        start++;
                    }
                    mrEntryAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Failures are ignored; items and start are kept, so the next idle scroll at the end retries
     * the same offset.
     */
    @Override
    public void onFailure(Throwable e, String url, int requestCode) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending request so its result is not applied after the screen is gone.
        if(task != null){
            task.setStopped(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics helper is paired with the onPause call below.
        MobClickAgentUtil.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobClickAgentUtil.onPause(this);
    }
}
