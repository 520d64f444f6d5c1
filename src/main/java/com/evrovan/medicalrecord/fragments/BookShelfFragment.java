/*
 * Shows the user's shelf of favourite books in a grid, with a blank entry kept last whose click
 * posts an add request event. On creation it reads the shelf from the local download store, and it
 * falls back to a network list request only when that store is empty, saving whatever arrives.
 * Edit mode lets the user check books and send one delete request, and a successful reply removes
 * them from the grid and from the store. Shelf changes are announced on the default EventBus, and
 * books added elsewhere come back through it while the fragment is attached.
 */
package com.evrovan.medicalrecord.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.activity.ReaderActivity;
import com.evrovan.medicalrecord.adapter.ShelfBookAdapter;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.bookdownload.BookDownloadDao;
import com.evrovan.medicalrecord.callback.MedicalRecordResponseCallback;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.message.BookChangedEvent;
import com.evrovan.medicalrecord.model.MedicalBook;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.callback.ResponseCallBack;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 书架页面
 */
public class BookShelfFragment extends Fragment implements ResponseCallBack {
	/**
	 * 加载数据
	 */
	private static final int CODE_LOAD = 0;
	/**
	 * 删除数据
	 */
	private static final int CODE_DELETE = 1;
	/**
	 * 加载书籍列表
	 */
	private GridView mBookList;
	/**
	 * 数据
	 */
	private ArrayList<MedicalBook> mBooks;
	/**
	 * 待删除的书籍
	 */
	private ArrayList<MedicalBook> mDeletedBooks;
	/**
	 * 删除
	 */
	private View mDelete;
	/**
	 * 是否可编辑
	 */
	private boolean mEditable;
	/**
	 * 适配器
	 */
	private ShelfBookAdapter mAdapter;
	/**
	 * 异步任务
	 */
	private AsyncNetWorkTask mTask;
	/**
	 * 本地缓存
	 */
	private BookDownloadDao dao;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_book_shelf, container,
				false);
		init(view, inflater);
		return view;
	}

	/**
	 * @Title: init method description:初始化视图并加载书籍
	 * @param view
	 * @param inflater
	 * @return void
	 * @throws
	 */
	private void init(View view, LayoutInflater inflater) {
		dao = new BookDownloadDao();
		mBooks = new ArrayList<MedicalBook>();
		// The blank book appended here is the trailing placeholder: every later insert goes to
		// index 0 so it stays last, and edit() counts it when deciding whether anything can be
		// deleted.
		mBooks.add(new MedicalBook());
		mAdapter = new ShelfBookAdapter(inflater, mBooks);
		mBookList = (GridView) view.findViewById(R.id.book_list);
		mBookList.setAdapter(mAdapter);
		mBookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				clickBook(position);
			}
		});
		mDelete = view.findViewById(R.id.delete);
		mDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delete only fires with at least one checked cell, which also keeps deleteBooks
				// from building an empty id list.
				if (mBookList.getCheckedItemCount() > 0) {
					deleteBooks(mBookList.getCheckedItemIds());
				}
			}
		});
		// Local store first: when it returns books they are shown and announced with TYPE_LOADED
		// and the total count, which includes the placeholder, and no request is sent.
		ArrayList<MedicalBook> books = dao.queryAllBook(AppConfig.UID);
		if (books != null && books.size() > 0) {
			mBooks.addAll(0, books);
			mAdapter.notifyDataSetChanged();
			EventBus.getDefault().post(
					new BookChangedEvent(BookChangedEvent.TYPE_LOADED,
							mBooks, mBooks.size()));
		}else{
			// Marks any earlier task stopped before replacing it, so mTask always holds the newest
			// request.
			if (mTask != null) {
				mTask.setStopped(true);
			}
			// Fetches up to 100 favourite books from offset 0, and onSuccess handles the reply
			// under CODE_LOAD.
			mTask = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this),
					AppUtil.getTcmUrl("favou_list",
							"&type=book&start=0&num=100"), false, CODE_LOAD, CODE_LOAD);
			mTask.execute();
		}
	}

	/**
	 * @Title: deleteBooks method
	 *         description:请求删除选中的书籍
	 * @param ids
	 * @return void
	 * @throws
	 */
	private void deleteBooks(long[] ids) {
		// Remembers exactly which books were sent, so a successful reply can remove those books
		// from the grid and from the store.
		mDeletedBooks = new ArrayList<MedicalBook>();
		String postData = "";
		int position = 0;
		for (long id : ids) {
			// Each checked item id is used directly as an index into mBooks.
			position = (int) id;
			MedicalBook book = mBooks.get(position);
			postData += book.getFavId() + ";";
			mDeletedBooks.add(book);
		}
		if (mTask != null) {
			mTask.setStopped(true);
		}
		mTask = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this),
				AppUtil.getTcmUrl("favou_del", "&type=book"), false, CODE_DELETE,
				CODE_DELETE);
		// Drops the trailing separator, so fav ids 12 and 30 give id=12;30.
		postData = "id=" + postData.substring(0, postData.length() - 1);
		try {
			// The body is sent as UTF-8 bytes; if encoding throws, the trace is printed and the
			// request still runs.
			mTask.setPostData(postData.getBytes("utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		mTask.execute();
		MobClickAgentUtil.onEvent(getActivity(), "del_fav");
	}

	/**
	 * @Title: clickBook method description:打开阅读页或发送跳转书库事件
	 * @param position
	 * @return void
	 * @throws
	 */
	private void clickBook(int position) {
		// View type 0 is a real book; any other type is the placeholder, whose click asks for
		// books to be added through a TYPE_ADD event.
		if (mAdapter.getItemViewType(position) == 0) {
			// In edit mode the click only toggles the item's check, and the delete button shows as
			// selected whenever at least one item is checked.
			if (mEditable) {
				if (mBookList.getCheckedItemCount() > 0) {
					mDelete.setSelected(true);
				} else {
					mDelete.setSelected(false);
				}
			} else {
				// Outside edit mode the tap must not leave the cell checked; the book's details
				// then go to ReaderActivity as extras.
				mBookList.setItemChecked(position, false);
				MedicalBook book = mBooks.get(position);
				Intent intent = new Intent(getActivity(), ReaderActivity.class);
				intent.putExtra("book_id", book.getId());
				intent.putExtra("book_name", book.getName());
				intent.putExtra("fav_id",
						book.getFavId());
				intent.putExtra("book_desc", book.getAbs());
				intent.putExtra("book_img", book.getImg());
				intent.putExtra("book_author",
						book.getAuthor());
				intent.putExtra("book_dynasty",
						book.getDynasty());
				startActivity(intent);
				//开始阅读统计
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("page", "BookShelfFragment");
				MobClickAgentUtil.onEvent(getActivity(), "read",map);
			} 
		} else {
			mBookList.setItemChecked(position, false);
			EventBus.getDefault().post(
					new BookChangedEvent(BookChangedEvent.TYPE_ADD, null));
		}
	}

	/**
	 * @Title: onEventMainThread method description:接收添加书籍的消息
	 * @param event
	 * @return void
	 * @throws
	 */
	public void onEventMainThread(BookChangedEvent event) {
		// EventBus calls this on the main thread because of its name; only TYPE_ADDED is handled,
		// and it puts the new books in front of the shelf.
		if (event.getType() == BookChangedEvent.TYPE_ADDED) {
			mBooks.addAll(0, event.getChangedBooks());
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registering here and unregistering in onDetach limits add events to the time the
		// fragment is attached.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * @Title: edit method description:进入编辑状态
	 * @return void
	 * @throws
	 */
	public void edit() {
		mEditable = true;
		mDelete.setSelected(false);
		// A size above one means there is at least one real book besides the placeholder, so only
		// then is the delete button shown.
		if (mBooks.size() > 1) {
			mDelete.setVisibility(View.VISIBLE);
		}
		for (MedicalBook book : mBooks) {
			book.setEditable(true);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * @Title: cancelEdit method description:退出编辑状态
	 * @return void
	 * @throws
	 */
	public void cancelEdit() {
		mEditable = false;
		mDelete.setVisibility(View.GONE);
		for (MedicalBook book : mBooks) {
			book.setEditable(false);
		}
		mAdapter.notifyDataSetChanged();
		// Clearing choices when leaving edit mode drops stale checks, so the next edit starts with
		// nothing checked.
		mBookList.clearChoices();
	}

	@Override
	public void onSuccess(Object data, String url, int requestCode) {
		if (data != null) {
			JsonObject dataObj = (JsonObject) data;
			String code = DefaultGsonUtil.getAsString(dataObj, "code", null);
			// Any reply whose code is not ok shows a failure toast and changes nothing, for either
			// request.
			if (!"ok".equals(code)) {
				Toast.makeText(MedicalRecordApplication.getInstance(),
						R.string.operation_fail, Toast.LENGTH_SHORT).show();
			} else {
				if (requestCode == CODE_LOAD) {
					JsonArray contents = DefaultGsonUtil.getAsJsonArray(
							dataObj, "content", null);
					if (contents != null) {
						ArrayList<MedicalBook> medicalBooks = new ArrayList<MedicalBook>();
						for (JsonElement content : contents) {
							MedicalBook book = new MedicalBook();
							book.parseJson(content.getAsJsonObject());
							medicalBooks.add(book);
							// Each parsed book is also saved for the current user, so the next
							// start reads it from the store instead of the network.
							dao.saveBook(book, AppConfig.UID);
						}
						mBooks.addAll(0, medicalBooks);
						mAdapter.notifyDataSetChanged();
						EventBus.getDefault().post(
								new BookChangedEvent(BookChangedEvent.TYPE_LOADED,
										mBooks, mBooks.size()));
					}
				} else if (requestCode == CODE_DELETE) {
					// 清空编辑状态
					cancelEdit();
					mBooks.removeAll(mDeletedBooks);
					mAdapter.notifyDataSetChanged();
					// The event carries the removed books and the remaining size, which still
					// counts the placeholder.
					EventBus.getDefault().post(
							new BookChangedEvent(BookChangedEvent.TYPE_DELETED,
									mDeletedBooks, mBooks.size()));
					for (MedicalBook book : mDeletedBooks) {
						dao.deleteBook(book, AppConfig.UID);
					}
				}
			}
		}
	}

	@Override
	public void onFailure(Throwable error, String url, int requestCode) {
		// A network failure on either request gives the same toast and leaves the shelf and any
		// pending deletions as they were.
		Toast.makeText(MedicalRecordApplication.getInstance(),
				R.string.network_useless, Toast.LENGTH_SHORT).show();
	}
}
