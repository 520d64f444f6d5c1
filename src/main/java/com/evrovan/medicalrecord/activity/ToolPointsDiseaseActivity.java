/*
 * Lists the sub-entries of one acupoint disease category, named by the DISEASE intent extra, which
 * also becomes the screen title. init URL-encodes the name, requests zyb_point_disease_list once
 * with no paging, and onSuccess replaces the list with the sub_species string of each returned
 * row. Tapping an entry URL-encodes it and opens the point combination page in
 * ToolbarWebViewActivity.
 */
package com.evrovan.medicalrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.callback.MedicalRecordResponseCallback;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicalrecord.webview.ToolbarWebViewActivity;
import com.evrovan.medicinelib.adapter.DefaultItemAdapter;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.callback.ResponseCallBack;
import com.evrovan.medicinelib.common.CommonActivity;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class ToolPointsDiseaseActivity extends CommonActivity implements
		View.OnClickListener, ResponseCallBack {
	/**
	 * Extra key that ToolPointsEntryActivity uses when it starts this screen with a category name.
	 */
	public static final String DISEASE = "disease";

	private TextView mTitle;
	private View mBack;
	private String name;

	private DefaultItemAdapter adapter;
	private ArrayList<String> items;
	private ListView mList;

	private AsyncNetWorkTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_points_disease);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		name = intent.getStringExtra(DISEASE);
		// A missing extra becomes an empty string, so the encoding and the title below never see
		// null.
		if (name == null) {
			name = "";
		}
		String query = "";
		// If encoding throws, query stays empty and the request is sent with an empty name.
		try {
			query = URLEncoder.encode(name, "utf-8");
		} catch (Throwable e) {
			e.printStackTrace();
		}
		mBack = findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(name);

		mList = (ListView) findViewById(R.id.points_disease_list);
		items = new ArrayList<String>();
		adapter = new DefaultItemAdapter(items, getApplicationContext());
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (items != null && position < items.size()) {
					MobClickAgentUtil.onEvent(getApplicationContext(), "points_disease_item");
					String s = null;
					try {
						// Each entry is encoded on its own before it goes into the page URL. If
						// encoding fails, s stays null and the tap is ignored.
						s = URLEncoder.encode(items.get(position), "utf-8");
					} catch (Throwable e) {
						e.printStackTrace();
					}
					if (s != null) {
						String url = AppUtil.getHtmlUrl("/zhongyibang/point/combine/", "&name="+s);
						Intent intent = new Intent(ToolPointsDiseaseActivity.this, ToolbarWebViewActivity.class);
						intent.putExtra("webview_open_url", url);
						startActivity(intent);
					}
				}
			}

		});
		task = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this),
				AppUtil.getTcmUrl("zyb_point_disease_list", "&name="
						+ query));
		task.execute();
	}

	@Override
	public void onSuccess(Object data, String url, int requestCode) {
		if (data != null) {
			try {
				JsonObject object = (JsonObject) data;
				String code = DefaultGsonUtil.getAsString(object, "code", null);
				if ("ok".equals(code)) {
					// Cleared only after an ok code, so a failed or non-ok response keeps the
					// entries already shown.
					items.clear();
					JsonArray diseases = DefaultGsonUtil.getAsJsonArray(object,
							"content", null);
					if (diseases != null) {
						for (JsonElement element : diseases) {
							object = element.getAsJsonObject();
							String p = DefaultGsonUtil.getAsString(object,
									"sub_species", null);
							// Rows without sub_species are skipped, so list positions match only
							// the rows that were kept.
							if (p != null) {
								items.add(p);
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFailure(Throwable e, String url, int requestCode) {

	}

	@Override
	public void onClick(View v) {
		if (v == mBack) {
			HashMap<String, String> keys = new HashMap<String, String>();
			keys.put("page", "ToolPointsDiseaseActivity");
			MobClickAgentUtil.onEvent(getApplicationContext(), "back", keys);
			finish();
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
