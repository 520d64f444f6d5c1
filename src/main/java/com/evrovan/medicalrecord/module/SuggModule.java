/*
 * Connects a search box to a SuggCallBack. Every text change is forwarded as a suggestion query
 * and shows or hides the clear view. Releasing a touch on the box asks the callback to show
 * suggestions, and the quit and clear views either call back or empty the box. init must be called
 * once, and it wires nothing unless all views are present and onCheckNeedView returns true.
 */
package com.evrovan.medicalrecord.module;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evrovan.medicalrecord.callback.SuggCallBack;

/**
 * 提供联想
 */

public class SuggModule implements View.OnClickListener {
    private SuggCallBack suggCallBack;
    private Button mQuitBtn;
    private EditText mSearchQuery;
    private View mDelete;

    public SuggModule(@NonNull SuggCallBack suggCallBack, @NonNull Button mQuitBtn, @NonNull EditText mSearchQuery, @NonNull View mDelete) {
        this.suggCallBack = suggCallBack;
        this.mQuitBtn = mQuitBtn;
        this.mSearchQuery = mSearchQuery;
        this.mDelete = mDelete;
    }

    public void init() {
        if (checkNeedView()) {
            mQuitBtn.setOnClickListener(this);
            mDelete.setOnClickListener(this);
            mSearchQuery.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Empty text hides the clear view and is still forwarded, so the callback also
                    // sees the query being cleared.
                    if (s != null) {
                        String query = s.toString();
                        if ("".equals(query)) {//无查询字符
                            mDelete.setVisibility(View.GONE);
                        } else {
                            mDelete.setVisibility(View.VISIBLE);
                        }
                        suggCallBack.onPostSuggQuery(query);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            mSearchQuery.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                        suggCallBack.onShow();
                    // Returning false leaves the touch unconsumed, so the EditText still handles
                    // it as usual.
                    return false;
                }
            });
        }
    }

    private boolean checkNeedView() {
        return mQuitBtn != null && mSearchQuery != null && mDelete != null && suggCallBack.onCheckNeedView();
    }

    @Override
    public void onClick(View v) {
        if (v == mQuitBtn)
            suggCallBack.onQuit();
        else if (v == mDelete) {
            // Setting empty text fires onTextChanged, which hides the clear view and posts an
            // empty query.
            mSearchQuery.setText("");
        }
    }
}
