/*
 * Shows two swipeable pages, one listing medical records and one listing record sets, plus a
 * search box that swaps those pages for a suggestion list. init inflates and wires every view,
 * then starts DAO queries for the current UID. Their results come back as EventBus draw events,
 * handled on the main thread, which refill the lists in place. Touching the search field enters
 * search mode (showSugg), Enter or the search button sends a request through an AsyncNetWorkTask
 * whose callback wraps this fragment, and onSuccess fills the suggestions. gotoQuit undoes search
 * mode. The flags isSuggShow and quitTag and the field suggTask are shared across these handlers,
 * and EventBus registration in onCreate is paired with unregistering in onDestroy.
 */
package com.evrovan.medicalrecord.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.activity.EntryActivity;
import com.evrovan.medicalrecord.activity.MRBagActivity;
import com.evrovan.medicalrecord.activity.MRItemActivity;
import com.evrovan.medicalrecord.adapter.EntryMRAdapter;
import com.evrovan.medicalrecord.adapter.EntryMRSAdapter;
import com.evrovan.medicalrecord.adapter.EntryViewPageAdapter;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.callback.MedicalRecordResponseCallback;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.dao.EntryMRItemDao;
import com.evrovan.medicalrecord.dao.EntryMRSItemDao;
import com.evrovan.medicalrecord.dialog.EditDialog;
import com.evrovan.medicalrecord.login.LoginActivity;
import com.evrovan.medicalrecord.manager.SyncDataManager;
import com.evrovan.medicalrecord.message.EntryMRDataChangedEvent;
import com.evrovan.medicalrecord.message.EntryMRDrawEvent;
import com.evrovan.medicalrecord.message.EntryMRSDataChangedEvent;
import com.evrovan.medicalrecord.message.EntryMRSDrawEvent;
import com.evrovan.medicalrecord.message.EntryMRSItemDataChangedEvent;
import com.evrovan.medicalrecord.model.EntryMRItem;
import com.evrovan.medicalrecord.model.EntryMRSItem;
import com.evrovan.medicalrecord.model.EntrySuggQuery;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.callback.ResponseCallBack;
import com.evrovan.medicinelib.util.AppUtil;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;

public class MRFragment extends Fragment implements View.OnClickListener, ResponseCallBack {
    /**
     * Page positions in the ViewPager. They match the order in which init adds the containers to
     * entryViews (records first, sets second), so changing that order means changing these too.
     */
    private static final int MRINDEX = 0;
    private static final int MRSINDEX = 1;

    private static final String CANCEL = "取消";
    private static final String SEARCH = "搜索";

    /**
     * Values for quitTag. CANCELTAG makes the quit button leave search mode, and SEARCHTAG makes
     * it submit the typed query. onTextChanged switches between them depending on whether the
     * field is empty.
     */
    private static final int CANCELTAG = 0;
    private static final int SEARCHTAG = 1;

    private RelativeLayout mTop;
    private RelativeLayout mMRContainer;
    private LinearLayout mMRSContainer;
    private LinearLayout mNoResult;

    private ImageView mPersonal;

    private View mTopMRTab;
    private View mTopMRSTab;
    private View mCurrentTab;

    private RelativeLayout mAddMRS;

    private ListView mrListview;
    private ListView mrsListview;

    /**
     * These lists are owned here and handed to the adapters once. Handlers clear and refill them
     * in place so each adapter keeps seeing the same list object. Assigning a new list here would
     * leave the adapter showing the old one.
     */
    private ArrayList<EntryMRItem> entryMRItems;
    private ArrayList<EntryMRSItem> entryMRSItems;

    private EntryMRAdapter entryMRAdapter;
    private EntryMRSAdapter entryMRSAdapter;

    private ListView mSugg;

    /**
     * Search results. onSuccess replaces them, and gotoQuit empties them.
     */
    private ArrayList<EntryMRItem> suggEntryMRItems;
    private EntryMRAdapter suggEntryMRAdapter;

    private ViewPager viewPager;

    private EntryViewPageAdapter adapter;

    private Button mQuitBtn;

    private ImageButton mDelete;

    private EditText mSearchQuery;

    /**
     * The most recent search request, kept so that a new search, quitting search mode, or
     * onDestroy can mark it stopped.
     */
    private AsyncNetWorkTask suggTask;

    /**
     * True while search mode is shown, with the top bar and pager hidden. The back-key and touch
     * handlers read it to decide what to do.
     */
    private boolean isSuggShow;

    private InputMethodManager imm;

    /**
     * Set in onAttach and null before it, so click handlers check it before starting activities.
     */
    private EntryActivity mParentActivity;

    private EditDialog mEditDialog;

    /**
     * Starts as CANCELTAG (0), so with an empty field the button leaves search mode.
     */
    private int quitTag = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here, before onCreateView runs init, means the draw events answering init's
        // DAO queries can reach this fragment.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_entry_mr, container, false);
        init(view, inflater);
        return view;
    }

    private void init(View view, LayoutInflater inflater) {
        mPersonal = (ImageView) view.findViewById(R.id.personal);
        mPersonal.setOnClickListener(this);
        mTop = (RelativeLayout) view.findViewById(R.id.top);

        // The InputMethodManager is fetched from the application context, so it does not depend on
        // the hosting activity being attached yet.
        imm = (InputMethodManager) MedicalRecordApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);

        isSuggShow = false;
        mQuitBtn = (Button) view.findViewById(R.id.search);
        mQuitBtn.setOnClickListener(this);

        mSearchQuery = (EditText) view.findViewById(R.id.searchquery);
        mSearchQuery.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is acted on, so a single key press is not handled twice by its
                // down and up events.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // In search mode, Back leaves search mode and consumes the key. Otherwise
                        // it returns false, so the activity handles Back normally.
                        if (isSuggShow) {
                            gotoQuit();
                            return true;
                        }
                        return false;
                    } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        // Enter is always consumed, even when there is no text, so the key goes no
                        // further.
                        if (mSearchQuery.getText() != null) {
                            String query = mSearchQuery.getText().toString();
                            gotoSearch(query);
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        mSearchQuery.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger lift, search mode is entered only once. Returning false still lets the
                // EditText run its own touch handling, such as focusing and placing the cursor.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!isSuggShow) {
                        showSugg();
                        MobClickAgentUtil.onEvent(mParentActivity, "entry_mr_search_query");
                    }
                }
                return false;
            }
        });
        mSearchQuery.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    String query = s.toString();
                    // For example, typing "a" shows the delete button and labels the button search
                    // with quitTag SEARCHTAG; clearing the field hides the delete button and goes
                    // back to cancel. mDelete is looked up later in init, so this relies on no
                    // text change happening before that.
                    if ("".equals(query)) {
                        mDelete.setVisibility(View.GONE);
                        mQuitBtn.setText("取消");
                        quitTag = CANCELTAG;
                    } else {
                        mDelete.setVisibility(View.VISIBLE);
                        mQuitBtn.setText("搜索");
                        quitTag = SEARCHTAG;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mTopMRTab = view.findViewById(R.id.top_mr);
        // The records tab starts selected, matching the pager's default page 0.
        mTopMRTab.setSelected(true);
        mCurrentTab = mTopMRTab;
        mTopMRSTab = view.findViewById(R.id.top_mrs);
        mTopMRTab.setOnClickListener(this);
        mTopMRSTab.setOnClickListener(this);

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // The pager is passed as parent only for layout parameters and the views are not attached;
        // EntryViewPageAdapter receives them in list order.
        mMRContainer = (RelativeLayout) inflater.inflate(R.layout.entry_mr_view, viewPager, false);
        mMRSContainer = (LinearLayout) inflater.inflate(R.layout.entry_mrs_view, viewPager, false);
        ArrayList<ViewGroup> entryViews = new ArrayList<ViewGroup>();
        entryViews.add(mMRContainer);
        entryViews.add(mMRSContainer);
        adapter = new EntryViewPageAdapter(entryViews);
        viewPager.setAdapter(adapter);

        // Swiping keeps the header tab in step through refreshTop. Tab clicks drive the other
        // direction, in onClick.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == MRINDEX) {
                    refreshTop(mTopMRTab);
                } else if (position == MRSINDEX) {
                    refreshTop(mTopMRSTab);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mSugg = (ListView) view.findViewById(R.id.sugg);
        mDelete = (ImageButton) view.findViewById(R.id.delete);
        mDelete.setOnClickListener(this);

        initSugg(mSugg);

        initMRContainer(mMRContainer, inflater);
        initMRSContainer(mMRSContainer, inflater);

        // First load of both lists for AppConfig.UID. The results arrive later as EntryMRDrawEvent
        // and EntryMRSDrawEvent.
        new EntryMRItemDao().asyncQuery(AppConfig.UID);
        new EntryMRSItemDao().asyncQuery(AppConfig.UID);
    }

    private void initSugg(ListView mSugg) {
        suggEntryMRItems = new ArrayList<EntryMRItem>();
        suggEntryMRAdapter = new EntryMRAdapter(suggEntryMRItems);
        mSugg.setAdapter(suggEntryMRAdapter);

        mSugg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions beyond the current list, for example a click on a row while
                // the list has just been cleared.
                if (position < suggEntryMRItems.size()) {
                    EntryMRItem entryMRItem = suggEntryMRItems.get(position);
                    gotoQuery(entryMRItem);
                    MobClickAgentUtil.onEvent(mParentActivity, "entry_mr_sugg_item");
                }
            }
        });
    }

    private void initMRContainer(View view, LayoutInflater inflater) {
        mrListview = (ListView) view.findViewById(R.id.entryMRListView);
        entryMRItems = new ArrayList<EntryMRItem>();
        entryMRAdapter = new EntryMRAdapter(entryMRItems);
        mrListview.setAdapter(entryMRAdapter);

        mrListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A logged-in user opens the record, and anyone else is sent to the login screen.
                // The analytics event is logged in both cases.
                if (position < entryMRItems.size() && mParentActivity != null) {
                    if (AppConfig.LOGIN) {
                        EntryMRItem entryMRItem = entryMRItems.get(position);
                        Intent intent = new Intent(mParentActivity, MRItemActivity.class);
                        intent.putExtra("mrItemId", entryMRItem.getId());
                        // Passes the same extras as gotoQuery, so a record opens the same way from
                        // the list and from search.
                        intent.putExtra("from", 1);
                        gotoMRItem(intent);
                    } else {
                        gotoLogin();
                    }
                    MobClickAgentUtil.onEvent(mParentActivity, "entry_mr_item");
                }
            }
        });

        // Shown or hidden by the EntryMRDrawEvent handler depending on whether any records came
        // back.
        mNoResult = (LinearLayout) view.findViewById(R.id.no_result);
    }

    private void gotoMRItem(Intent intent) {
        if (mParentActivity != null) {
            mParentActivity.startActivity(intent);
        }
    }

    private void gotoMRBag(Intent intent) {
        if (mParentActivity != null) {
            mParentActivity.startActivity(intent);
        }
    }

    private void initMRSContainer(View view, LayoutInflater inflater) {
        mAddMRS = (RelativeLayout) view.findViewById(R.id.add_mrs);
        mAddMRS.setOnClickListener(this);
        mrsListview = (ListView) view.findViewById(R.id.entryMRSListView);
        entryMRSItems = new ArrayList<EntryMRSItem>();
        entryMRSAdapter = new EntryMRSAdapter(entryMRSItems);
        mrsListview.setAdapter(entryMRSAdapter);
        mrsListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < entryMRSItems.size() && mParentActivity != null) {
                    EntryMRSItem entryMRSItem = entryMRSItems.get(position);
                    Intent intent = new Intent(mParentActivity, MRBagActivity.class);
                    intent.putExtra("bagId", entryMRSItem.getBagId());
                    // The whole item travels as an extra next to its bag id, so EntryMRSItem must
                    // be Serializable or Parcelable for this putExtra to compile.
                    intent.putExtra("mrsitem", entryMRSItem);
                    gotoMRBag(intent);
                    MobClickAgentUtil.onEvent(mParentActivity, "entry_mrfolder_item");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops event handlers running against a destroyed view. Any pending
        // search is then marked stopped.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (suggTask != null) {
            suggTask.setStopped(true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means the fragment can only be hosted by EntryActivity; any other activity
        // throws ClassCastException here.
        mParentActivity = (EntryActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // All clicks are ignored until onAttach has set the parent activity.
        if (null == mParentActivity)
            return;
        if (v == mTopMRSTab || v == mTopMRTab) {
            // Clicking the tab that is already selected does nothing. Otherwise the selection is
            // updated first, so the onPageSelected call caused by setCurrentItem finds v already
            // current and refreshTop does nothing more.
            if (v != mCurrentTab) {
                mCurrentTab.setSelected(false);
                mCurrentTab = v;
                mCurrentTab.setSelected(true);
                if (v == mTopMRTab) {
                    viewPager.setCurrentItem(0);
                    MobClickAgentUtil.onEvent(mParentActivity, "entry_mr_tab_top_mr");
                } else {
                    viewPager.setCurrentItem(1);
                    MobClickAgentUtil.onEvent(mParentActivity, "entry_mr_tab_top_mrfolder");
                }
                return;
            }
        } else if (v == mAddMRS) {
            // Adding a record set needs a login. Without one, the login screen opens instead of
            // the edit dialog.
            if (AppConfig.LOGIN) {
                mParentActivity.showEditDialog();
            } else {
                mParentActivity.startActivity(new Intent(mParentActivity, LoginActivity.class));
            }
            MobClickAgentUtil.onEvent(mParentActivity, "entry_mrs_tab_add");
        } else if (v == mQuitBtn) {
            // quitTag, kept in step by the text watcher, decides whether the button cancels or
            // searches.
            if (quitTag == CANCELTAG) {
                gotoQuit();
            } else if (quitTag == SEARCHTAG) {
                String query = null;
                if (mSearchQuery.getText() != null) {
                    query = mSearchQuery.getText().toString();
                }
                if (query != null) {
                    gotoSearch(query);
                }
            }
        } else if (v == mDelete) {
            // Clearing the text fires onTextChanged, which hides this delete button and switches
            // the quit button back to cancel.
            mSearchQuery.setText("");
        } else if (v == mPersonal) {
            mParentActivity.gotoPersonal();
            MobClickAgentUtil.onEvent(mParentActivity, "entry_mr_personal_btn");
        }
    }

    private void gotoSearch(String query) {
        // The URL is the service path plus fixed operation parameters and the UID. The query is
        // wrapped in EntrySuggQuery, turned into JSON, URL-encoded as UTF-8 and appended together
        // with the UID.
        String url = AppUtil.getServicePath(MedicalRecordApplication.getInstance()) + "&op=ya_consilia_search&app=ya&uid="
                + AppConfig.UID;
        // Any earlier request is marked stopped before a new one starts, so that only the latest
        // search is meant to fill the suggestions.
        if (suggTask != null) {
            suggTask.setStopped(true);
        }
        try {
            EntrySuggQuery entrySuggQuery = new EntrySuggQuery(query);
            url += ("&query=" + URLEncoder.encode(com.evrovan.medicalrecord.util.AppUtil.toJson(entrySuggQuery), "utf-8") + "&uid=" + AppConfig.UID) ;
            suggTask = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this), url);
            suggTask.execute();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void gotoLogin() {
        if (mParentActivity != null) {
            mParentActivity.startActivity(new Intent(mParentActivity, LoginActivity.class));
        }
    }

    /**
     * Reverses showSugg and also stops the request, empties the results, clears the text and hides
     * the keyboard. The setText call resets quitTag to CANCELTAG through the text watcher.
     */
    private void gotoQuit() {
        isSuggShow = false;
        if (suggTask != null) {
            suggTask.setStopped(true);
        }
        suggEntryMRItems.clear();
        suggEntryMRAdapter.notifyDataSetChanged();
        mSearchQuery.setText("");
        mSugg.setVisibility(View.GONE);
        mQuitBtn.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        mTop.setVisibility(View.VISIBLE);
        imm.hideSoftInputFromWindow(mSearchQuery.getWindowToken(), 0);
    }

    /**
     * Opens the chosen record, then leaves search mode 500 ms later. The Handler is created on the
     * main thread from a click listener, so gotoQuit runs there.
     */
    private void gotoQuery(EntryMRItem entryMRItem) {
        if (entryMRItem != null) {
            Intent intent = new Intent(mParentActivity, MRItemActivity.class);
            intent.putExtra("mrItemId", entryMRItem.getId());
            intent.putExtra("from", 1);
            gotoMRItem(intent);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                gotoQuit();
            }
        }, 500);
    }

    private void refreshTop(View v) {
        if (v != mCurrentTab) {
            mCurrentTab.setSelected(false);
            mCurrentTab = v;
            mCurrentTab.setSelected(true);
        }
    }

    /**
     * Only events of type ENTRYMR replace the record list; other types are ignored here. An empty
     * result shows the no-result view, and any items hide it.
     */
    public void onEventMainThread(final EntryMRDrawEvent entryMRDrawEvent) {
        if (entryMRAdapter != null && entryMRItems != null && entryMRDrawEvent.getEntryMRItems() != null) {
            if (entryMRDrawEvent.getType() == EntryMRDrawEvent.ENTRYMR) {
                entryMRItems.clear();
                entryMRItems.addAll(entryMRDrawEvent.getEntryMRItems());
                entryMRAdapter.notifyDataSetChanged();
                if (entryMRItems.size() > 0) {
                    mNoResult.setVisibility(View.GONE);
                } else {
                    mNoResult.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Replaces the set list in place. This list has no empty-state view to toggle.
     */
    public void onEventMainThread(final EntryMRSDrawEvent entryMRSDrawEvent) {
        if (entryMRSAdapter != null && entryMRSItems != null && entryMRSDrawEvent.getEntryMRSItems() != null) {
            entryMRSItems.clear();
            entryMRSItems.addAll(entryMRSDrawEvent.getEntryMRSItems());
            entryMRSAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A change to the record data triggers a fresh query. Its result arrives as an
     * EntryMRDrawEvent and redraws the list.
     */
    public void onEventMainThread(EntryMRDataChangedEvent dataChangedEvent) {
        new EntryMRItemDao().asyncQuery(AppConfig.UID);
    }

    /**
     * The same re-query path as above, for record sets.
     */
    public void onEventMainThread(EntryMRSDataChangedEvent dataChangedEvent) {
        new EntryMRSItemDao().asyncQuery(AppConfig.UID);
    }

    public void onEventMainThread(EntryMRSItemDataChangedEvent dataChangedEvent) {
        // For UPDATE, the obsolete flag is set on the shared event object before syncing, so any
        // later subscriber that receives the same event returns early instead of syncing again.
        // Such early returns, and a null item, also skip the re-query. DELETE and other types go
        // straight to the re-query.
        if (dataChangedEvent.getEventType() == EntryMRSItemDataChangedEvent.UPDATE) {
            EntryMRSItem entryMRSItem = dataChangedEvent.getEntryMRSItem();
            if (entryMRSItem == null || dataChangedEvent.getObsolete()) {
                return;
            }
            dataChangedEvent.setObsolete(true);
            SyncDataManager.syncUpdateMRSItem(entryMRSItem);
        } else if (dataChangedEvent.getEventType() == EntryMRSItemDataChangedEvent.DELETE) {

        }
        new EntryMRSItemDao().asyncQuery(AppConfig.UID);
    }

    /**
     * Hides the top bar and the pager and shows the quit button. The suggestion list stays as it
     * was until onSuccess has results to show.
     */
    private void showSugg() {
        isSuggShow = true;
        mTop.setVisibility(View.GONE);
        mQuitBtn.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess(Object data, String url, int requestCode) {
        // The reply is cast to JsonObject, and any other type throws. Only code "ok" replaces the
        // suggestions; other codes leave the previous ones. Content elements must be JSON objects,
        // and any for which getEntryMRItem returns null are skipped, so 3 elements with one
        // unparsable give 2 rows.
        if (data != null) {
            JsonObject obj = (JsonObject) data;
            String code = DefaultGsonUtil.getAsString(obj, "code", null);
            if ("ok".equals(code)) {
                suggEntryMRItems.clear();
                JsonArray contents = DefaultGsonUtil.getAsJsonArray(obj, "content", null);
                if (contents != null) {
                    for (JsonElement element : contents) {
                        EntryMRItem entryMRItem = EntryMRItem.getEntryMRItem(element.getAsJsonObject());
                        if (entryMRItem != null) {
                            suggEntryMRItems.add(entryMRItem);
                        }
                    }
                }
                suggEntryMRAdapter.notifyDataSetChanged();
                if (suggEntryMRItems.size() > 0) {
                    mSugg.setVisibility(View.VISIBLE);
                } else {
                    mSugg.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onFailure(Throwable e, String url, int requestCode) {

    }
}
