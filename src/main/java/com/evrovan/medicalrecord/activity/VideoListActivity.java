/*
 * Shows a paged list of videos filtered by tag tabs. On creation it requests the tag names. When
 * they arrive, initTag builds an all-videos tab plus one tab per name and starts the first page
 * load. loadData asks for twenty entries from offset start for currentTag, and onSuccess appends
 * the parsed entries and advances start. Tapping another tab clears the list and resets start, and
 * scrolling to the last row fetches the next page. Tapping a row opens that video's detail page in
 * a web view, and the search button opens the suggestion search.
 */
package com.evrovan.medicalrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.adapter.VideoEntryAdapter;
import com.evrovan.medicalrecord.callback.MedicalRecordResponseCallback;
import com.evrovan.medicalrecord.model.VideoEntryItem;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicalrecord.webview.ToolbarWebViewActivity;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.callback.ResponseCallBack;
import com.evrovan.medicinelib.common.CommonActivity;
import com.evrovan.medicinelib.util.DefaultGsonUtil;
import com.evrovan.medicinelib.util.DeviceUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 视频-列表
 */
public class VideoListActivity extends CommonActivity implements View.OnClickListener, ResponseCallBack {
	private View mBack;
	private View mSearch;
	private LinearLayout mTagContainer;
	/**
	 * Tab view that is currently selected; it is first assigned in initTag, and tab clicks can
	 * only occur after that because the tabs are created there.
	 */
	private View mCurrent;
	private ListView mVideoList;
	
	/**
	 * Offset sent as the start parameter; it counts every entry received for the current tag and
	 * is reset to 0 when the tag changes.
	 */
	private int start;
	/**
	 * Tag used by loadData; null until the tag list arrives, so loadData requests nothing before
	 * then, and an empty string for the all tab.
	 */
	private String currentTag;
	/**
	 * Latest page request; each loadData call flags the previous one stopped and replaces it.
	 */
	private AsyncNetWorkTask task;
	private AsyncNetWorkTask tagsTask;
	/**
	 * Last values reported by onScroll, read when scrolling goes idle to tell whether the final
	 * row is on screen.
	 */
	private int firstVisibleItem;
	private int visibleItemCount;
	
	private ArrayList<VideoEntryItem> items;
	private VideoEntryAdapter adapter;
	
	/**
	 * Request codes passed to AsyncNetWorkTask and handed back as the tag argument of onSuccess,
	 * which uses them to tell the two responses apart.
	 */
	private static final int TAGNAMEREQUEST = 0;
	private static final int DATAREQUEST = 1;
	private static final int MINIMUMNUM = 5;
	
	private static final String TAG = "video_tag";

	/**
	 * Label of the first tab, which carries an empty tag.
	 */
	private static final String ALL = "全部";
	private static final String MAINTYPE = "经典视频";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_video_list);
		
		init();
	}

	private void init() {
		start = 0;
		firstVisibleItem = 0;
		visibleItemCount = 0;
		// The tag list is requested before the views are looked up; its response drives the first
		// page load through initTag.
		tagsTask = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this),
				AppUtil.getTcmUrl("zyb_video_cate", ""), false, 0, TAGNAMEREQUEST);
		tagsTask.execute();
		
		currentTag = null;
		
		mTagContainer = (LinearLayout) findViewById(R.id.tags_container);
		
		mBack = findViewById(R.id.back);
		mBack.setOnClickListener(this);
		
		mSearch = findViewById(R.id.search);
		mSearch.setOnClickListener(this);
		
		mVideoList = (ListView) findViewById(R.id.video_list);
		
		items = new ArrayList<VideoEntryItem>();
		adapter = new VideoEntryAdapter(items);
		mVideoList.setAdapter(adapter);
		mVideoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (items != null && position < items.size()) {
					// Only entries with an id open a detail page, and the id is passed in the
					// URL's id parameter.
					String videoId = items.get(position).getId();
					if (videoId != null) {
						String url = AppUtil.getHtmlUrl("/zhongyibang/yian/video_detail/", "&id=" + videoId);
						Intent intent = new Intent(VideoListActivity.this, ToolbarWebViewActivity.class);
						intent.putExtra("webview_open_url", url);
						startActivity(intent);
					}
				}
			}
		});
		mVideoList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page once scrolling stops at the last item
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && items.size() > 0) {
					int lastIndex = items.size() - 1;
					// Example: rows 10 to 19 visible give firstVisibleItem 10 and visibleItemCount
					// 10, so lastVisibleIndex is 19; with 20 items lastIndex is also 19, so the
					// next page is requested.
					int lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
					if (lastIndex == lastVisibleIndex) {
						loadData();
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Qualified with the outer instance because the parameters shadow the fields.
				VideoListActivity.this.firstVisibleItem = firstVisibleItem;
				VideoListActivity.this.visibleItemCount = visibleItemCount;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == mBack) {
			HashMap<String, String> keys = new HashMap<String, String>();
			keys.put("page", "VideoListActivity");
			MobClickAgentUtil.onEvent(getApplicationContext(), "back", keys);

			finish();
		} else if (v == mSearch) {
            MobClickAgentUtil.onEvent(getApplicationContext(), "video_entry_sugg");
			Intent intent = new Intent(this, SuggSearchActivity.class);
			intent.putExtra("main_type", MAINTYPE);
			intent.putExtra("type", "经典视频");
			intent.putExtra("suggQuery", "");
			intent.putExtra("tag", TAG);
			startActivity(intent);
		} else {
            MobClickAgentUtil.onEvent(getApplicationContext(), "video_entry_tab");
			// Re-tapping the selected tab does nothing; otherwise the selection moves, the list is
			// emptied at once so old rows disappear, and paging restarts from offset 0.
			if (v != mCurrent) {
				mCurrent.setSelected(false);
				currentTag = (String) v.getTag();
				v.setSelected(true);
				mCurrent = v;
				
				items.clear();
				adapter.notifyDataSetChanged();
				
				start = 0;
				loadData();
			}
		}
	}
	
	private void loadData() {
		// Any earlier request is flagged stopped before a new one replaces it, so task only ever
		// refers to the latest request.
		if (task != null) {
			task.setStopped(true);
		}
		if (currentTag != null) {
			String query = null;
			try {
				// The tag is URL-encoded as UTF-8 because tag names can hold non-ASCII text; if
				// encoding fails, nothing is requested.
				query = URLEncoder.encode(currentTag, "utf-8");
			} catch (Throwable e) {
				e.printStackTrace();
				return;
			}
			// Asks for MINIMUMNUM + 15 = 20 entries from offset start, for example start=20&num=20
			// for the second page.
			task = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this),
					AppUtil.getTcmUrl("zyb_video_list", "&start=" + start + "&num=" + (MINIMUMNUM + 15) + "&tag=" + query), 
					false, 0, DATAREQUEST);
			task.execute();
		}
	}

	private void initTag(ArrayList<String> tags) {
		// Each tab is a fifth of the screen width, for example 216 px on a 1080 px screen.
		float width = DeviceUtil.ScreenWidthInPixels / 5f;
		// The all tab is selected first with an empty tag, so the first load sends an empty tag
		// parameter.
		currentTag = "";
		mCurrent = initTagItem(width, "", ALL);
		mCurrent.setSelected(true);
		mTagContainer.addView(mCurrent);
		for (String tag: tags) {
			mTagContainer.addView(initTagItem(width, tag, tag));
		}
		
		loadData();
	}
	
	private View initTagItem(float width, String tag, String name) {
		// Inflating against the container without attaching gives the view layout params from the
		// XML, which the next line adjusts; initTag adds the view to the container afterwards.
		RelativeLayout mTagItem = (RelativeLayout) LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.video_entry_tag_item, mTagContainer, false);
		ViewGroup.LayoutParams params = mTagItem.getLayoutParams();
		params.width = (int) width;
		// The view tag holds the request tag, and onClick reads it back into currentTag.
		mTagItem.setTag(tag);
		
		TextView mTitle = (TextView) mTagItem.findViewById(R.id.tag_title);
		mTitle.setText(name);
		
		mTagItem.setOnClickListener(this);
		
		return mTagItem;
	}
	
	@Override
	public void onSuccess(Object result, String url, int tag) {
		// The result is treated as a JsonObject, and responses whose code is not ok are ignored.
		if (result != null) {
			JsonObject object = (JsonObject) result;
			if (tag == DATAREQUEST) {
				String code = DefaultGsonUtil.getAsString(object, "code", null);
				if ("ok".equals(code)) {
					JsonArray contents = DefaultGsonUtil.getAsJsonArray(object, "content", null);
					if (contents != null) {
						for (JsonElement element: contents) {
							object = element.getAsJsonObject();
							String imgUrl = DefaultGsonUtil.getAsString(object, "imagelink", "");
							String length = DefaultGsonUtil.getAsString(object, "duration", "");
							String num = DefaultGsonUtil.getAsString(object, "playnum", "0");
							String title = DefaultGsonUtil.getAsString(object, "title", "");
							// Entries without video_id are skipped, but start still advances for
							// them so the next offset matches what the server sent: 20 elements
							// with 2 missing ids add 18 rows and move start by 20.
							String id = DefaultGsonUtil.getAsString(object, "video_id", null);
							if (id != null) {
								VideoEntryItem item = new VideoEntryItem(id, imgUrl, title, length, num);
								items.add(item);
							}
							
							start++;
						}
					}
				
					adapter.notifyDataSetChanged();
				}
			} else if (tag == TAGNAMEREQUEST) {
				String code = DefaultGsonUtil.getAsString(object, "code", null);
				if ("ok".equals(code)) {
					JsonArray contents = DefaultGsonUtil.getAsJsonArray(object, "content", null);
					if (contents != null) {
						ArrayList<String> tags = new ArrayList<String>();
						for (JsonElement element: contents) {
							// Each content element is read as a plain string tag name.
							tags.add(element.getAsString());
						}
						// An empty tag list builds no tabs and loads no videos.
						if (tags.size() > 0) {
							initTag(tags);
						}
					}
				}
			}
		}
	}

	@Override
	public void onFailure(Throwable t, String url, int tag) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both requests are flagged stopped when the screen is destroyed, using the same call
		// loadData uses to abandon a superseded request.
		if (tagsTask != null) {
			tagsTask.setStopped(true);
		}
		if (task != null) {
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
