/*
 * Shows one book as swipeable pages and lets the reader underline, annotate, copy and share
 * passages. The directory comes either from a network request (when mFavId is "0") or from files
 * fetched by DownloadService and reported back through EventBus. Each section's text is either cut
 * from the whole downloaded book text or requested on its own, then laid out page by page through
 * hidden PageTextView views. Each finished section is posted as a DirectoryItem, which fills a
 * three-slot ViewPager. The directory must be parsed, filling mItems, before any section loads;
 * section and page are saved to SharedPreferences in finish.
 */
package com.evrovan.medicalrecord.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.adapter.ViewPagerAdapter;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.bookdownload.BookDirDownloadEntry;
import com.evrovan.medicalrecord.bookdownload.BookDirDownloadEvent;
import com.evrovan.medicalrecord.bookdownload.BookDownloadDao;
import com.evrovan.medicalrecord.bookdownload.BookDownloadEvent;
import com.evrovan.medicalrecord.callback.MedicalRecordResponseCallback;
import com.evrovan.medicalrecord.callback.ShareCallback;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.dao.NoteCarrierDao;
import com.evrovan.medicalrecord.dao.NoteDetailDao;
import com.evrovan.medicalrecord.dialog.ShareDialog;
import com.evrovan.medicalrecord.login.LoginActivity;
import com.evrovan.medicalrecord.manager.SyncDataManager;
import com.evrovan.medicalrecord.message.BookChangedEvent;
import com.evrovan.medicalrecord.message.ClipBoardEvent;
import com.evrovan.medicalrecord.message.NoteBookDataDeleteEvent;
import com.evrovan.medicalrecord.message.NoteBookDataEvent;
import com.evrovan.medicalrecord.message.NoteDataChangedEvent;
import com.evrovan.medicalrecord.message.NoteShareEvent;
import com.evrovan.medicalrecord.message.PrepareTapEvent;
import com.evrovan.medicalrecord.message.ReadTextShareEvent;
import com.evrovan.medicalrecord.message.ReaderPageFixEvent;
import com.evrovan.medicalrecord.message.ReaderTextDataEvent;
import com.evrovan.medicalrecord.model.DirectoryItem;
import com.evrovan.medicalrecord.model.MedicalBook;
import com.evrovan.medicalrecord.model.NoteCarrierItem;
import com.evrovan.medicalrecord.model.NoteDetailItem;
import com.evrovan.medicalrecord.model.ReaderPage;
import com.evrovan.medicalrecord.service.DownloadService;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.util.FileUtil;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicalrecord.widgets.PageTextView;
import com.evrovan.medicalrecord.widgets.ReadTextView;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.callback.ResponseCallBack;
import com.evrovan.medicinelib.common.CommonActivity;
import com.evrovan.medicinelib.download.DownloadEntry;
import com.evrovan.medicinelib.util.DefaultGsonUtil;
import com.evrovan.medicinelib.util.IOUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Acts as its own gesture listener for taps, scrolls and flings, its own click listener for the
 * toolbars, and its own network callback. Network replies are told apart by the request code given
 * to each AsyncNetWorkTask.
 */
public class ReaderActivity
    extends CommonActivity
    implements GestureDetector.OnGestureListener, View.OnClickListener, ShareCallback, ResponseCallBack {
    /**
     * Direction values used by page and section turning. STATIC doubles as the stored text size
     * meaning that none was ever chosen.
     */
    private static final int FORWARD = 1;
    private static final int BACKWARD = -1;
    private static final int STATIC = 0;
    /**
     * Compared with the per-event scroll distance in onScroll, so a small horizontal drag at a
     * section edge does not trigger a section load.
     */
    private static final int MIN_FLING_DISTANCE = 20;
    /**
     * Intent extra keys. CUR_SECTION and CUR_PAGE are appended to the book id to form per-book
     * preference keys, while TEXT_SIZE and FIRST_USE_READER are shared by all books.
     */
    public static final String BOOK_ID = "book_id";
    public static final String BOOK_NAME = "book_name";
    public static final String BOOK_IMG = "book_img";
    public static final String BOOK_AUTHOR = "book_author";
    public static final String BOOK_DESC = "book_desc";
    public static final String BOOK_DYNASTY = "book_dynasty";
    public static final String DIRECTORY_ITEM = "directory_item";
    public static final String FAV_ID = "fav_id";
    public static final String TEXT_SIZE = "text_size";
    public static final String CUR_SECTION = "cur_section";
    public static final String CUR_PAGE = "cur_page";
    public static final String FIRST_USE_READER = "first_use_reader";
    public static final String FROM = "from";
    public static final String CHAPTERSTARTPOS = "chapterStartPos";
    public static final String CHAPTERENDPOS = "chapterEndPos";

    /**
     * Values for the FROM extra; FROMNORMAL is used when the extra is absent.
     */
    public static final int FROMNORMAL = 0;
    public static final int FROMNOTEDETAIL = 1;

    /**
     * A stored text size is applied to views only when it lies in 15..25. The bigger and smaller
     * buttons step by one from NORMAL_TEXT_SIZE when none is stored.
     */
    private static final int NORMAL_TEXT_SIZE = 20;
    private static final int MIN_TEXT_SIZE = 15;
    private static final int MAX_TEXT_SIZE = 25;
    /**
     * Marks "no position given" for the chapter start and end extras and for mStartPos after it
     * has been used.
     */
    private static final int DEFAULTPOS = -1;

    /**
     * Passed to each AsyncNetWorkTask and handed back to onSuccess to pick the branch.
     * CODE_CONTENT requests the section being opened and CODE_LOAD preloads a neighbour. Both
     * store the text, but only the section in mLoadingItem is laid out at once.
     */
    private static final int CODE_DIR = 0;
    private static final int CODE_CONTENT = 1;
    private static final int CODE_LOAD = 2;
    private static final int CODE_FAV = 3;
    private static final int CODE_SHARE = 4;

    /**
     * The pager holds three page views; at rest the current page sits in the middle slot, position
     * 1.
     */
    private ViewPager mContent;
    private View mTop, mBack, mAdd, mBottom, mDirectoryBtn, mWordSizeBtn, mShare;
    private View mPreSection, mNextSection, mNormalSize, mBigSize, mSmallSize, mGuide;
    private TextView mProgress, mPrompt;
    private SeekBar mSeekBar;
    private ViewPagerAdapter mAdapter;
    private GestureDetector mGestureDetector;
    /**
     * False until initContent has built the pager. setTextSize clears it so the next finished
     * section rebuilds the pager with views at the new size.
     */
    private boolean mInited;
    private MedicalBook mBook;
    private String mBookId, mBookName, mBookImg, mBookAuthor, mBookDynasty, mBookDesc, mFavId;
    /**
     * mItem is the section to open next (from the intent or gotoSection). mPreviousItem and
     * mNextItem are the nearest leaf sections around mCurrentItem, null at the book's ends.
     * mLoadingItem is the section whose pages are being laid out, and it stays non-null until that
     * section is posted.
     */
    private DirectoryItem mItem, mCurrentItem, mPreviousItem, mNextItem, mLoadingItem;
    /**
     * Slot 0 shows the page before the current one, slot 1 the current page and slot 2 the page
     * after it.
     */
    private ArrayList<View> mViewList;
    private ScrollView mDirectoryContainer;
    private View mCover, mSectionContainer, mWordSizeContainer;
    private ArrayAdapter<DirectoryItem> mItems;
    /**
     * Sections whose content request is still in flight, so loadSection(DirectoryItem) does not
     * request them a second time.
     */
    private ArrayList<DirectoryItem> mPreloadItems;
    /**
     * mCurSection indexes both the directory and the directory list. mCurPage indexes
     * mCurrentItem's pages, and mCurPosition is the pager slot the user is on.
     */
    private int mCurSection, mCurPage, mCurPosition, mTextSize;
    private ListView mItemList;
    private long start;
    private Animation mTopIn, mTopOut, mBottomIn, mBottomOut, mLeftIn, mLeftOut;
    /**
     * Screen quarter lines computed in initGuide; taps between them open the toolbars and taps
     * outside them turn pages.
     */
    private int mTouchLeft, mTouchRight, mTouchTop, mTouchBottom;
    private int mStartPos;// 以书的开头算起start和end
    private int mStart;// 以章节开头算起start和end
    private int mEnd;
    /**
     * mDirection and mLoadFlag are set by onScroll or a side tap when no page exists in that
     * direction, and onFling consumes them to load the adjacent section.
     */
    private int mDirection;
    private boolean mLoadFlag, prepareTap;
    /**
     * Coordinates of the last single tap, read later when the PrepareTapEvent arrives.
     */
    private float x, y;
    private AsyncNetWorkTask mTask;
    private SharedPreferences mPreferences;
    private BookDownloadDao dao;
    /**
     * Whole decoded book text once the content download is read. While it is set, sections are cut
     * from it locally instead of being requested.
     */
    private String mContentString;
    private int from;
    private ShareDialog mShareDialog;
    /**
     * Set by setTextSize so loadSection(DirectoryItem) lays out again sections that already have
     * pages. Cleared when the next section is posted.
     */
    private boolean mTextSizeChanged;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);
        // Registered before init because, when the book files are already cached, download() posts
        // its events on this thread during init. EventBus then calls the main-thread handlers at
        // once, and they would be missed if registration came later.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        from = intent.getIntExtra(FROM, FROMNORMAL);
        mBookId = intent.getStringExtra(BOOK_ID);
        mBookName = intent.getStringExtra(BOOK_NAME);
        mBookImg = intent.getStringExtra(BOOK_IMG);
        mBookAuthor = intent.getStringExtra(BOOK_AUTHOR);
        mStart = intent.getIntExtra(CHAPTERSTARTPOS, DEFAULTPOS);
        mEnd = intent.getIntExtra(CHAPTERENDPOS, DEFAULTPOS);
        // Author and dynasty default to empty so the author field built in the note share never
        // contains the word null.
        if (mBookAuthor == null) {
            mBookAuthor = "";
        }
        mBookDynasty = intent.getStringExtra(BOOK_DYNASTY);
        if (mBookDynasty == null) {
            mBookDynasty = "";
        }
        mFavId = intent.getStringExtra(FAV_ID);
        mBookDesc = intent.getStringExtra(BOOK_DESC);
        // When present, loadSection opens the section containing this item's start instead of the
        // saved position.
        mItem = (DirectoryItem) intent.getSerializableExtra(DIRECTORY_ITEM);
        mBook = new MedicalBook(mBookId, mBookName);
        mGestureDetector = new GestureDetector(this, this);
        mTopIn = AnimationUtils.loadAnimation(this, R.anim.top_in);
        mTopOut = AnimationUtils.loadAnimation(this, R.anim.top_out);
        mBottomIn = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
        mBottomOut = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
        mLeftIn = AnimationUtils.loadAnimation(this, R.anim.left_in);
        mLeftOut = AnimationUtils.loadAnimation(this, R.anim.left_out);
        mStartPos = intent.getIntExtra(CHAPTERSTARTPOS, DEFAULTPOS);

        // Reader preferences are stored in a file named after the user id, so position and text
        // size are per user.
        mPreferences = getSharedPreferences(AppConfig.UID, 0);
        // 从笔记列表进来
        if (mItem == null || mStartPos == DEFAULTPOS) {
            // The saved page and section are used only when no item or no start position came in.
            // For example, opening from a note with both set skips them, and getCurPage then picks
            // the page from mStartPos.
            mCurPage = mPreferences.getInt(mBookId + CUR_PAGE, 0);
            mCurSection = mPreferences.getInt(mBookId + CUR_SECTION, 0);
        }

        // Zero when the user never changed size, which leaves the layout's own size in place.
        mTextSize = mPreferences.getInt(TEXT_SIZE, STATIC);
        dao = new BookDownloadDao();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the share dialog so it does not outlive the window; initTop always creates it
        // during onCreate.
        mShareDialog.dismiss();
        refershSeekBar();
        EventBus.getDefault().unregister(this);
        System.gc();
    }

    private void refershSeekBar() {
        if (mSeekBar != null) {
            mSeekBar.setProgress(0);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Position and text size are written only here, so leaving by any path that skips finish
        // keeps the previous values. apply writes them in the background.
        mPreferences.edit().putInt(mBookId + CUR_SECTION, mCurSection).putInt(mBookId + CUR_PAGE, mCurPage).putInt(
            TEXT_SIZE, mTextSize).apply();
    }

    /**
     * The order matters. initGuide computes the tap regions and initTop creates the share dialog.
     * initBottom must run before loadDirectory, because a cached directory is delivered during
     * loadDirectory and loadSection then uses the seek bar and the page prompt.
     */
    private void init() {
        mPreloadItems = new ArrayList<DirectoryItem>();
        initGuide();
        initTop();
        initBottom();
        loadDirectory();
        mPrompt = (TextView) findViewById(R.id.prompt);
        mPrompt.setText("加载中");
        mPrompt.setVisibility(View.VISIBLE);
        mContent = (ViewPager) findViewById(R.id.content);
        // onPageSelected updates the page counters as soon as a neighbour slot is chosen and
        // remembers the direction. The slot contents are rotated only when scrolling has settled.
        ViewPager.OnPageChangeListener onPageListener = new ViewPager.OnPageChangeListener() {
            private int direction;

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only a settled pager that is off the middle slot needs turnPage to rotate
                // contents and jump back to slot 1.
                if (state == ViewPager.SCROLL_STATE_IDLE && mCurPosition != 1) {
                    if (direction == BACKWARD) {
                        turnPage(BACKWARD);
                    } else if (direction == FORWARD) {
                        turnPage(FORWARD);
                    }
                    direction = STATIC;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moving from slot 1 to slot 0 steps one page back. On the first page of a section
                // it moves to the previous section, whose last page then becomes mCurPage.
                if (mCurPosition > position) {
                    if (mCurPage > 0) {
                        mCurPage--;
                    } else {
                        turnSection(mPreviousItem);
                    }
                    direction = BACKWARD;
                    mProgress.setText(getProgress());
                } else if (mCurPosition < position) {
                    // On the last page of the section, moving forward switches to the next
                    // section, and turnSection sets mCurPage to 0.
                    if (mCurPage < mCurrentItem.getPages().size() - 1) {
                        mCurPage++;
                    } else {
                        turnSection(mNextItem);
                    }
                    direction = FORWARD;
                    mProgress.setText(getProgress());
                }
                mCurPosition = position;
            }
        };

        mContent.addOnPageChangeListener(onPageListener);
        // A true result consumes the event so the ViewPager never sees it. onScroll returns true
        // at a section edge with no page beyond, which keeps the pager from dragging there.
        mContent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });

    }

    /**
     * 初始化分享模块
     */
    private void initShare() {
        // Created here so every later share event and onDestroy can use the dialog without a null
        // check.
        mShareDialog = new ShareDialog(this, this);
        mShare = findViewById(R.id.share);
        mShare.setOnClickListener(this);
    }

    private void initGuide() {
        mGuide = findViewById(R.id.reader_guide);

        // The guide is shown once per user; the flag is cleared straight away, so it will not show
        // again even if the guide is never tapped.
        if (mPreferences.getBoolean(FIRST_USE_READER, true)) {
            mGuide.setVisibility(View.VISIBLE);
            mGuide.setOnClickListener(this);
            mPreferences.edit().putBoolean(FIRST_USE_READER, false).apply();
        }

        // The screen is split into quarters. For a 1080 by 1920 display the side limits are 270
        // and 810 and the vertical limits are 480 and 1440.
        WindowManager wm = getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // 左右上下的触摸界限
        mTouchLeft = Math.round(width * 0.25f);
        mTouchRight = Math.round(width * 0.75f);
        mTouchTop = Math.round(height * 0.25f);
        mTouchBottom = Math.round(height * 0.75f);
    }

    private void initTop() {
        mTop = findViewById(R.id.top);
        mBack = mTop.findViewById(R.id.back);
        mAdd = mTop.findViewById(R.id.add);
        mBack.setOnClickListener(this);

        // The add-to-shelf button is shown and wired only when mFavId is exactly "0", the same
        // value for which loadDirectory uses the network.
        if ("0".equals(mFavId)) {
            mAdd.setOnClickListener(this);
            mAdd.setVisibility(View.VISIBLE);
        }
        // The share dialog is created while the top bar is set up, so it exists before any share
        // event or onDestroy.
        initShare();
    }

    private void initBottom() {
        mProgress = (TextView) findViewById(R.id.progress);
        mBottom = findViewById(R.id.bottom_menu);
        mDirectoryBtn = mBottom.findViewById(R.id.directory_btn);
        mWordSizeBtn = mBottom.findViewById(R.id.word_size);
        mPreSection = mBottom.findViewById(R.id.previous_section);
        mNextSection = mBottom.findViewById(R.id.next_section);
        mSeekBar = (SeekBar) mBottom.findViewById(R.id.progress_bar);
        mNormalSize = mBottom.findViewById(R.id.normal_size);
        mBigSize = mBottom.findViewById(R.id.big_size);
        mSmallSize = mBottom.findViewById(R.id.small_size);
        mSectionContainer = mBottom.findViewById(R.id.section_container);
        mWordSizeContainer = mBottom.findViewById(R.id.word_size_container);
        mDirectoryBtn.setOnClickListener(this);
        mWordSizeBtn.setOnClickListener(this);
        mPreSection.setOnClickListener(this);
        mNextSection.setOnClickListener(this);
        mNormalSize.setOnClickListener(this);
        mBigSize.setOnClickListener(this);
        mSmallSize.setOnClickListener(this);
        mSeekBar.refreshDrawableState();
        mSeekBar.setProgress(0);
        // Progress is only cached while dragging; the jump happens once, when the finger lifts.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            private int progress;
            private boolean fromUser;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progress = progress;
                this.fromUser = fromUser;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress set by code (turnSection, loadSection) is not user input, so it never
                // triggers a jump.
                if (fromUser) {
                    // For example, 40 directory entries, max 100 and progress 50 give 40*50/100 =
                    // 20. Progress at the max gives 40, which is clamped to the last entry, 39.
                    int position = Math.round(mItems.getCount() * progress / seekBar.getMax());
                    if (position > mItems.getCount() - 1) {
                        position = mItems.getCount() - 1;
                    }
                    gotoSection(mItems.getItem(position));
                }
            }

        });
    }

    /**
     * 从笔记列表跳转初始页面序号
     */
    private void getCurPage() {
        // mStartPos is a book position. Subtracting the section start makes it section-relative,
        // and the last page whose offset does not exceed it is chosen. Section start 1000,
        // mStartPos 1450 and page offsets 0, 300, 600 give 450 and page 1.
        if (mStartPos != DEFAULTPOS) {
            mStartPos -= mCurrentItem.getStart();

            for (int i = 0; i < mCurrentItem.getPages().size(); i++) {
                ReaderPage page = mCurrentItem.getPages().get(i);
                if (mStartPos < page.getSectionOffset()) {
                    break;
                } else {
                    mCurPage = i;
                }
            }
            // Cleared so later sections and later loadSection calls fall back to the saved section
            // instead of reusing the note position.
            mStartPos = DEFAULTPOS;

            return;
        }
    }

    /**
     * 第一次加载的时候调用
     */
    private void initContent() {
        // Builds the three page views once; later sections reuse them through copyPage.
        mViewList = new ArrayList<View>();
        LayoutInflater inflater = LayoutInflater.from(this);

        for (int i = 0; i < 3; i++) {
            View view = inflater.inflate(R.layout.reader_page, mContent, false);
            mViewList.add(view);

            // A stored size outside 15..25 is ignored and the layout size stays.
            if (mTextSize != 0) {
                if (mTextSize >= MIN_TEXT_SIZE && mTextSize <= MAX_TEXT_SIZE) {
                    TextView textView = (TextView) view.findViewById(R.id.text);
                    textView.setTextSize(mTextSize);
                }
            }
        }

        getCurPage();

        // mCurPage may come from preferences or be kept across a text-size change. Twelve saved
        // pages against a section now split into eight would become 7.
        if (mCurPage < 0) {
            mCurPage = 0;
        }

        if (mCurPage > mCurrentItem.getPages().size() - 1) {
            mCurPage = mCurrentItem.getPages().size() - 1;
        }

        // The middle slot is filled first. A missing neighbour page is passed as null and leaves
        // its slot untouched.
        copyPage(mCurrentItem.getPages().get(mCurPage), mViewList.get(1));
        copyPage(getPage(BACKWARD), mViewList.get(0));
        copyPage(getPage(FORWARD), mViewList.get(2));
        mAdapter = new ViewPagerAdapter(mViewList);
        mContent.setAdapter(mAdapter);
        // Starting in the middle slot lets the user swipe either way.
        mCurPosition = 1;
        mContent.setCurrentItem(1, false);
        mInited = true;
        mPrompt.setVisibility(View.GONE);
        mContent.setVisibility(View.VISIBLE);
        mProgress.setText(getProgress());
    }

    /**
     * 每次下一页，更新阅读进度
     */
    private String getProgress() {
        // 当前章的起始位置
        float sectionStart = mCurrentItem.getStart();
        // 这一页在章内偏移量
        float sectionOffset = mCurrentItem.getPages().get(mCurPage).getSectionOffset();
        // 目录的最后一章的最后位置
        float total = mItems.getItem(mItems.getCount() - 1).getEnd();
        // 阅读进度百分比(四舍五入)
        int percent = Math.round(((sectionStart + sectionOffset) / total) * 100);
        // The percent above is the page's book position divided by the end of the last directory
        // entry, in float. Section start 5000, page offset 400 and total 20000 give round(27.0) =
        // 27.
        return "阅读进度：" + percent + "%";
    }

    /**
     * 跨章换新section后，被调用 判断是否有上下一页
     *
     * @param direction
     * @return
     */
    private ReaderPage getPage(int direction) {
        // A neighbour page is found in the current section or in an adjacent section that already
        // has pages. A null result tells callers the adjacent section still has to be loaded.
        if (direction == FORWARD) {
            // 从当前章获取下一页
            if (mCurPage < mCurrentItem.getPages().size() - 1) {
                return mCurrentItem.getPages().get(mCurPage + 1);
            } else if (mNextItem != null && mNextItem.getPages().size() > 0) {
                // 从下一章获取第一页
                return mNextItem.getPages().get(0);
            }
        } else if (direction == BACKWARD) {
            // 从当前章获取上一页
            if (mCurPage > 0) {
                return mCurPage > 0
                    ? mCurrentItem.getPages().get(mCurPage - 1) : null;
            } else if (mPreviousItem != null && mPreviousItem.getPages().size() > 0) {
                // 从上一章获取上一页
                return mPreviousItem.getPages().get(mPreviousItem.getPages().size() - 1);
            }
        }
        return null;
    }

    /**
     * 翻到上一页或下一页
     *
     * @param direction
     */
    private void turnPage(int direction) {
        // Runs only after the pager has settled on an edge slot. Contents are shifted toward the
        // landed side and the pager jumps to slot 1 without animation, then the freed edge slot
        // gets the new neighbour. If no neighbour page exists nothing moves and the pager stays on
        // the edge.
        if (mCurPosition != 1) {
            ReaderPage page = getPage(direction);
            if (page != null) {
                if (direction == BACKWARD) {
                    copyPage(mViewList.get(1), mViewList.get(2));
                    copyPage(mViewList.get(0), mViewList.get(1));
                    mCurPosition = 1;
                    mContent.setCurrentItem(mCurPosition, false);
                    copyPage(page, mViewList.get(0));
                } else if (direction == FORWARD) {
                    copyPage(mViewList.get(1), mViewList.get(0));
                    copyPage(mViewList.get(2), mViewList.get(1));
                    mCurPosition = 1;
                    mContent.setCurrentItem(mCurPosition, false);
                    copyPage(page, mViewList.get(2));
                }
            }
        }
    }

    /**
     * 切换到上一章或下一章
     *
     * @param item
     */
    private void turnSection(DirectoryItem item) {
        // 无目录也无法跨章
        if ((mBook != null && mBook.getDirectory() != null && item != null)) {
            // Items are compared by reference, so only the current neighbour objects switch
            // sections; any other item leaves everything unchanged.
            if (item == mPreviousItem) {
                mNextItem = mCurrentItem;
                mCurrentItem = mPreviousItem;
                mCurSection = mBook.getDirectory().indexOf(mCurrentItem);
                // Moving back lands on the last page of the previous section. mCurSection must
                // already be updated here because getSection searches outward from it.
                mCurPage = mCurrentItem.getPages().size() - 1;
                mPreviousItem = getSection(BACKWARD);
                mItemList.setItemChecked(mCurSection, true);
                // For example, section 10 of 40 with a max of 100 sets progress to 1000/40 = 25.
                mSeekBar.setProgress(Math.round(mCurSection * mSeekBar.getMax() / mItems.getCount()));
                // Starts preparing the new previous section's text so the next backward turn
                // across sections finds it.
                loadContent(mPreviousItem);
            } else if (item == mNextItem) {
                mPreviousItem = mCurrentItem;
                mCurrentItem = mNextItem;
                mCurSection = mBook.getDirectory().indexOf(mCurrentItem);
                mCurPage = 0;
                mNextItem = getSection(FORWARD);
                mItemList.setItemChecked(mCurSection, true);
                mSeekBar.setProgress(Math.round(mCurSection * mSeekBar.getMax() / mItems.getCount()));
                // Preloads the section after the new current one.
                loadContent(mNextItem);
            }
        }
    }

    /**
     * Copies one slot's page into another, with tags compared by reference so a slot already
     * showing the same page is skipped. The title block is copied only when visible in the source,
     * and the text view gets the source's section start, offset and lines.
     */
    private void copyPage(View src, View dist) {
        if (src.getTag() != dist.getTag()) {
            dist.setTag(src.getTag());
            TextView bookName, sectionTitle;
            View titleContainer = dist.findViewById(R.id.title_container);
            if (src.findViewById(R.id.title_container).getVisibility() != View.GONE) {
                bookName = (TextView) src.findViewById(R.id.book_name);
                sectionTitle = (TextView) src.findViewById(R.id.section_title);
                TextView distBook = (TextView) dist.findViewById(R.id.book_name);
                TextView distSection = (TextView) dist.findViewById(R.id.section_title);
                distBook.setText(bookName.getText());
                distSection.setText(sectionTitle.getText());
                titleContainer.setVisibility(View.VISIBLE);
            } else {
                titleContainer.setVisibility(View.GONE);
            }
            ReadTextView text = (ReadTextView) src.findViewById(R.id.text);
            ReadTextView distText = (ReadTextView) dist.findViewById(R.id.text);
            distText.setSectionStart(text.getSectionStart());
            distText.setSectionOffset(text.getSectionOffset());
            distText.setLineList(text.getLineList());
        }
    }

    /**
     * A null page leaves the view as it was. The title block appears only on pages that carry a
     * book name, which the page-event handler sets on each section's first page.
     */
    private void copyPage(ReaderPage src, View dist) {
        if (src != null && dist.getTag() != src) {
            dist.setTag(src);
            TextView bookName, sectionTitle;
            View titleContainer = dist.findViewById(R.id.title_container);
            if (src.getBookName() != null) {
                bookName = (TextView) dist.findViewById(R.id.book_name);
                sectionTitle = (TextView) dist.findViewById(R.id.section_title);

                bookName.setText(src.getBookName());
                sectionTitle.setText(src.getSectionTitle());
                titleContainer.setVisibility(View.VISIBLE);
            } else {
                titleContainer.setVisibility(View.GONE);
            }

            ReadTextView distText = (ReadTextView) dist.findViewById(R.id.text);
            distText.setSectionStart(src.getSetctionStart());
            distText.setSectionOffset(src.getSectionOffset());
            distText.setLineList(src.getLineList());
        }
    }

    private void loadDirectory() {
        // With mFavId "0" the directory is fetched over the network as CODE_DIR. Otherwise the
        // content and directory files go through download(), and their results arrive as events.
        if (!"0".equals(mFavId)) {
            download(mBook);

        } else {
            mTask = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this),
                AppUtil.getTcmUrl("zyb_book_dirlist", "&id=" + mBookId), false, 0, CODE_DIR);
            mTask.execute();
        }
    }

    /**
     * 下载文件
     *
     * @param book
     */
    private void download(MedicalBook book) {
        // A cached content file is reported at once by posting a FINISHED event. Otherwise the
        // target path and URL are set and DownloadService is started with type 2. The directory
        // then goes through the same steps with type 3.
        String file = dao.queryFile(book.getId(), BookDownloadDao.TYPE_CONTENT);
        if (file == null || file.length() == 0) {
            book.setFileName(FileUtil.createExternalFilePath("medical_record/book_download",
                book.getEntryId() + ".txt"));
            book.setDataUrl(AppUtil.getTcmUrl("zyb_book_content", "&id=" + book.getId() + "&start=0"));
            download(book, (byte) 2);
        } else {
            book.setFileName(file);
            book.setStatus(DownloadEntry.FINISHED);
            // Posted on the calling thread, so onEventMainThread(BookDownloadEvent) runs and sets
            // mContentString before the directory is handled below.
            EventBus.getDefault().post(new BookDownloadEvent(book));
        }

        file = dao.queryFile(book.getId(), BookDownloadDao.TYPE_DIR);
        BookDirDownloadEntry entry = new BookDirDownloadEntry(book.getId());
        if (file == null || file.length() == 0) {
            entry.setFileName(FileUtil.createExternalFilePath("medical_record/book_download",
                entry.getEntryId() + ".txt"));
            entry.setDataUrl(AppUtil.getTcmUrl("zyb_book_dirlist", "&id=" + entry.getId()));
            download(entry, (byte) 3);
        } else {
            entry.setFileName(file);
            entry.setStatus(DownloadEntry.FINISHED);
            EventBus.getDefault().post(new BookDirDownloadEvent(entry));
        }
    }

    /**
     * 下载实现
     *
     * @param entry
     * @param type
     */
    private void download(DownloadEntry entry, byte type) {
        // The service is started with the application context, so the download does not depend on
        // this activity.
        Intent intent = new Intent(MedicalRecordApplication.getInstance(), DownloadService.class);
        intent.putExtra("type", type);
        intent.putExtra("data", entry);
        MedicalRecordApplication.getInstance().startService(intent);
    }

    /**
     * 预加载某一章的内容
     *
     * @param item
     */
    private void loadContent(DirectoryItem item) {
        // Preloads a neighbour's text without laying it out. It skips a null item, the section
        // being laid out and a section that already has text. Text starts after the title:
        // titleEnd, or start plus title length when titleEnd is 0, e.g. start 1200 with a
        // four-character title gives 1204.
        if (item != null) {
            if (item != mLoadingItem) {
                if (item.getContent() == null) {
                    int s = item.getTitleEnd();
                    if (s == 0) {
                        s = item.getStart() + item.getTitle().length();
                    }

                    if (mContentString != null) {
                        item.setContent(mContentString.substring(s, item.getEnd()));
                    } else {
                        // Registered before the request so loadSection(DirectoryItem) will not
                        // request the same section while the reply is pending.
                        mPreloadItems.add(item);
                        int i = mBook.getDirectory().indexOf(item);
                        loadContent(s, item.getEnd(), String.valueOf(i), CODE_LOAD);
                    }
                }
            }
        }
    }

    /**
     * 请求内容
     *
     * @param start
     * @param end
     * @param id
     * @param code
     */
    private void loadContent(int start, int end, String id, int code) {
        // callback_id carries the directory index; onSuccess reads it back to find which section
        // the reply belongs to.
        AsyncNetWorkTask task = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this),
            AppUtil.getTcmUrl("zyb_book_content",
                "&id=" + mBookId + "&start=" + start + "&end=" + end + "&callback_id=" + id), false, 0, code);
        task.execute();
    }

    /**
     * 加载目录后或者刚进入阅读器加载
     */
    private void loadSection() {
        // Picks the start position from mItem, then mStartPos, then the saved section, and selects
        // the last section starting at or before it. With starts 0, 800 and 1500 and a target of
        // 1000, section 1 is chosen. With no position the first entry is used.
        int size = mItems.getCount();
        if (size != 0) {
            int start = -1;
            if (mItem != null) {
                start = mItem.getStart();
            } else if (mStartPos != DEFAULTPOS) {
                start = mStartPos;
            } else if (mCurSection >= 0 && mCurSection < size) {
                start = mItems.getItem(mCurSection).getStart();
            }

            mCurSection = 0;

            if (start != -1) {
                for (int i = 0; i < size; i++) {
                    DirectoryItem item = mItems.getItem(i);
                    if (item.getStart() > start) {
                        break;
                    }
                    mCurSection = i;
                }
            }

            // Non-leaf entries are headings without their own pages, so the search moves forward
            // to the first leaf after them.
            while (!mItems.getItem(mCurSection).isLeafItem()) {
                mCurSection++;
            }

            mCurrentItem = mItems.getItem(mCurSection);
            mPreviousItem = getSection(BACKWARD);
            mNextItem = getSection(FORWARD);
            // Highlights the section in the directory list. List positions match directory indexes
            // because the adapter wraps the directory list itself.
            mItemList.setItemChecked(mCurSection, true);
            mSeekBar.setProgress(Math.round(mCurSection * mSeekBar.getMax() / mItems.getCount()));
            // The current section is set as mLoadingItem first, then both neighbours are
            // preloaded.
            loadSection(mCurrentItem);
            loadContent(mPreviousItem);
            loadContent(mNextItem);
        }
    }

    /**
     * 加载某一章
     *
     * @param item
     */
    private void loadSection(DirectoryItem item) {
        if (item != null) {

            // With the whole book text present, the section body is cut out locally, from after
            // the title to the section end.
            if (item.getContent() == null && mContentString != null) {
                int s = item.getTitleEnd();
                if (s == 0) {
                    s = item.getStart() + item.getTitle().length();
                }
                item.setContent(mContentString.substring(s, item.getEnd()));
            }

            int i = mBook.getDirectory().indexOf(item);// 下载的当前section序号

            // Marks this section as the one that page events and content replies are laid out
            // into.
            mLoadingItem = item;
            if (item.getContent() == null) {
                // If a preload request is already in flight, onSuccess will lay out this section
                // when the reply arrives, because it matches mLoadingItem.
                if (!mPreloadItems.contains(item)) {
                    item.getPages().clear();

                    int s = item.getTitleEnd();
                    if (s == 0) {
                        s = item.getStart() + item.getTitle().length();
                    }

                    // A section whose body is empty gets one empty page carrying the title and is
                    // posted at once, with no request.
                    if (s < item.getEnd()) {
                        loadContent(s, item.getEnd(), String.valueOf(i), CODE_CONTENT);
                    } else {
                        item.setContent("");

                        ReaderPage page = new ReaderPage(new ArrayList<>());
                        page.setSetctionStart(item.getStart());
                        page.setBookName(mBookName);
                        page.setSectionTitle(item.getTitle());
                        item.getPages().add(page);
                        EventBus.getDefault().post(item);
                    }
                }
            } else {

                // Text without pages is laid out. Existing pages are laid out again only after a
                // size change; otherwise the item is posted straight away, so
                // onEventMainThread(DirectoryItem) runs before this method returns.
                if (item.getPages().size() == 0) {
                    initPages(item);
                } else {
                    if (mTextSizeChanged) {
                        // 字号改变后重新分页
                        item.getPages().clear();
                        initPages(item);
                    } else {
                        EventBus.getDefault().post(item);
                    }

                }
            }
        }
    }

    /**
     * 加载上一章或下一章
     *
     * @param direction
     */
    private void loadSection(int direction) {
        // Loads the section in the requested direction; STATIC or any other value does nothing.
        if (direction == BACKWARD) {
            loadSection(mPreviousItem);
        } else if (direction == FORWARD) {
            loadSection(mNextItem);
        }
    }

    /**
     * 找到上一章或下一章
     *
     * @param direction
     * @return
     */
    private DirectoryItem getSection(int direction) {
        // Scans outward from mCurSection for the nearest leaf entry and returns null when the
        // book's start or end is reached first.
        int size = mBook.getDirectory().size();
        DirectoryItem item;
        if (direction == FORWARD) {
            for (int i = mCurSection + 1; i < size; i++) {
                item = mBook.getDirectory().get(i);
                if (item.isLeafItem()) {
                    return item;
                }
            }
        } else {
            for (int i = mCurSection - 1; i >= 0; i--) {
                item = mBook.getDirectory().get(i);
                if (item.isLeafItem()) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public void onSuccess(Object object, String url, int requestCode) {
        // Only replies whose code is "ok" are handled; any other reply is ignored without a
        // message.
        if (object != null) {
            JsonObject json = (JsonObject) object;
            String code = DefaultGsonUtil.getAsString(json, "code", null);
            if ("ok".equals(code)) {
                if (requestCode == CODE_DIR) {
                    String content = DefaultGsonUtil.getAsString(json, "content", null);
                    if (content != null) {
                        // The directory content arrives encoded, is decoded with AppUtil.DESDeCode
                        // and then parsed as a JSON array.
                        content = AppUtil.DESDeCode(content);
                        JsonParser parser = new JsonParser();
                        JsonArray array = parser.parse(content).getAsJsonArray();
                        mBook.parseDir(array, -1);
                        initDirectory();
                        loadSection();
                    }
                } else if (requestCode == CODE_CONTENT || requestCode == CODE_LOAD) {
                    String content = DefaultGsonUtil.getAsString(json, "content", null);
                    if (content != null) {
                        content = AppUtil.toSBC(AppUtil.DESDeCode(content));
                        int i = DefaultGsonUtil.getAsInt(json, "callback_id", -1);
                        // The echoed index selects the section; its text is stored and it leaves
                        // the preload list.
                        DirectoryItem item = mBook.getDirectory().get(i);
                        item.setContent(content);
                        mPreloadItems.remove(item);
                        // Only the section the reader is waiting for is laid out now; preloaded
                        // neighbours are laid out when they are opened.
                        if (item == mLoadingItem) {
                            initPages(item);
                        }
                    }
                } else if (requestCode == CODE_FAV) {
                    JsonObject obj = DefaultGsonUtil.getAsJsonObject(json, "content", null);
                    if (obj != null) {
                        // On adding to the shelf, the returned id is kept. The posted event hides
                        // the add button through this activity's own handler, the book is saved
                        // and its files are downloaded.
                        String favId = DefaultGsonUtil.getAsString(obj, "id", "0");
                        mBook.setFavId(favId);
                        EventBus.getDefault().post(new BookChangedEvent(BookChangedEvent.TYPE_ADDED, mBook));
                        dao.saveBook(mBook, AppConfig.UID);
                        download(mBook);
                    }
                } else if (requestCode == CODE_SHARE) {
                    // The share reply supplies an image URL, which is shared as an image with no
                    // link, title or text.
                    mShareDialog.hideQzone();
                    String head = DefaultGsonUtil.getAsString(json, "url", null);
                    mShareDialog.setUrl(null);
                    mShareDialog
                        .setImg(head);
                    mShareDialog.setTitle(null);
                    mShareDialog.setContent(null);
                    mShareDialog.setShareType(2);
                    mShareDialog.show();
                    MobClickAgentUtil.onEvent(this, "note_share");
                }
            }
        }
    }

    @Override
    public void onFailure(Throwable t, String url, int requestCode) {
        // Any failed request shows a toast and hides the prompt, but the pager's visibility is
        // left unchanged.
        Toast.makeText(this, R.string.network_useless, Toast.LENGTH_SHORT).show();
        mPrompt.setVisibility(View.GONE);
    }

    /**
     * 初始化目录侧边栏
     */
    private void initDirectory() {
        // The adapter wraps mBook.getDirectory() itself, so list positions, directory indexes and
        // mCurSection all line up.
        mDirectoryContainer = (ScrollView) findViewById(R.id.directory_container);
        mCover = findViewById(R.id.cover);
        mCover.setOnClickListener(this);
        TextView textView = (TextView) mDirectoryContainer.findViewById(R.id.book_name);
        textView.setText(mBookName);
        mItems = new ArrayAdapter<DirectoryItem>(this, R.layout.directory_item, mBook.getDirectory());
        mItemList = (ListView) mDirectoryContainer.findViewById(R.id.directory);
        mItemList.setAdapter(mItems);
        mItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing an entry closes the directory panel before jumping.
                mDirectoryContainer.startAnimation(mLeftOut);
                mDirectoryContainer.setVisibility(View.GONE);
                mCover.setVisibility(View.GONE);
                mDirectoryBtn.setSelected(false);
                gotoSection(mItems.getItem(position));
            }

        });
    }

    /**
     * 从底部栏章节菜单跳转到指定section
     *
     * @param item
     */
    private void gotoSection(DirectoryItem item) {
        // Jumping hides the toolbars, shows the prompt and opens the chosen item at its first
        // page. Because mInited is already true, the result is shown by the else branch of
        // onEventMainThread(DirectoryItem).
        mTop.startAnimation(mTopOut);
        mTop.setVisibility(View.GONE);
        mBottom.startAnimation(mBottomOut);
        mBottom.setVisibility(View.GONE);
        mWordSizeBtn.setSelected(false);
        mWordSizeContainer.setVisibility(View.GONE);
        mSectionContainer.setVisibility(View.VISIBLE);
        mItem = item;
        mContent.setVisibility(View.GONE);
        mPrompt.setText("加载中");
        mPrompt.setVisibility(View.VISIBLE);
        mCurPage = 0;
        loadSection();
    }

    /**
     * 分第一页
     *
     * @param item
     */
    private void initPages(DirectoryItem item) {
        // Starts laying out a section in the hidden first_text view in single-page mode. The
        // section text is stored as the view's tag so the page-event handler can continue from
        // where the layout stopped.
        start = System.currentTimeMillis();
        String tag = item.getContent();
        PageTextView textView = (PageTextView) findViewById(R.id.first_text);
        textView.setSinglePage(true);
        textView.setSectionStart(item.getStart());
        if (mTextSize != 0) {
            if (mTextSize >= MIN_TEXT_SIZE && mTextSize <= MAX_TEXT_SIZE) {
                textView.setTextSize(mTextSize);
            }
        }
        // The tag must be set before setContent because the page-event handler ignores views whose
        // tag is null.
        textView.setTag(tag);
        textView.setContent(tag);
    }

    /**
     * 分某章剩下的文字
     *
     * @param tag
     * @param offset 分页内容偏移
     * @param sectionStart 章节起始位置
     */
    private void initPage(String tag, int offset, int sectionStart) {
        // Continues laying out the remaining text of a section from offset, with the same size
        // rule as initPages.
        start = System.currentTimeMillis();
        PageTextView textView = (PageTextView) findViewById(R.id.text);
        if (mTextSize != 0) {
            if (mTextSize >= MIN_TEXT_SIZE && mTextSize <= MAX_TEXT_SIZE) {
                textView.setTextSize(mTextSize);
            }
        }
        textView.setSectionStart(sectionStart);
        textView.setStart(offset);
        textView.setTag(tag);
        textView.setContent(tag);
    }

    /**
     * 修改文字大小
     *
     * @param size
     */
    private void setTextSize(int size) {
        mTextSize = size;
        mTextSizeChanged = true;
        // Pages of every section were laid out at the old size, so all of them are discarded.
        for (DirectoryItem item : mBook.getDirectory()) {
            item.getPages().clear();
        }
        // The pager is hidden until the current section has been laid out again.
        mContent.setVisibility(View.GONE);
        mPrompt.setText("加载中");
        mPrompt.setVisibility(View.VISIBLE);
        // Clearing mInited makes the next posted section rebuild the pager with views at the new
        // size. mItem keeps the reader in the same section, and the kept page index is clamped in
        // initContent.
        mInited = false;
        mItem = mCurrentItem;
        loadSection();
    }

    /**
     * 加载完某一章并分页后，post通知
     *
     * @param item
     */
    public void onEventMainThread(DirectoryItem item) {
        // Any posted DirectoryItem ends the current layout; clearing mLoadingItem also stops stray
        // page events from adding pages to it.
        mLoadingItem = null;
        mTextSizeChanged = false;
        if (!mInited) {
            initContent();
        } else {
            // After a swipe or tap load, the item is a neighbour and turnSection makes it current.
            // After a jump, loadSection has already made it current, so turnSection leaves it as
            // it is.
            turnSection(item);
            // All three slots are refilled and the pager is set back to the middle, since the
            // section or page may have changed.
            copyPage(mCurrentItem.getPages().get(mCurPage), mViewList.get(1));
            copyPage(getPage(BACKWARD), mViewList.get(0));
            copyPage(getPage(FORWARD), mViewList.get(2));

            mCurPosition = 1;
            mContent.setCurrentItem(mCurPosition, false);

            // The prompt is hidden only if a load had shown it, which restores the pager.
            if (mPrompt.isShown()) {
                mPrompt.setVisibility(View.GONE);
                mContent.setVisibility(View.VISIBLE);
            }
            mProgress.setText(getProgress());

        }

    }

    /**
     * 某一页分页后的分页item的post通知
     *
     * @param textView
     */
    public void onEventMainThread(PageTextView textView) {
        // Page events that arrive while no section is loading are ignored.
        if (mLoadingItem != null) {
            String tag = (String) textView.getTag();
            if (tag != null) {
                // The pages of one layout pass are appended in order to the loading section.
                mLoadingItem.getPages().addAll(textView.getPages());
                int end = textView.getEnd();
                // Layout is complete when it reaches the last character. With a 3000-character
                // tag, an end of 2999 finishes the section, while 1200 continues from there.
                if (end >= tag.length() - 1) {
                    // 给第一页添加BOOKNAME和TITLE

                    if (mLoadingItem.getPages().size() > 0) {
                        // Only the first page carries book name and title, which makes copyPage
                        // show the title block there alone.
                        ReaderPage page = mLoadingItem.getPages().get(0);
                        page.setBookName(mBookName);
                        page.setSectionTitle(mLoadingItem.getTitle());
                    }
                    EventBus.getDefault().post(mLoadingItem);
                    // Clearing the tag makes a repeated event for the same pass a no-op.
                    textView.setTag(null);
                } else {
                    initPage(tag, end, mLoadingItem.getStart());
                    textView.setTag(null);
                }
            }
        }
    }

    /**
     * 将医书添加到书架后，隐藏加号按钮
     */
    public void onEventMainThread(BookChangedEvent event) {
        // Hides the add button once the book is on the shelf; other event types are ignored.
        if (event.getType() == BookChangedEvent.TYPE_ADDED) {
            mAdd.setVisibility(View.GONE);
            Toast.makeText(this, "医书已加入书架", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 完成目录下载
     */
    public void onEventMainThread(BookDirDownloadEvent event) {
        // Only the first usable directory of this book is applied; once mItems exists, later
        // events are ignored. A missing file, a code other than "ok" or a parse error deletes the
        // cache entry, so the next opening downloads again.
        if (mItems == null && mBookId.equals(event.getEntry().getId())) {
            DownloadEntry entry = event.getEntry();
            // Entries that are not FINISHED are ignored here.
            if (entry.getStatus() == DownloadEntry.FINISHED) {
                File temp = new File(entry.getFileName());
                byte[] data = IOUtil.readFromFile(temp);
                if (data == null) {
                    dao.deleteEntry(entry);
                } else {
                    try {
                        String obj = new String(data, "utf-8");
                        JsonParser parser = new JsonParser();
                        JsonObject json = parser.parse(obj).getAsJsonObject();
                        String code = DefaultGsonUtil.getAsString(json, "code", null);
                        if (!"ok".equals(code)) {
                            dao.deleteEntry(entry);
                        } else {
                            String content = DefaultGsonUtil.getAsString(json, "content", null);
                            content = AppUtil.DESDeCode(content);
                            JsonArray array = parser.parse(content).getAsJsonArray();
                            mBook.parseDir(array, 1);
                            initDirectory();
                            loadSection();
                        }
                    } catch (Exception e) {
                        dao.deleteEntry(entry);
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 完成医书内容下载
     */
    public void onEventMainThread(BookDownloadEvent event) {
        // Events for other books are ignored.
        DownloadEntry entry = event.getEntry();
        if (!mBookId.equals(entry.getId())) {
            return;
        }
        if (entry.getStatus() == DownloadEntry.FINISHED) {
            File temp = new File(entry.getFileName());
            byte[] data = IOUtil.readFromFile(temp);
            if (data == null) {
                dao.deleteEntry(entry);
            } else {
                try {
                    String obj = new String(data, "utf-8");
                    JsonParser parser = new JsonParser();
                    JsonObject json = parser.parse(obj).getAsJsonObject();
                    String code = DefaultGsonUtil.getAsString(json, "code", null);
                    if (!"ok".equals(code)) {
                        dao.deleteEntry(entry);
                    } else {
                        String content = DefaultGsonUtil.getAsString(json, "content", null);
                        // Sections that already have text keep it; only sections loaded after this
                        // point are cut from the whole book text.
                        mContentString = AppUtil.DESDeCode(content);
                    }
                } catch (Exception e) {
                    dao.deleteEntry(entry);
                    e.printStackTrace();
                }
            }
        } else if (entry.getStatus() == DownloadEntry.NETWORK_FAILED) {
            // A failed content download only shows a toast; the reader can still use per-section
            // requests.
            Toast.makeText(this, R.string.network_useless, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 隐藏页顶和页底
     *
     * @param event
     */
    public void onEventMainThread(ReaderPageFixEvent event) {
        // Closes the toolbars when a page view asks for it.
        if (event != null) {
            hideTop();
        }
    }

    /**
     * 其他方式分享
     */
    public void onEventMainThread(ReadTextShareEvent event) {
        // Shares the selected passage as both title and text, with no link or image and the Qzone
        // option hidden.
        mShareDialog.hideQzone();
        mShareDialog.setUrl(null);
        mShareDialog.setImg(null);
        mShareDialog.setTitle(event.getText());
        mShareDialog.setContent(event.getText());
        mShareDialog.setShareType(1);
        mShareDialog.show();
        MobClickAgentUtil.onEvent(this, "read_text_share");
    }

    /**
     * 医书笔记图片分享html
     */
    public void onEventMainThread(NoteShareEvent event) {
        // Runs only while the activity is active. Posts a form-encoded note and passage to the
        // share service, and the reply is handled as CODE_SHARE.
        if (actived) {
            AsyncNetWorkTask task = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this),
                "http://reader.example/util/note.php", false, 1, CODE_SHARE);
            SharedPreferences preference = getSharedPreferences(AppConfig.UID, 0);
            try {
                String nickName = preference.getString("nickname", null);
                String headUrl = preference.getString("head_url", null);
                // URLEncoder.encode throws on a null value, so a missing note, passage, book name
                // or image makes the catch below drop the share.
                String data = "note=" + URLEncoder.encode(event.getNoteContent(), "utf-8") +
                    "&text=" + URLEncoder.encode(event.getArticleContent(), "utf-8") +
                    "&book_name=" + URLEncoder.encode(mBookName, "utf-8") +
                    "&book_url=" + URLEncoder.encode(mBookImg, "utf-8") +
                    "&author=" + URLEncoder.encode(mBookDynasty + " " + mBookAuthor, "utf-8");
                // Nickname and head image are optional and added only when stored in the user's
                // preferences.
                if (nickName != null) {
                    data += "&" + "user" + "=" + URLEncoder.encode(nickName, "utf-8");
                }
                if (headUrl != null) {
                    data += "&" + "head_url" + "=" + URLEncoder.encode(headUrl, "utf-8");
                }
                task.setPostData(data.getBytes("utf-8"));
                task.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }



        }

    }

    /**
     * 显示笔记下划线或新增摘录
     *
     * @param event
     */
    public void onEventMainThread(ReaderTextDataEvent event) {

        // PAGETYPE paints underlines for stored notes on a page; LINETYPE turns the current
        // selection into a new excerpt.
        if (event != null) {
            if (event.getType() == ReaderTextDataEvent.PAGETYPE) {
                showReadTextView(event.getReadTextView(), event.getContent());
            } else if (event.getType() == ReaderTextDataEvent.LINETYPE) {
                // 还没有登录的话，先登录
                if (!AppConfig.LOGIN) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }

                /**
                 * 开始摘录
                 */
                ReadTextView readTextView = event.getReadTextView();

                String content = readTextView.getText().toString();
                // 添加到笔记的内容是拼接的文本
                String article = event.getArticle();
                int start = event.getStart();
                int end = event.getEnd();
                // Only a selection within the page text is accepted.
                if (start >= 0 && end <= content.length()) {
                    SpannableString spanStr = new SpannableString(content);
                    // Page-relative bounds become book positions. Section start 5000, page offset
                    // 600 and a selection of 10..25 give 5610..5625.
                    int index1 = readTextView.getSectionOffset() + start + readTextView.getSectionStart();
                    int index2 = readTextView.getSectionOffset() + end + readTextView.getSectionStart();
                    long time = System.currentTimeMillis();
                    // The note id is an MD5 hash of the current time plus a fixed suffix.
                    String id = AppUtil.getMD5(time + "sfghfyllmx_rand");
                    String newNoteContent = "";
                    ArrayList<NoteDetailItem> notes = queryNotesInPage(readTextView, content);

                    // 先把内容都拼接好，并且确定首尾(包含和被包含的情况只考虑一个包含)
                    if (notes != null && notes.size() > 0) {
                        for (NoteDetailItem noteDetailItem : notes) {
                            // 去除已经其他地方已删除的
                            if (noteDetailItem.getDelete() == NoteDetailItem.DELETE) {
                                continue;
                            }
                            // 已有笔记完全包含所选内容
                            if (noteDetailItem.getChapterStartPosition() <= index1 && noteDetailItem.getChapterEndPosition() >= index2) {
                                Toast.makeText(ReaderActivity.this, "已经选中", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // 被index完全包含的
                            if (noteDetailItem.getChapterStartPosition() >= index1 && noteDetailItem.getChapterEndPosition() <= index2) {
                                newNoteContent += noteDetailItem.getContent();
                                noteDetailItem.setDelete(NoteDetailItem.DELETE);
                                NoteDetailDao noteDetailDao = new NoteDetailDao();
                                noteDetailDao.deleteNoteDetailById(noteDetailItem.getId(), AppConfig.UID, false);
                                // 同步服务器
                                SyncDataManager.syncDeleteNoteDetailItem(noteDetailItem.getId(), AppConfig.UID);
                            }
                        }
                        NoteDetailItem noteDetailItemLeft = null;
                        NoteDetailItem noteDetailItemRight = null;

                        for (NoteDetailItem noteDetailItem : notes) {
                            // 去除已经删除的
                            if (noteDetailItem.getDelete() == NoteDetailItem.DELETE) {
                                continue;
                            }

                            // A note straddling the selection's left edge widens index1 to that
                            // note's book start; one straddling the right edge widens index2. Both
                            // are merged and deleted. Each note counts for one side only, since
                            // one covering both edges was rejected above.
                            if (noteDetailItem.getChapterEndPosition() > index1 && noteDetailItem.getChapterStartPosition() < index1) {
                                noteDetailItemLeft = noteDetailItem;
                                index1 = noteDetailItem.getBookStartPosition();
                                newNoteContent += noteDetailItem.getContent();
                                noteDetailItem.setDelete(NoteDetailItem.DELETE);
                                NoteDetailDao noteDetailDao = new NoteDetailDao();
                                noteDetailDao.deleteNoteDetailById(noteDetailItem.getId(), AppConfig.UID, false);
                                // 同步服务器
                                SyncDataManager.syncDeleteNoteDetailItem(noteDetailItem.getId(), AppConfig.UID);
                            } else if (noteDetailItem.getChapterStartPosition() < index2 && noteDetailItem.getChapterEndPosition() > index2) {
                                noteDetailItemRight = noteDetailItem;
                                index2 = noteDetailItem.getBookEndPosition();
                                newNoteContent += noteDetailItem.getContent();
                                noteDetailItem.setDelete(NoteDetailItem.DELETE);
                                NoteDetailDao noteDetailDao = new NoteDetailDao();
                                noteDetailDao.deleteNoteDetailById(noteDetailItem.getId(), AppConfig.UID, false);
                                // 同步服务器
                                SyncDataManager.syncDeleteNoteDetailItem(noteDetailItem.getId(), AppConfig.UID);
                            }
                        }

                        // 为剩余的笔记重新设置下划线
                        int max = content.length() - 1;
                        // The remaining notes are underlined again, with their bounds clamped to
                        // the page. A note starting before the page starts at 0, and one ending
                        // past it stops at length minus one.
                        int lastCount = max;
                        int firstCount = 0;

                        for (NoteDetailItem noteDetailItem : notes) {
                            if (noteDetailItem.getDelete() == NoteDetailItem.DELETE) {
                                continue;
                            }
                            firstCount = noteDetailItem.getChapterStartPosition() - readTextView.getSectionStart() - readTextView.getSectionOffset() < 0
                                ? 0 : noteDetailItem.getChapterStartPosition() - readTextView.getSectionStart() - readTextView.getSectionOffset();

                            lastCount = noteDetailItem.getChapterEndPosition() - readTextView.getSectionStart() - readTextView.getSectionOffset() > max
                                ? max : noteDetailItem.getChapterEndPosition() - readTextView.getSectionStart() - readTextView.getSectionOffset();

                            // Tapping an underline reopens the action menu for that note, using
                            // page-relative bounds.
                            spanStr.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    readTextView.actionModeCallback(noteDetailItem.getChapterStartPosition() - readTextView.getSectionStart() - readTextView.getSectionOffset(),
                                        noteDetailItem.getChapterEndPosition() - readTextView.getSectionStart() - readTextView.getSectionOffset(),
                                        noteDetailItem.getId());

                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    ds.setUnderlineText(true);
                                }
                            }, firstCount, lastCount, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        // When a left note was merged, its passage up to the overlap is put in
                        // front. A 20-character left passage ending at 5615 with the selection
                        // starting at 5610 overlaps by 5, so its first 15 characters are
                        // prepended.
                        if (index1 < readTextView.getSectionOffset() + start + readTextView.getSectionStart()
                            && noteDetailItemLeft != null) {
                            // 是否有包含完整句的可能
                            int startLength = noteDetailItemLeft.getChapterEndPosition() - start
                                - readTextView.getSectionOffset() - readTextView.getSectionStart();
                            if (startLength > 0 && startLength <= noteDetailItemLeft.getArticle().length()) {
                                article = noteDetailItemLeft.getArticle().substring(
                                    0,
                                    noteDetailItemLeft.getArticle().length()
                                        - (noteDetailItemLeft.getChapterEndPosition() - start - readTextView.getSectionOffset() - readTextView.getSectionStart())) + article;
                            }
                        }

                        // When a right note was merged, its passage after the overlap is appended.
                        // A selection ending at 5625 and a right note starting at 5620 give 5, so
                        // characters 5 to the end are appended.
                        if (index2 > readTextView.getSectionOffset() + end + readTextView.getSectionStart()
                            && noteDetailItemRight != null) {
                            // 是否有包含完整句的可能
                            int endLength = readTextView.getSectionOffset() + end + readTextView.getSectionStart()
                                - noteDetailItemRight.getChapterStartPosition();

                            if (endLength >= 0 && endLength < noteDetailItemRight.getArticle().length()) {
                                article += noteDetailItemRight.getArticle().substring(
                                    readTextView.getSectionOffset() + end + readTextView.getSectionStart() - noteDetailItemRight.getChapterStartPosition(),
                                    noteDetailItemRight.getArticle().length());
                            }
                        }

                    }

                    // The new note stores the widened bounds as both chapter and book positions,
                    // and the text of the merged notes as its content.
                    NoteDetailItem noteDetailItem = new NoteDetailItem(
                        id, mBookId, mCurSection, index1, index1, index2, index2, article, newNoteContent, time, 0, 0,
                        "note", "book");

                    // Underlining opens the action menu on the new note straight away, before it
                    // is saved.
                    underLineReadTextView(readTextView, index1, index2, article, id, noteDetailItem,
                        content, spanStr);

                    saveNoteDetailItem(id, readTextView.getSectionOffset() + start,
                        readTextView.getSectionOffset() + end, article, time,
                        readTextView, noteDetailItem);

                }
            }
        }
    }

    /**
     * 由scrollView的touch放行并判断此次touch的X和Y
     *
     * @param event
     */
    public void onEventMainThread(PrepareTapEvent event) {
        // A tap recorded by onSingleTapUp is acted on once, when this event arrives. With the
        // toolbars showing, any tap just hides them. Otherwise a centre tap shows them, and a side
        // tap turns the page or, at a section edge, loads the neighbouring section.
        if (event != null) {
            if (prepareTap) {
                prepareTap = false;
                if (mBottom.getVisibility() == View.VISIBLE) {
                    hideTop();
                } else if (event.isPrepare()) {
                    float x = this.x;
                    float y = this.y;
                    if (x > mTouchLeft && x < mTouchRight && y > mTouchTop && y < mTouchBottom) {
                        mTop.startAnimation(mTopIn);
                        mTop.setVisibility(View.VISIBLE);
                        mBottom.startAnimation(mBottomIn);
                        mBottom.setVisibility(View.VISIBLE);
                    } else if (x < mTouchLeft) {
                        // 没有上一页时加载上一章
                        if (getPage(BACKWARD) == null) {
                            mDirection = BACKWARD;
                            mLoadFlag = true;
                            // Calls onFling directly with the flag set, reusing its book-end
                            // toasts and section loading.
                            onFling(null, null, 0, 0);
                        } else {
                            // With a 1080-wide screen, a tap at x=100 falls left of 270 and moves
                            // the pager one slot back; turnPage then recentres it.
                            mContent.setCurrentItem(mCurPosition - 1);
                        }
                    } else if (x > mTouchRight) {
                        if (getPage(FORWARD) == null) {
                            mDirection = FORWARD;
                            mLoadFlag = true;
                            onFling(null, null, 0, 0);
                        } else {
                            mContent.setCurrentItem(mCurPosition + 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * 对无下划线的页面，进行查询笔记并划下划线
     *
     * @param textView
     * @param content
     */
    private void showReadTextView(ReadTextView textView, String content) {
        // If underlining fails for any reason, the page falls back to plain text.
        if (content != null && textView != null) {
            try {
                SpannableString spanStr = new SpannableString(content);
                rangeSpanContent(spanStr, textView, content);
                textView.setText(spanStr);
            } catch (Throwable e) {
                e.printStackTrace();
                textView.setText(content);
            }

        }
    }

    /**
     * 新摘录后 对某段内容进行划下划线操作
     *
     * @param textView
     * @param start
     * @param end
     * @param article
     * @param id
     */
    private void underLineReadTextView(final ReadTextView textView, int start, int end, final String article,
                                       String id, final NoteDetailItem noteDetailItem, String content, SpannableString spanStr) {

        // Converts the note's book positions back to page positions and clamps them. Start 5610,
        // offset 600 and section start 5000 give 10.
        try {
            // 划下划线
            int firstCount = 0;
            int lastCount = 0;
            firstCount = start - textView.getSectionOffset() - textView.getSectionStart() < 0
                ? 0 : start - textView.getSectionOffset() - textView.getSectionStart();

            lastCount = end - textView.getSectionOffset() - textView.getSectionStart() > content.length() - 1
                ? content.length() - 1 : end - textView.getSectionOffset() - textView.getSectionStart();
            final int finalFirstCount = firstCount;
            final int finalLastCount = lastCount;

            spanStr.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {
                    textView.actionModeCallback(noteDetailItem.getChapterStartPosition() - textView.getSectionStart() - textView.getSectionOffset(),
                        noteDetailItem.getChapterEndPosition() - textView.getSectionStart() - textView.getSectionOffset(),
                        noteDetailItem.getId());
                }
            }, firstCount, lastCount, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            textView.setText(spanStr);
            // Opens the action menu on the new excerpt so the user can act on it at once.
            textView.actionModeCallback(finalFirstCount, finalLastCount, noteDetailItem.getId());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 对可见页面内容进行下划线判断
     *
     * @param spanStr
     * @param textView
     * @param content
     */
    private void rangeSpanContent(SpannableString spanStr, final ReadTextView textView, String content) {

        // The query range is the page's book range shrunk by textView.getLines() at each end, and
        // only notes of the current section are returned.
        NoteDetailDao noteDetailDao = new NoteDetailDao();
        ArrayList<NoteDetailItem> notes = noteDetailDao.queryByCarrierIdWithRange(mBookId, AppConfig.UID,
            mCurSection, textView.getSectionOffset() + textView.getSectionStart() + textView.getLines(),
            textView.getSectionOffset() + content.length() + textView.getSectionStart() - textView.getLines());

        if (notes != null && notes.size() > 0) {

            int firstCount = 0;
            int max = content.length() - 1;
            int lastCount = max;

            for (final NoteDetailItem noteDetailItem : notes) {
                // Underline bounds are clamped to the page so notes crossing a page boundary are
                // drawn only on the visible part.
                firstCount = noteDetailItem.getChapterStartPosition() - textView.getSectionStart() - textView.getSectionOffset() < 0
                    ? 0 : noteDetailItem.getChapterStartPosition() - textView.getSectionStart() - textView.getSectionOffset();

                lastCount = noteDetailItem.getChapterEndPosition() - textView.getSectionStart() - textView.getSectionOffset() > max
                    ? max : noteDetailItem.getChapterEndPosition() - textView.getSectionStart() - textView.getSectionOffset();

                spanStr.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        textView.actionModeCallback(noteDetailItem.getChapterStartPosition() - textView.getSectionStart() - textView.getSectionOffset(),
                            noteDetailItem.getChapterEndPosition() - textView.getSectionStart() - textView.getSectionOffset(),
                            noteDetailItem.getId());

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(true);
                    }
                }, firstCount, lastCount, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }

    }

    /**
     * 查询content范围内的医书笔记
     *
     * @param textView
     * @param content
     * @return 范围内的笔记
     */
    private ArrayList<NoteDetailItem> queryNotesInPage(ReadTextView textView, String content) {

        // Unlike rangeSpanContent, the range here is not narrowed, so notes reaching the page
        // edges are found for merging.
        NoteDetailDao noteDetailDao = new NoteDetailDao();
        ArrayList<NoteDetailItem> notes = noteDetailDao.queryByCarrierIdWithRange(mBookId, AppConfig.UID, mCurSection, textView.getSectionOffset() + textView.getSectionStart(),
            textView.getSectionOffset() + content.length() + textView.getSectionStart());
        return notes;
    }

    /**
     * 保存新摘录笔记到本地和服务器
     *
     * @param id
     * @param index1
     * @param index2
     * @param content
     * @param time
     * @param textView
     * @param noteDetailItem
     */
    private void saveNoteDetailItem(String id, int index1, int index2, String content, long time,
                                    ReadTextView textView, NoteDetailItem noteDetailItem) {
        // The book is saved to the note shelf first, then the note is stored, synced and announced
        // to listeners.
        NoteCarrierItem noteCarrierItem = new NoteCarrierItem(mBookId, mBookName,
            mBookImg, mBookAuthor, mBookDynasty, mBookDesc, 0, time, 0, 0, "book");

        // 加到笔记书架
        NoteCarrierDao noteCarrierDao = new NoteCarrierDao();
        noteCarrierDao.saveNoteBookItem(noteCarrierItem, AppConfig.UID);

        // 加到笔记内容表
        NoteDetailDao noteDetailDao = new NoteDetailDao();
        noteDetailDao.saveNoteDetail(noteDetailItem, AppConfig.UID);
        // 同步服务器
        SyncDataManager.syncUpdateNoteDetailItem(noteDetailItem, AppConfig.UID);
        // 通知新笔记录入
        EventBus.getDefault().post(new NoteDataChangedEvent(mBookId));
    }

    /**
     * 为了重划下划线 回滚
     *
     * @param event
     */
    public void onEventMainThread(NoteBookDataDeleteEvent event) {
        // Requires an id and a page view. After deleting, the page is repainted from the database.
        // The reposted event carries only the id, so this handler's view check keeps it from
        // running again.
        if (event != null && event.getId() != null && event.getReadTextView() != null) {
            String id = event.getId();
            NoteDetailDao dao = new NoteDetailDao();
            dao.deleteNoteDetailById(id, AppConfig.UID, false);
            // 同步服务器
            SyncDataManager.syncDeleteNoteDetailItem(id, AppConfig.UID);
            String content = event.getContent();
            ReadTextView textView = event.getReadTextView();
            try {
                SpannableString spanStr = new SpannableString(content);
                rangeSpanContent(spanStr, textView, content);
                textView.setText(spanStr);
            } catch (Throwable e) {
                e.printStackTrace();
                textView.setText(content);
            }
            EventBus.getDefault().post(new NoteBookDataDeleteEvent(id));
        }
    }

    /**
     * 摘录后 进行编辑和纠错操作
     *
     * @param event
     */
    public void onEventMainThread(NoteBookDataEvent event) {
        // NOTE opens the editor only for an existing excerpt id; CORRECT always opens it with no
        // detail id.
        if (event != null) {
            int type = event.getType();
            int start = event.getStart();
            int end = event.getEnd();
            String article = event.getArticle();
            String id = event.getId();
            if (article != null) {
                switch (type) {
                    case NoteBookDataEvent.NOTE:

                        if (id != null) {
                            gotoNoteEdit(type, start, end, article, mCurSection, id);

                        }
                        break;
                    case NoteBookDataEvent.CORRECT:
                        gotoNoteEdit(type, start, end, article, mCurSection, null);
                        break;
                    default:
                        break;

                }
            }
        }
    }

    /**
     * Uses android.text.ClipboardManager for plain text; the toast is shown before the copy is
     * attempted.
     */
    public void onEventMainThread(ClipBoardEvent event) {
        if (event != null && event.getArticle() != null) {
            try {
                Toast.makeText(this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                ClipboardManager clipManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipManager != null) {
                    clipManager.setText(event.getArticle());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 跳转到笔记编辑
     *
     * @param type        笔记类型
     * @param start       摘录或纠错开始
     * @param end         摘录或纠错结束
     * @param article     高亮部分
     * @param chapterNum  章序号
     * @param notedetalId 摘录笔记detailId
     */
    private void gotoNoteEdit(int type, int start, int end, String article, int chapterNum, String notedetalId) {
        // editType is note only for NOTE; every other type is sent as correct.
        Intent i = new Intent(this, NoteEditActivity.class);
        if (type == NoteBookDataEvent.NOTE) {
            i.putExtra("editType", "note");
        } else {
            i.putExtra("editType", "correct");
        }

        i.putExtra("carrierType", "book");  // 笔记类型
        i.putExtra("carrierId", mBookId); // 笔记所有carrierId
        i.putExtra("bookTitle", mBookName);
        i.putExtra("bookCover", mBookImg);
        i.putExtra("bookAuthor", mBookAuthor);
        i.putExtra("bookAge", mBookDynasty);
        i.putExtra("detailId", notedetalId); // 摘录笔记
        i.putExtra("chapterNum", chapterNum);
        i.putExtra("carrierContent", article);
        i.putExtra("chapterStartPos", start);
        i.putExtra("chapterEndPos", end);
        startActivity(i);

    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning false lets ACTION_DOWN pass to the ViewPager so it can start dragging.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * 隐藏页顶和页底
     */
    private void hideTop() {
        // Does nothing unless the bottom bar is visible. The word-size panel is reset so the next
        // opening shows the section controls.
        if (mBottom.getVisibility() == View.VISIBLE) {
            mTop.startAnimation(mTopOut);
            mTop.setVisibility(View.GONE);
            mBottom.startAnimation(mBottomOut);
            mBottom.setVisibility(View.GONE);
            mWordSizeBtn.setSelected(false);
            mWordSizeContainer.setVisibility(View.GONE);
            mSectionContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Only records the tap; the action waits for the PrepareTapEvent. Returning false leaves
        // the event to the pager.
        prepareTap = true;
        x = e.getX();
        y = e.getY();

        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // 没有获取到onFling前的信息，通过滑动距离判最后界
        if (distanceX < 0) {
            // distanceX is the previous x minus the current x, so a finger moving right by 30
            // pixels gives -30, which asks for the previous page. At an edge, a mainly horizontal
            // move over 20 pixels arms a section load, and true is returned to keep the pager
            // still.
            if (getPage(BACKWARD) == null) {
                if (Math.abs(distanceX) > MIN_FLING_DISTANCE && Math.abs(distanceX) > Math.abs(distanceY)) {
                    mDirection = BACKWARD;
                    mLoadFlag = true;
                }
                return true;
            }
        } else if (distanceX > 0 && getPage(FORWARD) == null) {
            if (Math.abs(distanceX) > MIN_FLING_DISTANCE && Math.abs(distanceX) > Math.abs(distanceY)) {
                mDirection = FORWARD;
                mLoadFlag = true;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The armed flag is consumed once. At the book's ends a toast is shown and nothing loads.
        if (mLoadFlag) {
            mLoadFlag = false;
            if (mDirection == FORWARD && mNextItem == null) {
                Toast.makeText(this, "已到最后一页", Toast.LENGTH_SHORT).show();
                return true;
            } else if (mDirection == BACKWARD && mPreviousItem == null) {
                Toast.makeText(this, "已到第一页", Toast.LENGTH_SHORT).show();
                return true;
            }
            loadSection(mDirection);
            // If the neighbour already had pages, loadSection posted it synchronously and
            // mLoadingItem is null again, so the prompt is shown only when layout is still
            // pending.
            if (mLoadingItem != null) {
                mContent.setVisibility(View.GONE);
                mPrompt.setText("加载中");
                mPrompt.setVisibility(View.VISIBLE);
            }
        }
        // Any fling also closes the toolbars.
        if (mTop.getVisibility() == View.VISIBLE) {
            mTop.startAnimation(mTopOut);
            mTop.setVisibility(View.GONE);
            mBottom.startAnimation(mBottomOut);
            mBottom.setVisibility(View.GONE);
            mWordSizeBtn.setSelected(false);
            mWordSizeContainer.setVisibility(View.GONE);
            mSectionContainer.setVisibility(View.VISIBLE);
        }
        return false;
    }

    /**
     * 显示目录侧边栏时，滚动到当前章节的位置
     */
    private void scrollDirectory() {
        // Before the list has laid out any row, waits for one global layout, removes the listener
        // and retries.
        if (mItemList.getCount() != 0) {
            View view = mItemList.getChildAt(0);
            if (view == null) {
                mDirectoryContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // removeOnGlobalLayoutListener exists only from Jelly Bean on, so older
                        // systems use the earlier name.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            mDirectoryContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            mDirectoryContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        scrollDirectory();
                    }
                });
            } else {
                // Rows are taken as equal height: section 12 with 90-pixel rows scrolls to 1080.
                mDirectoryContainer.scrollTo(0, mCurSection * view.getHeight());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mGuide) {
            v.setVisibility(View.GONE);
        } else if (v == mBack) {
            finish();
        } else if (v == mAdd) {
            // When any subscriber exists for BookChangedEvent, adding is left to it through
            // TYPE_READER_FAV; otherwise the request is sent here as CODE_FAV.
            if (EventBus.getDefault().hasSubscriberForEvent(BookChangedEvent.class)) {
                EventBus.getDefault().post(new BookChangedEvent(BookChangedEvent.TYPE_READER_FAV, mBook));
            } else {
                AsyncNetWorkTask task = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this),
                    AppUtil.getTcmUrl("favou_add", "&type=book&id=" + mBook.getId()), false, 0, CODE_FAV);
                task.execute();
            }
        } else if (v == mDirectoryBtn) {
            v.setSelected(true);
            mDirectoryContainer.startAnimation(mLeftIn);
            mDirectoryContainer.setVisibility(View.VISIBLE);
            scrollDirectory();
            mCover.setVisibility(View.VISIBLE);
        } else if (v == mCover) {
            mDirectoryContainer.startAnimation(mLeftOut);
            mDirectoryContainer.setVisibility(View.GONE);
            mCover.setVisibility(View.GONE);
            mDirectoryBtn.setSelected(false);
        } else if (v == mWordSizeBtn) {
            // The size button toggles between the word-size panel and the section controls.
            if (v.isSelected()) {
                v.setSelected(false);

                mWordSizeContainer.setVisibility(View.GONE);
                mSectionContainer.setVisibility(View.VISIBLE);
            } else {
                v.setSelected(true);
                mWordSizeContainer.setVisibility(View.VISIBLE);
                mSectionContainer.setVisibility(View.GONE);
            }
        } else if (v == mPreSection) {
            if (mPreviousItem == null) {
                Toast.makeText(this, "已到第一章", Toast.LENGTH_SHORT).show();
            } else {
                gotoSection(mPreviousItem);
            }
        } else if (v == mNextSection) {
            if (mNextItem == null) {
                Toast.makeText(this, "已到最后一章", Toast.LENGTH_SHORT).show();
            } else {
                gotoSection(mNextItem);
            }
        } else if (v == mNormalSize) {
            // Going back to normal size does nothing when no size was ever chosen, since the
            // layout size is already in use.
            if (mTextSize != 0) {
                setTextSize(NORMAL_TEXT_SIZE);
            }
        } else if (v == mBigSize) {
            // An unset size counts as 20, so the first press gives 21; at 25 only a toast is
            // shown.
            int textSize = mTextSize == 0 ? NORMAL_TEXT_SIZE : mTextSize;
            if (textSize + 1 > MAX_TEXT_SIZE) {
                Toast.makeText(this, "已是最大字号", Toast.LENGTH_SHORT).show();
            } else {
                setTextSize(textSize + 1);
            }
        } else if (v == mSmallSize) {
            int textSize = mTextSize == 0 ? NORMAL_TEXT_SIZE : mTextSize;
            if (textSize - 1 < MIN_TEXT_SIZE) {
                Toast.makeText(this, "已是最小字号", Toast.LENGTH_SHORT).show();
            } else {
                setTextSize(textSize - 1);
            }
        } else if (v == mShare) {
            // Sharing the book enables the Qzone option and sends a download link, a fixed image,
            // the book name and its description.
            mShareDialog.showQzone();
            mShareDialog.setUrl("http://reader.example/download?book_id=" + mBookId);
            mShareDialog.setImg("http://img.reader.example/share.jpg");
            mShareDialog.setTitle("大象中医：" + mBookName);
            mShareDialog.setContent(mBookDesc);
            mShareDialog.setShareType(4);
            mShareDialog.show();
            MobClickAgentUtil.onEvent(this, "book_share");
        }
    }

    @Override
    public void shareCallback(boolean isSuccess) {
        // The dialog is closed only after a successful share, so the user can retry after a
        // failure.
        if (isSuccess) {
            mShareDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the page becoming visible through MobClickAgentUtil; onPause reports it leaving.
        MobClickAgentUtil.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobClickAgentUtil.onPause(this);
    }

}
