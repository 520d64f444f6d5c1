/*
 * Shows one book's details and its table of contents, and lets the user add the book and open it
 * in ReaderActivity. A book already saved for AppConfig.UID is shown from BookDownloadDao at once,
 * and downloads of its content and directory files are started. Otherwise the detail and directory
 * are fetched over the network, and responses are told apart by request code. Adding the book is
 * either forwarded as a BookChangedEvent or sent as a favou_add request guarded by mFavPending. On
 * success that request saves the book and starts the downloads. EventBus is registered in onCreate
 * and unregistered in onDestroy, and the directory list is built once, from either a network
 * response or a finished BookDirDownloadEvent.
 */
package com.evrovan.medicalrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.bookdownload.BookDirDownloadEntry;
import com.evrovan.medicalrecord.bookdownload.BookDirDownloadEvent;
import com.evrovan.medicalrecord.bookdownload.BookDownloadDao;
import com.evrovan.medicalrecord.callback.MedicalRecordResponseCallback;
import com.evrovan.medicalrecord.callback.ShareCallback;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.dialog.ShareDialog;
import com.evrovan.medicalrecord.message.BookChangedEvent;
import com.evrovan.medicalrecord.model.DirectoryItem;
import com.evrovan.medicalrecord.model.MedicalBook;
import com.evrovan.medicalrecord.service.DownloadService;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.util.FileUtil;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicalrecord.widgets.NetWorkImageView;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.callback.ResponseCallBack;
import com.evrovan.medicinelib.common.CommonActivity;
import com.evrovan.medicinelib.download.DownloadEntry;
import com.evrovan.medicinelib.util.DefaultGsonUtil;
import com.evrovan.medicinelib.util.IOUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

public class MedicalBookDetailActivity extends CommonActivity implements
		View.OnClickListener, ShareCallback, ResponseCallBack {

	/**
	 * Intent extra keys read in onCreate; the FROM value decides in favBook whether adding the
	 * book is forwarded as an event or requested from the server.
	 */
	public static final String BOOK_ID = "book_id";
	public static final String FROM = "from";
	private String mBookId;
	private String mFrom;
	private TextView mTitle;
	private NetWorkImageView mCover;
	private TextView mBookName;
	private TextView mAuthor;
	private TextView mAbs;
	private TextView mAdd;
	private ListView mDirectory;
	/**
	 * Stays null until the directory is first shown; the BookDirDownloadEvent handler uses that
	 * null to know the directory still needs filling.
	 */
	private ArrayAdapter<DirectoryItem> mAdapter;

	private View mBack;
	private View mShare;
	private View mRead;
	private View mLoadMore;
	private ScrollView mContent;
	/**
	 * Starts as an empty MedicalBook and is either replaced by the saved copy or filled in place
	 * by parseJson and parseDir as responses arrive.
	 */
	private MedicalBook mBook;
	private BookDownloadDao dao;
	private ShareDialog mShareDialog;
	/**
	 * Attribute map passed with every click event; it holds only the page name.
	 */
	private HashMap<String, String> keys;
	/**
	 * True while a favou_add request is in flight; it is cleared in both onSuccess and onFailure
	 * for CODE_FAV, so repeated taps send a single request.
	 */
	private boolean mFavPending;

	/**
	 * Request codes given to AsyncNetWorkTask and handed back to onSuccess and onFailure to tell
	 * the three responses apart.
	 */
	private static final int CODE_DETAIL = 0;
	private static final int CODE_DIR = 1;
	private static final int CODE_FAV = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medical_book_detail);
		// From here until onDestroy, both onEventMainThread handlers can be called.
		EventBus.getDefault().register(this);

		keys = new HashMap<String, String>();
		keys.put("page", "MedicalBookDetailActivity");

		mBookId = getIntent().getStringExtra(BOOK_ID);
		mFrom = getIntent().getStringExtra(FROM);
		mBook = new MedicalBook();
		// Must exist before init, which queries it straight away.
		dao = new BookDownloadDao();
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Created in init, which onCreate always calls, so it is set by the time the activity is
		// destroyed.
		mShareDialog.dismiss();
		EventBus.getDefault().unregister(this);
	}

	private void init() {
		mContent = (ScrollView) findViewById(R.id.content);
		mBack = findViewById(R.id.back);
		mShare = findViewById(R.id.share);
		mTitle = (TextView) findViewById(R.id.title);
		mCover = (NetWorkImageView) findViewById(R.id.book_cover);
		mBookName = (TextView) findViewById(R.id.book_name);
		mAuthor = (TextView) findViewById(R.id.author);
		mAbs = (TextView) findViewById(R.id.abs);
		mLoadMore = findViewById(R.id.load_more);
		mRead = findViewById(R.id.read);
		mAdd = (TextView) findViewById(R.id.add);
		mDirectory = (ListView) findViewById(R.id.directory);
		mShareDialog = new ShareDialog(this, this);
		
		// A book saved for the current uid skips the network; its directory then arrives through
		// the BookDirDownloadEvent handler rather than a CODE_DIR response.
		MedicalBook book = dao.queryBook(AppConfig.UID, mBookId);
		if(book != null) {
			mBook = book;
			initBook();
			download(book);
		} else {
			// Detail and directory are requested in parallel and may come back in either order;
			// each response only fills its own part of mBook.
			AsyncNetWorkTask task = new AsyncNetWorkTask(
					new MedicalRecordResponseCallback(this),
					AppUtil.getTcmUrl("zyb_book_detail", "&id=" + mBookId),
					false, 0, CODE_DETAIL);
			task.execute();

			AsyncNetWorkTask task1 = new AsyncNetWorkTask(
					new MedicalRecordResponseCallback(this),
					AppUtil.getTcmUrl("zyb_book_dirlist", "&id=" + mBookId),
					false, 0, CODE_DIR);
			task1.execute();
		}
	}

	@Override
	public void onSuccess(Object data, String url, int requestCode) {
		// Cleared before the data check, so even an empty or failed response lets the user tap add
		// again.
		if (requestCode == CODE_FAV) {
			mFavPending = false;
		}
		if (data != null) {
			JsonObject object = (JsonObject) data;
			String code = DefaultGsonUtil.getAsString(object, "code", null);
			// A response whose code is not "ok" is ignored without any message.
			if ("ok".equals(code)) {
				if(requestCode == CODE_DETAIL) {
					JsonObject content = DefaultGsonUtil.getAsJsonObject(object,
							"content", null);
					if (content != null) {
						mBook.parseJson(content);
						initBook();
					}
				} else if(requestCode == CODE_DIR) {
					String str = DefaultGsonUtil.getAsString(object, "content",
							null);
					if (str != null) {
						// The directory content arrives as a string that must go through
						// AppUtil.DESDeCode before it parses as a JSON array.
						str = AppUtil.DESDeCode(str);

						JsonParser parser = new JsonParser();
						JsonArray content = parser.parse(str).getAsJsonArray();
						mBook.parseDir(content, 1);
						initDirectory();
					}
				} else if(requestCode == CODE_FAV) {
					JsonObject content = DefaultGsonUtil.getAsJsonObject(object,
							"content", null);
					if (content != null) {
						// The default "0" matters because "0" is what marks a book as not added; a
						// reply without an id leaves the button unchanged.
						String favId = DefaultGsonUtil.getAsString(content,
								"id", "0");
						mBook.setFavId(favId);
						// This activity receives its own TYPE_ADDED event too, and that handler
						// switches the add button to its selected state.
						EventBus.getDefault().post(new BookChangedEvent(BookChangedEvent.TYPE_ADDED,mBook));
						// Once added, the book is saved for the uid and its files are downloaded,
						// just like a book opened from storage.
						dao.saveBook(mBook,AppConfig.UID);
						download(mBook);
					}
				}
			}
		}
	}

	@Override
	public void onFailure(Throwable e, String url, int requestCode) {
		if (requestCode == CODE_FAV) {
			mFavPending = false;
		}
		// Every failure, whatever its request code, shows the same toast.
		Toast.makeText(this, R.string.network_useless, Toast.LENGTH_SHORT)
		.show();
	}

	@Override
	public void onClick(View v) {
		if (v == mBack) {
			MobClickAgentUtil.onEvent(this, "back", keys);
			finish();
		} else if (v == mRead) {
			MobClickAgentUtil.onEvent(this, "read", keys);
			Intent intent = new Intent(this, ReaderActivity.class);
			intent.putExtra("book_id", mBookId);
			intent.putExtra("book_name", mBook.getName());
			intent.putExtra("fav_id", mBook.getFavId());
			intent.putExtra("book_desc", mBook.getAbs());
			intent.putExtra("book_img", mBook.getImg());
			intent.putExtra("book_author", mBook.getAuthor());
			intent.putExtra("book_dynasty", mBook.getDynasty());
			startActivity(intent);
		} else if (v == mAdd) {
			MobClickAgentUtil.onEvent(this, "add", keys);
			// Only a book whose fav id is "0" is added; tapping again after adding does nothing.
			if ("0".equals(mBook.getFavId())) {
				favBook();
			}
		} else if (v == mLoadMore) {
			MobClickAgentUtil.onEvent(this, "more", keys);
			// Integer.MAX_VALUE lifts the line limit so the whole abstract shows, and the
			// load-more control is no longer needed.
			mAbs.setMaxLines(Integer.MAX_VALUE);
			mLoadMore.setVisibility(View.GONE);
		} else if(v == mAbs) {
			MobClickAgentUtil.onEvent(this, "abs", keys);
			// Expands the abstract like load-more does but leaves that control visible.
			mAbs.setMaxLines(Integer.MAX_VALUE);
		} else if(v == mShare) {
			MobClickAgentUtil.onEvent(this, "share", keys);
			mShareDialog.setUrl("http://app.example/book/download?book_id=" + mBookId);
			mShareDialog.setImg("http://img.example/share_icon.jpg");
			mShareDialog.setTitle("大象中医：" + mBook.getName());
			mShareDialog.setContent(mBook.getAbs());
			mShareDialog.show();
			MobClickAgentUtil.onEvent(this, "book_share");
		}

	}

	/**
	 * Click listeners are attached here rather than in init, so the buttons do nothing until book
	 * data has been shown; the content view is made visible only at the end.
	 */
	private void initBook() {
		mBack.setOnClickListener(this);
		mShare.setOnClickListener(this);
		mRead.setOnClickListener(this);
		mAdd.setOnClickListener(this);
		mLoadMore.setOnClickListener(this);

		if (!"0".equals(mBook.getFavId())) {
			mAdd.setText("已加入");
			mAdd.setSelected(true);
		}

		mTitle.setText(mBook.getBookName());
		mCover.setUrl(mBook.getImg());
		mBookName.setText(mBook.getBookName());
		String author = mBook.getAuthor();
		// A non-empty dynasty is put before the author with two spaces, e.g. dynasty "A" and
		// author "B" display as "A  B".
		if(mBook.getDynasty().length() > 0) {
			author = mBook.getDynasty() + "  " + mBook.getAuthor();
		}
		mAuthor.setText(author);
		mAbs.setText(mBook.getAbs());
		mAbs.setOnClickListener(this);

		mContent.setVisibility(View.VISIBLE);

	}

	private void initDirectory() {
		// The adapter wraps the list returned by mBook.getDirectory(); each call builds a new
		// adapter and replaces the old one.
		mAdapter = new ArrayAdapter<DirectoryItem>(this,
				R.layout.directory_item, mBook.getDirectory());
		// Keeps the list from taking focus.
		mDirectory.setFocusable(false);
		mDirectory.setAdapter(mAdapter);
		mDirectory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MobClickAgentUtil.onEvent(getApplicationContext(), "dir", keys);
				Intent intent = new Intent(MedicalBookDetailActivity.this,
						ReaderActivity.class);
				intent.putExtra("book_id", mBookId);
				intent.putExtra("book_name", mBook.getName());
				intent.putExtra("fav_id", mBook.getFavId());
				intent.putExtra("book_desc", mBook.getAbs());
				intent.putExtra("book_img", mBook.getImg());
				intent.putExtra("book_author", mBook.getAuthor());
				intent.putExtra("book_dynasty", mBook.getDynasty());
				// Passes the tapped entry along with the same extras the read button sends.
				intent.putExtra("directory_item", (Serializable) mAdapter.getItem(position));
				startActivity(intent);
			}
		});

	}

	public void onEventMainThread(BookChangedEvent event) {
		Log.d("request", "0\t" + event.getType() + "\t" + 6);
		// TYPE_ADDED can come from this activity's own add request or from elsewhere;
		// TYPE_READER_FAV goes through favBook, so the FROM and pending rules still apply.
		if (event.getType() == BookChangedEvent.TYPE_ADDED) {
			mAdd.setText("已加入");
			mAdd.setSelected(true);
		} else if (event.getType() == BookChangedEvent.TYPE_READER_FAV) {
			favBook();
		}
	}
	
	private void favBook() {
		// Opened from MedicalBookActivity, the add is handed off as a TYPE_FAV event tagged
		// FROM_DETAIL; no request is sent and mFavPending is left unchanged.
		if("MedicalBookActivity".equals(mFrom)) {
			EventBus.getDefault().post(
					new BookChangedEvent(BookChangedEvent.TYPE_FAV, mBook, BookChangedEvent.FROM_DETAIL));
		} else if (!mFavPending) {
			mFavPending = true;
			AsyncNetWorkTask task = new AsyncNetWorkTask(
					new MedicalRecordResponseCallback(this), AppUtil.getTcmUrl(
							"favou_add", "&type=book&id=" + mBook.getId()),
					false, 0, CODE_FAV);
			task.execute();
		}
	}
	
	private void download(MedicalBook book) {
		// A null or empty stored path means the content file is missing, so it is queued under
		// medical_record/book_download as entryId.txt, starting from start=0.
		String filePath = dao.queryFile(book.getId(), BookDownloadDao.TYPE_CONTENT);
		if(filePath == null || filePath.length() == 0) {
			book.setFileName(FileUtil.createExternalFilePath(
					"medical_record/book_download",
					book.getEntryId() + ".txt"));
			book.setDataUrl(AppUtil.getTcmUrl("zyb_book_content", "&id=" + book.getId() + "&start=0"));
			download(book, (byte) 2);
		}
		
		String fileName = dao.queryFile(book.getId(), BookDownloadDao.TYPE_DIR);
		BookDirDownloadEntry entry = new BookDirDownloadEntry(book.getId());
		// An already-downloaded directory is announced with a FINISHED event, so the same handler
		// that reads fresh downloads builds the list from the file.
		if(fileName != null && fileName.length() != 0) {
			entry.setFileName(fileName);
			entry.setStatus(DownloadEntry.FINISHED);
			EventBus.getDefault().post(new BookDirDownloadEvent(entry));
		} else {
			entry.setFileName(FileUtil.createExternalFilePath(
					"medical_record/book_download",
					entry.getEntryId() + ".txt"));
			entry.setDataUrl(AppUtil.getTcmUrl("zyb_book_dirlist", "&id=" + entry.getId()));
			download(entry, (byte) 3);
		}
		
		
	}
	
	/**
	 * Starts DownloadService through the application instance, passing the entry as "data" and the
	 * caller's type byte as "type".
	 */
	private void download(DownloadEntry entry,byte type) {
		Intent i = new Intent(MedicalRecordApplication.getInstance(),
				DownloadService.class);
		i.putExtra("type", type);
		i.putExtra("data", entry);
		MedicalRecordApplication.getInstance()
				.startService(i);
	}
	
	public void onEventMainThread(BookDirDownloadEvent event) {
		// Fills the directory only once, and only from a finished download whose id matches
		// mBookId as a string.
		if(mAdapter == null) {
			DownloadEntry entry = event.getEntry();
			if(entry.getStatus() == DownloadEntry.FINISHED && String.valueOf(entry.getId()).equals(mBookId)) {
				File file = new File(entry.getFileName());
				byte[] b = IOUtil.readFromFile(file);
				// An unreadable file, a code other than "ok" or any parsing exception deletes the
				// stored entry through the dao, and the directory stays empty.
				if(b == null) {
					dao.deleteEntry(entry);
				} else {
					try {
						String str = new String(b, "utf-8");
						JsonParser parser = new JsonParser();
						JsonObject object = parser.parse(str).getAsJsonObject();
						String code = DefaultGsonUtil.getAsString(object, "code", null);
						if ("ok".equals(code)) {
							String c = DefaultGsonUtil.getAsString(object, "content",
									null);
							c = AppUtil.DESDeCode(c);
							
							JsonArray content = parser.parse(c).getAsJsonArray();
							mBook.parseDir(content, 1);
							initDirectory();
						} else {
							dao.deleteEntry(entry);
						}
					} catch(Exception e) {
						dao.deleteEntry(entry);
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void shareCallback(boolean success) {
		// The dialog closes only after a successful share; on failure it stays open.
		if(success) {
			mShareDialog.dismiss();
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
	
}
