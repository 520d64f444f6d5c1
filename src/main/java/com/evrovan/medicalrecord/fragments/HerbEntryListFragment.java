/*
 * Shows a paged list of herbs returned by a search whose filters are held by the parent activity,
 * and opens a web page for the herb a user taps. Each request sends the filters as URL-encoded
 * JSON with the current offset and a page size of 20. Replies are appended, and the offset grows
 * by the number of rows received. Reaching the bottom of the list while scrolling is idle asks for
 * the next page. When the filters change or the filter bar is cleared, the list and offset are
 * reset before a fresh request, and the bar shows the filter text when there is any.
 */
package com.evrovan.medicalrecord.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.activity.ToolHerbEntryActivity;
import com.evrovan.medicalrecord.adapter.HerbEntryAdapter;
import com.evrovan.medicalrecord.callback.MedicalRecordResponseCallback;
import com.evrovan.medicalrecord.model.HerbEntryItem;
import com.evrovan.medicalrecord.model.HerbQueryPredications;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.webview.ToolbarWebViewActivity;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.callback.ResponseCallBack;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

import java.net.URLEncoder;
import java.util.ArrayList;

public class HerbEntryListFragment extends Fragment implements View.OnClickListener, ResponseCallBack {
    /**
     * There is a single request code, so onSuccess treats any reply carrying it as a page of
     * herbs.
     */
    private static final int HERBENTRYLISTREQUEST = 0;
    /**
     * Set in onAttach; every click handler and request checks it for null first.
     */
    private ToolHerbEntryActivity mParentActivity;
    private View mSiftContainer;
    private TextView mSiftKeys;
    private ImageView mSiftDelete;
    private ListView mHerbEntryList;
    /**
     * Read from the parent activity the first time a request, filter change or clear needs it,
     * then reused.
     */
    private HerbQueryPredications herbQueryPredications;
    private ArrayList<HerbEntryItem> herbEntryItems;
    private HerbEntryAdapter herbEntryAdapter;
    /**
     * Offset of the next page: it counts every row the server returned, not only the rows shown,
     * and refreshData resets it to 0.
     */
    private int start = 0;
    private AsyncNetWorkTask task;
    /**
     * Latest first visible position and visible count, copied from onScroll because
     * onScrollStateChanged does not receive them.
     */
    private int firstVisibleItem;
    private int visibleItemCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks any pending request stopped when the fragment is destroyed.
        if (task != null) {
            task.setStopped(true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a ToolHerbEntryActivity; any other host throws here.
        mParentActivity = (ToolHerbEntryActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_herb_entry_list, container, false);
        init(fragmentView);
        return fragmentView;
    }

    private void init(View fragmentView) {
        firstVisibleItem = 0;
        visibleItemCount = 0;
        mSiftContainer = fragmentView.findViewById(R.id.sift_container);
        mSiftKeys = (TextView) fragmentView.findViewById(R.id.sift_keys);
        mSiftDelete = (ImageView) fragmentView.findViewById(R.id.sift_delete_icon);
        mSiftDelete.setOnClickListener(this);

        mHerbEntryList = (ListView) fragmentView.findViewById(R.id.herb_entry_list);
        //药材适配器
        herbEntryItems = new ArrayList<>();
        herbEntryAdapter = new HerbEntryAdapter(herbEntryItems);
        mHerbEntryList.setAdapter(herbEntryAdapter);
        mHerbEntryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position check ignores clicks on rows outside the data list, and an item
                // without a herb id opens nothing.
                if (herbEntryItems != null && position < herbEntryItems.size()) {
                    if (mParentActivity != null) {
                        HerbEntryItem entryItem = herbEntryItems.get(position);
                        String herbId = entryItem.getHerbId();
                        if (herbId != null) {
                            String url = AppUtil.getHtmlUrl("/shifang/herb.php", "&herb_id=" + herbId);
                            Intent intent = new Intent(mParentActivity, ToolbarWebViewActivity.class);
                            intent.putExtra("webview_open_url", url);
                            mParentActivity.startActivity(intent);
                        }
                    }
                }
            }
        });
        mHerbEntryList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState == SCROLL_STATE_IDLE) {
                    if (herbEntryItems.size() > 0) {
                        // Fires when the last visible position equals the last data index: with 20
                        // items, first 14 and 6 visible, 14+6-1=19 matches, so the next page is
                        // requested.
                        if ((herbEntryItems.size() - 1) == (firstVisibleItem + visibleItemCount - 1)) {
                            //滚动到底部时加载更多
                            loadData();
                        }
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                HerbEntryListFragment.this.firstVisibleItem = firstVisibleItem;
                HerbEntryListFragment.this.visibleItemCount = visibleItemCount;
            }
        });
        // The first page loads as soon as the view is built, with start at 0.
        loadData();
    }

    private void refreshData() {
        if (herbEntryItems != null && herbEntryAdapter != null) {
            // Clears the rows and resets the offset together, so the next loadData begins at the
            // first page.
            herbEntryItems.clear();
            start = 0;
            herbEntryAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onClick(View v) {
        if (mParentActivity != null) {
            if (v == mSiftDelete) {
                mSiftContainer.setVisibility(View.GONE);
                mSiftKeys.setText("");
                if(herbQueryPredications == null){
                    herbQueryPredications = mParentActivity.getHerbQueryPredications();
                }
                // Clearing the filters resets the shared predicate object and lets the parent
                // reset its filter controls, then the list reloads from offset 0.
                herbQueryPredications.refresh();
                mParentActivity.refreshSift();
                refreshData();
                loadData();
            }
        }
    }

    public void doSiftHerbShow(){
        if (mParentActivity != null) {
            if(herbQueryPredications == null){
                herbQueryPredications = mParentActivity.getHerbQueryPredications();
            }
            refreshData();
            String siftQueryStr = herbQueryPredications.getSiftQueryStr();
            // A null or empty filter string hides the bar instead of showing blank text.
            if (siftQueryStr == null || "".equals(siftQueryStr)) {
                mSiftContainer.setVisibility(View.GONE);
                mSiftKeys.setText("");
            } else {
                mSiftContainer.setVisibility(View.VISIBLE);
                mSiftKeys.setText(siftQueryStr);
            }
            loadData();
        }
    }

    @Override
    public void onSuccess(Object data, String url, int requestCode) {
        if (data != null) {
            if (requestCode == HERBENTRYLISTREQUEST) {
                try {
                    JsonObject dataObj = (JsonObject) data;
                    String code = DefaultGsonUtil.getAsString(dataObj, "code", null);
                    if ("ok".equals(code)) {
                        JsonArray contents = DefaultGsonUtil.getAsJsonArray(dataObj, "content", null);
                        if (contents != null) {
                            for (JsonElement content : contents) {
                                // dataObj is reused to hold each row object.
                                dataObj = content.getAsJsonObject();
                                String herbId = DefaultGsonUtil.getAsString(dataObj, "herb_id", null);
                                String name = DefaultGsonUtil.getAsString(dataObj, "name", null);
                                String pinyin = DefaultGsonUtil.getAsString(dataObj, "name_tone_py", null);
                                String imgUrl = DefaultGsonUtil.getAsString(dataObj, "img", "");
                                // Rows missing herb id, name or pinyin are not added, but the
                                // start increment below still counts them, keeping the offset in
                                // step with the server.
                                if (herbId != null && name != null && pinyin != null && imgUrl != null) {
                                    herbEntryItems.add(new HerbEntryItem(herbId, imgUrl, name, pinyin));
                                }
                                start++;
                            }
                        }
                        // The adapter is notified even when the content array is absent.
                        herbEntryAdapter.notifyDataSetChanged();
                    }
                } catch (Throwable e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onFailure(Throwable error, String url, int requestCode) {

    }

    private void loadData(){
        // Marks the previous request stopped, so task holds only the newest page request.
        if(task != null){
            task.setStopped(true);
        }
        // Without a parent activity the query is an empty JSON object.
        String queryStr = "{}";
        if (mParentActivity != null) {
            if(herbQueryPredications == null){
                herbQueryPredications = mParentActivity.getHerbQueryPredications();
            }
            queryStr = AppUtil.toJson(herbQueryPredications);

        }try{
            // If encoding fails, the query parameter is sent empty.
            queryStr = URLEncoder.encode(queryStr, "utf-8");
        } catch (Throwable e) {
            e.printStackTrace();
            queryStr = "";
        }
        // Requests 20 rows from the current offset; after two full pages, start is 40.
        task = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this),
                AppUtil.getTcmUrl("zyb_search_herb", "&query=" + queryStr + "&start=" + start + "&num=" + 20),
                false, HERBENTRYLISTREQUEST, HERBENTRYLISTREQUEST);
        task.execute();
    }
}
