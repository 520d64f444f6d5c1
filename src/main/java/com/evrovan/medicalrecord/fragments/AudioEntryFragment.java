/*
 * Shows an Android fragment that lists audio albums by category tag, one page at a time. When the
 * view is first created it requests the tag list. A successful reply builds an "all" tab with an
 * empty tag plus one tab per tag, then requests the first album page for that tab. Both kinds of
 * reply arrive in onSuccess and are told apart by request code. Album replies append rows and
 * advance start, and scrolling to the last row at idle requests the next page. Two EventBus event
 * types carry counts that are written into the storage and recent summary labels.
 */
package com.evrovan.medicalrecord.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.evrovan.medicalrecord.activity.ToolAudioEntryActivity;
import com.evrovan.medicalrecord.adapter.AudioEntryAdapter;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.audiodownload.AudioDownloadDao;
import com.evrovan.medicalrecord.audiodownload.AudioRecentPlayDao;
import com.evrovan.medicalrecord.callback.MedicalRecordResponseCallback;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.message.AudioEntryDownloadNumEvent;
import com.evrovan.medicalrecord.message.AudioEntryRecentNumEvent;
import com.evrovan.medicalrecord.model.AudioAlbumProfile;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.callback.ResponseCallBack;
import com.evrovan.medicinelib.util.DefaultGsonUtil;
import com.evrovan.medicinelib.util.DeviceUtil;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;

public class AudioEntryFragment extends Fragment implements View.OnClickListener, ResponseCallBack {

	/**
	 * Label of the first tab, whose tag value is the empty string, so its album request sends an
	 * empty type parameter.
	 */
	private static final String ALL = "全部";
	
	private static final int MINIMUMNUM = 5;
	
	/**
	 * Request codes given to AsyncNetWorkTask and handed back to onSuccess, so the tag reply and
	 * album-page replies can share one callback.
	 */
	private static final int TAGNAMEREQUEST = 0;
	private static final int DATAREQUEST = 1;

	/**
	 * Set in onAttach by a cast, which throws ClassCastException if the host activity is not a
	 * ToolAudioEntryActivity.
	 */
	private ToolAudioEntryActivity parentActivity;
	/**
	 * Inflated once and returned on every later onCreateView call, so init runs only once per
	 * fragment instance.
	 */
	private View mContainer;
	private View mBack;
	private View mSearch;
	
	private View mStorage;
	private View mRecent;
	
	private TextView mStorageText;
	private TextView mRecentText;
	
	private LinearLayout mTagContainer;

	private ListView mAudioList;
	private ArrayList<AudioAlbumProfile> items;
	private AudioEntryAdapter adapter;
	private AsyncNetWorkTask task;

	// 可见首条目位置
	private int firstVisibleItem;

	// 可见条目数
	private int visibleItemCount;
	/**
	 * Offset sent as the start parameter. It grows by one for every element of each album reply,
	 * including elements dropped for lacking an id; after a first page of 20 elements the next
	 * request asks for start=20.
	 */
	private int start;

	// 当前标签项
	private String currentTag;

	/**
	 * The selected tab view; onClick compares against it so tapping the already selected tab does
	 * not reload.
	 */
	private View mCurrent;

	/**
	 * Held so onDestroy can stop the tag request.
	 */
	private AsyncNetWorkTask tagsTask;


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for the onEventMainThread handlers to receive events; it is paired with the
		// unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(mContainer == null) {
			mContainer = inflater.inflate(R.layout.fragment_audio_entry, container, false);
			init(mContainer);
		}
		return mContainer;
	}

	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parentActivity = (ToolAudioEntryActivity) activity;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Marks pending requests as stopped when the fragment is destroyed.
		if(tagsTask != null) tagsTask.setStopped(true);
		if(task != null) task.setStopped(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Both count queries run on every resume, not only on first creation.
		AudioDownloadDao audioDao = new AudioDownloadDao();
		audioDao.asyncQueryTotalNum(AppConfig.UID);
		
		AudioRecentPlayDao recentDao = new AudioRecentPlayDao();
		recentDao.asyncQueryTotalNum(AppConfig.UID);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void init(View mContainer) {
		start = 0;
		firstVisibleItem = 0;
		visibleItemCount = 0;
		
		tagsTask = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this), 
				AppUtil.getTcmUrl("zyb_audio_cate", ""), false, 0, TAGNAMEREQUEST);
		tagsTask.execute();
		
		// While currentTag is null, loadData does nothing; it becomes non-null only when initTag
		// sets it to the empty "all" tag.
		currentTag = null;

		mTagContainer = (LinearLayout) mContainer.findViewById(R.id.tags_container);
		mBack = mContainer.findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mSearch = mContainer.findViewById(R.id.search);
		mSearch.setOnClickListener(this);

		mAudioList = (ListView) mContainer.findViewById(R.id.audio_list);
		items = new ArrayList<AudioAlbumProfile>();
		adapter = new AudioEntryAdapter(items);
		mAudioList.setAdapter(adapter);
		mAudioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past items.size() are ignored.
				if (position < items.size()) {
					parentActivity.fromEntryToAlbum(items.get(position).getId());
				}
			}
		});

		mAudioList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only at idle when the last visible row is the last item. For example,
				// with 20 items, firstVisibleItem 14 and 6 visible rows, 14 + 6 - 1 = 19 equals
				// lastIndex 19.
				if (scrollState == SCROLL_STATE_IDLE) {
					if (items.size() > 0) {
						int lastIndex = items.size() - 1;
						int lastVisibleIndex = (firstVisibleItem + visibleItemCount) - 1;
						if (lastIndex == lastVisibleIndex) {
							// 加载更多 
							loadData();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Cached here because onScrollStateChanged does not receive these positions.
				AudioEntryFragment.this.firstVisibleItem = firstVisibleItem;
				AudioEntryFragment.this.visibleItemCount = visibleItemCount;
			}
		});
		
		mStorage = mContainer.findViewById(R.id.storage);
		mStorage.setOnClickListener(this);
		
		mRecent = mContainer.findViewById(R.id.recent);
		mRecent.setOnClickListener(this);
		
		mStorageText = (TextView) mContainer.findViewById(R.id.storage_summary);
		mRecentText = (TextView) mContainer.findViewById(R.id.recent_summary);
	}
	
	private void loadData() {
		// Only one album request is tracked in task, so the previous one is marked stopped before
		// it is replaced.
		if (task != null) {
			task.setStopped(true);
		}
		
		if(currentTag != null) {
			String query = null;
			try {
				// The tag goes into the type query parameter as UTF-8. If encoding throws, no
				// request is made and start is left unchanged.
				query = URLEncoder.encode(currentTag, "utf-8");
			} catch (Throwable e) {
				e.printStackTrace();
				return;
			}
			task = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this), 
					AppUtil.getTcmUrl("zyb_audio_album_list", "&start=" + start + "&num=20&type=" + query), false, 0, DATAREQUEST);
			task.execute();
		}
	}
	
	 
	
	private void initTag(ArrayList<String> tags) {
		// Each tab is one fifth of the screen width.
		float width = DeviceUtil.ScreenWidthInPixels / 5f;
		
		// Set before loadData so the first album request goes out for the "all" tab.
		currentTag = "";
		mCurrent = initTagItem(width, "", ALL);
		mCurrent.setSelected(true);
		mTagContainer.addView(mCurrent);
		
		for(String tag : tags) {
			mTagContainer.addView(initTagItem(width, tag, tag));
		}
		
		loadData();
	}
	
	private View initTagItem(float width, String tag, String name) {
		// Inflated against mTagContainer without attaching, so getLayoutParams returns params
		// whose width can be set; the caller adds the view.
		RelativeLayout mTagItem = (RelativeLayout) LayoutInflater.from(MedicalRecordApplication.getInstance()).inflate(R.layout.video_entry_tag_item, mTagContainer, false);
		ViewGroup.LayoutParams params = mTagItem.getLayoutParams();
		params.width = (int) width;
		// The view tag carries the query value and the title carries the display text; the two
		// differ only for the "all" tab.
		mTagItem.setTag(tag);
		
		TextView mTitle = (TextView) mTagItem.findViewById(R.id.tag_title);
		mTitle.setText(name);
		mTagItem.setOnClickListener(this);
		return mTagItem;
	}

	@Override
	public void onClick(View v) {
		if(v == mBack) {
			parentActivity.back();
		} else if(v == mSearch) {
			MobClickAgentUtil.onEvent(parentActivity, "audio_entry_search");
			parentActivity.gotoSugg();
		} else if(v == mStorage) {
			MobClickAgentUtil.onEvent(parentActivity, "audio_entry_goto_storage");
			parentActivity.fromEntryToStorage();
		} else if(v == mRecent) {
			MobClickAgentUtil.onEvent(parentActivity, "audio_entry_goto_recent");
			parentActivity.fromEntryToRecent();
		} else {
			// Any other clicked view is a tag tab. The list is cleared and start reset to 0 before
			// loading, so rows from the old tag do not stay on screen and the new tag is paged
			// from its beginning.
			if(v != mCurrent) {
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

	@Override
	public void onSuccess(Object data, String url, int requestCode) {
		if (data != null) {
			// Assumes the callback delivers a JsonObject; the cast throws otherwise.
			JsonObject object = (JsonObject) data;
			if(requestCode == DATAREQUEST) {
				String code = DefaultGsonUtil.getAsString(object, "code", null);
				if ("ok".equals(code)) {
					JsonArray contents = DefaultGsonUtil.getAsJsonArray(object, "content", null);
					if (contents != null) {
						for (JsonElement elem : contents) {
							object = elem.getAsJsonObject();
							String id = DefaultGsonUtil.getAsString(object, "id", null);
							String title = DefaultGsonUtil.getAsString(object, "name", "");
							String className = DefaultGsonUtil.getAsString(object, "class_name", null);
							int num = DefaultGsonUtil.getAsInt(object, "playnum", 0);
							String imgUrl = DefaultGsonUtil.getAsString(object, "img", "");
							String summary = DefaultGsonUtil.getAsString(object, "summary", "");
							// Elements without an id are skipped but still count toward start.
							if (id != null) {
								AudioAlbumProfile item = new AudioAlbumProfile(id, title, summary, imgUrl, num, "", className);
								items.add(item);
							}
							start = start + 1;
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					// A reply whose code is not "ok" leaves items and start unchanged and only
					// refreshes the list.
					adapter.notifyDataSetChanged();
				}
			} else 	if(requestCode == TAGNAMEREQUEST) {
				// Each content element is read as a plain string. An empty array builds no tabs,
				// so currentTag stays null and no album request follows.
				String code = DefaultGsonUtil.getAsString(object, "code", null);
				if("ok".equals(code)) {
					JsonArray contents = DefaultGsonUtil.getAsJsonArray(object, "content", null);
					if(contents != null) {
						ArrayList<String> tags = new ArrayList<String>();
						for(JsonElement elem : contents) {
							tags.add(elem.getAsString());
						}
						if(tags.size() > 0) {
							initTag(tags);
						}
					}
				}
			}
		}
	}

	/**
	 * Failures are ignored. A failed tag request leaves currentTag null, so scrolling never loads
	 * albums, and a failed page leaves start unchanged.
	 */
	@Override
	public void onFailure(Throwable e, String url, int requestCode) {
		
	}
	
	/**
	 * Registration happens in onCreate, before onCreateView builds the views, so an event can
	 * arrive while the text views are still null; the null checks skip it.
	 */
	public void onEventMainThread(AudioEntryDownloadNumEvent event) {
		if(event != null) {
			int num =  event.getNum();
			if(mStorageText != null) {
				mStorageText.setText(num + "个音频");
			}
		}
	}
	public void onEventMainThread(AudioEntryRecentNumEvent event) {
		if(event != null) {
			int num =  event.getNum();
			if(mRecentText != null) {
				mRecentText.setText(num + "个音频");
			}
		}
	}

}
