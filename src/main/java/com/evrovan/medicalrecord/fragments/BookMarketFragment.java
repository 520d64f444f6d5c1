/*
 * Shows a paged, filterable list of books from the zyb_search_book service, plus a search mode
 * with server suggestions and a saved history. Checked items in four filter grids become JSON
 * arrays keyed by filter type in mQuery, which query() URL-encodes together with mStart and
 * PAGE_NUM. Every response, whether a page, a suggestion list or a favourite result, comes back
 * through onSuccess and is told apart by its request code. Opening any book posts a
 * BookChangedEvent on EventBus. Events from other screens either add favourites, which then save
 * the book and start its downloads, or reset favourite ids in the list; they are received only
 * between onAttach and onDetach.
 */
package com.evrovan.medicalrecord.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.activity.MedicalBookActivity;
import com.evrovan.medicalrecord.adapter.MarketBookAdapter;
import com.evrovan.medicalrecord.adapter.StableIdArrayAdapter;
import com.evrovan.medicalrecord.adapter.ToolHistoryAdapter;
import com.evrovan.medicalrecord.adapter.UnionSuggAdapter;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.bookdownload.BookDirDownloadEntry;
import com.evrovan.medicalrecord.bookdownload.BookDownloadDao;
import com.evrovan.medicalrecord.bookdownload.BookDownloadEvent;
import com.evrovan.medicalrecord.callback.MedicalRecordResponseCallback;
import com.evrovan.medicalrecord.callback.SuggCallBack;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.message.BookChangedEvent;
import com.evrovan.medicalrecord.model.MedicalBook;
import com.evrovan.medicalrecord.model.UnionSuggestionItem;
import com.evrovan.medicalrecord.module.SuggModule;
import com.evrovan.medicalrecord.service.DownloadService;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.util.FileUtil;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.callback.ResponseCallBack;
import com.evrovan.medicinelib.download.DownloadEntry;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 书库
 *
 */
public class BookMarketFragment extends Fragment implements OnClickListener, SuggCallBack, ResponseCallBack {

  /**
   * Request codes passed to each AsyncNetWorkTask and read back in onSuccess to tell a book page,
   * a favourite result and a suggestion list apart.
   */
  private static final int CODE_QUERY = 0;
  private static final int CODE_FAV = 1;
  private static final int CODE_SUGG = 2;
  /**
   * Page size sent as num on every book query; mStart gives the offset.
   */
  private static final int PAGE_NUM = 10;

  /**
   * SharedPreferences key for the search history, stored as a JSON array in a preferences file
   * named after AppConfig.UID.
   */
  private static final String BOOK_SEARCH_HISTORY = "book_search_history";
  /**
   * Filter type keys, each used both as a field name in the JSON query and as a key in
   * mSelectedFilters.
   */
  private static final String FILTER_TYPE_BASE = "book_type";
  private static final String FILTER_TYPE_DEPARTMENT = "book_depart";
  private static final String FILTER_TYPE_GENRE = "book_section";
  private static final String FILTER_TYPE_FAMOUS = "book_author";
  /**
   * Labels for the base filter grid; a label's index is also its checked item id, which addFilter
   * and resetFilter turn back into the label, so the order of entries matters.
   */
  private static final String[] BASE = {"中医经典", "内经典籍", "难经典籍", "伤寒典籍", "金匮典籍", 
      "温病典籍", "中医入门", "背诵专区", "基础理论", "诊法典籍", 
      "本草典籍", "方书典籍", "医案医话", "备读宝书", "备查宝典"};
  /**
   * The same index-as-id rule holds for FAMOUS, GENRE and DEPARTMENT.
   */
  private static final String[] FAMOUS = {"张仲景", "钱乙", "孙思邈", 
      "王叔和", "皇甫谧", "李时珍", "张景岳", "刘完素", 
      "朱丹溪", "李东垣", "张从正", "陈修园", "黄元御",
      "徐大椿", "孙一奎", "李中梓", "叶天士", "薛立斋", "吴鞠通", "傅山"};
  private static final String[] GENRE = {"伤寒派", "河间派", "易水派", "攻邪派", "滋阴派", 
      "温补派", "温病派", "补土派", "火神派"};
  private static final String[] DEPARTMENT = {"临证综合", "内科", "外科", 
      "女科", "产科", "男科", "儿科", "针灸推拿", "急救", "眼科", "耳鼻喉科", "骨伤科"};

  private ArrayList<Object> mSuggItems;
  private UnionSuggAdapter mSuggAdapter;
  private ListView mSugg;
  private TextView mQueryFilter;
  private View mSiftContainer;
  private EditText mSearchQuery;
  private Button mQuitBtn;
  private View mDelete;
  private View mFilterContainer;
  private View mClearFilter;
  private Animation mFilterShow;
  private Animation mFilterHide;
  private Button mSubmitBtn;
  private GridView mBaseFilter;
  private GridView mGenreFilter;
  private GridView mFamousFilter;
  private GridView mDepartmentFilter;
  private View mQueryFilterContainer;
  private View mClean;
  private View mHistoryContainer;
  private MarketBookAdapter mAdapter;
  private ArrayList<MedicalBook> mBooks;
  private ToolHistoryAdapter mHistoryAdapter;
  /**
   * Last submitted checked ids per filter type; resetFilters restores grid checks from this, so
   * choices that were never submitted are dropped when the panel closes.
   */
  private HashMap<String, long[]> mSelectedFilters;
  /**
   * JSON query of the current filters, e.g. {"book_depart":["内科"]}; an empty object asks for
   * unfiltered books.
   */
  private JsonObject mQuery;
  private InputMethodManager imm;
  private ListView mBookList;
  private ListView mHistory;
  private AsyncNetWorkTask mTask;
  private AsyncNetWorkTask mSuggTask;
  /**
   * Offset of the next page to request; set to the list's row count on scroll and back to 0
   * whenever the filters change.
   */
  private int mStart;
  /**
   * total_num from the latest page response; while it is 0, at start or after a reset, reaching
   * the bottom only shows the no-more-books toast.
   */
  private int mTotalNum;
  /**
   * Book favourited from the detail screen, used by onSuccess when the favourited book is not in
   * mBooks.
   */
  private MedicalBook mBook;
  private BookDownloadDao dao;
  private SharedPreferences mPreferences;
  private ArrayList<UnionSuggestionItem> mBookSearchHistory;
  /**
   * Labels of submitted filters joined by 、, rebuilt by resetFilters for the filter bar.
   */
  private String mFilterString = "";
  /**
   * Extra parameters sent with every analytics event from this fragment.
   */
  private HashMap<String, String> keys;

  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {
    keys = new HashMap<>();
    keys.put("page", "BookMarketFragment");
    View view = inflater.inflate(R.layout.fragment_book_market, container, false);
    init(view, inflater);
    return view;
  }

  /**
   * Builds the history, search and filter views first, then the book list, and ends by requesting
   * the first page with an empty query and mStart 0.
   */
  private void init(View view, final LayoutInflater inflater) {
    initSearchHistory(view);
    initSuggSearch(view);
    initFilter(view);
    imm = (InputMethodManager) getActivity().getApplicationContext().
        getSystemService(Context.INPUT_METHOD_SERVICE);
    dao = new BookDownloadDao();
    mBooks = new ArrayList<>();
    mAdapter = new MarketBookAdapter(inflater, mBooks);
    mBookList = (ListView) view.findViewById(R.id.book_list);
    mBookList.setAdapter(mAdapter);
    mBookList.setOnItemClickListener(new OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        MobClickAgentUtil.onEvent(getActivity(), "read", keys);
        // A listed book is opened only by posting a read event for its row; this fragment does not
        // open it itself.
        EventBus.getDefault().post(new BookChangedEvent(BookChangedEvent.TYPE_READ, mBooks.get(position)));
      }

    });
    mBookList.setOnScrollListener(new OnScrollListener() {

      @Override
      public void onScrollStateChanged(AbsListView listView, int scrollState) {
        // Paging example: after the first page the list holds 10 rows, so an idle stop on row 9
        // sets mStart to 10 and requests start=10&num=10; onSuccess appends the result rather than
        // replacing the list.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
          // reached the bottom: load the next page if there is one
          if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
            // No request is made once the list holds total_num books; e.g. with total_num 23 and
            // 23 rows loaded, only the toast shows.
            if (mBooks.size() >= mTotalNum) {
              Toast.makeText(getActivity(), "没有更多书籍了", Toast.LENGTH_SHORT).show();
              return;
            }
            mStart = listView.getCount();
            query();
          }
        }
      }

      @Override
      public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      }

    });
    // mQuery has to exist before query() reads it; an empty object requests unfiltered books.
    mQuery = new JsonObject();
    query();
  }

  private void initSearchHistory(View view) {
    mBookSearchHistory = new ArrayList<UnionSuggestionItem>();
    // History is kept per user, since the preferences file is named by AppConfig.UID; a missing
    // entry reads as an empty array.
    mPreferences = getActivity().getSharedPreferences(AppConfig.UID, Context.MODE_PRIVATE);
    String history = mPreferences.getString(BOOK_SEARCH_HISTORY, "[]");
    JsonParser parser = new JsonParser();
    JsonArray array = parser.parse(history).getAsJsonArray();
    for (JsonElement element : array) {
      JsonObject obj = element.getAsJsonObject();
      // Each stored object becomes a NORMAL suggestion item built from its id, keyword and
      // showType fields, with blank strings for the other two texts.
      UnionSuggestionItem item = new UnionSuggestionItem(UnionSuggestionItem.NORMAL,
          DefaultGsonUtil.getAsString(obj, "id", ""),
          DefaultGsonUtil.getAsString(obj, "keyword", ""), 
          "", 
          "", 
          DefaultGsonUtil.getAsInt(obj, "showType", 0));
      mBookSearchHistory.add(item);
    }
    mHistoryAdapter = new ToolHistoryAdapter(mBookSearchHistory);
    mHistoryContainer = view.findViewById(R.id.history_container);
    mClean = view.findViewById(R.id.clean);
    mHistory = (ListView) view.findViewById(R.id.history);
    mHistory.setAdapter(mHistoryAdapter);
    mHistory.setOnItemClickListener(new OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position,
          long id) {
        MobClickAgentUtil.onEvent(getActivity(), "history", keys);
        // Clicks the search button before opening the book, as the suggestion list does; the entry
        // is opened by id and keyword alone and the history stays unchanged.
        mQuitBtn.performClick();
        UnionSuggestionItem item = mBookSearchHistory.get(position);
        MedicalBook book = new MedicalBook(item.getId(), item.getKeyword());
        EventBus.getDefault().post(new BookChangedEvent(BookChangedEvent.TYPE_READ, book));
      }

    });
    mClean.setOnClickListener(this);
  }

  private void initSuggSearch(View view) {
    mSearchQuery = (EditText) view.findViewById(R.id.searchquery);
    mQuitBtn = (Button) view.findViewById(R.id.search);
    mDelete = view.findViewById(R.id.delete);
    // SuggModule receives this fragment as its SuggCallBack together with the search button, text
    // box and delete view.
    SuggModule suggModule = new SuggModule(this, mQuitBtn, mSearchQuery, mDelete);
    suggModule.init();
    mSugg = (ListView) view.findViewById(R.id.sugg);
    mSuggItems = new ArrayList<Object>();
    mSuggAdapter = new UnionSuggAdapter(mSuggItems);
    mSugg.setAdapter(mSuggAdapter);
    mSugg.setOnItemClickListener(new OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        mQuitBtn.performClick();
        UnionSuggestionItem item = (UnionSuggestionItem) mSuggItems.get(position);
        MedicalBook book = new MedicalBook(item.getId(), item.getKeyword());
        EventBus.getDefault().post(new BookChangedEvent(BookChangedEvent.TYPE_READ, book));
        // The picked item is put at the head of the history without removing an earlier equal
        // entry, and the whole list is written back as JSON with commit, which writes
        // synchronously.
        mBookSearchHistory.add(0, item);
        mHistoryAdapter.notifyDataSetChanged();
        Gson gson = new Gson();
        mPreferences.edit().putString(BOOK_SEARCH_HISTORY, gson.toJson(mBookSearchHistory)).commit();
        MobClickAgentUtil.onEvent(getActivity(), "sugg", keys);
      }

    });
  }

  private void initFilter(View view) {
    //显示与隐藏的动画
    mFilterShow = AnimationUtils.loadAnimation(getActivity(), R.anim.top_in);
    mFilterHide = AnimationUtils.loadAnimation(getActivity(), R.anim.top_out);
    mSiftContainer = view.findViewById(R.id.sift_container);
    mFilterContainer = view.findViewById(R.id.filter_container);
    mSubmitBtn = (Button) view.findViewById(R.id.submit);
    mSubmitBtn.setOnClickListener(this);
    mSiftContainer.setOnClickListener(this);

    mBaseFilter = (GridView) view.findViewById(R.id.base_filter);
    mFamousFilter = (GridView) view.findViewById(R.id.famous_filter);
    mDepartmentFilter = (GridView) view.findViewById(R.id.department_filter);
    mGenreFilter = (GridView) view.findViewById(R.id.genre_filter);
    mQueryFilterContainer = view.findViewById(R.id.query_filter_container);
    mQueryFilter = (TextView) view.findViewById(R.id.sift_keys);
    mClearFilter = view.findViewById(R.id.sift_delete_icon);
    mClearFilter.setOnClickListener(this);
    // All four grids share the same adapter type and click handler, so checking in any of them
    // updates the submit button.
    initFilter(BASE, mBaseFilter);
    initFilter(FAMOUS, mFamousFilter);
    initFilter(DEPARTMENT, mDepartmentFilter);
    initFilter(GENRE, mGenreFilter);
    mSelectedFilters = new HashMap<String, long[]>();
  }

  /**
   * Each grid lists the given labels; any check or uncheck recounts the checked items in all grids
   * to enable or disable submit.
   */
  private void initFilter(String[] data, GridView view) {
    view.setAdapter(new StableIdArrayAdapter(getActivity(), R.layout.herb_entry_sift_item, R.id.content, data));
    view.setOnItemClickListener(new OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        setSubmit();
      }
      
    });
  }

  /**
   * Submit is marked selected only while at least one item in any grid is checked; onClick ignores
   * submit taps otherwise.
   */
  private void setSubmit() {
    if (mBaseFilter.getCheckedItemCount() + mFamousFilter.getCheckedItemCount() 
        + mDepartmentFilter.getCheckedItemCount() + mGenreFilter.getCheckedItemCount() > 0) {
      mSubmitBtn.setSelected(true);
    } else {
      mSubmitBtn.setSelected(false);
    }
  }

  /**
   * Starts a page request; the previous page task, if any, is marked stopped first.
   */
  private void query() {
    if (mTask != null) {
      mTask.setStopped(true);
    }
    // If encoding fails, the unencoded {} is sent, which is a query with no filters.
    String str = "{}";
    try {
      str = URLEncoder.encode(mQuery.toString(), "utf-8");
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Parameters are the URL-encoded JSON query, the offset and the page size, e.g.
    // &query=%7B%7D&start=0&num=10 for the first unfiltered page.
    mTask = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this), 
        AppUtil.getTcmUrl("zyb_search_book", "&query=" + str + "&start=" + mStart + "&num=" + PAGE_NUM), 
        false, 0, CODE_QUERY);
    mTask.execute();
  }

  private void hideSoftInput() {
    if (imm != null) {
      imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 
          InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  /**
   * Called by EventBus on the main thread; a favourite event sends favou_add with the event's
   * position as callback_id, so onSuccess can find the row again.
   */
  public void onEventMainThread(BookChangedEvent event) {
    if (event.getType() == BookChangedEvent.TYPE_FAV) {
      MedicalBook book = event.getChangedBooks().get(0);
      AsyncNetWorkTask task = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this), 
          AppUtil.getTcmUrl("favou_add", "&type=book&id=" + book.getId() + "&callback_id=" + event.getPosition()), 
          false, 0, CODE_FAV);
      task.execute();
      // A book favourited from the detail screen is kept in mBook, since it may not be in mBooks.
      if (event.getFrom() == BookChangedEvent.FROM_DETAIL) {
        mBook = book;
      }
    } else if (event.getType() == BookChangedEvent.TYPE_DELETED) {
      // For a delete event, the first listed book with each removed book's id gets favourite id
      // "0"; removed books not in the list are skipped.
      for (MedicalBook changedBook : event.getChangedBooks()) {
        for (MedicalBook book : mBooks) {
          if (book.getId().equals(changedBook.getId())) {
            book.setFavId("0");
            break;
          }
        }
      }
      mAdapter.notifyDataSetChanged();
    }
  }

  public void onEventMainThread(BookDownloadEvent event) {
    DownloadEntry entry = event.getEntry();
    if (entry.getStatus() == DownloadEntry.FINISHED) {
    }
  }

  /**
   * Fetches a favourited book's content and directory separately: each is downloaded only when the
   * dao has no file recorded for that book and type, so a book with saved content but no directory
   * fetches just the directory.
   */
  private void download(MedicalBook book) {
    String file = dao.queryFile(book.getId(), BookDownloadDao.TYPE_CONTENT);
    if (file == null || file.length() == 0) {
      // Content goes to medical_record/book_download/<entryId>.txt and is requested from its
      // beginning with start=0.
      book.setFileName(FileUtil.createExternalFilePath("medical_record/book_download", book.getEntryId() + ".txt"));
      book.setDataUrl(AppUtil.getTcmUrl("zyb_book_content", "&id=" + book.getId() + "&start=0"));
      download(book, (byte) 2);
    }
    file = dao.queryFile(book.getId(), BookDownloadDao.TYPE_DIR);
    if (file == null || file.length() == 0) {
      // The directory uses its own BookDirDownloadEntry built from the book id, with its own file
      // name and URL.
      BookDirDownloadEntry entry = new BookDirDownloadEntry(book.getId());
      entry.setFileName(FileUtil.createExternalFilePath("medical_record/book_download", entry.getEntryId() + ".txt"));
      entry.setDataUrl(AppUtil.getTcmUrl("zyb_book_dirlist", "&id=" + entry.getId()));
      download(entry, (byte) 3);
    }
  }

  /**
   * Hands the entry and type byte to DownloadService as intent extras, started through the
   * application instance, so it does not need this fragment's activity.
   */
  private void download(DownloadEntry entry, byte type) {
    Intent intent = new Intent(MedicalRecordApplication.getInstance(), DownloadService.class);
    intent.putExtra("type", type);
    intent.putExtra("data", entry);
    MedicalRecordApplication.getInstance().startService(intent);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Registered only while attached, so book events posted before onAttach or after onDetach are
    // not seen here.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onSuccess(Object data, String url, int requestCode) {
    // Null data is ignored; a response whose code is not "ok" shows a failure toast, whatever
    // request it answers.
    if (data != null) {
      JsonObject object = (JsonObject) data;
      String code = DefaultGsonUtil.getAsString(object, "code", null);
      if ("ok".equals(code)) {
        if (requestCode == CODE_FAV) {
          int position = DefaultGsonUtil.getAsInt(object, "callback_id", -1);
          JsonObject content = DefaultGsonUtil.getAsJsonObject(object, "content", null);
          if (content != null) {
            String favId = DefaultGsonUtil.getAsString(content, "id", "0");
            MedicalBook book = null;
            // A missing callback_id, or one that no longer points at the requested book, means the
            // book is found by looking for its id in the request URL. If no listed book matches, it
            // falls back to mBook when the URL carries mBook's id; mBook is set only for type 5
            // events whose from is 1.
            if (position < 0 || position >= mBooks.size()
                || !url.contains("&id=" + mBooks.get(position).getId() + "&callback_id=")) {
              // The scan matches the exact text &id=<id>&callback_id= so an id that is a prefix of
              // another, such as 12 and 123, is not mistaken for it.
              for (MedicalBook b : mBooks) {
                if (url.contains("&id=" + b.getId() + "&callback_id=")) {
                  book = b;
                  break;
                }
              }
              if (book == null && mBook != null
                  && url.contains("&id=" + mBook.getId() + "&callback_id=")) {
                book = mBook;
              }
            } else {
              // callback_id still points at the requested book, e.g. position 3 while the URL
              // holds the id of mBooks' fourth book.
              book = mBooks.get(position);
            }
            // A found book gets the returned favourite id (default "0"), is announced as added,
            // saved for this user and queued for download; if no book matches, nothing further
            // happens.
            if (book != null) {
              book.setFavId(favId);
              mAdapter.notifyDataSetChanged();
              EventBus.getDefault().post(new BookChangedEvent(BookChangedEvent.TYPE_ADDED, book));
              dao.saveBook(book, AppConfig.UID);
              download(book);
            }
          }
        } else if (requestCode == CODE_QUERY) {
          // Each page response replaces the total and appends its books; callers that start a new
          // listing clear mBooks before querying.
          mTotalNum = DefaultGsonUtil.getAsInt(object, "total_num", 0);
          JsonArray array = DefaultGsonUtil.getAsJsonArray(object, "content", null);
          if (array != null) {
            for (JsonElement element : array) {
              MedicalBook book = new MedicalBook();
              book.parseJson(element.getAsJsonObject());
              mBooks.add(book);
            }
            mAdapter.notifyDataSetChanged();
          }
        } else if (requestCode == CODE_SUGG) {
          // Suggestions are replaced, not merged, and the list shows only when the new set is
          // non-empty.
          mSuggItems.clear();
          JsonArray array = DefaultGsonUtil.getAsJsonArray(object, "content", null);
          if (array != null) {
            for (JsonElement element : array) {
              JsonObject obj = element.getAsJsonObject();
              UnionSuggestionItem item = new UnionSuggestionItem(UnionSuggestionItem.NORMAL, 
                  DefaultGsonUtil.getAsString(obj, "id", ""), 
                  DefaultGsonUtil.getAsString(obj, "keyword", ""), 
                  "", 
                  "", 
                  DefaultGsonUtil.getAsInt(obj, "show_type", 0));
              mSuggItems.add(item);
            }
            mSuggAdapter.notifyDataSetChanged();
            if (mSuggAdapter.getCount() > 0) {
              mSugg.setVisibility(View.VISIBLE);
            } else {
              mSugg.setVisibility(View.GONE);
            }
          }
        }
      } else {
        Toast.makeText(getActivity(), R.string.operation_fail, Toast.LENGTH_SHORT).show();
      }
    }
  }

  @Override
  public void onFailure(Throwable e, String url, int requestCode) {
    // Uses the application context, so the toast does not depend on getActivity().
    Toast.makeText(MedicalRecordApplication.getInstance(), R.string.network_useless, 
        Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onShow() {
    // Entering search mode hides the list and filter bar, and closes an open filter panel through
    // its own click path, which also drops unsubmitted choices; history shows only when it has
    // entries and the box is empty. The host must be a MedicalBookActivity.
    mBookList.setVisibility(View.GONE);
    mQuitBtn.setVisibility(View.VISIBLE);
    if (mSiftContainer.isSelected()) {
      mSiftContainer.performClick();
    }
    mSiftContainer.setVisibility(View.GONE);
    MedicalBookActivity activity = (MedicalBookActivity) getActivity();
    activity.hideTop();
    if (mBookSearchHistory.size() > 0 && mSearchQuery.getText().length() == 0) {
      mHistoryContainer.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onQuit() {
    // Undoes onShow, and also hides the suggestions, the history and the keyboard.
    mQuitBtn.setVisibility(View.GONE);
    mSugg.setVisibility(View.GONE);
    mHistoryContainer.setVisibility(View.GONE);
    mSiftContainer.setVisibility(View.VISIBLE);
    mBookList.setVisibility(View.VISIBLE);
    hideSoftInput();
    MedicalBookActivity activity = (MedicalBookActivity) getActivity();
    activity.showTop();
  }

  @Override
  public void onPostSuggQuery(String query) {
    if (mSuggTask != null) {
      mSuggTask.setStopped(true);
    }
    // An empty query clears the suggestions; history reappears only while the search button is
    // visible, that is, in search mode.
    if (query.length() == 0) {
      mSuggItems.clear();
      mSuggAdapter.notifyDataSetChanged();
      mSugg.setVisibility(View.GONE);
      if (mBookSearchHistory.size() > 0 && mQuitBtn.isShown() && mHistoryContainer != null) {
        mHistoryContainer.setVisibility(View.VISIBLE);
      }
    } else {
      if (mHistoryContainer != null && mHistoryContainer.isShown()) {
        mHistoryContainer.setVisibility(View.GONE);
      }
      // Each non-empty change stops the pending suggestion task and requests book suggestions,
      // answered as CODE_SUGG.
      mSuggTask = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this), 
          AppUtil.getSuggUrl("book", query, ""), false, 0, CODE_SUGG);
      mSuggTask.execute();
    }
  }

  @Override
  public boolean onCheckNeedView() {
    return true;
  }

  @Override
  public void onClick(View v) {
    // The sift bar toggles the filter panel by its selected state; closing it restores the checks
    // to the last submitted filters through resetFilters.
    if (v == mSiftContainer) {
      MobClickAgentUtil.onEvent(getActivity(), "sift", keys);
      hideSoftInput();
      if (v.isSelected()) {
        v.setSelected(false);
        // Cleared here and selected again by resetFilters through setSubmit if restored checks
        // remain.
        mSubmitBtn.setSelected(false);
        mFilterContainer.startAnimation(mFilterHide);
        mFilterContainer.setVisibility(View.GONE);
        resetFilters();
      } else {
        v.setSelected(true);
        mFilterContainer.startAnimation(mFilterShow);
        mFilterContainer.setVisibility(View.VISIBLE);
      }
    } else if (v == mSubmitBtn) {
      MobClickAgentUtil.onEvent(getActivity(), "sift_submit", keys);
      if (v.isSelected()) {
        // Submitting starts a fresh listing: the list, query, offset and total are reset before
        // the filters are read.
        mBooks.clear();
        mAdapter.notifyDataSetChanged();
        mQuery = new JsonObject();
        mStart = 0;
        mTotalNum = 0;
        // addFilter must run before the panel closes below, because closing calls resetFilters,
        // which re-checks the grids from mSelectedFilters; e.g. checking base items 0 and 2 gives
        // {"book_type":["中医经典","难经典籍"]} and a filter bar reading 中医经典、难经典籍.
        addFilter(mBaseFilter, BASE, FILTER_TYPE_BASE);
        addFilter(mDepartmentFilter, DEPARTMENT, FILTER_TYPE_DEPARTMENT);
        addFilter(mGenreFilter, GENRE, FILTER_TYPE_GENRE);
        addFilter(mFamousFilter, FAMOUS, FILTER_TYPE_FAMOUS);
        query();
        mSiftContainer.performClick();
      }
    } else if (v == mClearFilter) {
      // mSelectedFilters is emptied first, so resetFilters unchecks every grid and hides the
      // filter bar; then the first unfiltered page is loaded.
      mSelectedFilters.clear();
      resetFilters();
      mBooks.clear();
      mAdapter.notifyDataSetChanged();
      mQuery = new JsonObject();
      mStart = 0;
      mTotalNum = 0;
      query();
      MobClickAgentUtil.onEvent(getActivity(), "clear_filter", keys);
    } else if (v == mClean) {
      // Empties the history in memory and on disk, writing [] to match the default read at start.
      mBookSearchHistory.clear();
      mHistoryAdapter.notifyDataSetChanged();
      mHistoryContainer.setVisibility(View.GONE);
      mPreferences.edit().putString(BOOK_SEARCH_HISTORY, "[]").commit();
      MobClickAgentUtil.onEvent(getActivity(), "clean", keys);
    }
  }

  /**
   * Records this grid's checked ids even when none are checked, so an emptied type is unchecked on
   * reset; only non-empty selections are added to mQuery. The cast to int relies on each id being
   * the label's index in filters.
   */
  private void addFilter(GridView gridView, String[] filters, String type) {
    long[] ids = gridView.getCheckedItemIds();
    mSelectedFilters.put(type, ids);
    if (ids.length != 0) {
      JsonArray array = new JsonArray();
      for (long id : ids) {
        int pos = (int) id;
        array.add(new JsonPrimitive(filters[pos]));
      }
      mQuery.add(type, array);
    }
  }
  
  /**
   * Rebuilds all four grids from mSelectedFilters in base, department, genre, famous order, then
   * trims the trailing 、 and shows the joined labels, e.g. 内科、儿科 for two department picks, hiding
   * the bar when nothing is selected.
   */
  private void resetFilters() {
    mFilterString = "";
    resetFilter(mBaseFilter, BASE, FILTER_TYPE_BASE);
    resetFilter(mDepartmentFilter, DEPARTMENT, FILTER_TYPE_DEPARTMENT);
    resetFilter(mGenreFilter, GENRE, FILTER_TYPE_GENRE);
    resetFilter(mFamousFilter, FAMOUS, FILTER_TYPE_FAMOUS);
    setSubmit();
    if (mFilterString.length() > 0) {
      mFilterString = mFilterString.substring(0, mFilterString.length() - 1);
      mQueryFilterContainer.setVisibility(View.VISIBLE);
    } else {
      mQueryFilterContainer.setVisibility(View.GONE);
    }
    mQueryFilter.setText(mFilterString);
  }
  
  private void resetFilter(GridView gridView, String[] filters, String type) {
    // Checks are cleared before restoring so unsubmitted picks are dropped; a type never submitted
    // has no entry and stays unchecked.
    gridView.clearChoices();
    long[] ids = mSelectedFilters.get(type);
    if (ids != null) {
      for (long id : ids) {
        int pos = (int) id;
        gridView.setItemChecked(pos, true);
        mFilterString += filters[pos] + "、";
      }
    }
    ArrayAdapter adapter = (ArrayAdapter) gridView.getAdapter();
    // Notifies the adapter so the grid redraws the restored checked states.
    adapter.notifyDataSetChanged();
  }

}
