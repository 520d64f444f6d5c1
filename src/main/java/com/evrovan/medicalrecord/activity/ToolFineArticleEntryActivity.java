/*
 * Shows a paged, endlessly scrolling list of articles grouped under date headers. `loadData` sends
 * a request with the current offset, page size 20 and the server's `wver` token. The reply comes
 * back in `onSuccess`, which turns each valid record into list rows and inserts a section header
 * whenever the publish day drops below the last header's day. Scrolling to the last row while idle
 * requests the next page, and tapping a row opens its URL in a sharing web view.
 */
package com.evrovan.medicalrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.adapter.ArticleAdapter;
import com.evrovan.medicalrecord.callback.MedicalRecordResponseCallback;
import com.evrovan.medicalrecord.model.FineArticleItem;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicalrecord.webview.ToolbarWebViewShareActivity;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.callback.ResponseCallBack;
import com.evrovan.medicinelib.common.CommonActivity;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ToolFineArticleEntryActivity extends CommonActivity implements View.OnClickListener, ResponseCallBack {
	
	private View mBack;
	
	private ListView mArticleList;
	private ArticleAdapter adapter;	
	private AsyncNetWorkTask task;
	
	private ArrayList<FineArticleItem> items;
	/**
	 * Offset for the next request; it counts every record received, including skipped invalid
	 * ones.
	 */
	private int start; //用于维护当前文章分页
	/**
	 * Version token echoed back to the server; replaced by each successful reply and defaults to
	 * "".
	 */
	private String wVer; //首次为空
	/**
	 * Count of valid articles added; while it is 0 the next header gets the extra flag that marks
	 * it as the first.
	 */
	private int index;
	/**
	 * Publish day of the newest header; `Long.MAX_VALUE` guarantees the first article opens a
	 * section.
	 */
	private long dateStamp;
	
	private int firstVisibleItem;
	private int visibleItemCount;
	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fine_article);
		init();
	}
	
	private void init() {
		start = 0;
		wVer = "";
		index = 0;
		dateStamp = Long.MAX_VALUE;
		mBack = findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mArticleList = (ListView) findViewById(R.id.article_list);
		items = new ArrayList<FineArticleItem>();
		adapter = new ArticleAdapter(items);
		mArticleList.setAdapter(adapter);
		
		mArticleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (items != null || position < items.size()) {
					MobClickAgentUtil.onEvent(getApplicationContext(), "article_entry_item");
					String url = items.get(position).getDataUrl();
					String img = items.get(position).getImg();
					String shareurl = items.get(position).getShareUrl();
					
					if (url != null) {
						Intent intent = new Intent(ToolFineArticleEntryActivity.this, ToolbarWebViewShareActivity.class);
						intent.putExtra("webview_open_url", url);
						intent.putExtra("shareurl", shareurl);
						intent.putExtra("img", img);
						startActivity(intent);
					}
				}
			}
			
		});
		
		mArticleList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when scrolling stops and the last visible position is the last
				// row, e.g. 20 rows with first visible 14 and 6 visible gives 14+6-1=19, which
				// equals the last index 19.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && items.size() > 0) {
					int last = items.size() - 1;
					int now = firstVisibleItem + visibleItemCount - 1;
					if ( last == now) {
						loadData();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// save visible range
				ToolFineArticleEntryActivity.this.firstVisibleItem = firstVisibleItem;
				ToolFineArticleEntryActivity.this.visibleItemCount = visibleItemCount;
			}
		});
		
		loadData();
	}
	
	private void loadData() {
		// Any earlier request is marked stopped before a new one replaces it in `task`.
		if (task != null) {
			task.setStopped(true);
		}
		
		task = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this), 
						AppUtil.getTcmUrl("ya_weiwen_list", "&start=" + start + "&num=" + 20 + "&wver=" + (wVer == null?"":wVer)));
		task.execute();
	}
	
	@Override
	public void onClick(View v) {
		if (v == mBack) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("page", "ToolFineArticleEntryActivity");
			MobClickAgentUtil.onEvent(getApplicationContext(), "back", map);
			finish();
		}
	}

	@Override
	public void onSuccess(Object result, String url, int requestCode) {
		if (result != null) {
			JsonObject obj = (JsonObject) result;
			String code = DefaultGsonUtil.getAsString(obj, "code", null);
			// Any other code, or a failure, leaves the list and offset unchanged, so the next
			// scroll to the bottom repeats the same request.
			if ("ok".equals(code)) {
				JsonArray array = DefaultGsonUtil.getAsJsonArray(obj, "content", null);
				wVer = DefaultGsonUtil.getAsString(obj, "wver", "");
				if (array != null) {
					for (JsonElement element : array) {
						obj = element.getAsJsonObject();
						String img = DefaultGsonUtil.getAsString(obj, "img", "");
						String title = DefaultGsonUtil.getAsString(obj, "title", "");
						String id = DefaultGsonUtil.getAsString(obj, "id", null);
						String account = DefaultGsonUtil.getAsString(obj, "account", "");
						int readNum = DefaultGsonUtil.getAsInt(obj, "read_num", 0);
						String favorid = DefaultGsonUtil.getAsString(obj, "favor_id", "0");
						long timstamp = DefaultGsonUtil.getAsLong(obj, "pub_day", 0);
						String dataurl = DefaultGsonUtil.getAsString(obj, "actual_url", null);
						String shareUrl = DefaultGsonUtil.getAsString(obj, "url", null);
						
						// Rows lacking a URL, id or positive day are skipped but still advance
						// `start` so the next page's offset stays aligned with the server's
						// records.
						if (dataurl == null || id == null || timstamp <= 0) { //无效数据
							start++;
							continue;
						}
						
						int type;
						
						if ("".equals(img)) {
							type = FineArticleItem.NOIMG;
						} else {
							type = FineArticleItem.IMG;
						}
						
						// Assumes days arrive in descending order. For days 300, 300 and 200 the
						// rows are: header 300 (first flag), flagged article, plain article,
						// header 200, flagged article. An equal or later day joins the current
						// section.
						if (timstamp < dateStamp) {
							FineArticleItem item;
							if (index == 0) {
								item = new FineArticleItem(FineArticleItem.SECTION, timstamp, true);
							} else {
								item = new FineArticleItem(FineArticleItem.SECTION, timstamp);
							}
							
							items.add(item);
							item = new FineArticleItem(type, img, title, readNum, account, timstamp, dataurl, id, favorid, shareUrl, true);
							items.add(item);
							dateStamp = timstamp;
						} else {
							FineArticleItem item = new FineArticleItem(type, img, title, readNum, account, timstamp, dataurl, id, favorid, shareUrl);
							items.add(item);
						}
						
						
						index++;
						start++;
					}
					// Refreshes the list once per page rather than once per row.
					adapter.notifyDataSetChanged();
				}			
			}
		}
	}

	@Override
	public void onFailure(Throwable throwable, String url, int requestCode) {
		
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if (task != null) {
			// Marks an in-flight request stopped when the screen is destroyed.
			task.setStopped(true);
		}
		
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Pairs with `onPause` for the analytics session.
		MobClickAgentUtil.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobClickAgentUtil.onPause(this);
	}
}
