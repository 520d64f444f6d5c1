/*
 * Lets the user build a list of herbs with weights on two in-app keyboards, then returns that list
 * as JSON to the caller. Each herb has its own inflated row in mHerbInputs, and the newest row
 * (inputHerbView) is kept as a blank entry for the next herb. Typing letters fetches name
 * suggestions. Picking one turns the row into a herb display and opens the number keyboard, and
 * submitting a weight stores the herb in the herbs map and requests its hint and warning.
 * Keyboards, delete icons and herb containers find their target row and map entry through view
 * tags.
 */
package com.evrovan.medicalrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.callback.DialogCallback;
import com.evrovan.medicalrecord.callback.MedicalRecordResponseCallback;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.dialog.PrescSuggDialog;
import com.evrovan.medicalrecord.model.InputHerb;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.callback.ResponseCallBack;
import com.evrovan.medicinelib.common.CommonActivity;
import com.evrovan.medicinelib.model.DefaultSugg;
import com.evrovan.medicinelib.util.AppUtil;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

//输入药材

public class InputHerbActivity extends CommonActivity implements OnClickListener, DialogCallback, ResponseCallBack {
    //========================================= Data start =================================================================
    private Handler handler;

    private static final int MAXNUM = 100;
    /**
     * Request codes passed to each AsyncNetWorkTask; onSuccess uses them to tell suggestion, tips
     * and prescription replies apart. SUGGREQUEST (0) is also the only code dialogCallback acts
     * on.
     */
    private static final int SUGGREQUEST = 0;
    private static final int HERBTIPSREQUEST = 1;
    private static final int PRESCDETAILREQUEST = 2;
    /**
     * Value of the op parameter in the tips request that fetches a herb's hint and warning.
     */
    private static final String OP = "mszy_get_herbinfo";
    /**
     * Current suggestion request; updateSuggs stops it before starting the next one, so only the
     * newest query is kept running.
     */
    private AsyncNetWorkTask suggTask;
    private AsyncNetWorkTask hintTask;
    /**
     * Tips requests replaced by a newer one. They are not stopped when replaced; they are kept
     * here only so onDestroy can stop them.
     */
    private HashSet<AsyncNetWorkTask> earlierHintTasks = new HashSet<AsyncNetWorkTask>();
    /**
     * Current prescription detail request, replaced and stopped by dialogCallback.
     */
    private AsyncNetWorkTask prescDetailTask;

    /**
     * Result extra key for the JSON list returned by the submit button.
     */
    public static final String HERBS = "herbs";
    /**
     * Incoming extra key: a JSON array of herbs already entered on the previous screen.
     */
    public static final String INPUTHERBS = "inputherbs";

    /**
     * Keyed by an MD5 of herb name plus current time, so two entries with the same name get
     * different keys and duplicates are only caught at submit. The same key is set as the tag of
     * the row's delete icon, which is how deletes and weight edits find their entry.
     */
    private HashMap<String, InputHerb> herbs;//保存输入的药材

    //========================================= Data end ================================================================

    //=========================================View start ================================================================
    private ImageButton mBack;

    /**
     * Submit button; stays hidden until at least one herb is stored or restored.
     */
    private TextView mTopRight;

    /**
     * Scrolled to the bottom whenever a row is added, so the new blank row is in view.
     */
    private ScrollView mInputHerbsContainer;

    private LinearLayout mHerbInputs;

    /**
     * Newest row, and the one that takes the next herb. Submitting its weight or deleting it
     * appends a fresh row, so a blank input row is always kept at the end.
     */
    private RelativeLayout inputHerbView;

    /**
     * Suggestion list inside the letter keyboard; null until initAlphaKeyBord has run.
     */
    private LinearLayout mHerbSuggs;

    /**
     * Both keyboards are inflated lazily from ViewStubs on first use. A ViewStub can be inflated
     * only once, so later uses just toggle visibility. Each keyboard's tag holds the row it
     * currently edits.
     */
    private RelativeLayout mNumKeyBoard;

    private LinearLayout mAlphaKeyBoard;

    /**
     * Its selected state marks whether a weight has been typed; a click is ignored while it is not
     * selected.
     */
    private RelativeLayout mNumSubmitBtn;

    private LinearLayout mHerbSuggsContainer;

    private View mPrescDetail;

    /**
     * Focus target used right after a row is added, before getLatestFocus moves focus into the
     * row.
     */
    private EditText mFocusStub;

    private PrescSuggDialog prescSuggDialog;

    //========================================= View end ================================================================
    private void init() {
        herbs = new HashMap<String, InputHerb>();
        handler = new Handler();
        mPrescDetail = findViewById(R.id.presc_detail);
        mPrescDetail.setOnClickListener(this);
        mFocusStub = (EditText) findViewById(R.id.focus_stub);
        mInputHerbsContainer = (ScrollView) findViewById(R.id.inputHerbsContainer);
        mBack = (ImageButton) findViewById(R.id.back);
        mTopRight = (TextView) findViewById(R.id.title_right);
        mBack.setOnClickListener(this);
        mTopRight.setOnClickListener(this);
        mHerbInputs = (LinearLayout) findViewById(R.id.inputHerbs);
        mHerbSuggsContainer = (LinearLayout) findViewById(R.id.suggherbscontainer);
        // The third argument equals SUGGREQUEST, the code dialogCallback checks before loading a
        // chosen prescription.
        prescSuggDialog = new PrescSuggDialog(this, this, 0);

    }

    /**
     * Moves focus to the herb EditText of the newest row. It does nothing before the first row
     * exists.
     */
    private void getLatestFocus() {
        if (inputHerbView != null) {
            inputHerbView.findViewById(R.id.inputHerb).requestFocus();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_herb);
        init();
        // Read before the delayed task runs, so the posted Runnable captures the intent's value.
        final String data = getIntent().getStringExtra(INPUTHERBS);//收集上个页面已输入药材
        // Restored rows are built first and the blank row last, so inputHerbView ends up as the
        // blank row. Focus is requested 100 ms later, after initNewHerbInput's own 50 ms
        // scroll-and-focus task has run.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    initInputHerbs(data);
                }
                initNewHerbInput();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getLatestFocus();
                    }
                }, 100);
            }
        }, 150);
    }

    /**
     * 更新药材实时联想
     *
     * @param newText 当前药材字段
     */
    private void updateSuggs(String newText) {
        // A null query does nothing. An empty string, as sent after deleting the last letter, is
        // still sent as an empty querystr.
        if (newText != null) {
            if (suggTask != null) {
                // Marks the earlier request as stopped instead of waiting for it, so a late reply
                // for an old prefix is not meant to overwrite the new list.
                suggTask.setStopped(true);
            }
            try {
                // UTF-8 is a charset every Java runtime supports, so the catch branch is not
                // expected to run. If it did, no request would be made.
                newText = URLEncoder.encode(newText, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return;
            }
            // Asks for up to 100 suggestions for the encoded prefix. The reply comes back through
            // onSuccess with SUGGREQUEST.
            suggTask = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this), AppUtil.getSUGGPath(getApplicationContext())
                    + "&uid=" + AppConfig.UID + "&app=ya&reqtype=mszy_herb&querystr=" + newText + "&num=100", false, 0, SUGGREQUEST);
            suggTask.execute();
        }
    }

    /**
     * 初始化输入的药材
     *
     * @param data 从上一个页面传过来已输入的药材
     */
    private void initInputHerbs(String data) {
        JsonParser parser = new JsonParser();
        // The data must be a JSON array; Gson's getAsJsonArray throws for any other element. The
        // local herbs hides the field of the same name inside this method.
        final JsonElement element = parser.parse(data);
        final JsonArray herbs = element.getAsJsonArray();
        if (herbs.size() > 0) {
            mTopRight.setVisibility(View.VISIBLE);
        }
        // Each element gets its own row in display mode, with its input container hidden. Missing
        // fields fall back to empty strings and weight 0. Because initNewHerbInput reassigns
        // inputHerbView, each iteration fills the row it just created.
        for (JsonElement herb : herbs) {
            initNewHerbInput();
            inputHerbView.findViewById(R.id.inputHerbContainer).setVisibility(View.GONE);
            inputHerbView.findViewById(R.id.herb).setVisibility(View.VISIBLE);
            JsonObject obj = herb.getAsJsonObject();
            final String herbId = DefaultGsonUtil.getAsString(obj, "id", "");
            final String herbName = DefaultGsonUtil.getAsString(obj, "title", "");
            final float weight = DefaultGsonUtil.getAsFloat(obj, "weight", 0);
            final String hint = DefaultGsonUtil.getAsString(obj, "hint", "");
            final String warning = DefaultGsonUtil.getAsString(obj, "warning", "");
            final InputHerb inputHerb = new InputHerb(herbId, herbName, hint, warning, weight);
            initInputHerbItem(inputHerb);
        }
    }

    private void initInputHerbItem(InputHerb inputHerb) {
        // Adding the time makes keys for equal names differ, e.g. two restored entries both titled
        // with the same herb still get two map entries.
        final String key = com.evrovan.medicalrecord.util.AppUtil.getMD5(inputHerb.getHerbName() + System.currentTimeMillis());
        herbs.put(key, inputHerb);
        ((TextView) inputHerbView.findViewById(R.id.herbname)).setText(inputHerb.getHerbName());
        final EditText mWeight = (EditText) inputHerbView.findViewById(R.id.herbweight);
        // The float is written through string concatenation, so a weight of 10 shows as "10.0".
        mWeight.setText(inputHerb.getHerbWeight() + "");
        mWeight.setSelection(mWeight.getText() == null ? 0 : mWeight.getText().toString().length());
        // Tagging the delete icon with the key marks the row as stored. The submit handler then
        // treats a later weight entry as an edit rather than a new herb.
        inputHerbView.findViewById(R.id.deleteImg).setTag(key);
    }

    /**
     * 数字键盘初始化
     */
    private void initNumKeyBoard() {
        mNumKeyBoard = (RelativeLayout) ((ViewStub) findViewById(R.id.numkeyboard)).inflate();
        mNumSubmitBtn = (RelativeLayout) mNumKeyBoard.findViewById(R.id.submit);

        // Appends the pressed key's label (the first child of its RelativeLayout) to the target
        // row's weight, e.g. "1", "2", "." gives "12.". Views that are not RelativeLayouts are
        // ignored.
        final OnClickListener numKeyListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                final RelativeLayout inputHerbView = (RelativeLayout) mNumKeyBoard.getTag();
                if (inputHerbView != null && v instanceof RelativeLayout) {
                    final TextView key = (TextView) ((RelativeLayout) v).getChildAt(0);
                    String weight;
                    final EditText mHerbWeight = (EditText) inputHerbView.findViewById(R.id.herbweight);
                    if (mHerbWeight.getText() == null) {
                        weight = "";
                    } else {
                        weight = mHerbWeight.getText().toString();
                    }
                    if ("".equals(weight)) {
                        weight = key.getText().toString();
                    } else {
                        weight += key.getText().toString();
                    }
                    mNumSubmitBtn.setSelected(true);//保证至少输入一个数字,提交按钮才为可用状态
                    mHerbWeight.setText(weight);
                    mHerbWeight.setSelection(weight.length());
                }
            }
        };

        LinearLayout mKeyGroup = (LinearLayout) mNumKeyBoard.findViewById(R.id.numkeyboard1);
        for (int i = 0, len = mKeyGroup.getChildCount(); i < len; i++) {
            View child = mKeyGroup.getChildAt(i);
            child.setOnClickListener(numKeyListener);
        }

        mKeyGroup = (LinearLayout) mNumKeyBoard.findViewById(R.id.numkeyboard2);
        for (int i = 0, len = mKeyGroup.getChildCount(); i < len; i++) {
            View child = mKeyGroup.getChildAt(i);
            child.setOnClickListener(numKeyListener);
        }

        mKeyGroup = (LinearLayout) mNumKeyBoard.findViewById(R.id.numkeyboard3);
        for (int i = 0, len = mKeyGroup.getChildCount(); i < len; i++) {
            View child = mKeyGroup.getChildAt(i);
            child.setOnClickListener(numKeyListener);
        }
        // The point and zero keys sit outside the three key groups, so they get the listener
        // separately.
        mNumKeyBoard.findViewById(R.id.keypoint).setOnClickListener(numKeyListener);
        mNumKeyBoard.findViewById(R.id.key0).setOnClickListener(numKeyListener);
        //数字键盘隐藏
        mNumKeyBoard.findViewById(R.id.keyboard).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mNumKeyBoard.setVisibility(View.GONE);
            }
        });
        //数字键盘删除
        mNumKeyBoard.findViewById(R.id.delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the last character; from "12." it goes to "12". When the field becomes
                // empty the submit button is deselected, so an empty weight cannot be submitted.
                final RelativeLayout inputHerbView = (RelativeLayout) mNumKeyBoard.getTag();
                if (inputHerbView != null) {
                    String s;
                    final EditText mHerbWeight = (EditText) inputHerbView.findViewById(R.id.herbweight);
                    if (mHerbWeight.getText() == null) {
                        s = "";
                    } else {
                        s = mHerbWeight.getText().toString();
                    }
                    if (s.length() > 0) {
                        s = s.substring(0, s.length() - 1);
                    }
                    mHerbWeight.setText(s);
                    mHerbWeight.setSelection(s.length());
                    if ("".equals(s)) {
                        mNumSubmitBtn.setSelected(false);
                    }
                }
            }
        });
        //药材内容设置
        mNumSubmitBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final RelativeLayout inputHerbView = (RelativeLayout) mNumKeyBoard.getTag();
                // The target row comes from the keyboard's tag, which may be any row, not only the
                // newest.
                if (inputHerbView != null && v.isSelected()) {//提交按钮已被激活
                    String weightStr;
                    final EditText mHerbWeight = (EditText) inputHerbView.findViewById(R.id.herbweight);
                    if (mHerbWeight.getText() == null) {
                        weightStr = "";
                    } else {
                        weightStr = mHerbWeight.getText().toString();
                    }
                    try {
                        final ImageView mDelete = (ImageView) inputHerbView.findViewById(R.id.deleteImg);
                        // Float.parseFloat accepts "12." as 12.0 but throws for "." or "1.2.3".
                        // The catch below then clears the field, and the keyboard still closes.
                        float weight = Float.parseFloat(weightStr);
                        // Delete icon with no tag: the row holds a herb picked from suggestions
                        // that has no map entry yet. The InputHerb was put on the herb container's
                        // tag by the suggestion click.
                        if (mDelete.getTag() == null) {//输入框内的药材是从联想词中新选取的
                            final TextView mHerbName = (TextView) inputHerbView.findViewById(R.id.herbname);
                            final String herbName = mHerbName.getText().toString();
                            final RelativeLayout mHerbContainer = (RelativeLayout) inputHerbView.findViewById(R.id.herb);
                            final InputHerb herb = (InputHerb) mHerbContainer.getTag();
                            if (herb != null) {
                                // Same key scheme as initInputHerbItem; storing the key on the
                                // delete icon makes the next submit on this row take the update
                                // branch.
                                final String id = com.evrovan.medicalrecord.util.AppUtil.getMD5(herbName + System.currentTimeMillis());
                                herb.setHerbWeight(weight);//设置药材重量
                                herbs.put(id, herb);//HashMap保存已输入的药材
                                mDelete.setTag(id);//将药材的md5唯一ID设置在删除图标上
                                if (!mTopRight.isShown()) {
                                    mTopRight.setVisibility(View.VISIBLE);
                                }
                                // Earlier tips requests keep running. Each reply is applied in
                                // onSuccess under HERBTIPSREQUEST.
                                if (hintTask != null) {
                                    earlierHintTasks.add(hintTask);
                                }
                                // Tips are fetched by herb id. onSuccess writes hint and warning
                                // onto every stored entry with that id, so the reply does not
                                // depend on which row asked.
                                hintTask = new AsyncNetWorkTask(new MedicalRecordResponseCallback(InputHerbActivity.this),
                                        AppUtil.getSUGGPath(getApplicationContext()) + "&app=ya&uid=" + AppConfig.UID + "&op=" + OP + "&id=" + herb.getHerbId(),
                                        false, 0, HERBTIPSREQUEST);
                                hintTask.execute();//设置药材注意点和禁忌
                            }
                        } else {
                            // Delete icon already tagged: the row is stored, so only its weight in
                            // the map changes.
                            final String id = (String) mDelete.getTag();//已保存的药材修改了重量
                            final InputHerb herb = herbs.get(id);
                            if (herb != null) {
                                herb.setHerbWeight(weight);//更新对应的药材重量
                            }
                        }
                    } catch (Throwable e) {
                        mHerbWeight.setText("");
                    }
                    mNumKeyBoard.setVisibility(View.GONE);
                    v.setSelected(false);
                    // Only submitting on the newest row appends a new blank row and moves focus to
                    // it. Editing an older row just closes the keyboard.
                    if (inputHerbView == InputHerbActivity.this.inputHerbView) {
                        initNewHerbInput();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getLatestFocus();
                            }
                        }, 100);
                    }
                }
            }
        });
    }

    /**
     * 字母键盘初始化
     */
    private void initAlphaKeyBord() {
        mAlphaKeyBoard = (LinearLayout) ((ViewStub) findViewById(R.id.alphakeyboard)).inflate();
        mHerbSuggs = (LinearLayout) mAlphaKeyBoard.findViewById(R.id.suggherbs);
        mHerbSuggsContainer = (LinearLayout) mAlphaKeyBoard.findViewById(R.id.suggherbscontainer);
        // Appends the key's text to the row's herb EditText (held in the row's tag) and queries
        // suggestions for the new text. The query is started before setText, so it uses the string
        // built here.
        OnClickListener alphaKeyListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                final RelativeLayout inputHerbView = (RelativeLayout) mAlphaKeyBoard.getTag();
                if (inputHerbView != null && v instanceof TextView) {
                    final TextView key = (TextView) v;
                    final EditText editText = (EditText) inputHerbView.getTag();
                    final Editable editHerb = editText.getText();
                    if (editHerb != null) {
                        final String herb = editHerb.toString();
                        final String newText = herb + key.getText();
                        updateSuggs(newText);
                        editText.setText(newText);
                        editText.setSelection(newText.length());
                    }
                }
            }
        };

        LinearLayout mKeyGroup = (LinearLayout) mAlphaKeyBoard.findViewById(R.id.alphakeybord1);
        for (int i = 0, len = mKeyGroup.getChildCount(); i < len; i++) {
            View child = mKeyGroup.getChildAt(i);
            child.setOnClickListener(alphaKeyListener);
        }
        mKeyGroup = (LinearLayout) mAlphaKeyBoard.findViewById(R.id.alphakeybord2);
        for (int i = 0, len = mKeyGroup.getChildCount(); i < len; i++) {
            View child = mKeyGroup.getChildAt(i);
            child.setOnClickListener(alphaKeyListener);
        }

        mKeyGroup = (LinearLayout) mAlphaKeyBoard.findViewById(R.id.alphakeybord3);
        for (int i = 0, len = mKeyGroup.getChildCount(); i < len; i++) {
            View child = mKeyGroup.getChildAt(i);
            child.setOnClickListener(alphaKeyListener);
        }

        // Hides the letter keyboard only when it has a target row.
        LinearLayout mCollect = (LinearLayout) mAlphaKeyBoard.findViewById(R.id.collect);
        mCollect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final RelativeLayout inputHerbView = (RelativeLayout) mAlphaKeyBoard.getTag();
                if (inputHerbView != null) {
                    mAlphaKeyBoard.setVisibility(View.GONE);
                }
            }
        });

        LinearLayout mDelete = (LinearLayout) mAlphaKeyBoard.findViewById(R.id.delete);
        mDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final RelativeLayout inputHerbView = (RelativeLayout) mAlphaKeyBoard.getTag();
                if (inputHerbView != null) {
                    final EditText editText = (EditText) inputHerbView.getTag();
                    Editable editHerb = editText.getText();
                    if (editHerb != null) {
                        String herb = editHerb.toString();
                        if (!"".equals(herb)) {
                            // Drops the last letter and re-queries; deleting from "ab" queries
                            // "a". An empty field is left alone with no request.
                            final String newText = herb.substring(0, herb.length() - 1);
                            editText.setText(newText);
                            editText.setSelection(newText.length());
                            updateSuggs(newText);
                        }
                    }
                }
            }
        });
    }

    /**
     * 初始化显示药材的View
     * 切换显示的时候,通过显示状态来判断是药材显示还是药材输入框显示
     */
    private void initNewHerbInput() {
        // Inflated with attachToRoot false so the row can be configured before addView. The row's
        // tag is its herb EditText, which the letter keyboard listeners read.
        final RelativeLayout inputHerbView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.inputherb, mHerbInputs, false);
        final EditText editHerb = (EditText) inputHerbView.findViewById(R.id.inputHerb);
        inputHerbView.setTag(editHerb);
        // A mask over the herb field takes clicks in place of the EditText. It focuses the field,
        // shows the letter keyboard with cleared suggestions, points the keyboard at this row and
        // hides the number keyboard.
        final View mInputHerbMask = inputHerbView.findViewById(R.id.inputHerbMask);
        mInputHerbMask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editHerb.requestFocus();
                // initAlphaKeyBord must run before mHerbSuggs is used below, since it is what
                // assigns that field.
                if (mAlphaKeyBoard == null) {
                    initAlphaKeyBord();
                } else if (!mAlphaKeyBoard.isShown()) {
                    mAlphaKeyBoard.setVisibility(View.VISIBLE);
                }
                mHerbSuggsContainer.setVisibility(View.GONE);
                mHerbSuggs.removeAllViews();
                mAlphaKeyBoard.setTag(inputHerbView);
                if (mNumKeyBoard != null) {
                    mNumKeyBoard.setVisibility(View.GONE);
                }
            }
        });
        final EditText mHerbWeight = (EditText) inputHerbView.findViewById(R.id.herbweight);
        // Returning true consumes every touch, so the EditText's own onTouchEvent never runs. Only
        // ACTION_DOWN opens the number keyboard for this row.
        mHerbWeight.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && !v.isSelected()) {
                    v.requestFocus();
                    if (mAlphaKeyBoard != null && mAlphaKeyBoard.isShown()) {
                        mAlphaKeyBoard.setVisibility(View.GONE);
                    }
                    if (mNumKeyBoard == null) {
                        initNumKeyBoard();
                    } else if (!mNumKeyBoard.isShown()) {
                        mNumKeyBoard.setVisibility(View.VISIBLE);
                    }
                    mNumKeyBoard.setTag(inputHerbView);
                    // The submit button is enabled only if the row already has a weight, e.g. when
                    // editing a stored herb.
                    if (mHerbWeight.getText() == null || "".equals(mHerbWeight.getText().toString())) {
                        mNumSubmitBtn.setSelected(false);
                    } else {
                        mNumSubmitBtn.setSelected(true);
                    }
                }
                return true;
            }
        });

        final ImageView mDeletImg = (ImageView) inputHerbView.findViewById(R.id.deleteImg);
        mDeletImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null tag means no map entry exists yet (blank row or unweighted suggestion),
                // so only the view is removed.
                final String id = (String) mDeletImg.getTag();
                if (id != null) {
                    herbs.remove(id);
                }
                mHerbInputs.removeView(inputHerbView);
                if (mAlphaKeyBoard != null && mAlphaKeyBoard.isShown()) {
                    mAlphaKeyBoard.setVisibility(View.GONE);
                }
                if (mNumKeyBoard != null && mNumKeyBoard.isShown()) {
                    mNumKeyBoard.setVisibility(View.GONE);
                }
                // Deleting the newest row would leave no blank input, so a new one is appended.
                if (inputHerbView == InputHerbActivity.this.inputHerbView) {
                    initNewHerbInput();
                }
            }
        });

        mHerbInputs.addView(inputHerbView);
        // Runs after layout so fullScroll reaches the new row.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mInputHerbsContainer.fullScroll(View.FOCUS_DOWN);
                mFocusStub.requestFocus();
            }
        }, 50);
        // Set last, so the listeners above compare against this row once it is the newest. Later
        // calls move the field on to newer rows.
        InputHerbActivity.this.inputHerbView = inputHerbView;
    }

    @Override
    public void onClick(View v) {
        if (mBack == v) {
            //MobclickAgent
            HashMap<String, String> keys = new HashMap<String, String>();
            keys.put("page", "InputHerbActivity");
            MobClickAgentUtil.onEvent(this, "back", keys);
            finish();
        } else if (mTopRight == v) {
            // First pass: any herb name seen twice stops the submit with a toast naming it. After
            // this loop herbSets holds every entered name, which the next check uses.
            final HashSet<String> herbSets = new HashSet<String>();
            for (InputHerb herb : herbs.values()) {//是否有重复的药材输入
                if (herbSets.contains(herb.getHerbName())) {
                    Toast.makeText(getApplicationContext(), "药材" + herb.getHerbName() + "重复", Toast.LENGTH_SHORT).show();
                    return;
                }
                herbSets.add(herb.getHerbName());
            }
            final StringBuilder sb = new StringBuilder();
            boolean forbid = false;
            // Second pass: getEighteenForbid gives a string of names, split on
            // AppConfig.DEFAULTSPLIT. Any of those names that is also entered adds one line "X
            // should not be used with Y" to the message.
            for (InputHerb herb : herbs.values()) {//判断是否有禁忌同用
                if (herb != null) {
                    final String herbNameStr = com.evrovan.medicalrecord.util.AppUtil.getEighteenForbid(herb.getHerbName());
                    if (herbNameStr != null) {
                        final String[] herbNames = herbNameStr.split(AppConfig.DEFAULTSPLIT);
                        for (String herbName : herbNames) {
                            if (herbSets.contains(herbName)) {
                                forbid = true;
                                sb.append(herbName + "不宜与" + herb.getHerbName() + "同用" + "\n");
                            }
                        }
                    }
                }
            }
            if (forbid) {
                String toast = sb.toString();
                // Strips the trailing newline of the last appended line before showing all
                // conflicts in one toast.
                if (toast.length() > 1) {
                    toast = toast.substring(0, toast.length() - 1);
                }
                Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
                return;
            }
            // Only herbs in the map are returned. Rows still blank or holding an unweighted
            // suggestion are left out.
            String json = com.evrovan.medicalrecord.util.AppUtil.toJson(herbs.values());
            Intent intent = new Intent();
            intent.putExtra(HERBS, json);
            setResult(RESULT_OK, intent);
            finish();
        } else if (mPrescDetail == v) {
            prescSuggDialog.show();
        }
    }

    @Override
    public void finish() {
        // Every close path, including back and submit, gets the same left-in/right-out transition.
        super.finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * 初始化药材联想词控件
     *
     * @param herb_id 药材id
     * @param wd      联想词
     * @return 联想词控件, 参数为空时返回null
     */
    private View initSuggWd(final String herb_id, final String wd) {
        RelativeLayout mSuggWd = null;
        // A word or id that is null or empty yields null, and onSuccess skips it.
        if (wd != null && !"".equals(wd) && herb_id != null && !"".equals(herb_id)) {
            mSuggWd = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.inputsuggwd, mHerbSuggs, false);
            final TextView mSuggText = (TextView) mSuggWd.findViewById(R.id.suggwd);
            mSuggText.setText(wd);
            // The tag carries the suggestion's id and name to the click handler and then on to the
            // row's herb container.
            mSuggWd.setTag(new InputHerb(herb_id, wd));
            final RelativeLayout layout = mSuggWd;
            mSuggWd.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputHerb herb = (InputHerb) layout.getTag();
                    final String herbName = herb.getHerbName();
                    // The name check only sees stored herbs. A name shown on a row whose weight
                    // was never submitted is not in the map and is not caught here; the
                    // submit-time check catches it later.
                    for (InputHerb indexHerb : herbs.values()) {
                        if (indexHerb != null && herbName.equals(indexHerb.getHerbName())) {
                            Toast.makeText(InputHerbActivity.this, "此药材已拥有", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // The target is the row the letter keyboard was opened for; that row switches
                    // from input mode to herb display.
                    final RelativeLayout inputHerbView = (RelativeLayout) mAlphaKeyBoard.getTag();
                    if (inputHerbView != null && herb != null) {
                        final RelativeLayout mInputHerbContainer = (RelativeLayout) inputHerbView.findViewById(R.id.inputHerbContainer);
                        mInputHerbContainer.setVisibility(View.GONE);
                        final RelativeLayout mHerb = (RelativeLayout) inputHerbView.findViewById(R.id.herb);
                        mHerb.setVisibility(View.VISIBLE);
                        mHerb.setTag(herb);
                        final TextView mHerbName = (TextView) mHerb.findViewById(R.id.herbname);
                        mHerbName.setText(herb.getHerbName());
                        mAlphaKeyBoard.setVisibility(View.GONE);
                        if (mNumKeyBoard == null) {
                            initNumKeyBoard();
                        } else if (!mNumKeyBoard.isShown()) {
                            mNumKeyBoard.setVisibility(View.VISIBLE);
                        }
                        // Focus moves to the weight field after a 100 ms delay, while the number
                        // keyboard is pointed at the same row right away.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final EditText mHerbWeight = (EditText) inputHerbView.findViewById(R.id.herbweight);
                                mHerbWeight.requestFocus();
                            }
                        }, 100);
                        mNumKeyBoard.setTag(inputHerbView);
                    }
                }
            });
        }
        return mSuggWd;
    }

    @Override
    public void onSuccess(Object data, String url, int requestCode) {
        if (data != null) {
            // MedicalRecordResponseCallback is expected to pass a JsonObject here; any other type
            // makes this cast throw.
            JsonObject obj = (JsonObject) data;
            if (requestCode == SUGGREQUEST) {
                String code = DefaultGsonUtil.getAsString(obj, "code", null);
                // Old suggestions are cleared before the code is checked, so a failed or empty
                // reply leaves an empty, hidden list.
                mHerbSuggs.removeAllViews();
                if ("ok".equals(code)) {
                    int total = DefaultGsonUtil.getAsInt(obj, "total", 0);
                    if (total > 0) {
                        JsonArray wds = DefaultGsonUtil.getAsJsonArray(obj, "content", null);
                        // The container is shown when content is non-empty, even if every entry is
                        // later rejected by initSuggWd.
                        if (wds != null && wds.size() > 0) {
                            for (JsonElement wd : wds) {
                                String kw = DefaultGsonUtil.getAsString(wd.getAsJsonObject(), "keyword", null);
                                String herb_id = DefaultGsonUtil.getAsString(wd.getAsJsonObject(), "herb_id", null);
                                View mSugg = initSuggWd(herb_id, kw);
                                if (mSugg != null) {
                                    mHerbSuggs.addView(mSugg);
                                }
                            }
                            if (!mHerbSuggsContainer.isShown()) {
                                mHerbSuggsContainer.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mHerbSuggsContainer.setVisibility(View.GONE);
                        }
                    } else {
                        mHerbSuggsContainer.setVisibility(View.GONE);
                    }
                } else {
                    mHerbSuggsContainer.setVisibility(View.GONE);
                }
            } else if (requestCode == HERBTIPSREQUEST) { //药材注意点和禁忌返回
                String code = DefaultGsonUtil.getAsString(obj, "code", null);
                if ("ok".equals(code)) {
                    String herb_id = DefaultGsonUtil.getAsString(obj, "id", null);
                    String hint = DefaultGsonUtil.getAsString(obj, "hint", "");
                    String warning = DefaultGsonUtil.getAsString(obj, "warning", "");
                    if (herb_id != null) {
                        Collection<InputHerb> inputHerbs = herbs.values();
                        // Every stored herb with this id gets the hint and warning, including
                        // duplicates of the same herb.
                        for (InputHerb inputHerb : inputHerbs) {
                            if (herb_id.equals(inputHerb.getHerbId())) {
                                inputHerb.setHint(hint);
                                inputHerb.setWarning(warning);
                            }
                        }
                    }
                }
            } else if (requestCode == PRESCDETAILREQUEST) {
                String code = DefaultGsonUtil.getAsString(obj, "code", null);
                if ("ok".equals(code)) {
                    obj = DefaultGsonUtil.getAsJsonObject(obj, "content", null);
                    if (obj != null) {
                        JsonArray prescs = DefaultGsonUtil.getAsJsonArray(obj, "presc", null);
                        if (prescs != null && prescs.size() > 0) {
                            // Only the first prescription in the reply is used.
                            obj = prescs.get(0).getAsJsonObject();
                            JsonArray herbs = DefaultGsonUtil.getAsJsonArray(obj, "herb", null);
                            if (herbs != null) {
                                if (inputHerbView != null) {
                                    // The blank newest row is removed so the imported herbs follow
                                    // the existing rows; a new blank row is appended after the
                                    // loop.
                                    mHerbInputs.removeView(inputHerbView);
                                }
                                for (JsonElement element : herbs) {
                                    obj = element.getAsJsonObject();
                                    final String herbId = DefaultGsonUtil.getAsString(obj, "herb_id", null);
                                    final String herbName = DefaultGsonUtil.getAsString(obj, "name", null);
                                    final String weightStr = DefaultGsonUtil.getAsString(obj, "weight", "");
                                    float weight = 0;
                                    // An entry needs an id, a name and a non-empty weight. A
                                    // weight that does not parse stays 0 and is skipped by the
                                    // check below, e.g. "9" adds a 9.0 row and "abc" adds nothing.
                                    if (herbId != null && herbName != null && !"".equals(weightStr)) {
                                        try {
                                            weight = Float.parseFloat(weightStr);
                                        } catch (Throwable throwable) {
                                            throwable.printStackTrace();
                                        }
                                        if (weight > 0) {
                                            initNewHerbInput();
                                            inputHerbView.findViewById(R.id.inputHerbContainer).setVisibility(View.GONE);
                                            inputHerbView.findViewById(R.id.herb).setVisibility(View.VISIBLE);
                                            final InputHerb inputHerb = new InputHerb(herbId, herbName, "", "", weight);
                                            initInputHerbItem(inputHerb);
                                            if (!mTopRight.isShown()) {
                                                mTopRight.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }
                                // Puts back the blank row removed above as the newest row, but
                                // only when the reply had a herb array.
                                initNewHerbInput();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(Throwable e, String url, int requestCode) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
        // Stops every outstanding request, including superseded tips requests, so no reply is
        // applied after destruction.
        if (suggTask != null) {
            suggTask.setStopped(true);
        }
        if (hintTask != null) {
            hintTask.setStopped(true);
        }
        for (AsyncNetWorkTask task : earlierHintTasks) {
            task.setStopped(true);
        }
        if (prescDetailTask != null) {
            prescDetailTask.setStopped(true);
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

    @Override
    public void dialogCallback(int requestCode, Object object) {
        // A DefaultSugg with an id stops any earlier prescription request and fetches the detail
        // of the chosen one. onSuccess then adds its herbs under PRESCDETAILREQUEST.
        if (requestCode == SUGGREQUEST) {
            if (object != null && object instanceof DefaultSugg) {
                final DefaultSugg sugg = (DefaultSugg) object;
                final String prescId = sugg.getId();
                if (prescId != null) {
                    if (prescDetailTask != null) {
                        prescDetailTask.setStopped(true);
                    }
                    prescDetailTask = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this),
                            com.evrovan.medicalrecord.util.AppUtil.getTcmUrl("presc", "&id=" + prescId), false, 0, PRESCDETAILREQUEST);
                    prescDetailTask.execute();
                }
            }
        }
    }
}
