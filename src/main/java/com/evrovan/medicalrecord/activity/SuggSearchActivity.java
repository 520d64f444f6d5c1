/*
 * Sets up a suggestion search screen from the launching intent, on top of the inherited search
 * screen. `initParams` copies the main type, type, prefilled query, tag and result-type extras
 * into inherited fields. `init` runs the superclass `init` and then, only when both main type and
 * type are present, uses the type label to choose the suggestion operation and input hint and
 * prefills the query field.
 */
package com.evrovan.medicalrecord.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.medicalrecord.R;

public class SuggSearchActivity extends ToolSearchWithSuggActivity {
	
	public static final String MAINTYPE = "main_type";
	public static final String TYPE = "type";
	public static final String SUGG_QUERY = "suggQuery";
	public static final String TAG = "tag";
	public static final String RES_TYPE = "res_type";

	private String suggQuery;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_sugg);
		init();
	}

	@Override
	protected void initParams() {
		final Intent intent = getIntent();
		mainType = intent.getStringExtra(MAINTYPE);
		type = intent.getStringExtra(TYPE);
		suggQuery = intent.getStringExtra(SUGG_QUERY);
		tag = intent.getStringExtra(TAG);
		// `res` falls back to 0 when the extra is absent, and `initSuggOp` uses that 0 to pick the
		// plain audio operation for the audio label.
		res = intent.getIntExtra(RES_TYPE, 0);
		// The empty defaults let `init` call `suggQuery.length()` without a null check.
		if (suggQuery == null) {
			suggQuery = "";
		}
		if (tag == null) {
			tag = "";
		}
	}

	@Override
	protected void init() {
		super.init();
		// If either label is missing, no operation or hint is chosen and the field keeps its
		// default state.
		if (mainType != null && type != null) {
			initSuggOp(type);
			initSuggHint(type);
			isSuggShow = true;
			if (mSearchQuery != null) {
				mSearchQuery.requestFocus();
				mSearchQuery.setText(suggQuery);
				// Places the cursor after the prefilled text; a 4-character query gives selection
				// index 4.
				mSearchQuery.setSelection(suggQuery.length());
			}
		}
	}

	/**
	 * An unlisted label matches no branch and leaves `suggOp` unchanged.
	 */
	private void initSuggOp(final String type) {
		if ("方剂".equals(type)) {
			suggOp = "zyb_presc_suggestion";
		} else if ("中药".equals(type)) {
			suggOp = "herb";
		} else if ("名家医案".equals(type)) {
			suggOp = "zyb_case_suggestion";
		} else if ("经络穴位".equals(type)) {
			suggOp = "zyb_point";
		} else if ("功效".equals(type)) {
			suggOp = "herb_class";
		} else if ("疾病".equals(type)) {
			suggOp = "ya_points_disease";
		} else if ("经典视频".equals(type)) {
			suggOp = "ya_video_expert";
		} else if ("中医典籍".equals(type)) {
			suggOp = "book";
		} else if ("中成药".equals(type)) {
			suggOp = "ya_patent_presc";
		} else if ("有声讲堂".equals(type)) {
			// This label is the only one that depends on `res`: 0 gives `ya_audio`, and any other
			// value gives `ya_audio_combine`.
			if (res == 0) {
				suggOp = "ya_audio";
			} else {
				suggOp = "ya_audio_combine";
			}
		} else if ("专辑".equals(type)) {
			suggOp = "ya_audio_album";
		}
	}

	/**
	 * Uses the same label set as `initSuggOp`; several labels share one hint text, and an unlisted
	 * label leaves the hint unchanged.
	 */
	private void initSuggHint(final String type) {
		if (mSearchQuery == null) {
			return;
		}
		if ("方剂".equals(type)) {
			mSearchQuery.setHint("输入方剂名");
		} else if ("中药".equals(type)) {
			mSearchQuery.setHint("输入药材名");
		} else if ("名家医案".equals(type)) {
			mSearchQuery.setHint("输入疾病名");
		} else if ("经络穴位".equals(type)) {
			mSearchQuery.setHint("输入穴位或疾病名");
		} else if ("功效".equals(type)) {
			mSearchQuery.setHint("输入药材名");
		} else if ("疾病".equals(type)) {
			mSearchQuery.setHint("输入穴位或疾病名");
		} else if ("经典视频".equals(type)) {
			mSearchQuery.setHint("输入视频名或主讲人");
		} else if ("中医典籍".equals(type)) {
			mSearchQuery.setHint("输入书名或作者");
		} else if ("中成药".equals(type)) {
			mSearchQuery.setHint("输入中成药名");
		} else if ("有声讲堂".equals(type)) {
			mSearchQuery.setHint("输入音频名");
		} else if ("专辑".equals(type)) {
			mSearchQuery.setHint("输入音频名");
		}
	}
	
	@Override
	public void onQuit() {
		// The result is set before `finish` so the caller receives `RESULT_OK`.
		this.setResult(Activity.RESULT_OK);
		this.finish();
		hideSoftInput();
	}
}
