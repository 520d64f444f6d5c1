/*
 * Shows an entry screen with a grid of tool shortcuts and a search box that swaps the grid for a
 * suggestion list and a saved search history. init builds every view once per onCreateView and
 * hands the query field, quit button and delete view to SuggModule with this fragment as its
 * SuggCallBack, whose onShow, onQuit and onPostSuggQuery switch modes and send queries. Each query
 * posted while in search mode starts a network task whose JSON reply reaches onSuccess, where
 * doProcessSection flattens it into header, item and more rows. Taps on suggestion or history rows
 * go through onGotoWeb or onGotoNative. Every launch goes through the dispatch methods, which do
 * nothing until onAttach has stored the host activity.
 */
package com.evrovan.medicalrecord.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.activity.EntryActivity;
import com.evrovan.medicalrecord.activity.MedicalBookActivity;
import com.evrovan.medicalrecord.activity.MedicalBookDetailActivity;
import com.evrovan.medicalrecord.activity.SuggSearchActivity;
import com.evrovan.medicalrecord.activity.ToolAudioAlbumActivity;
import com.evrovan.medicalrecord.activity.ToolAudioDetailActivity;
import com.evrovan.medicalrecord.activity.ToolAudioEntryActivity;
import com.evrovan.medicalrecord.activity.ToolFineArticleEntryActivity;
import com.evrovan.medicalrecord.activity.ToolHerbEntryActivity;
import com.evrovan.medicalrecord.activity.ToolMREntryActivity;
import com.evrovan.medicalrecord.activity.ToolPatentPrescEntryActivity;
import com.evrovan.medicalrecord.activity.ToolPointsEntryActivity;
import com.evrovan.medicalrecord.activity.ToolPrescEntryActivity;
import com.evrovan.medicalrecord.activity.ToolSearchResultActivity;
import com.evrovan.medicalrecord.activity.VideoListActivity;
import com.evrovan.medicalrecord.adapter.EntryToolAdapter;
import com.evrovan.medicalrecord.adapter.ToolHistoryAdapter;
import com.evrovan.medicalrecord.adapter.UnionSuggAdapter;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.callback.MedicalRecordResponseCallback;
import com.evrovan.medicalrecord.callback.SuggCallBack;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.manager.DataManager;
import com.evrovan.medicalrecord.message.SearchHistoryEvent;
import com.evrovan.medicalrecord.model.EntryToolItem;
import com.evrovan.medicalrecord.model.UnionSuggestionItem;
import com.evrovan.medicalrecord.module.SuggModule;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicalrecord.util.ToolHistoryUtil;
import com.evrovan.medicalrecord.webview.ToolbarWebViewActivity;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.callback.ResponseCallBack;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;

public class ToolFragment extends Fragment implements View.OnClickListener,
        SuggCallBack, ResponseCallBack {
    /**
     * Host activity stored by onAttach and never cleared here; every click handler and dispatch
     * method checks it for null before starting anything.
     */
    private EntryActivity mParentActivity;
    private GridView mToolGridView;
    /**
     * Grid entries in display order, each pairing a type constant with its icon; the click handler
     * reads the type back from the adapter item rather than from the position.
     */
    private EntryToolItem[] entryToolItems;
    private EntryToolAdapter mEntryToolAdapter;

    private ImageView mPersonal;

    /**
     * True between onShow and onQuit; it gates both the back-key handling and onPostSuggQuery, so
     * queries posted outside search mode are dropped.
     */
    private boolean isSuggShow;
    private View mTop;
    private Button mQuitBtn;
    private ListView mSugg;
    private View mDelete;

    private EditText mSearchQuery;
    /**
     * Latest suggestion request, kept so the next query can flag it with setStopped(true) before
     * starting its own.
     */
    private AsyncNetWorkTask toolSuggTask;

    /**
     * One event instance reused for every post from loadHistoryAsync.
     */
    private SearchHistoryEvent event;

    // adapter
    private BaseAdapter adapter;
    /**
     * Rows of the suggestion list, shared by reference with UnionSuggAdapter; doProcessSection
     * fills it and the click handler casts each row to UnionSuggestionItem.
     */
    private ArrayList<Object> items;

    protected View mHistoryContainer;
    protected ListView mHistory;
    protected BaseAdapter historyAdapter;
    /**
     * Copy of historyQue that the history adapter reads; only updateHistoryData rebuilds it.
     */
    protected ArrayList<UnionSuggestionItem> historyItems;
    /**
     * Ordered history that ToolHistoryUtil loads, updates and clears under the "combine_tag" key;
     * changes show only after updateHistoryData copies it into historyItems.
     */
    protected Deque<UnionSuggestionItem> historyQue;
    protected View mClean;


    protected InputMethodManager imm;
    /**
     * Values of a section's "more" field; only HAS_MORE adds a go-to-more row, and a missing field
     * falls back to NO_MORE.
     */
    private static final int NO_MORE = 0;
    private static final int HAS_MORE = 1;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_entry_tool, container, false);
        init(view, inflater);
        return view;
    }

    private void init(View view, LayoutInflater inflater) {
        event = new SearchHistoryEvent();
        // 设置个人选项
        mPersonal = (ImageView) view.findViewById(R.id.personal);
        mPersonal.setOnClickListener(this);
        // 初始化搜索相关
        isSuggShow = false;

        mTop = view.findViewById(R.id.top);

        mSearchQuery = (EditText) view.findViewById(R.id.searchquery);
        // In search mode, back clears the query and leaves search mode, and the key is consumed so
        // the activity does not also act on it; outside search mode the key passes through
        // unhandled.
        mSearchQuery.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consume = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && isSuggShow) {
                            mSearchQuery.setText("");
                            onQuit();
                            consume = true;
                        }
                    }
                }
                return consume;
            }
        });

        mQuitBtn = (Button) view.findViewById(R.id.search);
        mDelete = view.findViewById(R.id.delete);

        // Created after the query field, quit button and delete view are found, since they are
        // passed in; the module is not kept in a field.
        SuggModule suggModule = new SuggModule(this, mQuitBtn, mSearchQuery,
                mDelete);
        suggModule.init();
        // 初始化工具导航
        mToolGridView = (GridView) view.findViewById(R.id.tools_grid);
        entryToolItems = new EntryToolItem[]{
                new EntryToolItem(EntryToolItem.HERBTYPE,
                        R.drawable.tool_herb),
                new EntryToolItem(EntryToolItem.PRESCTYPE,
                        R.drawable.tool_presc),
                new EntryToolItem(EntryToolItem.POINTSTYPE,
                        R.drawable.tool_points),
                new EntryToolItem(EntryToolItem.BOOKTYPE,
                        R.drawable.tool_book),
                new EntryToolItem(EntryToolItem.CASETYPE,
                        R.drawable.tool_case),
                new EntryToolItem(EntryToolItem.PATENTPRESCTYPE,
                        R.drawable.tool_patent_presc),
                new EntryToolItem(EntryToolItem.AUDIOTYPE,
                        R.drawable.tool_audio),
                new EntryToolItem(EntryToolItem.VIDEOTYPE,
                        R.drawable.tool_video),
                new EntryToolItem(EntryToolItem.ARTICLETYPE,
                        R.drawable.tool_article)};
        mEntryToolAdapter = new EntryToolAdapter(entryToolItems);
        mToolGridView.setAdapter(mEntryToolAdapter);
        mToolGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Taps before a host activity is stored open nothing.
                if (null == mParentActivity) return;
                EntryToolItem item = (EntryToolItem) parent.getAdapter().getItem(position);
                MobClickAgentUtil.onEvent(MedicalRecordApplication.getInstance(), "entry_tool_" + item.getType());
                // Each type opens one activity; a type outside these nine falls to default and
                // opens nothing, though the analytics event above is still sent.
                switch (item.getType()) {
                    case EntryToolItem.HERBTYPE:
                        dispatchNew(new Intent(mParentActivity, ToolHerbEntryActivity.class), view);
                        break;
                    case EntryToolItem.PRESCTYPE:
                        dispatchNew(new Intent(mParentActivity, ToolPrescEntryActivity.class), view);
                        break;
                    case EntryToolItem.POINTSTYPE:
                        dispatchNew(new Intent(mParentActivity, ToolPointsEntryActivity.class), view);
                        break;
                    case EntryToolItem.BOOKTYPE:
                        dispatchNew(new Intent(mParentActivity, MedicalBookActivity.class), view);
                        break;
                    case EntryToolItem.CASETYPE:
                        dispatchNew(new Intent(mParentActivity, ToolMREntryActivity.class), view);
                        break;
                    case EntryToolItem.PATENTPRESCTYPE:
                        dispatchNew(new Intent(mParentActivity, ToolPatentPrescEntryActivity.class), view);
                        break;
                    case EntryToolItem.AUDIOTYPE:
                        dispatchNew(new Intent(mParentActivity, ToolAudioEntryActivity.class), view);
                        break;
                    case EntryToolItem.VIDEOTYPE:
                        dispatchNew(new Intent(mParentActivity, VideoListActivity.class), view);
                        break;
                    case EntryToolItem.ARTICLETYPE:
                        dispatchNew(new Intent(mParentActivity, ToolFineArticleEntryActivity.class), view);
                        break;
                    default:
                        break;
                }
            }
        });

        // Looked up from the application rather than the host activity; hideSoftInput skips the
        // call if this is null.
        imm = (InputMethodManager) MedicalRecordApplication.getInstance()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);

        // History setup also loads the saved history synchronously, so the history list has rows
        // before the first onShow.
        initSuggList(view);
        initSearchHistory(view);

    }

    private void initSuggList(View view) {
        mSugg = (ListView) view.findViewById(R.id.sugg);
        items = new ArrayList<Object>();
        adapter = new UnionSuggAdapter(items);
        mSugg.setAdapter(adapter);
        mSugg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only positions inside items are handled; any other position is ignored.
                if (items != null && position < items.size()) {
                    if (mParentActivity == null)
                        return;
                    UnionSuggestionItem item = (UnionSuggestionItem) items
                            .get(position);
                    if (null == item) return;

                    MobClickAgentUtil.onEvent(MedicalRecordApplication.getInstance(), "sugg_" + item.getItemType());
                    // Header rows are labels only and open nothing.
                    if (item.getItemType() == UnionSuggestionItem.SECTION || item.getItemType() == UnionSuggestionItem.TOPSECTION) {
                        // 标题项不响应点击
                    } else if(item.getItemType() == UnionSuggestionItem.MORE) { // 去更多
                        // A more row carries its section's main type and type; these and the
                        // current query text go to SuggSearchActivity, started for result with
                        // request code 0.
                        String mainType = item.getMainType();
                        String type = item.getType();
                        String query = "";
                        if (mSearchQuery.getText() != null)
                            query = mSearchQuery.getText().toString();
                        Intent intent = new Intent(mParentActivity, SuggSearchActivity.class);
                        intent.putExtra("main_type", mainType);
                        intent.putExtra("type", type);
                        intent.putExtra("suggQuery", query);
                        intent.putExtra("tag", "combine_tag");
                        dispatchForResult(intent, 0);
                    } else if (item.getItemType() == UnionSuggestionItem.NORMAL) {
                        // NORMAL rows are recorded in history before opening: H5 rows always,
                        // NATIVE rows only for the three type strings checked below, so other
                        // native rows open without being saved.
                        int showType = item.getShowType();
                        if (showType == UnionSuggestionItem.H5) {// 打开web
                            //历史记录
                            ToolHistoryUtil.updateLocalHistory(item, historyQue, "combine_tag");
                            // Must follow updateLocalHistory so the visible list matches the
                            // changed deque.
                            updateHistoryData();
                            // 打开网页
                            onGotoWeb(item);
                        } else if (showType == UnionSuggestionItem.NATIVE) {// 打开native页面
                            //历史记录
                            if("\u4e13\u8f91".equals(item.getType()) || "\u6709\u58f0\u8bb2\u5802".equals(item.getType())
                                    || "\u4e2d\u533b\u5178\u7c4d".equals(item.getType())){
                                ToolHistoryUtil.updateLocalHistory(item, historyQue, "combine_tag");
                                updateHistoryData();
                            }
                            onGotoNative(item);
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens the row's data URL in the in-app web view with mid, uid, app, os and ver parameters
     * appended; a null or empty URL opens nothing.
     */
    protected void onGotoWeb(UnionSuggestionItem item) {
        String url = item.getDataUrl();
        if (url != null && !"".equals(url)) {
            if (mParentActivity == null)
                return;
            Intent intent = new Intent(mParentActivity, ToolbarWebViewActivity.class);
            // The parameters are joined with "&" only, so this expects the data URL to carry a
            // query string already; a URL ending in "?id=3" becomes
            // "?id=3&mid=…&uid=…&app=ya&os=android&ver=…".
            intent.putExtra("webview_open_url", url + "&mid=" + AppConfig.MID + "&uid=" + AppConfig.UID + "&app=ya&os=android&ver=" + AppConfig.VERSION);
            dispatch(intent);
        }

    }

    /**
     * Chooses a target from the item's type string: three reachable branches need a non-empty id,
     * and two need a non-empty keyword and open ToolSearchResultActivity with from set to 1 or 2.
     * A missing id or keyword, or an unmatched type, returns without opening anything.
     */
    protected void onGotoNative(UnionSuggestionItem item) {
        Intent intent = null;
        String id = item.getId();
        String keyword = item.getKeyword();
        if ("\u6709\u58f0\u8bb2\u5802".equals(item.getType())) {
            if (id == null || "".equals(id))
                return;
            // Intents here are built from the application context; dispatch still starts them from
            // the host activity.
            intent = new Intent(MedicalRecordApplication.getInstance(), ToolAudioDetailActivity.class);
            intent.putExtra("detail_id", id);
        } else if ("\u4e2d\u533b\u5178\u7c4d".equals(item.getType())) {
            if (id == null || "".equals(id))
                return;
            intent = new Intent(MedicalRecordApplication.getInstance(), MedicalBookDetailActivity.class);
            intent.putExtra("book_id", id);
        } else if ("\u529f\u6548".equals(item.getType())) {
            if (keyword == null || "".equals(keyword))
                return;
            intent = new Intent(MedicalRecordApplication.getInstance(), ToolSearchResultActivity.class);
            intent.putExtra("from", 1);
            intent.putExtra("query", keyword);
        } else if ("\u540d\u5bb6\u533b\u6848".equals(item.getType())) {
            if (keyword == null || "".equals(keyword))
                return;
            intent = new Intent(MedicalRecordApplication.getInstance(), ToolSearchResultActivity.class);
            intent.putExtra("from", 2);
            intent.putExtra("query", keyword);
        } else if ("\u4e13\u8f91".equals(item.getType())) { // 专辑
            if (id == null || "".equals(id))
                return;
            intent = new Intent(MedicalRecordApplication.getInstance(), ToolAudioEntryActivity.class);
            // from 1 with albumId opens the album view of the same activity the audio grid tile
            // opens without extras.
            intent.putExtra("albumId", id);
            intent.putExtra("from", 1);
        } else if ("\u6709\u58f0\u8bb2\u5802".equals(item.getType())) { // 有声讲堂
            if (id == null || "".equals(id))
                return;
            intent = new Intent(MedicalRecordApplication.getInstance(), ToolAudioAlbumActivity.class);
            intent.putExtra("detail_id", id);
        }
        if (intent != null) {
            dispatch(intent);
        }
    }

    private void initSearchHistory(View view) {
        // LinkedList supplies the Deque that ToolHistoryUtil loads into and updates.
        historyQue = new LinkedList<UnionSuggestionItem>();
        mHistory = (ListView) view.findViewById(R.id.history);
        historyItems = new ArrayList<UnionSuggestionItem>();
        historyAdapter = new ToolHistoryAdapter(historyItems);
        mHistory.setAdapter(historyAdapter);

        mHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // History rows reopen their target without calling updateLocalHistory, so this
                // handler leaves the deque unchanged.
                if (position < historyItems.size()) {
                    UnionSuggestionItem item = historyItems.get(position);
                    MobClickAgentUtil.onEvent(MedicalRecordApplication.getInstance(), "sugg_" + item.getItemType() + "_history");
                    int showType = item.getShowType();

                    if (showType == UnionSuggestionItem.H5) {// 打开web
                        // 打开网页
                        onGotoWeb(item);
                    } else if (showType == UnionSuggestionItem.NATIVE) {// 打开native页面
                        onGotoNative(item);
                    }
                }
            }
        });

        mHistoryContainer = view.findViewById(R.id.history_container);

        mClean = view.findViewById(R.id.clean);
        mClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the history through ToolHistoryUtil for the "combine_tag" key, then
                // refreshes the emptied list before hiding its container.
                ToolHistoryUtil.cleanHistory(historyQue, "combine_tag");
                updateHistoryData();
                mHistoryContainer.setVisibility(View.GONE);
            }
        });

        // Runs on the calling thread during view creation, unlike loadHistoryAsync.
        ToolHistoryUtil.loadHistoryData(historyQue, "combine_tag");
        updateHistoryData();
    }

    protected void hideSoftInput() {
        // imm can be null if the service lookup returned nothing; then the keyboard is left as it
        // is.
        if (imm != null) {
            imm.hideSoftInputFromWindow(mSearchQuery.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Reloads history through DataManager.execute and then posts the shared event; it never
     * touches the adapter, so whoever receives the event has to call updateHistoryData to show the
     * result.
     */
    public void loadHistoryAsync() {
        DataManager.execute(new Runnable() {
            @Override
            public void run() {
                ToolHistoryUtil.loadHistoryData(historyQue, "combine_tag");
                EventBus.getDefault().post(event);
            }
        });
    }

    public void updateHistoryData() {
        // Does nothing until initSearchHistory has created the deque, list and adapter; after
        // that, it copies the deque in iteration order and notifies the adapter.
        if (historyItems != null && historyQue != null && historyAdapter != null) {
            historyItems.clear();
            for (UnionSuggestionItem item : historyQue) {
                historyItems.add(item);
            }
            historyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 直接在activity上弹出
     *
     * @param intent
     * @param touchView 暂时不用
     */
    public void dispatchNew(Intent intent, View touchView) {
        // A null intent or a missing host makes this a silent no-op; touchView is never read.
        if (mParentActivity == null || intent == null) {
            return;
        }
        mParentActivity.startActivity(intent);
    }

    /**
     * 直接在activity上弹出
     *
     * @param intent
     */
    public void dispatch(Intent intent) {
        // Unlike dispatchNew, the intent is not null-checked here; onGotoNative checks it before
        // calling.
        if (mParentActivity == null) {
            return;
        }
        mParentActivity.startActivity(intent);
    }

    /**
     * 直接在activity上弹出
     * @param intent
     * @param requestCode
     */
    public void dispatchForResult(Intent intent, int requestCode) {
        if (mParentActivity == null) {
            return;
        }
        mParentActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not an EntryActivity.
        mParentActivity = (EntryActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Only the personal icon registers this fragment as its click listener.
        if (v == mPersonal && mParentActivity != null) {
            mParentActivity.gotoPersonal();
        }
    }

    @Override
    public void onSuccess(Object data, String url, int requestCode) {
        // The reply must be a JsonObject; a code of "ok" rebuilds items from its sections, and any
        // other code empties the list. A failed cast or parse is caught and printed, and list
        // visibility is then left as it was.
        if (null != data) {
            try {
                JsonObject json = (JsonObject) data;
                String code = DefaultGsonUtil.getAsString(json, "code", null);
                if ("ok".equals(code)) {
                    items.clear();
                    doProcessSection(json);
                } else {
                    items.clear();
                }
                adapter.notifyDataSetChanged();
                // An "ok" reply with no usable sections also leaves items empty and hides the
                // list.
                if(items.size() > 0){
                	mSugg.setVisibility(View.VISIBLE);
                }else{
                	mSugg.setVisibility(View.GONE);
                }
            }catch (Throwable  e) {
            	e.printStackTrace();
			}
        }
    }

    @Override
    public void onFailure(Throwable t, String url, int requestCode) {

    }

    @Override
    public void onQuit() {
        // Restores the top bar and grid, hides the quit button, suggestions and history, and
        // closes the keyboard; the query text is not cleared here.
        isSuggShow = false;
        mTop.setVisibility(View.VISIBLE);
        mQuitBtn.setVisibility(View.GONE);
        mSugg.setVisibility(View.GONE);
        mToolGridView.setVisibility(View.VISIBLE);
        if (mHistoryContainer != null)
            mHistoryContainer.setVisibility(View.GONE);

        hideSoftInput();

    }

    @Override
    public void onShow() {
        isSuggShow = true;
        mTop.setVisibility(View.GONE);
        mQuitBtn.setVisibility(View.VISIBLE);
        mToolGridView.setVisibility(View.GONE);


        // History appears only when the query is empty and history exists; with text present,
        // visibility is left for onPostSuggQuery to decide.
        if (mSearchQuery != null && (mSearchQuery.getText() == null || "".equals(mSearchQuery.getText().toString()))
                && historyItems != null && historyItems.size() > 0) {
            // 搜索界面， search为空， 有历史，显示
            if (mHistoryContainer != null) {//如果输入框为空，打开历史记录
                mHistoryContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPostSuggQuery(String query) {
        // Null queries and queries outside search mode are ignored; otherwise the previous task is
        // flagged stopped and the list is hidden until the new reply arrives.
        if (null != query && isSuggShow) {
            if (toolSuggTask != null) {
                toolSuggTask.setStopped(true);
            }
            mSugg.setVisibility(View.GONE);

            // An empty query shows history when there is any, but it is still sent as a request
            // below.
            if ("".equals(query) && historyItems.size() > 0)
                mHistoryContainer.setVisibility(View.VISIBLE);
            else
                mHistoryContainer.setVisibility(View.GONE);
            // Builds the request from a fixed source name, the query under the "query" parameter
            // and the extra "&res=1&format=1", and wraps this fragment in
            // MedicalRecordResponseCallback as the response callback.
            toolSuggTask = new AsyncNetWorkTask(new MedicalRecordResponseCallback(
                    this), AppUtil.getSuggUrl("ya_yian_tool_combine", query, "query", "&res=1&format=1"));
            toolSuggTask.execute();
        }
    }

    @Override
    public boolean onCheckNeedView() {
        // Always true for this fragment.
        return true;
    }

    // 如果有more 就有 去更多
    protected void doProcessSection(JsonObject json) {
        // Flattens the reply into rows; for example, a first section with two valid items and more
        // set to 1, followed by a second with one item and more 0, gives TOPSECTION, NORMAL,
        // NORMAL, MORE, SECTION, NORMAL, which is six rows. A missing or empty "content" array
        // adds nothing.
        JsonArray content = DefaultGsonUtil.getAsJsonArray(json, "content",
                null);
        if (content == null || content.size() <= 0) {
            return;
        }

        int topNum = 0;
        for (JsonElement maschup : content) {
            JsonObject section = maschup.getAsJsonObject();
            int more = DefaultGsonUtil.getAsInt(section, "more", NO_MORE);
            String type = DefaultGsonUtil.getAsString(section, "type", null);
            String mainType = DefaultGsonUtil.getAsString(section, "main_type", null);
            int total = DefaultGsonUtil.getAsInt(section, "total", 0);
            // Sections lacking type or main_type, or with total at or below 0, add no rows and do
            // not advance topNum.
            if (type == null || mainType == null || total <= 0)
                continue;
            //先添加标题，根据后台数据判断是否有数据
            int lable= topNum == 0 ? UnionSuggestionItem.TOPSECTION: UnionSuggestionItem.SECTION;
            // The first kept section gets TOPSECTION and later ones SECTION; a header's keyword
            // and type are both the section type.
            UnionSuggestionItem labelItem = new UnionSuggestionItem(lable, "", type, type, mainType, UnionSuggestionItem.NATIVE);
            items.add(labelItem);

            //添加数据列表
            JsonArray allItems = DefaultGsonUtil.getAsJsonArray(section, "content",
                    null);
            if (allItems != null) {
                for (JsonElement item : allItems) {
                    JsonObject obj = item.getAsJsonObject();
                    // 每个item 具体内容
                    String id = DefaultGsonUtil.getAsString(obj, "id", "");
                    String keyword = DefaultGsonUtil.getAsString(obj, "keyword", null);
                    // An item is kept only with a non-null id and keyword and a show_type of
                    // NATIVE or H5; show_type falls back to -1, which fails that test.
                    int showType = DefaultGsonUtil.getAsInt(obj, "show_type", -1);
                    String dataUrl = DefaultGsonUtil.getAsString(obj, "url", null);

                    // id 也要做非空校验
                    if (id == null || keyword == null|| (!(showType == UnionSuggestionItem.NATIVE || showType == UnionSuggestionItem.H5)))
                        continue;

                    // The data URL is stored for every kept item, but only H5 rows read it through
                    // onGotoWeb.
                    UnionSuggestionItem suggestItem = new UnionSuggestionItem(UnionSuggestionItem.NORMAL, id,
                            keyword, type, mainType, showType, dataUrl);
                    items.add(suggestItem);
                }
            }
            //添加more选项
            if (more == HAS_MORE) {
                UnionSuggestionItem moreItem = new UnionSuggestionItem(UnionSuggestionItem.MORE, "", type,
                        type, mainType, UnionSuggestionItem.NATIVE);
                items.add(moreItem);
            }

            // Counts kept sections only; it serves solely to pick TOPSECTION for the first header.
            topNum++;
        }
    }
}
