/*
 * Shows one audio album as a paged list, driven by the album id from the intent. Each request asks
 * the album detail endpoint for twenty entries at the offset held in `start`. `onSuccess` fills
 * the header and share dialog once, then appends parsed entries to `items`, the list the adapter
 * displays. An idle scroll that reaches the last row calls `loadData` again, and `isLoading` stops
 * a second request from starting until `onSuccess` or `onFailure` clears it. The header occupies
 * list position 0, so list positions run one ahead of indexes into `items`.
 */
package com.evrovan.medicalrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.adapter.AudioAlbumAdapter;
import com.evrovan.medicalrecord.callback.MedicalRecordResponseCallback;
import com.evrovan.medicalrecord.callback.NetWorkImgBluredCallbackImpl;
import com.evrovan.medicalrecord.callback.ShareCallback;
import com.evrovan.medicalrecord.dialog.ShareDialog;
import com.evrovan.medicalrecord.model.AudioAlbumProfile;
import com.evrovan.medicalrecord.model.AudioEntryItem;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicalrecord.widgets.NetWorkImageView;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.callback.ResponseCallBack;
import com.evrovan.medicinelib.common.CommonActivity;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ToolAudioAlbumActivity extends CommonActivity implements
		View.OnClickListener, ShareCallback, ResponseCallBack {

	/**
	 * These two prefixes are combined with the album image URL in `fillTop`, one for the
	 * background header image and one for the foreground image.
	 */
	private static final String SOGOU_CLOUD_PREFIX1 = "http://img01.imagecdn.example/v2/thumb/resize/zi/on/w/100/h/100/t/2/crop/xy/center/w/100/h/100?appid=YOUR_APP_ID&url=";
	private static final String SOGOU_CLOUD_PREFIX2 = "http://img02.imagecdn.example/v2/thumb/resize/zi/on/w/100/h/100/t/2/crop/xy/center/w/100/h/100?appid=YOUR_APP_ID&url=";

	public static final String ALBUM_ID = "id";

	private String id = null;
	/**
	 * Offset for the next page. It counts every entry a response returns, including entries
	 * dropped by validation, so it can run ahead of `items.size()`.
	 */
	private int start;
	/**
	 * Set once the header and share dialog have been filled, so later pages do not rebuild the
	 * profile.
	 */
	private boolean isAlbumFinished;
	private AsyncNetWorkTask task;
	private AudioAlbumProfile profile;
	private ArrayList<AudioEntryItem> items;
	private AudioAlbumAdapter adapter;

	private ListView mAudioList;
	private View mTop;
	private View mBack;
	private NetWorkImageView mBackImg;
	private NetWorkImageView mForeImg;
	private TextView mAlbumTitle;
	private TextView mAlbumNum;
	private TextView mAlbumSummary;
	private View mShare;
	
	/**
	 * Cached from `onScroll` because `onScrollStateChanged` does not receive the visible range.
	 */
	private int firstVisibleItem;
	private int visibleItemCount;
	private boolean isLoading;
	
	private ShareDialog dialog;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tool_audio_list);
		init();
	}

	private void init() {
		final Intent intent = getIntent();
		id = intent.getStringExtra(ALBUM_ID);
		// Without an album id nothing is set up and `loadData` never sends a request.
		if (id != null) {
			isAlbumFinished = false;
			start = 0;
			firstVisibleItem = 0;
			visibleItemCount = 0;
			mAudioList = (ListView) findViewById(R.id.audio_list);
			items = new ArrayList<AudioEntryItem>();
			// The header is list position 0, so entry i sits at position i + 1 and a click on
			// position 0 is ignored.
			mTop = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.album_header_view, mAudioList, false);
			mAudioList.addHeaderView(mTop);
			adapter = new AudioAlbumAdapter(items);
			mAudioList.setAdapter(adapter);
			mShare = mTop.findViewById(R.id.share);
			mShare.setOnClickListener(this);
			mAudioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(final AdapterView<?> parent,
						final View view, final int position, final long id) {
					// Only positions 0 through `items.size()` are handled; position n maps to
					// `items.get(n - 1)`.
					if (position <= items.size()) {
						MobClickAgentUtil.onEvent(getApplicationContext(),
								"album_list_item");
						// The event is logged even for the header row before returning.
						if (position == 0) {
							return;
						}
						final Intent i = new Intent(
								ToolAudioAlbumActivity.this,
								ToolAudioDetailActivity.class);
						i.putExtra("detail_id",
								items.get(position - 1).getId());
						ToolAudioAlbumActivity.this.startActivity(i);
					}
				}

			});
			mAudioList.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(final AbsListView view,
						final int scrollState) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						// With no entries yet, scrolling starts no load; the first page comes from
						// the call at the end of `init`.
						if (items.size() > 0) {
							final int lastItem = items.size();
							// Loads the next page when the last row is visible after scrolling
							// stops. Example: 20 items after the header give lastItem 20; first
							// visible 12 with 9 visible gives 12 + 9 - 1 = 20, so a load starts.
							if (lastItem == (firstVisibleItem + visibleItemCount - 1)) {
								loadData();
							}
						}
					}
				}

				@Override
				public void onScroll(final AbsListView view,
						final int firstVisibleItem,
						final int visibleItemCount,
						final int totalItemCount) {
					ToolAudioAlbumActivity.this.firstVisibleItem = firstVisibleItem;
					ToolAudioAlbumActivity.this.visibleItemCount = visibleItemCount;
				}

			});
			// The share dialog and header views exist before the first request, so `fillTop` and
			// `updateShareDialog` find them when the response arrives.
			initShareDialog();
			initTop();
			loadData();
		}
	}
	
	private void loadData() {
		// The flag is set before the task starts and cleared only in `onSuccess` or `onFailure`,
		// so repeated idle scrolls cannot send overlapping requests.
		if (id != null && !isLoading) {
			isLoading = true;
			// Example: after two full pages `start` is 40, so the query part is
			// `&start=40&num=20&id=` followed by the album id.
			task = new AsyncNetWorkTask(new MedicalRecordResponseCallback(
					ToolAudioAlbumActivity.this),
					AppUtil.getTcmUrl("zyb_audio_album_detail", "&start="
							+ start + "&num=20" + "&id=" + id));
			task.execute();
		}
	}

	private void initTop() {
		mBack = mTop.findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mBackImg = (NetWorkImageView) mTop.findViewById(R.id.background_img);
		mBackImg.setCallback(NetWorkImgBluredCallbackImpl.getInstance());
		mForeImg = (NetWorkImageView) mTop.findViewById(R.id.foreground_img);
		mAlbumTitle = (TextView) mTop.findViewById(R.id.album_title);
		mAlbumNum = (TextView) mTop.findViewById(R.id.album_num);
		mAlbumSummary = (TextView) mTop.findViewById(R.id.album_book_summary);
	}

	/**
	 * Both images are built from the same album image URL, each with a different prefix.
	 */
	private void fillTop(final AudioAlbumProfile profile) {
		mAlbumTitle.setText(profile.getName());
		mAlbumNum.setText("共有" + profile.getTotalNum() + "首音频");
		mBackImg.setUrl(AppUtil.getSogouCloudImg(SOGOU_CLOUD_PREFIX1,
				profile.getImgUrl()));
		mForeImg.setUrl(AppUtil.getSogouCloudImg(SOGOU_CLOUD_PREFIX2,
				profile.getImgUrl()));
		mAlbumSummary.setText(profile.getSummary());
	}
	
	private void initShareDialog() {
		dialog = new ShareDialog(ToolAudioAlbumActivity.this, this);
		dialog.setContent(getResources().getString(R.string.sharecontent));
		// The share link carries the album id, and the title stays empty until `updateShareDialog`
		// runs after the album info has loaded.
		dialog.setUrl(AppUtil.getHtmlUrl("/zhongyibang/yian/recommend",
				"&album_id=" + id));
		dialog.setTitle("");
		dialog.setImg("http://img02.imagecdn.example/app/a/YOUR_APP_ID/26877d609538ddc09bb5d47f2e54942a.jpg");
	}
	
	private void updateShareDialog(AudioAlbumProfile profile) {
		dialog.setTitle("大象中医：" + profile.getName());
		// The default share image set in `initShareDialog` is kept when the album has no image.
		if (profile.getImgUrl() != null && !"".equals(profile.getImgUrl())) {
			dialog.setImg(profile.getImgUrl());
		}
	}

	@Override
	public void onClick(final View v) {
		// Compares views by reference against the header's back and share views.
		if (v == mBack) {
			final HashMap<String, String> keys = new HashMap<String, String>();
			keys.put("page", "ToolAudioAlbumActivity");
			MobClickAgentUtil.onEvent(getApplicationContext(), "back", keys);
			finish();
		} else if (v == mShare) {
			MobClickAgentUtil.onEvent(getApplicationContext(),
					"audio_album_share");
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	@Override
	public void onSuccess(final Object data, final String url,
			final int requestCode) {
		// Cleared before parsing, so even an unusable response lets the next scroll retry.
		isLoading = false;
		JsonArray audios = null;
		if (data != null) {
			JsonObject root = (JsonObject) data;
			final String code = DefaultGsonUtil.getAsString(root, "code", null);
			// Any code other than `"ok"`, or a null body, leaves the list and `start` unchanged.
			if ("ok".equals(code)) {
				root = DefaultGsonUtil.getAsJsonObject(root, "content", null);
				if (root != null) {
					audios = DefaultGsonUtil.getAsJsonArray(root,
							"album_audios", null);
					root = DefaultGsonUtil.getAsJsonObject(root, "album_info",
							null);
					if (root != null) {
						final String summary = DefaultGsonUtil.getAsString(
								root, "summary", "");
						final String id = DefaultGsonUtil.getAsString(root,
								"id", null);
						final String favorId = DefaultGsonUtil.getAsString(
								root, "favou_id", null);
						final int total = DefaultGsonUtil.getAsInt(root,
								"total_audio_num", 0);
						final String name = DefaultGsonUtil.getAsString(root,
								"name", "");
						final String img = DefaultGsonUtil.getAsString(root,
								"img", "");
						final String className = DefaultGsonUtil.getAsString(
								root, "class_name", null);
						// 只添加一次
						if (id != null && favorId != null && className != null
								&& total > 0 && !isAlbumFinished) {
							isAlbumFinished = true;
							profile = new AudioAlbumProfile(id, name, summary,
									img, total, favorId, className);
							fillTop(profile);
							updateShareDialog(profile);
						}
					}
					if (audios != null) {
						for (final JsonElement audio : audios) {
							root = audio.getAsJsonObject();
							final String id = DefaultGsonUtil.getAsString(root,
									"id", null);
							final String title = DefaultGsonUtil.getAsString(
									root, "title", "");
							final String img = DefaultGsonUtil.getAsString(root,
									"img", "");
							final String className = DefaultGsonUtil
									.getAsString(root, "class_name", null);
							final int albumPos = DefaultGsonUtil.getAsInt(root,
									"album_pos", 0);
							final String content_url = DefaultGsonUtil
									.getAsString(root, "url", null);
							final int duration = DefaultGsonUtil.getAsInt(root,
									"duration", 0);
							final int playnum = DefaultGsonUtil.getAsInt(root,
									"playnum", 0);
							final String altumId = DefaultGsonUtil.getAsString(
									root, "album_id", null);
							// An entry needs an id, class name, URL, album id and a positive
							// duration to be added; entries that fail are skipped.
							if (id != null && className != null
									&& content_url != null && duration > 0
									&& altumId != null) {
								final AudioEntryItem item = new AudioEntryItem(
										id, title, img, playnum, duration, "",
										className, altumId, content_url,
										albumPos);
								items.add(item);
							}
							// Incremented for skipped entries too, so the next page starts after
							// everything the server has already returned.
							start++;
						}
						// The adapter is notified once per page, after all entries have been
						// appended.
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	public void onFailure(final Throwable error, final String strMsg,
			final int requestCode) {
		// `start` does not advance on failure, so the next idle scroll at the end of the list
		// requests the same page again.
		isLoading = false;
	}

	@Override
	public void shareCallback(final boolean success) {
		// The dialog stays open after a failed share.
		if (success) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking is paired between `onResume` and `onPause`.
		MobClickAgentUtil.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobClickAgentUtil.onPause(this);
	}
}
