/*
 * Shows the points of one meridian in a grid. init reads the meridian name from the launching
 * intent, shows it as the title with a subtitle looked up in MERIDIANMAP, and starts a network
 * request tagged with the URL-encoded name. onSuccess refills the shared hotPoints list that the
 * grid adapter draws from, then notifies the adapter. Tapping a grid cell opens that point's page
 * in ToolbarWebViewActivity, and tapping the header container opens the meridian's detail page the
 * same way. onDestroy flags the pending task as stopped.
 */
package com.evrovan.medicalrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.adapter.HotPointsAdapter;
import com.evrovan.medicalrecord.callback.MedicalRecordResponseCallback;
import com.evrovan.medicalrecord.model.HotPoint;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicalrecord.webview.ToolbarWebViewActivity;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.callback.ResponseCallBack;
import com.evrovan.medicinelib.common.CommonActivity;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

//穴位--经络详情
public class ToolPointsMeridianActivity extends CommonActivity implements
		View.OnClickListener, ResponseCallBack {
	/**
	 * Operation id that onSuccess requires before it parses a reply; replies carrying any other id
	 * are ignored.
	 */
	private static final int MERIDIANREQUEST = 0;

	/**
	 * Kept in a field so onDestroy can flag the request as stopped.
	 */
	private AsyncNetWorkTask task;

	// 经络
	public static final String MERIDIANTYPE = "meridian";
	// 经络
	private String meridian;
	/**
	 * Subtitle lookup keyed by the exact meridian name from the intent. Each of the twelve hand
	 * and foot meridians maps to its organ and a two-hour time window, while the two vessels map
	 * to an empty subtitle. Names not in the map also get an empty subtitle in init.
	 */
	private static HashMap<String, String> MERIDIANMAP = new HashMap<String, String>();
	static {
		MERIDIANMAP.put("足太阳膀胱经", "膀胱经 (申时15-17点)");
		MERIDIANMAP.put("足太阴脾经", "脾 (巳时9-11点)");
		MERIDIANMAP.put("足少阴肾经", "肾 (酉时17-19点)");
		MERIDIANMAP.put("足少阳胆经", "胆 (子时23-1点)");
		MERIDIANMAP.put("足阳明胃经", "胃 (辰时7-9点)");
		MERIDIANMAP.put("足厥阴肝经", "肝 (丑时1-3点)");

		MERIDIANMAP.put("手太阳小肠经", "小肠 (未时13-15点)");
		MERIDIANMAP.put("手太阴肺经", "肺 (寅时3-5点)");
		MERIDIANMAP.put("手少阴心经", "心 (午时11-13点)");
		MERIDIANMAP.put("手少阳三焦经", "三焦 (亥时21-23点)");
		MERIDIANMAP.put("手阳明大肠经", "大肠 (卯时5-7点)");
		MERIDIANMAP.put("手厥阴心包经", "心包 (戌时19-21点)");

		MERIDIANMAP.put("任脉", "");
		MERIDIANMAP.put("督脉", "");
	}
	
	private View mBack;
	private View mMeridianContainer;
	private TextView mMeridianTitle;
	private TextView mMeridianSubTitle;
	private GridView mMeridians;

	/**
	 * Shared with the adapter by reference: onSuccess changes this list in place and then notifies
	 * the adapter, so it must not be replaced with a new list.
	 */
	private ArrayList<HotPoint> hotPoints;
	private HotPointsAdapter adapter;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meridian);
		// Runs after setContentView because every findViewById in init needs the inflated layout.
		init();
	}

	private void init() {
		meridian = getIntent().getStringExtra(MERIDIANTYPE);
		// A missing extra becomes the empty string, so the title, the map lookup and the encoding
		// below never see null. onClick later treats the empty string as "no meridian".
		if (meridian == null) {
			meridian = "";
		}

		mBack = findViewById(R.id.back);
		mBack.setOnClickListener(this);

		mMeridianTitle = (TextView) findViewById(R.id.meridian_title);
		mMeridianTitle.setText(meridian);

		mMeridianSubTitle = (TextView) findViewById(R.id.meridian_sub_title);
		String tempTitle = MERIDIANMAP.get(meridian);
		// A name not in the map gives null, which becomes a blank subtitle.
		if (tempTitle == null) {
			tempTitle = "";
		}
		mMeridianSubTitle.setText(tempTitle);

		mMeridianContainer = findViewById(R.id.meridians_container);
		mMeridianContainer.setOnClickListener(this);

		mMeridians = (GridView) findViewById(R.id.meridians_data);
		hotPoints = new ArrayList<HotPoint>();
		adapter = new HotPointsAdapter(hotPoints);
		mMeridians.setAdapter(adapter);
		mMeridians.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parentView,
					final View selectedItemView, final int position, final long id) {
				// Guards against a click index beyond the current list, for example position 5
				// when onSuccess has added only 3 points.
				if (hotPoints != null && position < hotPoints.size()) {
					MobClickAgentUtil.onEvent(getApplicationContext(),
							"points_meridian_item");
					String pointId = hotPoints.get(position).getId();
					// A null id leaves no page to open, so the tap does nothing.
					if (pointId != null) {
						String url = AppUtil.getHtmlUrl(
								"/zhongyibang/autognosis/point/", 
								"&id=" + pointId);

						Intent intent = new Intent(
								ToolPointsMeridianActivity.this,
								ToolbarWebViewActivity.class);
						intent.putExtra("webview_open_url", url);
						startActivity(intent);	
					}
				}
			}
		});
		
		// If encoding throws, encodedMeridian stays null and no request is sent, so the grid stays empty.
		String encodedMeridian = null;
		try {
			encodedMeridian = URLEncoder.encode(meridian, "utf-8");
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// An empty meridian encodes to "" rather than null, so the request is still sent, with an
		// empty tag value.
		if (encodedMeridian != null) {
			task = new AsyncNetWorkTask(new MedicalRecordResponseCallback(
					ToolPointsMeridianActivity.this), AppUtil.getTcmUrl(
					"zyb_point_list", "&tag=" + encodedMeridian));
			task.execute();
		}
	}
	
	@Override
	public void onClick(final View v) {
		if (v == mBack) {
			HashMap<String, String> keys = new HashMap<String, String>();
			keys.put("page", "ToolPointsMeridianActivity");
			MobClickAgentUtil.onEvent(getApplicationContext(),
					"back", keys);
			finish();
		} else if (v == mMeridianContainer) {
			// An empty meridian means the intent carried no name, so no detail page is opened.
			if (meridian != null && !"".equals(meridian)) {
				MobClickAgentUtil.onEvent(getApplicationContext(),
						"points_meridian_container");
				String encodedMeridian = null;
				try {
					encodedMeridian = URLEncoder.encode(meridian, "utf-8");
				} catch (Throwable e) {
					e.printStackTrace();
				}
				if (encodedMeridian != null) {
					String url = AppUtil.getHtmlUrl(
							"/zhongyibang/point/chans_detail",
							"&tag=" + encodedMeridian);

					Intent intent = new Intent(
							ToolPointsMeridianActivity.this,
							ToolbarWebViewActivity.class);
					intent.putExtra("webview_open_url", url);
					startActivity(intent);					
				}
			}
		}
	}

	@Override
	public void onSuccess(Object obj, String url, int operation) {
		// Replies with a null payload or a different operation id are dropped.
		if (obj != null && operation == MERIDIANREQUEST) {
			JsonObject jsonObject = (JsonObject) obj;
			String code = DefaultGsonUtil.getAsString(jsonObject, "code", null);
			if ("ok".equals(code)) {
				// Old points are cleared only after the server reports "ok", so a non-ok reply
				// leaves the previous grid contents in place.
				hotPoints.clear();
				JsonArray jsonArray = DefaultGsonUtil.getAsJsonArray(jsonObject, "points", null);
				if (jsonArray != null) {
					for (JsonElement jsonElement : jsonArray) {
						jsonObject = jsonElement.getAsJsonObject();
						String xId = DefaultGsonUtil.getAsString(jsonObject, "point_id", null);
						String xTitle = DefaultGsonUtil.getAsString(jsonObject, "name", "");
						String xSubTitle = DefaultGsonUtil.getAsString(jsonObject, "name_tone_py", "");
						// Entries without point_id are skipped because the click handler needs the
						// id to build the page URL. A missing name or pinyin defaults to an empty
						// string.
						if (xId != null) {
							HotPoint xHotPoint = new HotPoint(xId, xTitle, xSubTitle);
							hotPoints.add(xHotPoint);
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onFailure(Throwable error, String url, int operation) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (task != null) {
			task.setStopped(true);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the analytics call in onPause.
		MobClickAgentUtil.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobClickAgentUtil.onPause(this);
	}
}
