/*
 * Entry screen for patent prescriptions, built on the suggestion-search base class. initParams
 * sets the parent's search fields. init runs the parent's init, then wires the result list, two
 * category grids and the collapsible bottom grid, and finally calls loadData, which requests one
 * list of 20 entries tagged PATENT_PRESC_LIST_REQUEST. onSuccess sends request code 0 to the
 * parent's handler and uses code PATENT_PRESC_LIST_REQUEST to fill toolPrescItems. Tapping a grid
 * cell opens ToolPatentPrescListActivity with that category as "type", and tapping a list row
 * opens a detail web page. The drop button toggles the bottom grid with scale animations, and
 * isAniming blocks a new toggle while one is running.
 */
package com.evrovan.medicalrecord.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.evrovan.medicinelib.callback.ResponseCallBack;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class ToolPatentPrescEntryActivity extends ToolSearchWithSuggActivity implements View.OnClickListener, ResponseCallBack {

    private static final String MAINTYPE = "中成药";
    /**
     * Request code that lets onSuccess tell this list request apart from the parent's request code
     * 0.
     */
    private static final int PATENT_PRESC_LIST_REQUEST = 1;
    private View mBack;
    private ListView mPatentPrescs;
    private LinkedList<ToolPrescItem> toolPrescItems;
    private ToolPrescAdapter mToolPrescAdapter;
    /**
     * Categories in the grid that stays visible; BOTTOMTYPES fills the grid that the drop button
     * expands and collapses.
     */
    private static final String[] TOPTYPES = {"解表", "清热", "泻下", "祛风湿", "化湿", "利湿", "温里", "活血化瘀", "行气"};
    private static final String[] BOTTOMTYPES = {"消食", "止咳平喘", "止血", "化痰", "安神", "平肝潜阳", "开窍", "补虚", "收涩", "息风止痉", "杀虫", "去腐敛疮"};
    private GridView mTopGrid, mBottomGrid;
    private View mDrop;
    private ObjectAnimator mDropDownAnim, mDropUpAnim;
    /**
     * Set to true in both animations' onAnimationStart and back to false on end or cancel; onClick
     * ignores drop toggles while it is true.
     */
    private boolean isAniming;
    private AsyncNetWorkTask task;
    private static final String TAG = "patent_tag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patent_presc_entry);
        init();
    }

    @Override
    protected void initParams() {
        // These are the parent class's fields: the suggestion op plus the type and tag values for
        // its suggestion search.
        suggOp = "ya_patent_presc";
        mainType = MAINTYPE;
        type = MAINTYPE;
        tag = TAG;
    }

    @Override
    protected void init() {
        super.init();
        mBack = findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mPatentPrescs = (ListView) findViewById(R.id.patent_presc_list);
        toolPrescItems = new LinkedList<ToolPrescItem>();
        mToolPrescAdapter = new ToolPrescAdapter(toolPrescItems);
        mPatentPrescs.setAdapter(mToolPrescAdapter);
        mPatentPrescs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rejects positions outside the list, such as a tap that arrives after the data
                // changed.
                if (toolPrescItems != null && position < toolPrescItems.size()) {
                    MobClickAgentUtil.onEvent(getApplicationContext(), "patent_presc_entry_item");
                    String presId = toolPrescItems.get(position).getId();
                    if (presId != null) {
                        // The detail is a web page keyed by the prescription id and opened in
                        // ToolbarWebViewActivity.
                        String url = AppUtil.getHtmlUrl("/zhongyibang/yian/patent_presc_detail/", "&id=" + presId);
                        Intent intent = new Intent(ToolPatentPrescEntryActivity.this, ToolbarWebViewActivity.class);
                        intent.putExtra("webview_open_url", url);
                        startActivity(intent);
                    }

                }
            }
        });
        mDrop = findViewById(R.id.drop);
        mDrop.setOnClickListener(this);
        mTopGrid = (GridView) findViewById(R.id.patent_type_top);
        mTopGrid.setAdapter(new PatentTypeAdapter(TOPTYPES));
        mTopGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both grids open the same list screen, passing the tapped category text as the
                // "type" extra.
                if (position < TOPTYPES.length) {
                    MobClickAgentUtil.onEvent(getApplicationContext(), "patent_patent_presc_type");
                    String str = TOPTYPES[position];
                    Intent intent = new Intent(ToolPatentPrescEntryActivity.this,ToolPatentPrescListActivity.class);
                    intent.putExtra("type", str);
                    startActivity(intent);
                }
            }
        });
        mBottomGrid = (GridView) findViewById(R.id.patent_type_bottom);
        mBottomGrid.setAdapter(new PatentTypeAdapter(BOTTOMTYPES));
        mBottomGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < BOTTOMTYPES.length) {
                    MobClickAgentUtil.onEvent(getApplicationContext(), "patent_patent_presc_type");
                    String str = BOTTOMTYPES[position];
                    Intent intent = new Intent(ToolPatentPrescEntryActivity.this,ToolPatentPrescListActivity.class);
                    intent.putExtra("type", str);
                    startActivity(intent);
                }
            }
        });
        // Expands the bottom grid by scaling its height from 0 to full over 200 ms.
        mDropDownAnim = ObjectAnimator.ofFloat(mBottomGrid, "scaleY", 0f, 1f);
        mDropDownAnim.setDuration(200);
        mDropDownAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The grid is GONE while collapsed, so it has to become visible before the scale
                // starts; a pivot of 0 anchors the growth at the top edge.
                mBottomGrid.setVisibility(View.VISIBLE);
                isAniming = true;
                mBottomGrid.setPivotY(0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAniming = false;
                // mDrop's selected state records that the grid is open; onClick reads it to choose
                // which animation to run.
                mDrop.setSelected(true);
                mBottomGrid.setPivotY(0.5f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isAniming = false;
                // A cancelled expand hides the grid again and leaves mDrop unselected, so both
                // agree the grid is closed.
                mBottomGrid.setVisibility(View.GONE);
                mBottomGrid.setPivotY(0.5f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                isAniming = true;
            }
        });
        // Collapses the grid by scaling its height from full to 0 over 200 ms.
        mDropUpAnim = ObjectAnimator.ofFloat(mBottomGrid, "scaleY", 1f, 0f);
        mDropUpAnim.setDuration(200);
        mDropUpAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAniming = true;
                mBottomGrid.setPivotY(1f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAniming = false;
                // The grid is hidden only at the end, so the shrink stays visible while it runs.
                mBottomGrid.setVisibility(View.GONE);
                mDrop.setSelected(false);
                mBottomGrid.setPivotY(0.5f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isAniming = false;
                // A cancelled collapse leaves the grid visible and mDrop selected, so the next tap
                // collapses it again.
                mBottomGrid.setPivotY(0.5f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                isAniming = true;
            }
        });
        loadData();
    }

    private void loadData() {
        // Always asks for the first 20 entries; nothing on this screen requests later pages.
        task = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this), AppUtil.getTcmUrl("zyb_patent_presc_homepage", "&start=0&num=20"), false, 0, PATENT_PRESC_LIST_REQUEST);
        task.execute();
    }

    @Override
    public void onSuccess(Object data, String url, int requestCode) {
        if (data != null) {
            JsonObject jsonObject = (JsonObject) data;
            // request code 0 belongs to the suggestion search of the parent class
            if (requestCode == 0) {
                super.onSuccess(data, url, requestCode);
            } else if (requestCode == PATENT_PRESC_LIST_REQUEST) {
                // Only responses with code "ok" are used; other codes and request failures leave
                // the list empty.
                String code = DefaultGsonUtil.getAsString(jsonObject, "code", null);
                if ("ok".equals(code)) {
                    JsonArray jsonArray = DefaultGsonUtil.getAsJsonArray(jsonObject, "content", null);
                    if (jsonArray != null) {
                        Iterator<JsonElement> iterator = jsonArray.iterator();
                        while (iterator.hasNext()) {
                            JsonElement next = iterator.next();
                            JsonObject item = next.getAsJsonObject();
                            // Entries without an id are skipped because a row click needs the id
                            // to build the detail URL.
                            String id = DefaultGsonUtil.getAsString(item, "id", null);
                            String name = DefaultGsonUtil.getAsString(item, "name", "");
                            String remark = DefaultGsonUtil.getAsString(item, "function", "");
                            if (id != null) {
                                // Removes "<br>" markup from the function text so it shows as
                                // plain text in the row.
                                remark = remark.replace("<br>", "");
                                ToolPrescItem toolPrescItem = new ToolPrescItem(id, name, remark);
                                toolPrescItems.add(toolPrescItem);
                            }
                        }
                    }
                    // The adapter is notified even when "content" is missing; the list is then
                    // unchanged.
                    mToolPrescAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Failures are ignored, and since loadData runs only from init, the list stays empty until the
     * screen is opened again.
     */
    @Override
    public void onFailure(Throwable e, String url, int requestCode) {

    }

    @Override
    public void onClick(View v) {
        if (v == mBack) {
            HashMap<String, String> keys = new HashMap<String, String>();
            keys.put("page", "ToolPatentPrescEntryActivity");
            MobClickAgentUtil.onEvent(getApplicationContext(), "back", keys);
            finish();
        } else if (v == mDrop) {
            MobClickAgentUtil.onEvent(getApplicationContext(), "patent_presc_entry_drop");
            // The tap is logged before this check, so taps made during an animation are counted
            // but do not toggle the grid.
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
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending list request so its result is not applied after the screen is destroyed.
        if (task != null) {
            task.setStopped(true);
        }
        // Only asks the runtime to collect garbage; the VM may ignore the request.
        System.gc();
    }
}
