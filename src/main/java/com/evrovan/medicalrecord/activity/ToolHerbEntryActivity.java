/*
 * Herb search screen built on the suggestion-search base activity. `init` runs the base setup,
 * then adds the herb list fragment under tag "list" unless a recreated manager already holds it.
 * Tapping the sift container toggles a sift fragment over the list, and the container's selected
 * state records which one is showing. `siftHerbShow` closes the sift panel and then asks the list
 * to apply the filter held in the shared `HerbQueryPredications`.
 */
package com.evrovan.medicalrecord.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.fragments.HerbEntryListFragment;
import com.evrovan.medicalrecord.fragments.HerbEntrySiftFragment;
import com.evrovan.medicalrecord.model.HerbQueryPredications;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;

import java.util.HashMap;

public class ToolHerbEntryActivity extends ToolSearchWithSuggActivity implements View.OnClickListener {
	
	private static final String MAINTYPE = "中药";
	private static final String TAG = "herb_tag";
	
	private View mBack;
	private FrameLayout mFragmentContainer;
	private View mSiftContainer;
	
	private FragmentManager fm;
	private HerbEntryListFragment mListFragment;
	private HerbEntrySiftFragment mSiftFragment;
	
	private HerbQueryPredications herbQueryPredications;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_herb_entry);
		
		init();
		
	}
	
	/**
	 * Calls the base `init` first, then does this screen's own setup.
	 */
	protected void init() {
		super.init();
		herbQueryPredications = new HerbQueryPredications();
		mBack = findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mSiftContainer = findViewById(R.id.sift_container);
		mSiftContainer.setOnClickListener(this);
		mFragmentContainer = (FrameLayout) findViewById(R.id.main_container);
		
		fm = getSupportFragmentManager();
		// The tag lookup reuses a fragment restored after recreation instead of stacking a second
		// list.
		mListFragment = (HerbEntryListFragment) fm.findFragmentByTag("list");
		if (mListFragment == null) {
			mListFragment = new HerbEntryListFragment();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.main_container, mListFragment, "list");
			ft.commit();
		}
	}
	
	/**
	 * Fills the base class's search fields: suggestion operation `herb_combine`, resource type 1,
	 * and this screen's type and tag.
	 */
	protected void initParams() {
		suggOp = "herb_combine";
		res = 1;
		mainType = MAINTYPE;
		type = mainType;
		tag = TAG;
	}

	@Override
	public void onClick(View v) {
		if (v == mBack) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("page", "ToolHerbActivity");
			MobClickAgentUtil.onEvent(getApplicationContext(), "back", map);
			finish();
		} else if (v == mSiftContainer) {
			MobClickAgentUtil.onEvent(getApplicationContext(), "herb_sift");
			transferFragment(v);
		}
	}
	

	
	public HerbQueryPredications getHerbQueryPredications() {
		return herbQueryPredications;
	}
	
	private void transferFragment(View v) {
		//隐藏软键盘
		hideSoftInput();
		
		// Selected means the sift panel is open, so it is hidden with `top_out`. Otherwise the
		// sift fragment is created and added on first open and only shown later, entering with
		// `top_in`.
		if (v.isSelected()) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.setCustomAnimations(0, R.anim.top_out);
			ft.hide(mSiftFragment);
			ft.show(mListFragment);
			ft.commit();
		} else {
			FragmentTransaction ft = fm.beginTransaction();
			ft.setCustomAnimations(R.anim.top_in, 0);
			ft.hide(mListFragment);
			if (mSiftFragment == null) {
				mSiftFragment = new HerbEntrySiftFragment();
				ft.add(R.id.main_container, mSiftFragment);
			} else {
				ft.show(mSiftFragment);
			}
			ft.commit();
		}
		v.setSelected(!v.isSelected());
	}
	
	/**
	 * `transferFragment` toggles, so this closes the panel only when it is open. The list is told
	 * to apply the filter 100 ms later, after the hide transaction has been posted.
	 */
	public void siftHerbShow() {
		//隐藏侧滑
		transferFragment(mSiftContainer);
		//显示药帖
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mListFragment.doSiftHerbShow();
			}
		}, 100);
	}
	
	/**
	 * Needs the sift fragment to exist, which happens the first time the panel is opened.
	 */
	public void refreshSift() {
		mSiftFragment.doRefreshSift();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		// Every exit path goes through `finish`, so the keyboard is hidden here once.
		super.finish();
		//所有回退都走这
		hideSoftInput();
	}
	
	@Override
	public void onShow() {
		// The sift button is hidden while the search suggestions are shown and made visible again
		// in `onQuit`.
		mSiftContainer.setVisibility(View.GONE);
		super.onShow();
	}
	
	@Override
	public void onQuit() {
		super.onQuit();
		mSiftContainer.setVisibility(View.VISIBLE);
	}
}
