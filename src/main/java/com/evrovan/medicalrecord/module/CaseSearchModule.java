/*
 * Searches medical cases by text, twenty at a time, and appends the parsed results to the list
 * behind a ToolMREntryAdapter. loadData sends the request from the current offset, and onSuccess
 * parses the content, advances the offset and refreshes the adapter. onFailure, and onSuccess when
 * it receives data, report completion to the callback. The callback also receives the Intent for a
 * tapped case's detail page.
 */
package com.evrovan.medicalrecord.module;

import android.content.Intent;
import android.widget.AbsListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evrovan.medicalrecord.adapter.ToolMREntryAdapter;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.callback.ListItemCallback;
import com.evrovan.medicalrecord.callback.MedicalRecordResponseCallback;
import com.evrovan.medicalrecord.model.ToolMREntryItem;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.webview.ToolbarWebViewActivity;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 病例查询页面
 */

public class CaseSearchModule extends AbstractSearchModule {
    /**
     * The adapter reads this same list, so adding here and then calling notifyDataSetChanged
     * updates the view. The list only grows, since nothing here clears it.
     */
    private ArrayList<ToolMREntryItem> items;

    public CaseSearchModule(AbsListView mListView, ListItemCallback callback, boolean isOnScroll) {
        super(mListView, callback, isOnScroll);
        this.items = new ArrayList<>();
        this.adapter = new ToolMREntryAdapter(items);
    }

    @Override
    public void loadData(String query) {
        super.loadData(query);
        // A null query only stops the previous task. If encoding throws, searchQuery stays null
        // and no request is sent.
        if (query != null) {
            String searchQuery = null;
            try {
                searchQuery = URLEncoder.encode(query, "utf-8");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (searchQuery != null) {
                // start carries over from earlier responses, so repeated calls page forward: after
                // two full pages the request asks for start=40.
                task = new AsyncNetWorkTask(new MedicalRecordResponseCallback(CaseSearchModule.this), AppUtil.getTcmUrl("zyb_search_case", "&query=" + searchQuery + "&start=" + start + "&num=20"));
                task.execute();
            }
        }
    }

    @Override
    protected void OnItemSelected(Object object) {
        // Builds the detail page Intent with the application context and hands it to the callback;
        // items without an id are ignored.
        if (object != null && object instanceof ToolMREntryItem && callback != null) {
            ToolMREntryItem item = (ToolMREntryItem) object;
            String caseId = item.getId();
            if (caseId != null) {
                String url = AppUtil.getHtmlUrl("/zhongyibang/yian/case_detail/", "&id=" + caseId);
                Intent intent = new Intent(MedicalRecordApplication.getInstance(),
                        ToolbarWebViewActivity.class);
                intent.putExtra("webview_open_url", url);
                callback.OnItemSelectedCallback(intent);
            }
        }
    }

    @Override
    protected void OnDataLoadCompleted() {
        if (callback != null) {
            // Passes true while no case has been collected, and false once the list holds at least
            // one.
            if (items != null && items.size() > 0)
                callback.OnDataLoadCallback(false);
            else
                callback.OnDataLoadCallback(true);
        }
    }

    @Override
    public void onSuccess(Object data, String url, int requestCode) {
        // A null response reports nothing to the callback. Parse errors are printed, and
        // completion is still reported.
        if (data != null) {
            try {
                JsonObject jsonObject = (JsonObject) data;
                String code = DefaultGsonUtil.getAsString(jsonObject, "code", null);
                if ("ok".equals(code)) {
                    JsonArray jsonArray = DefaultGsonUtil.getAsJsonArray(jsonObject, "content", null);
                    if (jsonArray != null) {
                        for (JsonElement jsonElement : jsonArray) {
                            jsonObject = jsonElement.getAsJsonObject();
                            String id = DefaultGsonUtil.getAsString(jsonObject, "case_id", null);
                            String title = DefaultGsonUtil.getAsString(jsonObject, "title", "");
                            String summary = DefaultGsonUtil.getAsString(jsonObject, "showing", "");
                            String era = DefaultGsonUtil.getAsString(jsonObject, "era", "");
                            // Entries without case_id are dropped, but start still counts them, so
                            // the next page begins after every element received: 20 elements with
                            // one missing id add 19 items and move start by 20.
                            if (id != null) {
                                ToolMREntryItem item = new ToolMREntryItem(id, title, summary, era);
                                items.add(item);
                            }
                            start++;
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            OnDataLoadCompleted();
        }
    }

    @Override
    public void onFailure(Throwable error, String url, int requestCode) {
        OnDataLoadCompleted();
    }
}
