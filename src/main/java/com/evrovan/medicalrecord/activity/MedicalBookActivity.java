/*
 * Hosts a two-page pager, with the book shelf on page 0 and the book market on page 1, plus tab
 * buttons and a top bar. The top bar's edit and cancel buttons switch the shelf fragment in and
 * out of edit mode. Tab selection is kept in step from both tab taps in onClick and swipes in
 * onPageSelected. BookChangedEvents from EventBus set the edit button's visibility, switch to the
 * market or open a book's detail screen. hideTop and showTop animate the top bar in and out.
 */
package com.evrovan.medicalrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.adapter.FragPagerAdapter;
import com.evrovan.medicalrecord.fragments.BookMarketFragment;
import com.evrovan.medicalrecord.fragments.BookShelfFragment;
import com.evrovan.medicalrecord.message.BookChangedEvent;
import com.evrovan.medicalrecord.model.MedicalBook;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicinelib.common.CommonActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class MedicalBookActivity extends CommonActivity implements View.OnClickListener {

	private View mTop;
	private View mBack;
	private View mEdit;
	private View mCancel;
	private View mBookShelf;
	private View mBookMarket;
	private View mBtnContainer;

	private Animation mTopIn;
	private Animation mTopOut;

	private BookShelfFragment mShelfFragment;
	private BookMarketFragment mMarketFragment;
	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_medical_book);

		// Both animations are loaded once and reused by hideTop and showTop.
		mTopIn = AnimationUtils.loadAnimation(this, R.anim.top_in);
		mTopOut = AnimationUtils.loadAnimation(this, R.anim.top_out);

		EventBus.getDefault().register(this);
		init();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);

		super.onDestroy();
	}

	private void init() {
		mTop = findViewById(R.id.top);
		mBack = findViewById(R.id.back);
		mEdit = findViewById(R.id.edit);
		mCancel = findViewById(R.id.cancel);
		mBookMarket = findViewById(R.id.book_market);
		mBookShelf = findViewById(R.id.book_shelf);
		mBtnContainer = findViewById(R.id.btn_container);

		mBack.setOnClickListener(this);
		mEdit.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		mBookMarket.setOnClickListener(this);
		mBookShelf.setOnClickListener(this);

		// The shelf tab starts selected to match page 0, which shows first.
		mBookShelf.setSelected(true);

		mViewPager = (ViewPager) findViewById(R.id.fragment_container);
		mShelfFragment = new BookShelfFragment();
		mMarketFragment = new BookMarketFragment();

		// Insertion order fixes the page indexes, 0 for the shelf and 1 for the market, which
		// onPageSelected and the tab clicks rely on.
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(mShelfFragment);
		fragments.add(mMarketFragment);

		FragPagerAdapter adapter = new FragPagerAdapter(getSupportFragmentManager(), fragments);

		mViewPager.setAdapter(adapter);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					mBookShelf.setSelected(true);
					mBookMarket.setSelected(false);
					// The button container shows only on the shelf page.
					mBtnContainer.setVisibility(View.VISIBLE);
				} else {
					mBookShelf.setSelected(false);
					mBookMarket.setSelected(true);
					mBtnContainer.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The keys are built for every click, but only back, edit and cancel send them.
		HashMap<String, String> keys = new HashMap<String, String>();
		keys.put("page", "MedicalBookActivity");

		if (v == mBack) {
			MobClickAgentUtil.onEvent(MedicalBookActivity.this, "back", keys);
			finish();
		} else if (v == mEdit) {
			MobClickAgentUtil.onEvent(MedicalBookActivity.this, "edit", keys);
			// Edit and cancel swap visibility, so exactly one of them shows while the shelf enters
			// or leaves edit mode.
			mEdit.setVisibility(View.GONE);
			mCancel.setVisibility(View.VISIBLE);
			mShelfFragment.edit();
		} else if (v == mCancel) {
			MobClickAgentUtil.onEvent(MedicalBookActivity.this, "cancel", keys);
			mCancel.setVisibility(View.GONE);
			mEdit.setVisibility(View.VISIBLE);
			mShelfFragment.cancelEdit();
		} else if (v == mBookMarket) {
			MobClickAgentUtil.onEvent(MedicalBookActivity.this, "shelf");
			mBookShelf.setSelected(false);
			mBookMarket.setSelected(true);
			mViewPager.setCurrentItem(1);
		} else if (v == mBookShelf) {
			MobClickAgentUtil.onEvent(MedicalBookActivity.this, "market");
			mBookShelf.setSelected(true);
			mBookMarket.setSelected(false);
			mViewPager.setCurrentItem(0);
		}
	}

	public void onEventMainThread(BookChangedEvent event) {
		if (event.getType() == BookChangedEvent.TYPE_LOADED) {
			onBookLoaded(event.getTotalNum());
		} else if (event.getType() == BookChangedEvent.TYPE_DELETED) {
			onBookDeleted(event.getTotalNum());
		} else if (event.getType() == BookChangedEvent.TYPE_ADD) {
			// Adding a book first leaves edit mode by simulating a cancel tap, which also logs the
			// cancel event, and then moves to the market page.
			if (mCancel.isShown()) {
				mCancel.performClick();
			}
			mViewPager.setCurrentItem(1);
		} else if (event.getType() == BookChangedEvent.TYPE_READ) {
			Intent intent = new Intent(MedicalBookActivity.this, MedicalBookDetailActivity.class);
			// Opens the detail screen for the first changed book. The event's list must be
			// non-empty and hold a MedicalBook at index 0.
			intent.putExtra("book_id", ((MedicalBook) event.getChangedBooks().get(0)).getId());
			intent.putExtra("from", "MedicalBookActivity");
			startActivity(intent);
		} else if (event.getType() == BookChangedEvent.TYPE_ADDED) {
			// TYPE_ADDED shows the edit button whatever the book count.
			mEdit.setVisibility(View.VISIBLE);
		}
	}

	private void onBookLoaded(int sum) {
		// The edit button shows only for more than one book: a count of 2 shows it, while 1 or 0
		// hides it.
		if (sum > 1) {
			mEdit.setVisibility(View.VISIBLE);
		} else {
			mEdit.setVisibility(View.GONE);
		}
	}

	private void onBookDeleted(int sum) {
		// A delete always ends edit mode by hiding cancel, then applies the same count rule as
		// onBookLoaded.
		mCancel.setVisibility(View.GONE);

		if (sum > 1) {
			mEdit.setVisibility(View.VISIBLE);
		} else {
			mEdit.setVisibility(View.GONE);
		}
	}

	public void hideTop() {
		// The animation is attached before the visibility change so that the change plays it.
		mTop.setAnimation(mTopOut);
		mTop.setVisibility(View.GONE);
	}

	public void showTop() {
		mTop.setAnimation(mTopIn);
		mTop.setVisibility(View.VISIBLE);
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
