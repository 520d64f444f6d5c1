/*
 * Builds a herb prescription from typed entries or from a JSON array in the launching intent,
 * shows each entry as a chip in wrapped rows, and submits the list for matching. Typing a name
 * starts a suggestion request, and picking a suggestion fills the name and moves focus to the
 * weight field. Adding or removing an entry changes herbdata and then redraws every chip from it,
 * so herbdata, currentLayout and currentWidth must always be reset together. Submitting posts the
 * name and weight pairs and shows a progress animation. The async callback then either opens the
 * match result page or starts ShiFangErrorActivity.
 */
package com.evrovan.medicalrecord.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.adapter.HerbSuggAdapter;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicalrecord.webview.ToolbarWebViewActivity;
import com.evrovan.medicinelib.anims.AnimationExecutor;
import com.evrovan.medicinelib.anims.ProgressBarAnimation;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.common.CommonActivity;
import com.evrovan.medicinelib.util.DefaultGsonUtil;
import com.evrovan.medicinelib.util.DeviceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class ShiFangFormActivity extends CommonActivity implements AsyncNetWorkTask.Callback {

    /**
     * Request code for suggestion lookups; AsyncNetWorkTask passes it back to onSuccess and
     * onFailure, so the two kinds of reply can be told apart.
     */
    private static final int SUGGREQUEST = 0;

    /**
     * Request code for the prescription match post.
     */
    private static final int MATCHREQUEST = 1;

    /**
     * Connect and read timeouts in milliseconds, set only on the match task.
     */
    private static final int CONNECTTIMEOUT = 10000;

    private static final int READTIMEOUT = 60000;

    /**
     * Intent extra key whose value is a JSON array of herb objects, read by refreshHerbData.
     */
    public static final String PRESCRIPTIONDATA = "prescriptionData";

    /**
     * Suggestion endpoint; the URL-encoded, trimmed query text is appended to it.
     */
    private static String SUGG = "http://tcm.example/tcm_sugg?reqtype=shifang_suggestion&num=10&app=ya&os=android&querystr=";

    /**
     * Result page base; onSuccess appends the returned match_id and the user id to it.
     */
    private static final String PRESCRPBELINK = "http://tcm.example/shifang/prescription.php?mid=" + AppConfig.MID + "&app=ya&os=android&ver=" + AppConfig.VERSION+ "&id=";

    /**
     * Match endpoint; the submit handler appends the user id and posts the herb pairs to it.
     */
    private static final String MATCHLINK = "http://tcm.example/tcm/?mid=" + AppConfig.MID + "&app=ya&os=android&ver=" + AppConfig.VERSION+ "&op=match";

    private ImageButton mBackbtn;

    private ImageButton mClearbtn;

    private EditText mEditText;

    private EditText mEditWeight;

    private RelativeLayout mInput1;

    private RelativeLayout mInput2;

    private ImageButton mAddbtn;

    private ListView mListView;

    private View mProgressBar;

    private RelativeLayout mProgressContainer;

    private LinearLayout mPrescribeLayout;

    private AnimationExecutor progressBarAnimationExecutor;

    private InputMethodManager inputMethodManager;

    private WebView mWebView;

    private Button mSubmit;

    /**
     * Pixel width of the chip container, used as the row width limit when wrapping chips.
     */
    private int mHerbwidth;

    private ArrayList<String> herbsuggs;

    /**
     * Entries in display order. Manual adds go to index 0, so the newest typed herb comes first,
     * while intent data keeps its JSON order.
     */
    private ArrayList<Herb> herbdata;

    private AsyncNetWorkTask suggTask;

    private AsyncNetWorkTask matchTask;

    private HerbSuggAdapter arrayAdapter;

    /**
     * Row that chips are being added to, and the pixels already used in it; null and 0 mean the
     * next chip starts a new row.
     */
    private LinearLayout currentLayout;

    private int currentWidth;

    /**
     * One-shot guard so the global layout listener only captures the width and loads intent data
     * on the first layout pass.
     */
    private boolean globalListen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shi_fang_form);
        this.init();
    }

    @Override
    protected void onDestroy() {
        // Flags any running lookup and match task as stopped and stops the progress animation when
        // the screen goes away.
        super.onDestroy();
        if (suggTask != null) {
            suggTask.setStopped(true);
        }

        if (matchTask != null) {
            matchTask.setStopped(true);
        }
        progressBarAnimationExecutor.stop();
    }

    /**
     * Wires every view and listener. The intent's herbs are not loaded here but on the first
     * global layout, once the container has a real width.
     */
    private void init() {
        herbdata = new ArrayList<Herb>();
        mWebView = (WebView)findViewById(R.id.loading_container);
        WebSettings setting = mWebView.getSettings();
        setting.setJavaScriptEnabled(true);
        mWebView.loadUrl("file:///android_asset/html/loading.html");
        mProgressContainer = (RelativeLayout)findViewById(R.id.progress_container);
        mProgressBar = findViewById(R.id.progress_bar);
        mBackbtn = (ImageButton)findViewById(R.id.back);
        mBackbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HashMap<String,String> keys = new HashMap<String, String>();
                keys.put("page","ShiFangFormActivity");
                MobClickAgentUtil.onEvent(ShiFangFormActivity.this,"back",keys);
                ShiFangFormActivity.this.finish();
            }
        });
        mClearbtn = (ImageButton)findViewById(R.id.clearbtn);
        mClearbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mEditText.setText("");
            }
        });

        progressBarAnimationExecutor = new AnimationExecutor(new ProgressBarAnimation(mWebView, mProgressContainer, mProgressBar, DeviceUtil.dip2px(100), (int)DeviceUtil.ScreenWidthInPixels - DeviceUtil.dip2px(30), 500, 70000));
        mSubmit = (Button)findViewById(R.id.submit);
        // Tag 0 means submit is allowed; the click sets it to 1, which blocks repeat submits until
        // onResume resets it.
        mSubmit.setTag(0);
        mSubmit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if ((Integer)(mSubmit.getTag()) != 1) {
                    mSubmit.setTag(1);
                    mEditText.requestFocus();
                    inputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                    // With no entries the click only sets the tag and hides the keyboard, and
                    // nothing is sent.
                    if (herbdata.size() > 0) {
                        Herb herb = null;
                        int num = 0;
                        String postdata = "";
                        // Walks herbdata from last to first, numbering pairs from 1. For example,
                        // [A with "3", B with "x"] gives "h1=B&w1=0&h2=A&w2=3&", because "x" does
                        // not parse as a float and is sent as "0".
                        for (int i = herbdata.size() - 1; i >= 0; i--) {
                            herb = herbdata.get(i);
                            String herbName = herb.getHerbName();
                            String herbWeight = herb.getHerbWeight();
                            try {
                                Float.parseFloat(herbWeight);
                            } catch (Exception e1) {
                                herbWeight = "0";
                            }
                            try {
                                // Names are URL-encoded so that characters such as & or = cannot
                                // break the form body.
                                herbName = URLEncoder.encode(herbName, "utf-8");;
                            } catch (UnsupportedEncodingException e) {
                                herbName = "";
                                e.printStackTrace();
                            }
                            num++;
                            String data = "h" + num + "=" + herbName + "&w" + num + "=" + herbWeight;
                            postdata = postdata + data + "&";
                        }
                        try {
                            // Any earlier match task is flagged stopped, and the animation is
                            // restarted, before the new post begins.
                            if (matchTask != null) {
                                matchTask.setStopped(true);
                            }
                            if (progressBarAnimationExecutor != null) {
                                progressBarAnimationExecutor.stop();
                            }
                            progressBarAnimationExecutor.executeNow();
                            matchTask = new AsyncNetWorkTask(ShiFangFormActivity.this, MATCHLINK + "&uid=" + AppConfig.UID, false, MATCHREQUEST, 1);
                            matchTask.setPostData(postdata.getBytes("utf-8"));
                            matchTask.setConnectTimeOut(CONNECTTIMEOUT);
                            matchTask.setReadTimeOut(READTIMEOUT);
                            matchTask.execute();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        });
        mInput1 = (RelativeLayout)findViewById(R.id.input1);
        mInput2 = (RelativeLayout)findViewById(R.id.input2);
        mAddbtn = (ImageButton)findViewById(R.id.add);
        mAddbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addView();
            }
        });

        mListView = (ListView)findViewById(R.id.listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Hides the suggestion list and moves focus to the weight field so the user can type
            // an amount next.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mListView.setVisibility(View.GONE);
                // The tag must be set before setText, because setText fires onTextChanged at once.
                mEditText.setTag("1");
                mEditText.setText(herbsuggs.get(position));
                mEditWeight.requestFocus();
            }
        });
        mEditWeight = (EditText)findViewById(R.id.editweight);
        mEditWeight.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mInput2.setSelected(hasFocus);
            }
        });
        mEditWeight.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter in either field adds the current entry. Returning true consumes the key so
                // it is not also handled as a newline.
                if (event.getAction() ==  KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    addView();
                    return true;
                }
                return false;
            }
        });
        mEditText = (EditText)findViewById(R.id.editbox);
        mEditText.setTag("0");
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mInput1.setSelected(hasFocus);
            }
        });
        mEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() ==  KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    addView();
                    return true;
                }
                return false;
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The add button looks selected only while the trimmed text is non-empty. An empty
                // query still starts a lookup.
                if (s != null) {
                    String query = s.toString();
                    query = query.trim();
                    if ("".equals(query)) {
                        mAddbtn.setSelected(false);
                    } else {
                        mAddbtn.setSelected(true);
                    }
                    // Tag "1" marks text set from a suggestion: skip one lookup
                    if (!"0".equals(mEditText.getTag())) {
                        mEditText.setTag("0");
                    } else {
                        // Stopping the previous lookup before starting a new one keeps only the
                        // latest keystroke's request active.
                        if (suggTask != null) {
                            suggTask.setStopped(true);
                        }
                        try {
                            suggTask = new AsyncNetWorkTask(ShiFangFormActivity.this, SUGG + URLEncoder.encode(query, "utf-8"), false, SUGGREQUEST, 0);
                            suggTask.execute();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mPrescribeLayout = (LinearLayout)findViewById(R.id.container);
        // The container's width is only known after layout, so it is read here once and the
        // intent's herbs are drawn then.
        mPrescribeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (!globalListen) {
                    globalListen = true;
                    mHerbwidth = mPrescribeLayout.getWidth();
                    refreshHerbData(getIntent());
                }
            }
        });
        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A reused instance clears both inputs and rebuilds the chips from the new intent's data.
        mEditText.setText("");
        mEditText.requestFocus();
        mEditWeight.setText("");
        refreshHerbData(intent);
        super.onNewIntent(intent);
    }

    /**
     * Clears all chips, entries and row state, then fills them from the PRESCRIPTIONDATA JSON
     * array. Submit is hidden when no entry results.
     */
    private void refreshHerbData(Intent intent) {
        mPrescribeLayout.removeAllViews();
        herbdata.clear();
        currentLayout = null;
        currentWidth = 0;
        String contentData = null;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            contentData = extras.getString(PRESCRIPTIONDATA, null);
        }
        if (contentData != null) {
            JsonParser parser = new JsonParser();
            JsonElement jsonElement = parser.parse(contentData);
            JsonArray contents = jsonElement.getAsJsonArray();
            JsonObject object = null;
            for (JsonElement element: contents) {
                object = element.getAsJsonObject();
                // The name is read from "herb", then "title", then "name". An entry with none of
                // these keys is skipped.
                String herb = DefaultGsonUtil.getAsString(object, "herb", null);
                if (herb == null) {
                    herb = DefaultGsonUtil.getAsString(object, "title", null);
                }
                if (herb == null) {
                    herb = DefaultGsonUtil.getAsString(object, "name", null);
                }
                if (herb == null) {
                    continue;
                }
                // A weight is taken from the float reading when it is above zero, with -1 given as
                // the fallback; 6 becomes "6.0". Otherwise the raw "weight" string is used, then
                // "gram", and an entry with neither gets an empty weight.
                float weightNum = DefaultGsonUtil.getAsFloat(object, "weight", -1f);
                String weight = null;
                if (weightNum <= 0) {
                    weight = DefaultGsonUtil.getAsString(object, "weight", "");
                    if (weight == null || "".equals(weight)) {
                        weight = DefaultGsonUtil.getAsString(object, "gram", "");
                    }
                } else {
                    weight = "" + weightNum;
                }

                herbdata.add(new Herb(herb, weight));
                addView(herb ,weight);
            }
        }
        if (herbdata.size() <= 0) {
            mSubmit.setVisibility(View.GONE);
        } else {
            if (!mSubmit.isShown()) {
                mSubmit.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adds the typed name and weight as a new first entry and then redraws all chips, because
     * inserting at index 0 shifts how every row wraps. Nothing is added when the name is empty,
     * but focus still returns to the name field.
     */
    private void addView() {
        String herb = mEditText.getText().toString();
        String weight = mEditWeight.getText().toString();
        if (herb != null && !"".equals(herb)) {
            if (weight == null) {
                weight = "";
            }
            herbdata.add(0, new Herb(herb, weight));
            mSubmit.setVisibility(View.VISIBLE);
            mEditText.setText("");
            mEditWeight.setText("");
            mPrescribeLayout.removeAllViews();
            currentLayout = null;
            currentWidth = 0;
            for (Herb herb1: herbdata) {
                addView(herb1.getHerbName(), herb1.getHerbWeight());
            }
        }
        mEditText.requestFocus();
    }

    /**
     * Inflates a new horizontal row with a 10dp top margin, appends it to the container and makes
     * it the row that the following chips go into.
     */
    private void addNewLayout() {
        currentLayout = (LinearLayout)LayoutInflater.from(ShiFangFormActivity.this).inflate(R.layout.prescriberow, null);
        currentLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, DeviceUtil.dip2px(10), 0, 0);
        currentLayout.setLayoutParams(params);
        mPrescribeLayout.addView(currentLayout);
    }

    /**
     * Appends one chip to the current row, starting a new row when needed, and updates
     * currentWidth. The label gets " <weight>g" only when the weight is not "", "0" or "-1" and
     * parses as a float; for example, "Name" with "6.0" shows "Name 6.0g".
     */
    private void addView(String herb, String weight) {
        String text = herb;
        if (!("".equals(weight) || "0".equals(weight) || "-1".equals(weight))) {
            try {
                Float.parseFloat(weight);
                text += (" " + weight + "g");
            } catch (Exception e) {
            }
        }
        // Falls back to the measured width when the chip is drawn before the layout listener has
        // set a width.
        if (mHerbwidth == 0) {
            mHerbwidth = mPrescribeLayout.getMeasuredWidth();
        }
        if (currentLayout == null) {
            addNewLayout();
        }
        LinearLayout herbLayout = (LinearLayout)LayoutInflater.from(ShiFangFormActivity.this).inflate(R.layout.prescribeitem, mPrescribeLayout, false);
        TextView textView = (TextView)herbLayout.findViewById(R.id.prescribe_text);
        textView.setText(text);
        ImageButton btn = (ImageButton)herbLayout.findViewById(R.id.prescribe_close);
        // Removal matches by name and weight. Entries matching both are identical, so removing the
        // first of them is equivalent to removing this chip's own entry.
        btn.setTag(herb);
        final String chipWeight = weight;
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String herbName = (String)(v.getTag());
                for (Herb herb: herbdata) {
                    if (herbName.equals(herb.getHerbName()) && (chipWeight == null ? herb.getHerbWeight() == null : chipWeight.equals(herb.getHerbWeight()))) {
                        // The break right after remove stops the for-each from going on over the
                        // changed list.
                        herbdata.remove(herb);
                        break;
                    }
                }
                if (herbdata.size() <= 0) {
                    mSubmit.setVisibility(View.GONE);
                }
                // Redraws every remaining chip from scratch so the rows wrap again without the
                // removed one.
                mPrescribeLayout.removeAllViews();
                currentLayout  = null;
                currentWidth = 0;
                for (Herb herb: herbdata) {
                    addView(herb.getHerbName(), herb.getHerbWeight());
                }
            }
        });
        int margin = 10;
        int height = 32;
        int marginleft = 10;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DeviceUtil.dip2px(height));
        params.setMargins(DeviceUtil.dip2px(margin), 0, 0, 0);
        herbLayout.setLayoutParams(params);
        // The chip is measured before it is added, so its width is known for the wrap check.
        herbLayout.measure(ViewGroup.LayoutParams.WRAP_CONTENT, DeviceUtil.dip2px(height));
        int measuredwidth = herbLayout.getMeasuredWidth();
        // Wrap to a new row when the item no longer fits
        if (currentWidth + DeviceUtil.dip2px(marginleft) + measuredwidth >= mHerbwidth) {
            addNewLayout();
            currentWidth = 0;
        }
        currentLayout.addView(herbLayout);
        currentWidth += DeviceUtil.dip2px(margin) + measuredwidth;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The suggestion list and its adapter are created again on each resume. The submit tag is
        // reset here, which allows another submit after returning from the result page.
        herbsuggs = new ArrayList<String>();
        mSubmit.setTag(0);
        arrayAdapter = new HerbSuggAdapter(this, herbsuggs);
        mListView.setAdapter(arrayAdapter);
        MobClickAgentUtil.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobClickAgentUtil.onPause(this);
    }

    @Override
    public void onSuccess(byte[] data, String url, int requestcode) {
        // A suggestion reply clears the old list first. The list is then filled with the "keyword"
        // of each "content" item when "code" is "ok", and it is shown only if the result is not
        // empty.
        if (requestcode == SUGGREQUEST) {
            herbsuggs.clear();
            try {
                String contentData = new String(data, "utf-8");
                if (contentData != null && !"".equals(contentData)) {
                    JsonParser parser = new JsonParser();
                    JsonElement jsonElement = parser.parse(contentData);
                    JsonObject obj = jsonElement.getAsJsonObject();
                    String code = obj.get("code").getAsString();
                    if ("ok".equals(code)) {
                        herbsuggs.clear();
                        JsonArray contents = obj.get("content").getAsJsonArray();
                        for (JsonElement element: contents) {
                            String keyword = element.getAsJsonObject().get("keyword").getAsString();
                            herbsuggs.add(keyword);
                        }
                    } else {
                        herbsuggs.clear();
                    }
                }
                arrayAdapter.notifyDataSetChanged();
                if (herbsuggs.size() > 0) {
                    mListView.setVisibility(View.VISIBLE);
                } else {
                    mListView.setVisibility(View.GONE);
                }
            } catch (Throwable e) {
                arrayAdapter.notifyDataSetChanged();
                e.printStackTrace();
            }
        } else if (requestcode == MATCHREQUEST) {
            // A match reply stops the animation. Only code "ok" with a match_id opens the result
            // page; an empty body, another code or any parse error opens the error screen.
            progressBarAnimationExecutor.stop();
            try {
                String contentData = new String(data, "utf-8");
                if (contentData != null && !"".equals(contentData)) {
                    JsonParser parser = new JsonParser();
                    JsonElement jsonElement = parser.parse(contentData);
                    JsonObject obj = jsonElement.getAsJsonObject();
                    String code = obj.get("code").getAsString();
                    if ("ok".equals(code)) {
                        String match_id = obj.get("match_id").getAsString();
                        Intent intent = new Intent(ShiFangFormActivity.this, ToolbarWebViewActivity.class);
                        intent.putExtra("webview_open_url", PRESCRPBELINK + match_id + "&uid=" + AppConfig.UID);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } else {
                        gotoError();
                    }
                } else {
                    gotoError();
                }
            } catch (UnsupportedEncodingException e) {
                gotoError();
            } catch (Throwable e) {
                gotoError();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(Throwable ex, String url, int requestcode) {
        // Failed suggestion lookups are ignored; only a failed match stops the animation and shows
        // the error screen.
        if (requestcode == MATCHREQUEST) {
            progressBarAnimationExecutor.stop();
            gotoError();
        }
    }

    private void gotoError() {
        Intent intent = new Intent(ShiFangFormActivity.this, ShiFangErrorActivity.class);
        startActivity(intent);
    }

    /**
     * Immutable pair of a herb name and its weight text. The weight may be empty or non-numeric.
     */
    private static class Herb {

        private String herbName;

        private String herbWeight;

        public Herb(String herbName, String herbWeight) {
            this.herbName = herbName;
            this.herbWeight = herbWeight;
        }

        public String getHerbName() {
            return herbName;
        }

        public String getHerbWeight() {
            return herbWeight;
        }
    }
}
