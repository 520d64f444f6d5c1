/*
 * Acupoint entry screen built on the search-with-suggestion base activity, with three grids: fixed
 * meridian names, fixed body-area disease categories, and hot points loaded from the server.
 * initParams sets the inherited search settings, init calls the base init and then wires the grids
 * and requests zyb_point_homepage. onSuccess handles only that request's code and passes every
 * other non-null response to the base class. Each grid tap starts ToolPointsMeridianActivity,
 * ToolPointsDiseaseActivity, or the point page in ToolbarWebViewActivity.
 */
package com.evrovan.medicalrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.adapter.HotPointsAdapter;
import com.evrovan.medicalrecord.adapter.PointsEntryAdapter;
import com.evrovan.medicalrecord.callback.MedicalRecordResponseCallback;
import com.evrovan.medicalrecord.model.HotPoint;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicalrecord.webview.ToolbarWebViewActivity;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ToolPointsEntryActivity extends ToolSearchWithSuggActivity
		implements View.OnClickListener {
	private static final String TAG = "points_tag";
	/**
	 * Request code given to the homepage task. onSuccess uses it to tell this response apart from
	 * the base class's own requests.
	 */
	private static final int HOTPOINTSREQUEST = 1;
	private static final String MAINTYPE = "经络穴位";
	/**
	 * Fourteen meridian names shown in the first grid. The tapped name is passed to
	 * ToolPointsMeridianActivity under the "meridian" key.
	 */
	private static final String[] MERIDIANS = { "手太阴肺经", "手阳明大肠经", "足阳明胃经",
			"足太阴脾经", "手少阴心经", "手太阳小肠经", "足太阳膀胱经", "足少阴肾经", "手厥阴心包经",
			"手少阳三焦经", "足少阳胆经", "足厥阴肝经", "任脉", "督脉" };
	/**
	 * Six categories shown in the second grid. Each one is passed unchanged to
	 * ToolPointsDiseaseActivity, which encodes it for its query.
	 */
	private static final String[] DISEASE = { "头面五官", "四肢", "腰脊背胁", "胸腹",
			"杂病", "妇儿" };
	private static final HotPoint[] HOTPOINTS = { new HotPoint("肚子", "duzi"),
			new HotPoint("肚子", "duzi"), new HotPoint("肚子", "duzi"),
			new HotPoint("肚子", "duzi"), new HotPoint("肚子", "duzi"),
			new HotPoint("肚子", "duzi") };

	private GridView mMeridian;
	private GridView mDisease;
	private GridView mHotPoints;

	private HotPointsAdapter adapter;
	private ArrayList<HotPoint> hotPoints;

	private View mBack;

	private AsyncNetWorkTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_points_entry);
		init();
	}

	@Override
	protected void initParams() {
		suggOp = "point_combine";
		res = 1;
		mainType = MAINTYPE;
		type = mainType;
		tag = TAG;
	}

	@Override
	protected void init() {
		// The base setup runs first, and the views and request below are added after it.
		super.init();
		mBack = findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mMeridian = (GridView) findViewById(R.id.meridians_data);
		mMeridian.setAdapter(new PointsEntryAdapter(MERIDIANS));
		mMeridian.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores positions beyond the fixed array.
				if (position < MERIDIANS.length) {
					MobClickAgentUtil.onEvent(getApplicationContext(), "points_entry_meridian_item");
					Intent intent = new Intent(ToolPointsEntryActivity.this,
							ToolPointsMeridianActivity.class);
					intent.putExtra("meridian",
							MERIDIANS[position]);
					startActivity(intent);
				}
			}

		});
		mDisease = (GridView) findViewById(R.id.disease_data);
		mDisease.setAdapter(new PointsEntryAdapter(DISEASE));
		mDisease.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position < DISEASE.length) {
					MobClickAgentUtil.onEvent(getApplicationContext(), "points_entry_disease_item");
					Intent intent = new Intent(ToolPointsEntryActivity.this,
							ToolPointsDiseaseActivity.class);
					// Uses the key constant ToolPointsDiseaseActivity reads, so the two screens
					// stay in step.
					intent.putExtra(ToolPointsDiseaseActivity.DISEASE,
							DISEASE[position]);
					startActivity(intent);
				}
			}

		});
		hotPoints = new ArrayList<HotPoint>();
		mHotPoints = (GridView) findViewById(R.id.hot_data);
		adapter = new HotPointsAdapter(hotPoints);
		mHotPoints.setAdapter(adapter);
		mHotPoints.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only loaded hot points with a non-null id open the point page, and the analytics
				// event is sent only in that case.
				if (hotPoints != null && position < hotPoints.size()) {
					String pId = hotPoints.get(position).getId();
					if (pId != null) {
						MobClickAgentUtil.onEvent(getApplicationContext(), "points_entry_hot_points_item");
						String url = AppUtil.getHtmlUrl("/zhongyibang/autognosis/point/", "&id="+pId);
						Intent intent = new Intent(ToolPointsEntryActivity.this, ToolbarWebViewActivity.class);
						intent.putExtra("webview_open_url", url);
						startActivity(intent);
					}
				}
			}

		});
		// Single request for the hot points. HOTPOINTSREQUEST is the value that onSuccess compares
		// against.
		task = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this),
				AppUtil.getTcmUrl("zyb_point_homepage", ""), false,
				0, HOTPOINTSREQUEST);
		task.execute();
	}

	@Override
	public void onClick(View v) {
		if (v == mBack) {
			HashMap<String, String> keys = new HashMap<String, String>();
			keys.put("page", "ToolPointsEntryActivity");
			MobClickAgentUtil.onEvent(getApplicationContext(), "back", keys);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (task != null) {
			task.setStopped(true);
		}
		System.gc();
	}

	@Override
	public void onSuccess(Object data, String url, int requestCode) {
		// A null payload is dropped here and is not passed to the base class either.
		if (data != null) {
			if (requestCode == HOTPOINTSREQUEST) {
				try {
					JsonObject object = (JsonObject) data;
					String code = DefaultGsonUtil.getAsString(object, "code",
							null);
					if ("ok".equals(code)) {
						JsonArray contents = DefaultGsonUtil.getAsJsonArray(
								object, "content", null);
						// The old hot points are cleared once the code is ok, so an ok response
						// without a content array leaves the grid empty.
						hotPoints.clear();
						if (contents != null) {
							for (JsonElement element : contents) {
								object = element.getAsJsonObject();
								String pointId = DefaultGsonUtil.getAsString(
										object, "point_id", null);
								String name = DefaultGsonUtil.getAsString(
										object, "name", "");
								String pinyin = DefaultGsonUtil.getAsString(
										object, "name_tone_py", "");
								// Rows without point_id are skipped, because a tap needs the id to
								// build the page URL.
								if (pointId != null) {
									hotPoints.add(new HotPoint(pointId, name,
											pinyin));
								}
							}
						}
						adapter.notifyDataSetChanged();
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			} else {
				// Responses with any other request code belong to the base class, such as its
				// suggestion requests, and are handed back to it.
				super.onSuccess(data, url, requestCode);
			}
		}
	}
}
