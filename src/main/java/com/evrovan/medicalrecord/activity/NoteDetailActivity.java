/*
 * Shows the notes a user has collected for one book or classical formula, identified by intent
 * extras. init() fills the header from those extras and starts NoteDetailDao.asyncQuery; the rows
 * arrive later as a NoteDetailItemsEvent on the main thread, which refills the list that the
 * adapter holds. Other EventBus events re-run that query, sync edits and deletions, ask for delete
 * confirmation through DefaultDialog (answered in dialogCallback), or post a share request whose
 * reply in onSuccess sets up and shows the ShareDialog. Registration in onCreate comes before
 * init() so the query's result event has a receiver, and unregistration happens in onDestroy.
 */
package com.evrovan.medicalrecord.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.adapter.NoteDetailAdapter;
import com.evrovan.medicalrecord.callback.DialogCallback;
import com.evrovan.medicalrecord.callback.MedicalRecordResponseCallback;
import com.evrovan.medicalrecord.callback.ShareCallback;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.dao.NoteDetailDao;
import com.evrovan.medicalrecord.dialog.DefaultDialog;
import com.evrovan.medicalrecord.dialog.ShareDialog;
import com.evrovan.medicalrecord.manager.SyncDataManager;
import com.evrovan.medicalrecord.message.NoteBookDataDeleteEvent;
import com.evrovan.medicalrecord.message.NoteDataChangedEvent;
import com.evrovan.medicalrecord.message.NoteDetailDataChangedEvent;
import com.evrovan.medicalrecord.message.NoteDetailItemDeleteEvent;
import com.evrovan.medicalrecord.message.NoteDetailItemsEvent;
import com.evrovan.medicalrecord.message.NoteDetailLookEvent;
import com.evrovan.medicalrecord.message.NoteShareEvent;
import com.evrovan.medicalrecord.model.NoteDetailItem;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicalrecord.widgets.NetWorkImageView;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.callback.ResponseCallBack;
import com.evrovan.medicinelib.common.CommonActivity;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Description:典藏详情（书籍or古方）
 */
public class NoteDetailActivity extends CommonActivity implements View.OnClickListener, DialogCallback, ShareCallback, ResponseCallBack {
    /**
     * Shows noteDetailItems through detailAdapter; tapping a row opens the note editor.
     */
    private ListView mDetailList;
    //后退图标
    private View mBack;
    //书籍or古方图标
    private NetWorkImageView netWorkImageView;
    //书籍or古方名
    private TextView mBookName;
    //作者信息
    private TextView mBookAuthor;
    //典藏数量
    private TextView mBookNum;
    //"阅读"按钮
    private TextView mBookRead;
    //详情数据
    private ArrayList<NoteDetailItem> noteDetailItems;
    /**
     * Holds the same noteDetailItems instance, so the event handlers change that list in place and
     * call notifyDataSetChanged instead of replacing it.
     */
    private NoteDetailAdapter detailAdapter;
    //传过来的数据
    private String carrierId;
    /**
     * Either "book" or "classical_case"; the NoteDetailLookEvent handler branches on it.
     */
    private String carrierType;
    /**
     * These strings fall back to "" when their extra is missing, so setText, URLEncoder.encode and
     * the reader intent never receive null.
     */
    private String bookName;
    private String bookDesc;
    private String bookImg;
    private String bookAuthor;
    private String bookDynasty;
    /**
     * Starts from the caller's extra, then is overwritten with the number of loaded items.
     */
    private int bookNum;

    private static final int DEFAULTVALUE = -1;
    /**
     * Intent extra keys that init() reads; callers must use these constants, since the key strings
     * are what is matched.
     */
    public static final String BOOKNAME = "bookName";
    public static final String BOOKDESC = "bookDesc";
    public static final String BOOKIMG = "bookImg";
    public static final String BOOKAUTHOR = "bookAuthor";
    public static final String CARRIERTYPE = "carreierType";
    public static final String CARRIERID = "carrierId";
    public static final String BOOKDYNASTY = "bookDynasty";
    public static final String BOOKNUM = "bookNum";
    //分享弹出框
    private ShareDialog mShareDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //EventBus注册
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_note_detail);
        // Runs after registration so the query started inside init() has a subscriber for its
        // result.
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog's window does not outlive the activity.
        mShareDialog.dismiss();
        //EventBus解注册
        EventBus.getDefault().unregister(this);
    }

    private void init() {
        // This activity is both the context and the ShareCallback, so share results come back to
        // shareCallback().
        mShareDialog = new ShareDialog(this,this);
        mBack = findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mDetailList = (ListView) findViewById(R.id.detailList);
        noteDetailItems = new ArrayList<>();
        detailAdapter = new NoteDetailAdapter(noteDetailItems);
        mDetailList.setAdapter(detailAdapter);
        mDetailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or beyond the item count are ignored, so get() never throws.
                if (position < noteDetailItems.size()) {
                    MobClickAgentUtil.onEvent(getApplicationContext(),"note_detail_edit");
                    NoteDetailItem noteDetailItem = noteDetailItems.get(position);
                    gotoNoteEdit(noteDetailItem);
                }
            }
        });
        Intent intent = getIntent();
        carrierId = intent.getStringExtra(CARRIERID);
        carrierType = intent.getStringExtra(CARRIERTYPE);
        // Without both id and type the screen stops here: header views stay unset and no query
        // runs, so the list stays empty.
        if (carrierId == null || carrierType == null) return;
        bookName = intent.getStringExtra(BOOKNAME);
        if (bookName == null) bookName = "";
        bookDesc = intent.getStringExtra(BOOKDESC);
        if (bookDesc == null) bookDesc = "";
        bookImg = intent.getStringExtra(BOOKIMG);
        if (bookImg == null) bookImg = "";
        bookAuthor = intent.getStringExtra(BOOKAUTHOR);
        if (bookAuthor == null) bookAuthor = "";
        bookDynasty = intent.getStringExtra(BOOKDYNASTY);
        if (bookDynasty == null) bookDynasty = "";
        bookNum = intent.getIntExtra(BOOKNUM,0);
        netWorkImageView = (NetWorkImageView) findViewById(R.id.cover_img);
        netWorkImageView.setUrl(bookImg);
        mBookName = (TextView) findViewById(R.id.book_title);
        mBookName.setText(bookName);
        mBookAuthor = (TextView) findViewById(R.id.book_author);
        // Author and dynasty share one line, separated by a tab.
        mBookAuthor.setText(bookAuthor + "\t" + bookDynasty);
        mBookNum = (TextView) findViewById(R.id.book_num);
        // Appending "" turns the int into text; setText(int) would treat it as a resource id.
        mBookNum.setText(bookNum + "");
        mBookRead = (TextView) findViewById(R.id.book_read);
        mBookRead.setOnClickListener(this);
        // The result comes back as a NoteDetailItemsEvent, handled below.
        new NoteDetailDao().asyncQuery(carrierId, AppConfig.UID);
    }


    private void gotoNoteEdit(NoteDetailItem noteDetailItem) {
        Intent intent = new Intent(this, NoteEditActivity.class);
        intent.putExtra("detailId", noteDetailItem.getId());
        intent.putExtra("editType", noteDetailItem.getType());
        // The carrier type is always sent as "book", whatever carrierType holds.
        intent.putExtra("carrierType", "book");
        intent.putExtra("carrierId", noteDetailItem.getCarrierId());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == mBack) {
            finish();
        } else if (v == mBookRead) {
            gotoRead();
        }
    }

    //获取笔记典藏列表
    public void onEventMainThread(NoteDetailItemsEvent event) {
        if (event != null && event.getNoteDetailItems() != null) {
            ArrayList<NoteDetailItem> noteDetailItems = event.getNoteDetailItems();
            // clear() plus addAll() keeps the adapter's list instance, so the adapter sees the new
            // rows.
            this.noteDetailItems.clear();
            this.noteDetailItems.addAll(noteDetailItems);
            detailAdapter.notifyDataSetChanged();
            // The header count follows the loaded rows, e.g. three items show "3" whatever bookNum
            // the caller passed.
            bookNum = noteDetailItems.size() < 0 ? 0 : noteDetailItems.size();
            // mBookNum is only assigned when init() passed its early return.
            if (mBookNum != null)
                mBookNum.setText(bookNum + "");
        }
    }

    //笔记数据改变
    public void onEventMainThread(NoteDataChangedEvent event) {
        // A null carrier id in the event means any change, so the list re-queries; otherwise only
        // changes for this carrier do.
        if (event != null && (event.getCarrierId() == null || event.getCarrierId().equals(carrierId)))
            new NoteDetailDao().asyncQuery(carrierId, AppConfig.UID);
    }

    //点击详情查看
    public void onEventMainThread(NoteDetailLookEvent event) {
        if (event != null && event.getNoteDetailItem() != null) {
            // Only books open the reader at the note's position; other carrier types do nothing
            // here.
            if ("book".equals(carrierType)) {
                gotoRead(event.getNoteDetailItem());
            } else if ("classical_case".equals(carrierType)) {

            }
        }
    }
    //典藏详情数据改变
    public void onEventMainThread(NoteDetailDataChangedEvent event) {
        // The consumed flag lets the first receiver handle the event once; any other subscriber
        // checking the flag skips it.
        if (event != null && !event.isConsumed()) {
            event.setIsConsumed(true);
            // An update needs the item and a delete needs an id; an event with neither is dropped.
            if (event.getType() == NoteDetailDataChangedEvent.UPDATE_TYPE && event.getNoteDetailItem() != null)
                //更新典藏详情数据
                SyncDataManager.syncUpdateNoteDetailItem(event.getNoteDetailItem(), AppConfig.UID);
            else if (event.getType() == NoteDetailDataChangedEvent.DELETE_TYPE && event.getId() != null)
                //删除典藏详情数据
                SyncDataManager.syncDeleteNoteDetailItem(event.getId(), AppConfig.UID);
        }
    }


    //笔记本数据删除后重新查询典藏列表
    public void onEventMainThread(NoteBookDataDeleteEvent event) {
        if (event != null && carrierId != null)
            new NoteDetailDao().asyncQuery(carrierId, AppConfig.UID);
    }
    //分享
    public void onEventMainThread(NoteShareEvent event){
       // Runs only while the inherited actived flag is set; the reply goes to onSuccess or
       // onFailure through MedicalRecordResponseCallback.
       if(actived){
           String shareUrl = "http://api.example/yian/util/note.php";
           AsyncNetWorkTask asyncNetWorkTask = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this),
                   shareUrl,false, 1);
           // User profile values are read from the preferences file named by the user id.
           SharedPreferences sharedPreferences = getSharedPreferences(AppConfig.UID,0);
           try {
               String user_nickname = sharedPreferences.getString("nickname",null);
               String user_headurl = sharedPreferences.getString("head_url",null);
               // Builds a form-encoded body with each value UTF-8 encoded, so a note containing
               // "a&b" is sent as "a%26b" and does not split into a new field; the author field is
               // dynasty, a space, then author.
               String note = "note=" + URLEncoder.encode(event.getNoteContent(),"utf-8") + "&text="+
                       URLEncoder.encode(event.getArticleContent(),"utf-8") +"&book_name="+
                       URLEncoder.encode(bookName,"utf-8") +"&book_url="+
                       URLEncoder.encode(bookImg,"utf-8") +"&author="+
                       URLEncoder.encode(bookDynasty+" "+bookAuthor,"utf-8");
               // Nickname and avatar are appended only when stored.
               if(user_nickname != null)
                   note += "&user=" + URLEncoder.encode(user_nickname,"utf-8");
               if(user_headurl !=null)
                   note += "&head_url=" + URLEncoder.encode(user_headurl,"utf-8");
               byte[] data = note.getBytes("utf-8");
               asyncNetWorkTask.setPostData(data);
               asyncNetWorkTask.execute();
           }catch (Exception e){
               e.printStackTrace();
           }

       }
    }
    //删除当前的笔记记录
    public void onEventMainThread(NoteDetailItemDeleteEvent event){
        if(event != null && event.getId() != null){
            // The note id is passed as the dialog's data and returned unchanged to
            // dialogCallback() on confirmation.
            DefaultDialog dialog = new DefaultDialog(this, 0, this, event.getId(),"是否删除笔记记录");
            dialog.show();
        }
    }

    /**
     * Opens the reader for the whole book, passing every header value from the extras.
     */
    private void gotoRead() {
        Intent intent = new Intent(this, ReaderActivity.class);
        intent.putExtra("from", 1);
        intent.putExtra("book_id", carrierId);
        intent.putExtra("book_name", bookName);
        intent.putExtra("book_desc", bookDesc);
        intent.putExtra("book_img", bookImg);
        intent.putExtra("book_author", bookAuthor);
        intent.putExtra("book_dynasty", bookDynasty);
        startActivity(intent);
    }

    /**
     * Same as gotoRead(), plus the chapter and character range of the note, so the reader can open
     * at that passage.
     */
    private void gotoRead(NoteDetailItem noteDetailItem) {
        Intent intent = new Intent(this, ReaderActivity.class);
        intent.putExtra("from", 1);
        intent.putExtra("book_id", carrierId);
        intent.putExtra("book_name", bookName);
        intent.putExtra("book_desc", bookDesc);
        intent.putExtra("book_img", bookImg);
        intent.putExtra("book_author", bookAuthor);
        intent.putExtra("book_dynasty", bookDynasty);
        intent.putExtra("cur_section", noteDetailItem.getChapterNum());
        intent.putExtra("chapterStartPos",noteDetailItem.getChapterStartPosition());
        intent.putExtra("chapterEndPos",noteDetailItem.getChapterEndPosition());
        startActivity(intent);
    }

    @Override
    public void shareCallback(boolean shareSuccess) {
        // Only a successful share closes the dialog; after a failure it stays open for another
        // try.
        if(shareSuccess)
            mShareDialog.dismiss();
    }

    @Override
    public void onSuccess(Object object, String resultStr, int funcType) {
        if(object != null){
            // The reply is read as a JSON object, and only code "ok" leads on to the share dialog.
            JsonObject jsonObject = (JsonObject)object;
            String code = DefaultGsonUtil.getAsString(jsonObject,"code",null);
            if("ok".equals(code)){
                // The server's url becomes the dialog's image, while its link, title and content
                // are cleared, so the note is shared as a picture.
                mShareDialog.hideQzone();
                String url = DefaultGsonUtil.getAsString(jsonObject,"url",null);
                mShareDialog.setUrl(null);
                mShareDialog.setImg(url);
                mShareDialog.setTitle(null);
                mShareDialog.setContent(null);
                mShareDialog.setShareType(2);
                mShareDialog.show();
                MobClickAgentUtil.onEvent(this,"note_share");
            }
        }
    }

    @Override
    public void onFailure(Throwable t, String errorMsg, int funcType) {
        // Every failure shows the same network toast, whatever the request.
        Toast.makeText(this,R.string.network_useless,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void dialogCallback(int method, Object data) {
        // data is the id given to DefaultDialog in the NoteDetailItemDeleteEvent handler, so the
        // cast expects a String.
        String id = (String) data;
        if(id != null){
            NoteDetailDao noteDetailDao = new NoteDetailDao();
            noteDetailDao.asyncDeleteNoteDetailById(id, AppConfig.UID, false);
        }
    }
}
