/*
 * Entry screen for prescriptions, built on the search-with-suggestions base class, whose init and
 * initParams it extends. init wires the views and animations, then starts two requests: one for
 * the category tags and one for recommended prescriptions. onSuccess routes each reply by
 * operation id: 0 goes to the base class, TAGREQUEST fills tagItems and builds the two category
 * grids, and DATAREQUEST appends the items shown in the list. Category taps open
 * ToolPrescListActivity with the tag, prescription taps open the detail page in
 * ToolbarWebViewActivity, and mDrop toggles the overflow grid with a scale animation.
 */
package com.evrovan.medicalrecord.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.adapter.PatentTypeAdapter;
import com.evrovan.medicalrecord.adapter.ToolPrescAdapter;
import com.evrovan.medicalrecord.callback.MedicalRecordResponseCallback;
import com.evrovan.medicalrecord.model.ToolPrescItem;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicalrecord.webview.ToolbarWebViewActivity;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class ToolPrescEntryActivity extends ToolSearchWithSuggActivity
		implements View.OnClickListener {
	/**
	 * Handed to the base class as its tag in initParams.
	 */
	private final static String TAG = "presc_tag";

	private final static String MAINTYPE = "方剂";

	/**
	 * Both ids differ from 0 because onSuccess hands operation 0 to the base class; the tag and
	 * data replies must not be routed there.
	 */
	private final static int TAGREQUEST = 1;
	private final static int DATAREQUEST = 2;
	
	private AsyncNetWorkTask tagTask;
	private AsyncNetWorkTask dataTask;

	// 控件
	private View mBack;
	private View mDrop;
	
	private GridView mTopGrid;
	private GridView mBottomGrid;
	/**
	 * True while either drop animation runs. onClick checks it, so a tap during an animation
	 * cannot start the opposite one.
	 */
	private boolean isAniming;
	private ObjectAnimator mDropDownAnim;
	private ObjectAnimator mDropUpAnim;
	
	private ListView mDataList;

	/**
	 * All category names in server order. initTagGrid puts the first nine in the top grid and the
	 * rest in the bottom grid.
	 */
	private ArrayList<String> tagItems;
	private BaseAdapter topAdapter;
	private BaseAdapter bottomAdapter;
	
	/**
	 * Backing list of the prescription adapter. onSuccess appends to it in place and then notifies
	 * the adapter.
	 */
	private LinkedList<ToolPrescItem> items;
	private BaseAdapter adapter;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tool_presc);

		// Runs after setContentView so that findViewById finds the views.
		init();
	}

	@Override
	protected void init() {
		// The base class sets itself up first, before this screen's own views are wired.
		super.init();

		mBack = findViewById(R.id.back);
		mBack.setOnClickListener(this);

		mDrop = findViewById(R.id.drop);
		mDrop.setOnClickListener(this);
		
		tagItems = new ArrayList<String>();
		
		mTopGrid = (GridView) findViewById(R.id.patent_type_top);
		mBottomGrid = (GridView) findViewById(R.id.patent_type_bottom);
		mTopGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parentView,
					final View selectedItemView, final int position, final long id) {
				// The index is checked against the adapter count, and the item is the category
				// name string passed to gotoList.
				if (topAdapter != null && position < topAdapter.getCount()) {
					MobClickAgentUtil.onEvent(getApplicationContext(),
							"presc_entry_type");
					String prescType = (String) mTopGrid.getAdapter()
							.getItem(position);
					gotoList(prescType);
				}
			}
		});
		mBottomGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parentView,
					final View selectedItemView, final int position, final long id) {
				if (bottomAdapter != null && position < bottomAdapter.getCount()) {
					MobClickAgentUtil.onEvent(getApplicationContext(),
							"presc_entry_type");
					String prescType = (String) mBottomGrid.getAdapter()
							.getItem(position);
					gotoList(prescType);
				}
			}
		});
		// Scales the hidden bottom grid from 0 to full height over 200 ms. On start it becomes
		// visible with its pivot at the top, so it grows downward. On end mDrop is marked
		// selected, which onClick reads as "open".
		mDropDownAnim = ObjectAnimator.ofFloat(mBottomGrid, "scaleY", 0f, 1f);
		mDropDownAnim.setDuration(200);
		mDropDownAnim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				mBottomGrid.setVisibility(View.VISIBLE);
				mBottomGrid.setPivotY(0);
				isAniming = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				isAniming = false;
				mDrop.setSelected(true);
				mBottomGrid.setPivotY(0.5f);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				// A cancelled opening hides the grid again, and mDrop stays unselected, so the
				// next tap tries to open it again.
				isAniming = false;
				mBottomGrid.setVisibility(View.GONE);
				mBottomGrid.setPivotY(0.5f);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				isAniming = true;
			}
		});
		// The reverse collapse, from 1 to 0. The grid is hidden only at the end, and mDrop is
		// deselected then, so the next tap opens it again.
		mDropUpAnim = ObjectAnimator.ofFloat(mBottomGrid, "scaleY", 1f, 0f);
		mDropUpAnim.setDuration(200);
		mDropUpAnim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				isAniming = true;
				mBottomGrid.setPivotY(1);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				isAniming = false;
				mBottomGrid.setVisibility(View.GONE);
				mDrop.setSelected(false);
				mBottomGrid.setPivotY(0.5f);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				isAniming = false;
				mBottomGrid.setPivotY(0.5f);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				isAniming = true;
			}
		});
		
		mDataList = (ListView) findViewById(R.id.presc_list);
		items = new LinkedList<ToolPrescItem>();
		adapter = new ToolPrescAdapter(items);
		mDataList.setAdapter(adapter);
		mDataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(final AdapterView<?> parentView,
					final View selectedItemView, final int position, final long id) {
				// items is a LinkedList, so get(position) walks the list. The bounds check stops
				// an index past the end.
				if (items != null && position < items.size()) {
					MobClickAgentUtil.onEvent(getApplicationContext(),
							"presc_entry_item");
					String prescId = items.get(position).getId();
					if (prescId != null) {
						// The prescription id goes into the detail page URL as the presc_id
						// parameter.
						String url = AppUtil.getHtmlUrl("/shifang/prescriptionDetail.php", 
								"&presc_id=" + prescId);

						Intent intent = new Intent(
								ToolPrescEntryActivity.this,
								ToolbarWebViewActivity.class);
						intent.putExtra(
								"webview_open_url",
								url);
						startActivity(intent);	
					}
				}
			}
		});	
		
		// Both requests start together. Their replies can arrive in either order, because each is
		// handled in its own branch of onSuccess.
		loadTagData();
		loadData();
	}

	/**
	 * A null tag name opens nothing.
	 */
	private void gotoList(String detailType) {
		if (detailType != null) {
			Intent intent = new Intent(ToolPrescEntryActivity.this,
					ToolPrescListActivity.class);
			intent.putExtra("detail_tag", detailType);
			startActivity(intent);
		}
	}
	
	private void loadTagData() {
		// The last argument is the operation id that onSuccess matches to pick the tag branch.
		tagTask = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this),
				AppUtil.getTcmUrl("presc_tag", ""), false,
				0, TAGREQUEST);
		tagTask.execute();
	}
	
	private void loadData() {
		dataTask = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this),
				AppUtil.getTcmUrl("presc_recomm", ""), false,
				0, DATAREQUEST);
		dataTask.execute();
	}

	/**
	 * Splits the tags between the two grids. With 12 tags, the top grid gets indices 0–8, the
	 * bottom grid gets 9–11, and mDrop is shown. With 9 or fewer, all tags go to the top grid, no
	 * bottom adapter is set and mDrop keeps its layout visibility. An empty list sets nothing.
	 */
	private void initTagGrid() {
		if (tagItems.size() > 0) {
			if (tagItems.size() <= 9) {
				String[] sub = new String[tagItems.size()];
				tagItems.toArray(sub);
				topAdapter = new PatentTypeAdapter(sub);
				mTopGrid.setAdapter(topAdapter);
			}
			else {
				int pos = 0;
				String[] sub = new String[9];
				tagItems.subList(pos, pos + 9).toArray(sub);
				topAdapter = new PatentTypeAdapter(sub);
				mTopGrid.setAdapter(topAdapter);
				sub = new String[tagItems.size() - 9];
				pos += 9;
				tagItems.subList(pos, tagItems.size()).toArray(sub);
				bottomAdapter = new PatentTypeAdapter(sub);
				mBottomGrid.setAdapter(bottomAdapter);		
				
				mDrop.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	protected void initParams() {
		// Values read by the base class: suggOp names the suggestion operation, and type starts
		// out equal to mainType.
		suggOp = "zyb_presc_suggestion";
		mainType = MAINTYPE;
		type = mainType;
		tag = TAG;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each task that was created is flagged as stopped.
		if (tagTask != null) {
			tagTask.setStopped(true);
		}
		if (dataTask != null) {
			dataTask.setStopped(true);
		}
		System.gc();
	}
	
	@Override
	public void onClick(final View v) {
		if (v == mBack) {
			HashMap<String, String> keys = new HashMap<String, String>();
			keys.put("page", "ToolPrescEntryActivity");
			MobClickAgentUtil.onEvent(getApplicationContext(),
					"back", keys);
			finish();
		} else if (v == mDrop) {
			MobClickAgentUtil.onEvent(getApplicationContext(),
					"presc_entry_drop");
			// Taps are ignored while an animation runs. Otherwise mDrop's selected state picks the
			// direction: unselected opens, selected closes.
			if (!isAniming) {
				if (!mDrop.isSelected()) {
					mDropDownAnim.start();
				} else {
					mDropUpAnim.start();
				}
			}
		}
	}

	@Override
	public void onSuccess(Object obj, String url, int operation) {
		if (obj != null) {
			// Operation 0 is handed to the base class's own handling.
			if (operation == 0) {
				super.onSuccess(obj, url, operation);
			}
			else if (operation == TAGREQUEST) {
				JsonObject jsonObject = (JsonObject) obj;
				String code = DefaultGsonUtil.getAsString(jsonObject, "code", null);
				if ("ok".equals(code)) {
					jsonObject = DefaultGsonUtil.getAsJsonObject(jsonObject, "content", null);
					if (jsonObject != null) {
						// Tags are read from content.secondClass as plain strings. Each is
						// appended, and then the grids are rebuilt.
						JsonArray jsonArray = DefaultGsonUtil.getAsJsonArray(jsonObject, "secondClass", null);
						if (jsonArray != null) {
							for (JsonElement jsonElement : jsonArray) {
								tagItems.add(jsonElement.getAsString());
							}
							initTagGrid();
						}
					}
				}
			}
			else if (operation == DATAREQUEST) {
				JsonObject jsonObject = (JsonObject) obj;
				String code = DefaultGsonUtil.getAsString(jsonObject, "code", null);
				if ("ok".equals(code)) {
					jsonObject = DefaultGsonUtil.getAsJsonObject(jsonObject, "content", null);
					if (jsonObject != null) {
						JsonArray jsonArray = DefaultGsonUtil.getAsJsonArray(jsonObject, "presc", null);
						if (jsonArray != null) {
							for (JsonElement jsonElement : jsonArray) {
								jsonObject = jsonElement.getAsJsonObject();
								// Entries without an id are skipped because the list click needs
								// the id for the URL. A missing name or function defaults to an
								// empty string.
								String xId = DefaultGsonUtil.getAsString(jsonObject, "id", null);
								String xName = DefaultGsonUtil.getAsString(jsonObject, "name", "");
								String xFunction = DefaultGsonUtil.getAsString(jsonObject, "function", "");
								if (xId != null) {
									ToolPrescItem toolPrescItem = new ToolPrescItem(xId, xName, xFunction, true);
									items.add(toolPrescItem);
								}
							}
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}

}
