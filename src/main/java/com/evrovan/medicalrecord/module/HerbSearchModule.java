/*
 * Searches herbs by text in pages of twenty and collects the results in the list behind a
 * HerbEntryAdapter. loadData encodes the query and requests from the current offset. onSuccess
 * keeps only complete entries, advances the offset and refreshes the adapter, and both it and
 * onFailure report completion. A tapped herb becomes an Intent for its page, handed to the
 * callback.
 */
package com.evrovan.medicalrecord.module;

import android.content.Intent;
import android.widget.AbsListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evrovan.medicalrecord.adapter.HerbEntryAdapter;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.callback.ListItemCallback;
import com.evrovan.medicalrecord.callback.MedicalRecordResponseCallback;
import com.evrovan.medicalrecord.model.HerbEntryItem;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.webview.ToolbarWebViewActivity;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 药材查询页面
 */

public class HerbSearchModule extends AbstractSearchModule {
    /**
     * This is the same list instance the adapter reads. It is appended to across pages and never
     * cleared in this class.
     */
    private ArrayList<HerbEntryItem> items;

    public HerbSearchModule(AbsListView mListView, ListItemCallback callback, boolean isOnScroll) {
        super(mListView, callback, isOnScroll);
        items = new ArrayList<>();
        adapter = new HerbEntryAdapter(items);
    }

    @Override
    public void loadData(String query) {
        super.loadData(query);
        // Nothing is requested for a null query or when UTF-8 encoding throws; super.loadData has
        // already flagged any earlier task as stopped.
        if (query != null) {
            String searchQuery = null;
            try {
                searchQuery = URLEncoder.encode(query, "utf-8");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (searchQuery != null) {
                // Because start holds the offset, each scroll-triggered call fetches the next
                // twenty, for example start=20 after one full page.
                task = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this), AppUtil.getTcmUrl("zyb_search_herb", "&query=" + searchQuery + "&start=" + start + "&num=20"));
                task.execute();
            }
        }
    }

    @Override
    protected void OnItemSelected(Object object) {
        // Only a HerbEntryItem with a non-null herb id produces an Intent, which is passed to the
        // callback rather than started here.
        if (object != null && object instanceof HerbEntryItem && callback != null) {
            HerbEntryItem item = (HerbEntryItem) object;
            String herbId = item.getHerbId();
            if (herbId != null) {
                String url = AppUtil.getHtmlUrl("/shifang/herb.php", "&herb_id=" + herbId);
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
            // true means the list is still empty, and false means it holds items.
            if (items != null && items.size() > 0)
                callback.OnDataLoadCallback(false);
            else
                callback.OnDataLoadCallback(true);
        }
    }

    @Override
    public void onSuccess(Object data, String url, int requestCode) {
        // When data is null, no completion is reported.
        if (data != null) {
            try {
                JsonObject jsonObject = (JsonObject) data;
                String code = DefaultGsonUtil.getAsString(jsonObject, "code", null);
                if ("ok".equals(code)) {
                    JsonArray jsonArray = DefaultGsonUtil.getAsJsonArray(jsonObject, "content", null);
                    if (jsonArray != null) {
                        for (JsonElement jsonElement : jsonArray) {
                            jsonObject = jsonElement.getAsJsonObject();
                            String herbId = DefaultGsonUtil.getAsString(jsonObject, "herb_id", null);
                            String herbName = DefaultGsonUtil.getAsString(jsonObject, "name", null);
                            String herbSpell = DefaultGsonUtil.getAsString(jsonObject, "name_tone_py", null);
                            String herbImgUrl = DefaultGsonUtil.getAsString(jsonObject, "img", null);
                            // An entry is kept only if its id, name, spelling and image address
                            // are all present. start advances for every element either way, so the
                            // offset follows the server's element count rather than the list size.
                            if (herbId != null && herbName != null && herbSpell != null && herbImgUrl != null) {
                                HerbEntryItem item = new HerbEntryItem(herbId, herbImgUrl, herbName, herbSpell);
                                items.add(item);
                            }
                            start++;
                        }
                    }
                    // Runs whenever the code is ok, even if content was absent.
                    adapter.notifyDataSetChanged();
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
