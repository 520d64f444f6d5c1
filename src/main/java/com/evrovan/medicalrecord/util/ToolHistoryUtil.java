/*
 * Keeps a most-recent-first history of UnionSuggestionItem entries in a caller-owned Deque. It
 * mirrors that history as JSON in SharedPreferences, in a file named by the current AppConfig.UID
 * under the key keyPrefix. updateLocalHistory moves or inserts an item at the front, trims to ten
 * entries and saves. loadHistoryData rebuilds the deque from the stored JSON, and cleanHistory
 * empties and saves it. Every method does nothing when the deque or the key is null.
 */
package com.evrovan.medicalrecord.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.model.UnionSuggestionItem;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

import java.util.Deque;

public class ToolHistoryUtil {
    public static void updateLocalHistory(UnionSuggestionItem history, Deque<UnionSuggestionItem> historyQue, String keyPrefix) {
        if (keyPrefix != null && historyQue != null && history != null) {
            UnionSuggestionItem si = null;
            for (UnionSuggestionItem item : historyQue) {
                // Duplicates are matched by hashCode alone, so two items with equal hash codes
                // count as the same entry.
                if (history.hashCode() == item.hashCode()) {
                    si = item;
                    break;
                }
            }
            if (si != null) {
                historyQue.remove(si);
            }
            // Trimming happens after any duplicate is removed. With ten entries and the item
            // already present, removal leaves nine and nothing is dropped. With ten entries and a
            // new item, the last (oldest) is dropped, so the size stays ten.
            if (historyQue.size() >= 10) {
                historyQue.pollLast();
            }
            historyQue.addFirst(history);
            saveLocalHistory(historyQue, keyPrefix);
        }
    }

    public static void saveLocalHistory(Deque<UnionSuggestionItem> historyQue, String keyPrefix) {
        if (keyPrefix != null && historyQue != null) {
            // The preferences file is chosen by AppConfig.UID at call time, so a different uid
            // reads and writes a different file.
            SharedPreferences sP = MedicalRecordApplication.getInstance().getSharedPreferences(AppConfig.UID, Context.MODE_PRIVATE);
            // toJson writes only @Expose fields, in deque order from front to back; apply saves in
            // the background.
            sP.edit().putString(keyPrefix, AppUtil.toJson(historyQue)).apply();
        }
    }

    public static void loadHistoryData(Deque<UnionSuggestionItem> historyQue, String keyPrefix) {
        if (keyPrefix != null && historyQue != null) {
            try {
                // The deque is cleared first, so a parse failure leaves it holding only the
                // entries read before the error.
                historyQue.clear();
                SharedPreferences sP = MedicalRecordApplication.getInstance().getSharedPreferences(AppConfig.UID, Context.MODE_PRIVATE);
                String jsonStr = sP.getString(keyPrefix, null);
                if (jsonStr != null && !"".equals(jsonStr)) {
                    JsonParser parser = new JsonParser();
                    JsonElement element = parser.parse(jsonStr);
                    JsonArray contents = element.getAsJsonArray();
                    for (JsonElement union : contents) {
                        JsonObject jsonObj = union.getAsJsonObject();
                        int itemType = DefaultGsonUtil.getAsInt(jsonObj, "itemType", 1);
                        String id = DefaultGsonUtil.getAsString(jsonObj, "id", "");
                        String keyword = DefaultGsonUtil.getAsString(jsonObj, "keyword", null);
                        String type = DefaultGsonUtil.getAsString(jsonObj, "type", null);
                        String mainType = DefaultGsonUtil.getAsString(jsonObj, "mainType", null);
                        int showType = DefaultGsonUtil.getAsInt(jsonObj, "showType", -1);
                        String dataUrl = DefaultGsonUtil.getAsString(jsonObj, "dataUrl", "");
                        // An entry needs keyword, type and a showType of H5 or NATIVE; a missing
                        // showType defaults to -1, so that entry is dropped. Other fields fall
                        // back to itemType 1 and an empty id and dataUrl.
                        if (keyword != null && type != null && (showType == UnionSuggestionItem.H5 || showType == UnionSuggestionItem.NATIVE)) {
                            UnionSuggestionItem history = new UnionSuggestionItem(itemType, id, keyword, type, mainType, showType, dataUrl);
                            // add appends, which keeps the saved front-to-back order, so the most
                            // recent entry stays first.
                            historyQue.add(history);
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void cleanHistory(Deque<UnionSuggestionItem> historyQue, String keyPrefix) {
        if (historyQue != null && keyPrefix != null) {
            historyQue.clear();
            // Saving the emptied deque overwrites the stored list rather than removing the key.
            saveLocalHistory(historyQue, keyPrefix);
        }
    }
}
