package com.evrovan.medicalrecord.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.callback.SuggCallBack;
import com.evrovan.medicalrecord.module.SuggModule;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.common.CommonActivity;

import java.util.ArrayList;

/**
 * Base of the screens with a search box and a suggestion list. Subclasses call init() after
 * setContentView; their layout must hold searchquery (EditText), search (the quit button) and
 * delete. init() wires the box through SuggModule, then runs initParams() and initSuggList().
 */
public abstract class AbstractWithSuggActivity extends CommonActivity implements SuggCallBack {

	protected ListView mSugg;
	protected ArrayList<Object> items;
	protected BaseAdapter adapter;

	protected EditText mSearchQuery;
	protected Button mQuitBtn;
	protected View mDelete;

	protected boolean isSuggShow;
	protected AsyncNetWorkTask toolSuggTask;

	protected InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Must run after setContentView. The search mode starts closed.
	 */
	protected void init() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		isSuggShow = false;

		mQuitBtn = (Button) findViewById(R.id.search);
		mSearchQuery = (EditText) findViewById(R.id.searchquery);
		mDelete = findViewById(R.id.delete);

		// This activity is the SuggCallBack: typing goes to onPostSuggQuery, a touch on the box to
		// onShow and the quit button to onQuit.
		SuggModule suggModule = new SuggModule(this, mQuitBtn, mSearchQuery, mDelete);
		suggModule.init();

		initParams();
		initSuggList();
	}

	/**
	 * 设置sugg的参数
	 */
	protected abstract void initParams();

	/**
	 * 初始化sugg列表: mSugg, items, adapter
	 */
	protected abstract void initSuggList();

	protected void hideSoftInput() {
		if (imm != null && mSearchQuery != null) {
			imm.hideSoftInputFromWindow(mSearchQuery.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public boolean onCheckNeedView() {
		return true;
	}

	@Override
	public void onShow() {
		isSuggShow = true;
		if (mQuitBtn != null) {
			mQuitBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Leaves search mode: the pending suggestion request is dropped, so a late reply cannot show
	 * the list again.
	 */
	@Override
	public void onQuit() {
		isSuggShow = false;
		if (toolSuggTask != null) {
			toolSuggTask.setStopped(true);
		}
		if (mSugg != null) {
			mSugg.setVisibility(View.GONE);
		}
		if (mQuitBtn != null) {
			mQuitBtn.setVisibility(View.GONE);
		}
		hideSoftInput();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while suggestions are showing clears the box and leaves search mode instead of
		// closing the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && isSuggShow) {
			if (mSearchQuery != null) {
				mSearchQuery.setText("");
			}
			onQuit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
