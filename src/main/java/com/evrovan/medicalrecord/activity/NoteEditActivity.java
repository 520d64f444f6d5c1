/*
 * Edits either a note attached to a carrier or a correction to a passage of text, chosen by the
 * editType extra, and closes itself once the edit is saved or uploaded. Intent extras are read
 * once in init. For a note, the stored item is loaded asynchronously and comes back as an EventBus
 * NoteEditDataEvent, which fills the text views. Saving a note runs on a DataManager worker,
 * writes through the DAOs and posts two events: this activity turns one into a sync call, and the
 * other makes it toast and finish. A correction first asks for a contact in an edit dialog, then
 * posts the text as form data and finishes on the network success callback.
 */
package com.evrovan.medicalrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.callback.DialogCallback;
import com.evrovan.medicalrecord.callback.MedicalRecordResponseCallback;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.dao.NoteCarrierDao;
import com.evrovan.medicalrecord.dao.NoteDetailDao;
import com.evrovan.medicalrecord.dialog.DefaultDialog;
import com.evrovan.medicalrecord.dialog.DefaultEditDialog;
import com.evrovan.medicalrecord.manager.DataManager;
import com.evrovan.medicalrecord.manager.SyncDataManager;
import com.evrovan.medicalrecord.message.NoteDataChangedEvent;
import com.evrovan.medicalrecord.message.NoteDetailDataChangedEvent;
import com.evrovan.medicalrecord.message.NoteEditDataEvent;
import com.evrovan.medicalrecord.model.NoteDetailItem;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.callback.ResponseCallBack;
import com.evrovan.medicinelib.common.CommonActivity;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 笔记编辑页面
 */
public class NoteEditActivity extends CommonActivity implements View.OnClickListener, DialogCallback, ResponseCallBack {
    /**
     * 编辑的类型：纠错还是笔记
     */
    public static final String EDITTYPE = "editType";
    /**
     * 笔记项ID
     */
    public static final String DETAILID = "detailId";
    /**
     * 笔记挂载类型（书籍 or 中药 or 方剂）
     */
    public static final String CARRIERTYPE = "carrierType";
    /**
     * 默认章节编号值
     */
    public static final int DEFAULTVALUE = -1;
    /**
     * 若出现纠错，则此值代表纠错所在篇章
     */
    public static final String CHAPTERNUM = "chapterNum";
    /**
     * 若出现纠错，则此值代表纠错文本的开始位置
     */
    public static final String CHAPTERSTARTPOS = "chapterStartPos";
    /**
     * 若出现纠错，则此值代表纠错文本的结束位置
     */
    public static final String CHAPTERENDPOS = "chapterEndPos";
    /**
     * 纠错时，纠错的文本
     */
    public static final String CARRIERCONTENT = "carrierContent";
    /**
     * 笔记挂载对象的ID
     */
    public static final String CARRIERID ="carrierId";
    /**
     * 书籍封面
     */
    public static final String BOOKCOVER = "bookCover";
    /**
     * 书名
     */
    public static final String BOOKTITLE = "bookTitle";
    /**
     * 书的作者
     */
    public static final String BOOKAUTHOR = "bookAuthor";
    /**
     * 书籍所属朝代
     */
    public static final String BOOKAGE = "bookAge";

    /**
     * Request codes handed to the dialogs and matched in dialogCallback: 0 is the contact dialog
     * for a correction and 1 is the discard-edits confirmation.
     */
    private static final int CORRECTREQUEST = 0;
    private static final int EXITREQUEST = 1;
    private boolean isExitDialog;
    private boolean isContactDialog;
    private View mBack;
    private TextView mTitle;
    private TextView mArticle;
    private EditText mNoteEdit;
    /*已编辑状态*/
    private int editStatus;
    /**
     * The stored note, loaded through NoteEditDataEvent; a note save is skipped while it is still
     * null, and the same object is changed in place before it is saved.
     */
    private NoteDetailItem noteDetailItem;
    private View mRight;
    private String detailId;
    private String editType;//类型
    private String carrierType;//carrier:载体、乘员
    private String carrieArticle;
    private String carrierId;
    private int chapterNum;//章节（暂无）
    /**
     * Both positions fall back to DEFAULTVALUE (-1) when the extra is absent, and each is copied
     * twice into the uploaded correction item.
     */
    private int chapterStartPos;//此章节的起始
    private int chapterEndPos;//此章节的结尾
    private String bookCover;
    private String bookTitle;
    private String bookAuthor;
    private String bookAge;
    /**
     * Built once in init and reused, so correctArticle can check isShowing and avoid showing it a
     * second time.
     */
    private DefaultEditDialog defaultEditDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before init, because init may start the asynchronous query whose result event
        // must be received here; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_note_edit);
        init();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void init() {
        isExitDialog = false;
        editStatus = 0;
        Intent intent = getIntent();
        if (intent != null) {
            // The dialog and the back button are set up whenever an intent exists, even if the
            // extras below fail the later check, so back still works.
            defaultEditDialog = new DefaultEditDialog(this, this,
                    CORRECTREQUEST, "留下联系方式，有机会获得礼品", "QQ号", 2);
            mBack = findViewById(R.id.back);
            mBack.setOnClickListener(this);
            editType = intent.getStringExtra(EDITTYPE);
            carrierType = intent.getStringExtra(CARRIERTYPE);
            detailId = intent.getStringExtra(DETAILID);
            carrieArticle = intent.getStringExtra(CARRIERCONTENT);
            // A missing passage becomes an empty string, so the correction item always carries
            // text rather than null.
            if(null == carrieArticle) {
                carrieArticle = "";
            }
            chapterNum = intent.getIntExtra(CHAPTERNUM, DEFAULTVALUE);
            chapterStartPos = intent.getIntExtra(CHAPTERSTARTPOS, DEFAULTVALUE);
            chapterEndPos = intent.getIntExtra(CHAPTERENDPOS, DEFAULTVALUE);
            carrierId = intent.getStringExtra(CARRIERID);
            bookCover = intent.getStringExtra(BOOKCOVER);
            bookTitle = intent.getStringExtra(BOOKTITLE);
            bookAuthor = intent.getStringExtra(BOOKAUTHOR);
            bookAge = intent.getStringExtra(BOOKAGE);
            // Views and listeners are wired only when both types are present and, for a note,
            // detailId or carrierId is set; a correction needs neither id here.
            if(editType != null && carrierType != null
                    && (!"note".equals(editType) || detailId != null || carrierId != null)){
                mTitle = (TextView) findViewById(R.id.title);
                mArticle = (TextView) findViewById(R.id.article_content);
                mRight = findViewById(R.id.title_right);
                mRight.setOnClickListener(this);
                mNoteEdit = (EditText) findViewById(R.id.note_edit);
                mNoteEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (null != s) {
                            // The first change moves editStatus from 0 to 1, and every later
                            // change sets it to 2. Loading a note calls setText, so the load
                            // counts as the first change, and only a following user edit reaches 2
                            // and makes leaving ask for confirmation.
                            editStatus = (editStatus == 0) ? 1 : 2;
                            String text = (s == null) ? "" : s.toString();
                            // The save button is hidden while the field is empty, so empty text
                            // can't be saved or sent.
                            if (("").equals(text)) {
                                mRight.setVisibility(View.GONE);
                            } else {
                                if (!mRight.isShown()) {
                                    mRight.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                if ("correct".equals(editType)) {//纠错
                    mTitle.setText("纠错");
                    mArticle.setText(carrieArticle);
                } else if("note".equals(editType)) {
                    mTitle.setText("笔记");
                    NoteDetailDao noteDetailDao=new NoteDetailDao();
                    // Nothing is returned here; the loaded item comes back as a NoteEditDataEvent
                    // handled on the main thread.
                    noteDetailDao.asyncQueryById(detailId, AppConfig.UID);
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBack) {//放弃此次编辑
            // Only state 2 counts as unsaved edits; states 0 and 1 close at once.
            if (editStatus == 2) {
                DefaultDialog defaultDialog = new DefaultDialog(this, EXITREQUEST,
                        this, null, "是否放弃此次编辑");
                defaultDialog.show();
            } else {
                finish();
            }
        }else if (v ==mRight) {//保存并退出
            if ("note".equals(editType)) {
                if (null != detailId && null != noteDetailItem) {
                    // The time and the text are captured on the main thread before the worker
                    // runs, so the worker never reads the EditText.
                    final long timeStamp = System.currentTimeMillis();
                    final String content = (mNoteEdit.getText() == null) ? "" : mNoteEdit.getText().toString();
                    DataManager.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                noteDetailItem.setTimeStamp(timeStamp);
                                noteDetailItem.setContent(content);
                                noteDetailItem.setType(editType);
                                /**保存后先标记为未同步*/
                                noteDetailItem.setSync(NoteDetailItem.UN_SYNC);
                                NoteCarrierDao dao = new NoteCarrierDao();
                                /**更新笔记隶属书籍的时间戳*/
                                dao.updateTimeStamp(carrierId, AppConfig.UID, timeStamp);
                                /**更新笔记*/
                                NoteDetailDao noteDetailDao = new NoteDetailDao();
                                noteDetailDao.saveNoteDetail(noteDetailItem, AppConfig.UID);
                                /**同步其他表项*/
                                EventBus.getDefault().post(new NoteDetailDataChangedEvent(noteDetailItem, AppConfig.UID, NoteDetailDataChangedEvent.UPDATE_TYPE));
                                /**更新数据层面状态*/
                                EventBus.getDefault().post(new NoteDataChangedEvent(carrierId));
                            }
                            catch (Throwable e) {
                                // A failure is only printed, and when it happens before the last
                                // post no NoteDataChangedEvent is sent, so the page stays open
                                // without a success toast.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }else if ("correct".equals(editType)) {
                correctArticle();
            }
        }
    }

    /**
     * Only shows the contact dialog; the upload happens later, when the dialog reports back
     * through dialogCallback with CORRECTREQUEST.
     */
    private void correctArticle() {
        if(!defaultEditDialog.isShowing()) {
            defaultEditDialog.show();
        }
    }

    @Override
    public void dialogCallback(int requestCode, Object object) {
        if (requestCode == CORRECTREQUEST) {
                if (null != object || object instanceof String) {
                    // The dialog result goes to upLoadCorrect, which casts it to String.
                    upLoadCorrect(object);
                }

        }else if (requestCode == EXITREQUEST) {//确定放弃此次编辑
            finish();
        }
    }

    /**
     * Posted by the note-save worker as its last step; on the main thread it reports success and
     * closes the page, and NoteListActivity re-queries its list on the same event.
     */
    public void onEventMainThread(NoteDataChangedEvent event) {
        Toast.makeText(getApplicationContext(), "笔记保存成功", Toast.LENGTH_SHORT).show();
        finish();
    }

    public void onEventMainThread(NoteEditDataEvent event) {
        // Fills the passage and the note text from the loaded item, and moves the cursor to the
        // end so typing continues after the existing text.
        if(null != event) {
            noteDetailItem = event.getNoteDetailItem();
            if (noteDetailItem != null) {
                String article = noteDetailItem.getArticle();
                String content = noteDetailItem.getContent();
                if (article != null) {
                    mArticle.setText(article);
                }
                if (content != null) {
                    mNoteEdit.setText(content);
                    mNoteEdit.setSelection(content.length());
                }
            }
        }
    }

    public void onEventMainThread(NoteDetailDataChangedEvent event) {
        // The consumed flag makes only the first handler that checks it run the sync for a given
        // event.
        if (event != null && !event.isConsumed()) {
            event.setIsConsumed(true);
            if (event.getType() == NoteDetailDataChangedEvent.UPDATE_TYPE && event.getNoteDetailItem() != null) {
                SyncDataManager.syncUpdateNoteDetailItem(event.getNoteDetailItem(), AppConfig.UID);
            } else if (event.getType() == NoteDetailDataChangedEvent.DELETE_TYPE && event.getId() != null) {
                SyncDataManager.syncDeleteNoteDetailItem(event.getId(), AppConfig.UID);
            }
        }
    }

    @Override
    public void onSuccess(Object data, String url, int requestCode) {
        // Called for the correction upload and closes the page, whereas onFailure only shows a
        // toast and leaves the text in place for another try.
        Toast.makeText(getApplicationContext(), "纠错上传成功", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onFailure(Throwable error, String url, int requestCode) {
        Toast.makeText(getApplicationContext(),
                "纠错上传失败，请检查网络情况", Toast.LENGTH_SHORT).show();
    }

    private void upLoadCorrect(Object object) {
        // A null contact is sent as an empty string.
        String contact = (String)object;
        if(null == contact) {
            contact = "";
        }
        String content;
        content = (mNoteEdit.getText() == null) ? "" : mNoteEdit.getText().toString();
        long timstamp = System.currentTimeMillis();
        // The item id is the MD5 of the current time in milliseconds joined to a fixed suffix; the
        // same id is sent again as callback_id in the URL.
        String cellId = AppUtil.getMD5(timstamp + "sfghfyllmx_rand");
        // The start and end positions are each passed twice, and the type is fixed to correct and
        // book whatever carrierType was given.
        NoteDetailItem detailItem = new NoteDetailItem(cellId, carrierId, 0,
                chapterStartPos,chapterStartPos,chapterEndPos,chapterEndPos,carrieArticle,
                content,timstamp,0,0,"correct", "book");
        detailItem.putExtraParam("qq", contact);
        String str = AppUtil.toJson(detailItem);
        byte[] buff;
        try {
            // The JSON is URL-encoded as UTF-8 and sent as one form field named content; for
            // example {"a":1} becomes content=%7B%22a%22%3A1%7D.
            str = URLEncoder.encode(str, "utf-8");
            buff = ("content=" + str).getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, both values are nulled and the check below skips the request
            // without telling the user.
            str = null;
            buff = null;
            e.printStackTrace();
        }

        if (str != null && buff != null) {
            String url = AppUtil.getTcmUrlWithoutUid("ya_anno_add", "&callback_id="
                    + detailItem.getId() + "&uid=" + AppConfig.UID);
            // This activity is passed to the callback as the ResponseCallBack for the upload
            // result.
            MedicalRecordResponseCallback callback = new MedicalRecordResponseCallback(this);
            AsyncNetWorkTask task = new AsyncNetWorkTask(callback, url, false
                    , 1);
            task.setPostData(buff);
            task.execute();
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back behaves like the back button in the title bar and asks first only in state 2; the
        // method returns false for back, and other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (editStatus == 2) {
                DefaultDialog defaultDialog = new DefaultDialog(this, EXITREQUEST
                        , this, null, "是否放弃此次编辑");
                defaultDialog.show();
            } else {
              finish();
            }
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
