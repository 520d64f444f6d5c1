/*
 * Shows a paged list of patent prescriptions fetched from the TCM server, either filtered by a
 * type string or looked up by an herb id passed as JSON, depending on the FROM intent extra. init
 * reads the extras, wires the list and requests the first page; loadData sends one request of 20
 * rows at the current start offset. onSuccess appends the parsed rows and advances start, and the
 * scroll listener calls loadData again when the last row is fully reached and no request is
 * pending. Tapping a row opens the prescription detail page in ToolbarWebViewActivity.
 */
package com.evrovan.medicalrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evrovan.medicalrecord.R;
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
import java.util.HashMap;
import java.util.LinkedList;

public class ToolPatentPrescListActivity extends CommonActivity implements View.OnClickListener,ResponseCallBack {
	private static final int PATENT_PRESC_LIST_REQUEST = 0;
	
	/**
	 * Intent extra keys: FROM selects the mode, TYPE carries the type name in FROMNORMAL mode,
	 * DATA carries a JSON object with title and id in FROMWEB mode.
	 */
	public static final String DATA = "data";
	public static final String TYPE = "type";
	public static final String FROM = "from";
	
	public static final int FROMNORMAL = 0;
	public static final int FROMWEB = 1;
	
	/**
	 * Paging offset sent as start. It grows by one for every element in a response's content
	 * array, including rows dropped for lacking an id, so the next request begins after every row
	 * the server has already returned.
	 */
	private int start = 0;
	
	private int from;
	
	private TextView mTitle;
	private View mBack;
	
	private String query;
	private String type;
	
	private String id;
	
	private LinkedList<ToolPrescItem> toolPrescItems;
	
	private ListView mPatentPrescs;
	private ToolPrescAdapter mToolPrescAdapter;
	
	/**
	 * Copied from onScroll so that onScrollStateChanged, which gets no positions itself, can work
	 * out the last visible row.
	 */
	private int firstVisibleItem, visibleItemCount;
	
	private AsyncNetWorkTask task;
	
	/**
	 * Set by loadData and cleared by onSuccess and onFailure; while it is true, scrolling to the
	 * bottom sends no second request.
	 */
	private boolean loading = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patent_presc_list);
		init();
	}
	
	private void init(){
		Intent intent = getIntent();
		from = intent.getIntExtra(FROM, FROMNORMAL);
		String title = "";
		if(from == FROMNORMAL){
			type = intent.getStringExtra(TYPE);
			if(type == null){
				type = "";
			}
			query = "";
			if(type != null && !"".equals(type)){
				try {
					// If encoding throws, query stays empty and the request is sent with an empty
					// type.
					query = URLEncoder.encode(type ,"utf-8");
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			title = type;
		}else{
			// FROMWEB mode: the title and id come from a JSON string. A missing extra or any parse
			// error leaves id empty, while the title keeps whatever was read before the failure.
			String data = intent.getStringExtra(DATA);
			if(data != null){
				try{
					JsonParser parser = new JsonParser();
					JsonElement element = parser.parse(data);
					JsonObject object = element.getAsJsonObject();
					title = DefaultGsonUtil.getAsString(object, "title", "");
					id = DefaultGsonUtil.getAsString(object, "id", "");
				}catch(Throwable e){
					id = "";
				}
			}else{
				id = "";
			}
		}
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(title);
		mBack = findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mPatentPrescs = (ListView) findViewById(R.id.patent_presc_list);
		toolPrescItems = new LinkedList<ToolPrescItem>();
		mToolPrescAdapter = new ToolPrescAdapter(toolPrescItems);
		mPatentPrescs.setAdapter(mToolPrescAdapter);
		mPatentPrescs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Ignores positions past the loaded items, and rows without an id open nothing.
				if(toolPrescItems != null && position < toolPrescItems.size()){
					MobClickAgentUtil.onEvent(getApplicationContext(), "patent_presc_list_item");
					String prescId = toolPrescItems.get(position).getId();
					if(prescId != null){
						String url = AppUtil.getHtmlUrl("/zhongyibang/yian/patent_presc_detail/", "&id="+prescId);
						Intent intent = new Intent(ToolPatentPrescListActivity.this, ToolbarWebViewActivity.class);
						intent.putExtra("webview_open_url", url);
						startActivity(intent);
					}
				}
			}
		});
		mPatentPrescs.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && toolPrescItems.size() > 0){
					int lastIndex = toolPrescItems.size()-1;
					// Example: with 20 items loaded and rows 12 through 19 on screen (first 12,
					// count 8), the last visible index is 12+8-1=19, which equals lastIndex 19, so
					// the next page is requested.
					int lastVisibleIndex = firstVisibleItem+visibleItemCount -1;
					if(lastIndex == lastVisibleIndex && !loading){
						loadData();
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				ToolPatentPrescListActivity.this.firstVisibleItem = firstVisibleItem;
				ToolPatentPrescListActivity.this.visibleItemCount = visibleItemCount;
			}
		});
		// Requests the first page at start 0 as soon as the views are ready.
		loadData();
	}
	/**
	 * Builds the request from the mode: op zyb_patent_presc_list with the encoded type, or op
	 * zyb_patent_presc_by_herb with the id. Both send the current start and num=20. The new task
	 * replaces the field, so onDestroy can stop only the latest one.
	 */
	private void loadData(){
		loading = true;
		if(from == FROMNORMAL){
			if(query == null){
				query = "";
			}
			task = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this),
					AppUtil.getTcmUrl(
							"zyb_patent_presc_list", "&type=" + query + "&start="+start+"&num=20"), false, PATENT_PRESC_LIST_REQUEST,0);
			task.execute();
		}else{
			if(id == null){
				id = "";
			}String op = "zyb_patent_presc_by_herb";
			task = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this),
					AppUtil.getTcmUrl(
							op, "&id=" + id + "&start="+start+"&num=20"), false, PATENT_PRESC_LIST_REQUEST, 0);
			task.execute();
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == mBack){
			HashMap<String, String> keys = new HashMap<String, String>();
			keys.put("page", "ToolPatentPrescListActivity");
			MobClickAgentUtil.onEvent(getApplicationContext(), "back", keys);
			finish();
		}
	}

	@Override
	public void onSuccess(Object data, String url, int requestCode) {
		// Cleared before any checks, so a null or non-ok response still lets a later scroll
		// request again.
		loading = false;
		if(data != null){
			JsonObject object = (JsonObject) data;
			if(requestCode == PATENT_PRESC_LIST_REQUEST){
				String code = DefaultGsonUtil.getAsString(object, "code", null);
				if("ok".equals(code)){
					JsonArray contents = DefaultGsonUtil.getAsJsonArray(object, "content", null);
					if(contents != null){
						for(JsonElement element : contents){
							object = element.getAsJsonObject();
							String id = DefaultGsonUtil.getAsString(object, "id", null);
							String name =DefaultGsonUtil.getAsString(object, "name", "");
							String function = DefaultGsonUtil.getAsString(object, "function", "");
							if(id != null){
								// Removes the "<br>" markup from the function text before it is
								// shown.
								function = function.replace("<br>", "");
								ToolPrescItem toolPrescItem = new ToolPrescItem(id, name, function);
								toolPrescItems.add(toolPrescItem);
							}
							start++;
						}
					}
					mToolPrescAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onFailure(Throwable e, String url, int requestCode) {
		// Only releases the loading flag: nothing is added and start is unchanged, so the next
		// scroll to the bottom requests the same page again.
		loading = false;
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the most recent request so that its callback does not update this finished
		// activity.
		if(task != null){
			task.setStopped(true);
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
