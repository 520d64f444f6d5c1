/*
 * An abstract search screen that pairs a live suggestion list with a per-`tag` search history
 * list. After `init` registers with EventBus, it loads the stored history synchronously into
 * `historyQue` and mirrors it into `historyItems` for the history adapter. Each query passed to
 * `onPostSuggQuery` cancels the previous request and starts a new one. `onSuccess` then rebuilds
 * `items` as a flat list or as sections, depending on `res`. Clicks send entries to a web view, a
 * native screen or a "more" screen. When that "more" screen returns, history is reloaded on a
 * worker thread and applied on the main thread through `onEventMainThread`.
 */
package com.evrovan.medicalrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.adapter.ToolHistoryAdapter;
import com.evrovan.medicalrecord.adapter.UnionSuggAdapter;
import com.evrovan.medicalrecord.callback.MedicalRecordResponseCallback;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.manager.DataManager;
import com.evrovan.medicalrecord.message.SearchHistoryEvent;
import com.evrovan.medicalrecord.model.UnionSuggestionItem;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicalrecord.util.ToolHistoryUtil;
import com.evrovan.medicalrecord.webview.ToolbarWebViewActivity;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.callback.ResponseCallBack;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;

public abstract class ToolSearchWithSuggActivity extends AbstractWithSuggActivity implements ResponseCallBack {
	
	/**
	 * A single reusable event instance posted after background history loads, so the main-thread
	 * handler knows to refresh the list.
	 */
	private SearchHistoryEvent event;
	
	private static final int HAS_MORE = 1;
	private static final int NO_MORE = 0;
	
	protected static final HashMap<String, Pair<String, String>> SUGG_CONFIG_DATA = new HashMap<String, Pair<String, String>>();
	protected static int NUM = 15;
	//默认的sugg类型
	protected String suggOp = "";
	protected int num = NUM;
	/**
	 * Selects how responses are parsed: `LIST_TYPE` goes to `doProcessList`, `SECTION_TYPE` to
	 * `doProcessSection`, and any other value leaves the suggestions empty. It is also sent to the
	 * server as the `res` parameter.
	 */
	protected int res = 0;
	/**
	 * Together with `type`, this must be non-empty for `doProcessList` to emit anything. It is
	 * also the fallback main type for sections that lack `main_type`.
	 */
	protected String mainType = "";
	protected String type = "";
	
	protected static final int SUGG_REQUEST = 0;
	protected static final int MORE_SUGG_REQUEST = 0;
	
	//Items需要显示的类型
	protected static final int LIST_TYPE = 0;
	protected static final int SECTION_TYPE = 1;
	//History
	protected ListView mHistory;
	protected BaseAdapter historyAdapter;
	/**
	 * The ordered history source of truth, filled and changed by `ToolHistoryUtil`. `historyItems`
	 * is only a copy of it for the adapter.
	 */
	protected Deque<UnionSuggestionItem> historyQue;
	protected ArrayList<UnionSuggestionItem> historyItems;
	
	
	protected View mClean;
	protected View mHistoryContainer;
	
	/**
	 * Storage key that separates one screen's history from another's. A null value is turned into
	 * an empty string in `initSuggList`.
	 */
	protected String tag = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void init() {
		super.init();
		event = new SearchHistoryEvent();
		// Registration must happen before any background load posts `event`. It is balanced by
		// `unregister` in `onDestroy`.
		EventBus.getDefault().register(this);
		initSearchHistory();
	}
	
	/**
	 * Reads history off the main thread, then posts the event so that `onEventMainThread` rebuilds
	 * the adapter data on the UI thread.
	 */
	private void loadHistoryDataAsync() {
		DataManager.execute(new Runnable() {
			@Override
			public void run() {
				ToolHistoryUtil.loadHistoryData(historyQue, tag);
				EventBus.getDefault().post(event);
			}
		});
	}
	
	public void onEventMainThread(SearchHistoryEvent event) {
		updateHistoryData();
	}
	
	private void initSearchHistory() {
		historyQue = new LinkedList<UnionSuggestionItem>();
		
		mHistory = (ListView)findViewById(R.id.history);
		historyItems = new ArrayList<UnionSuggestionItem>();
		historyAdapter = new ToolHistoryAdapter(historyItems);
		
		mHistory.setAdapter(historyAdapter);
		
		mHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is checked against the list size, so a click that lands outside the
				// current list does nothing.
				if(position < historyItems.size()) {
					UnionSuggestionItem item = historyItems.get(position);
					if(item != null) {
						MobClickAgentUtil.onEvent(getApplicationContext(), "sugg_" + item.getItemType() + "_history");
						int showType = item.getShowType();
						if(showType == UnionSuggestionItem.H5) {
							onGotoWeb(item);
						} else if(showType == UnionSuggestionItem.NATIVE) {
							// History entries reuse the same routing as fresh suggestions, but
							// clicking one does not reorder the stored history.
							onGotoNative(item);
						}
					}
				}
			}
		});
		mHistoryContainer = findViewById(R.id.history_container);
		mClean = findViewById(R.id.clean);
		mClean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobClickAgentUtil.onEvent(getApplicationContext(), "sugg_clean_history");
				// Clears the stored history for this tag, then empties the visible list and hides
				// its container.
				ToolHistoryUtil.cleanHistory(historyQue,tag);
				updateHistoryData();
				mHistoryContainer.setVisibility(View.GONE);
			}
		});
		
		// The first load is synchronous so that the history list is filled as soon as the screen
		// is built.
		ToolHistoryUtil.loadHistoryData(historyQue, tag);
		updateHistoryData();
	}
	
	@Override
	protected void initSuggList() {
		mSugg = (ListView)findViewById(R.id.sugg);
		items = new ArrayList<>();
		adapter = new UnionSuggAdapter(items);
		mSugg.setAdapter(adapter);
		if(tag == null) {
			tag = "";
		}
		mSugg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows (SECTION and TOPSECTION) swallow clicks. MORE rows open the per-type
				// result screen with the current query. NORMAL rows navigate.
				if(items != null && position < items.size()) {
					UnionSuggestionItem item = (UnionSuggestionItem) items.get(position);
					if(item.getItemType() == UnionSuggestionItem.SECTION 
						|| item.getItemType() == UnionSuggestionItem.TOPSECTION) {
						return;
					} else if(item.getItemType() == UnionSuggestionItem.MORE) {
						MobClickAgentUtil.onEvent(getApplicationContext(), "sugg_" + item.getItemType());
						String mainType = item.getMainType();
						String type = item.getType();
						String query = "";
						if(mSearchQuery.getText() != null) {
							query = mSearchQuery.getText().toString();
						}
						Intent intent = new Intent(ToolSearchWithSuggActivity.this, SuggSearchActivity.class);
						intent.putExtra("main_type", mainType);
						intent.putExtra("type", type);
						intent.putExtra("suggQuery", query);
						intent.putExtra("tag", tag);
						// The result comes back through `onActivityResult`, which reloads history
						// and may close the search.
						startActivityForResult(intent, MORE_SUGG_REQUEST);
					} else if(item.getItemType() == UnionSuggestionItem.NORMAL) {
						MobClickAgentUtil.onEvent(getApplicationContext(), "sugg_" + item.getItemType());
						if(item != null) {
							int showType = item.getShowType();
							if(showType == UnionSuggestionItem.H5) {
								ToolHistoryUtil.updateLocalHistory(item, historyQue, tag);
								updateHistoryData();
								onGotoWeb(item);
							} else if(showType == UnionSuggestionItem.NATIVE) {
								// Only these specific native types are recorded in history. Other
								// native types navigate without being saved, while every H5 entry
								// is saved.
								if("\u6709\u58f0\u8bb2\u5802".equals(item.getType()) || "\u4e13\u8f91".equals(item.getType()) 
										||"\u4e2d\u533b\u5178\u7c4d".equals(item.getType())){
									ToolHistoryUtil.updateLocalHistory(item, historyQue, tag);
									updateHistoryData();
								}
								onGotoNative(item);
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Copies `historyQue` into `historyItems` in deque order. It does nothing until all three
	 * history fields exist, so it is safe to call before `initSearchHistory` runs.
	 */
	private void updateHistoryData() {
		if(historyItems != null && historyQue != null && historyAdapter != null) {
			historyItems.clear();
			for(UnionSuggestionItem item : historyQue) {
				historyItems.add(item);
			}
			
			historyAdapter.notifyDataSetChanged();
		}
	}
	
	protected void onGotoWeb(UnionSuggestionItem item) {
		String url = item.getDataUrl();
		// A null or empty URL does nothing. Tracking parameters are appended with `&`, so the
		// stored URL is expected to already carry a query part.
		if(item.getDataUrl() != null && !"".equals(url)) {
			Intent intent = new Intent(this, ToolbarWebViewActivity.class);
			intent.putExtra("webview_open_url", url + "&mid=" + AppConfig.MID + "&uid=" + AppConfig.UID
					+ "&app=ya&os=android&ver=" + AppConfig.VERSION);
			startActivity(intent);
		}
	}
	
	/**
	 * Picks the target screen by matching the item's type string. Id-based types stop if the id is
	 * empty, and keyword-based types stop if the keyword is empty. An unmatched type leaves
	 * `intent` null, so nothing starts.
	 */
	protected void onGotoNative(UnionSuggestionItem item) {
		Intent intent = null;
		String id = item.getId();
		String keyword = item.getKeyword();
		if("\u6709\u58f0\u8bb2\u5802".equals(item.getType())) {
			if(id == null || "".equals(id)) {
				return;
			}
			intent = new Intent(this, ToolAudioDetailActivity.class);
			intent.putExtra("detail_id", id);
		}else if("\u4e2d\u533b\u5178\u7c4d".equals(item.getType())) {
			if(id == null || "".equals(id)) {
				return;
			}
			intent = new Intent(this, MedicalBookDetailActivity.class);
			intent.putExtra("book_id", id);
		} else if("\u529f\u6548".equals(item.getType())) {
			if(keyword == null || "".equals(keyword)) {
				return;
			}
			intent = new Intent(this, ToolSearchResultActivity.class);
			// `from` tells the result screen which search to run: 1 here, 2 for the next branch.
			intent.putExtra("from", 1);
			intent.putExtra("query", keyword);
		} else if("\u540d\u5bb6\u533b\u6848".equals(item.getType())) {
			if(keyword == null || "".equals(keyword)) {
				return;
			}
			intent = new Intent(this, ToolSearchResultActivity.class);
			intent.putExtra("from", 2);
			intent.putExtra("query", keyword);
		} else if("\u4e13\u8f91".equals(item.getType())) {
			if(id == null || "".equals(id)) {
				return;
			}
			intent = new Intent(this, ToolAudioEntryActivity.class);
			intent.putExtra("albumId", id);
			intent.putExtra("from", 1);
		} else if("\u6709\u58f0\u8bb2\u5802".equals(item.getType())) {
			if(id == null || "".equals(id)) {
				return;
			}
			intent = new Intent(this, ToolAudioAlbumActivity.class);
			intent.putExtra("detail_id", id);
		}
		if(intent != null) {
			startActivity(intent);
		}
	}
	
	@Override
	public void onPostSuggQuery(final String query) {
		// Nothing is requested while suggestions are hidden or while `suggOp` is null.
		if(query != null && suggOp != null && isSuggShow) {
			if(toolSuggTask != null) {
				// Stopping the older task keeps a slow earlier response from overwriting results
				// for the newer query.
				toolSuggTask.setStopped(true);
			}
			mSugg.setVisibility(View.GONE);
			// 如果历史列表存在则显示
			if ("".equals(query) && historyItems.size() > 0) {
				mHistoryContainer.setVisibility(View.VISIBLE);
			} else {
				mHistoryContainer.setVisibility(View.GONE);
			}
			toolSuggTask = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this), AppUtil.getSuggUrl(suggOp, query, "query", "&res=" + res + "&format=1"));
			toolSuggTask.execute();
		}
	}
	
	@Override
	public void onSuccess(Object data, String url, int requestCode) {
		if(data != null) {
			try {
				JsonObject object = (JsonObject) data;
				String code = DefaultGsonUtil.getAsString(object, "code", null);
				if("ok".equals(code)) {
					// `items` is rebuilt from scratch on every response, so results from different
					// queries never mix.
					items.clear();
					if(res == LIST_TYPE) {
						doProcessList(object);
					} else if(res == SECTION_TYPE) {
						doProcessSection(object);
					}
				} else {
					// 在不满足条件的情况下，清空数据不予显示
					items.clear();
				}
				adapter.notifyDataSetChanged();
				// The suggestion list is shown only when parsing produced at least one row. A
				// non-"ok" code therefore hides it.
				if(items.size() > 0) {
					mSugg.setVisibility(View.VISIBLE);
				} else {
					mSugg.setVisibility(View.GONE);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	protected void doProcessList(JsonObject object) {
		// Without both types there is no header to build, so the list stays empty and gets hidden.
		if(mainType == null || "".equals(mainType) || type == null || "".equals(type)) {
			return;
		}
		int total = DefaultGsonUtil.getAsInt(object, "total", 0);
		JsonArray suggs = DefaultGsonUtil.getAsJsonArray(object, "content", null);
		if(total > 0) {
			UnionSuggestionItem item = new UnionSuggestionItem(UnionSuggestionItem.TOPSECTION, "", type, type, mainType, UnionSuggestionItem.NATIVE);
			items.add(item);
			for(JsonElement sugg: suggs) {
				JsonObject asJsonObject = sugg.getAsJsonObject();
				// A missing `id` defaults to "" and so passes the null check. Only a missing
				// `keyword`, or a `show_type` other than NATIVE or H5, drops an entry.
				String id = DefaultGsonUtil.getAsString(asJsonObject, "id", "");
				String keyword = DefaultGsonUtil.getAsString(asJsonObject, "keyword", null);
				int showType = DefaultGsonUtil.getAsInt(asJsonObject, "show_type", -1);
				String url = DefaultGsonUtil.getAsString(asJsonObject, "url", null);
				if(id != null && keyword != null && (showType == UnionSuggestionItem.NATIVE || showType == UnionSuggestionItem.H5)) {
					UnionSuggestionItem item1 = new UnionSuggestionItem(UnionSuggestionItem.NORMAL, id, keyword, type, mainType, showType, url);
					items.add(item1);
				}
			}
		}
	}
	
	/**
	 * Each accepted section adds a header row, its valid entries, and optionally a MORE row. For
	 * example, sections A (total 3, more=1) and B (total 0) yield a TOPSECTION for A, up to 3
	 * NORMAL rows and a MORE row, while B is skipped.
	 */
	protected void doProcessSection(JsonObject object) {
		JsonArray sectionSuggs = DefaultGsonUtil.getAsJsonArray(object, "content", null);
		if(sectionSuggs != null) {
			int index = 0;
			for(JsonElement sectionSugg : sectionSuggs) {
				JsonObject asJsonObject = sectionSugg.getAsJsonObject();
				int more = DefaultGsonUtil.getAsInt(asJsonObject, "more", NO_MORE);
				String type = DefaultGsonUtil.getAsString(asJsonObject, "type", null);
				String mainType = DefaultGsonUtil.getAsString(asJsonObject, "main_type", this.mainType);
				int total = DefaultGsonUtil.getAsInt(asJsonObject, "total", 0);
				if(type != null && mainType != null && total > 0) {
					int itemType = UnionSuggestionItem.SECTION;
					// `index` advances only for accepted sections, so the first section with a
					// type and a positive total gets TOPSECTION even if earlier ones were skipped.
					if(index == 0) {
						itemType = UnionSuggestionItem.TOPSECTION;
					}
					UnionSuggestionItem item = new UnionSuggestionItem(itemType, "", type, type, mainType, UnionSuggestionItem.NATIVE);
					items.add(item);
					JsonArray suggs = DefaultGsonUtil.getAsJsonArray(asJsonObject, "content", null);
					if(suggs != null) {
						for(JsonElement sugg : suggs) {
							JsonObject asJsonObject1 = sugg.getAsJsonObject();
							String id = DefaultGsonUtil.getAsString(asJsonObject1, "id", "");
							String keyword = DefaultGsonUtil.getAsString(asJsonObject1, "keyword", null);
							int showType = DefaultGsonUtil.getAsInt(asJsonObject1, "show_type", -1);
							String url = DefaultGsonUtil.getAsString(asJsonObject1, "url", null);
							if(id != null && keyword != null && (showType == UnionSuggestionItem.NATIVE || showType == UnionSuggestionItem.H5)) {
								UnionSuggestionItem item1 = new UnionSuggestionItem(UnionSuggestionItem.NORMAL, id, keyword, type, mainType, showType, url);
								items.add(item1);
							}
						}
					}
					// more==1表示此类型超过了显示数量，添加更多按钮
					if(more == HAS_MORE) {
						UnionSuggestionItem item1 = new UnionSuggestionItem(UnionSuggestionItem.MORE, "", type, type, mainType, UnionSuggestionItem.NATIVE);
						items.add(item1);
					}
					index++;
				}
			}
		}
	}
	
	@Override
	public void onFailure(Throwable e, String url, int requestCode) {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// History is reloaded whatever the result code. A `RESULT_OK` result also closes the
		// search via `onQuit`.
		if(requestCode == MORE_SUGG_REQUEST) {
			loadHistoryDataAsync();
			if(resultCode == RESULT_OK) {
				onQuit();
			}
		}
	}
	
	@Override
	public void onQuit() {
		super.onQuit();
		if(mHistoryContainer != null) {
			mHistoryContainer.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onShow() {
		super.onShow();
		// History reappears on show only when the search box is empty and history has entries,
		// matching the rule in `onPostSuggQuery`.
		if(mSearchQuery != null && (mSearchQuery.getText() == null 
				|| "".equals(mSearchQuery.getText().toString())) 
				&& historyItems != null && historyItems.size() > 0
				&& mHistoryContainer != null) {
			mHistoryContainer.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Stops any in-flight suggestion request so it does not update views after destruction.
		if(toolSuggTask != null) {
			toolSuggTask.setStopped(true);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobClickAgentUtil.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobClickAgentUtil.onPause(this);
	}
	
}
