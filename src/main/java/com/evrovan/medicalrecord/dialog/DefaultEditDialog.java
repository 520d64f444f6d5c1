/*
 * A modal text-input dialog whose title, hint and input type come from the caller. The constructor
 * stores them and onCreate applies them once the layout is inflated. Submit hands the raw text and
 * the caller's request code to the DialogCallback and then dismisses. Unlike EditDialog, it passes
 * empty text through unchanged.
 */
package com.evrovan.medicalrecord.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.callback.DialogCallback;

public class DefaultEditDialog extends Dialog implements View.OnClickListener {

    private DialogCallback callback;

    private Button mCancel;
    private Button mSubmit;
    private TextView mTitle;
    private EditText mEditText;

    private int requestCode;
    private String title;
    private int inputType;
    private String hint;

    private InputMethodManager imm;

    /**
     * The inputType value is applied with EditText.setInputType, so it takes InputType flag
     * combinations. The dialog can only be closed by its buttons, since touches outside it are
     * ignored.
     */
    public DefaultEditDialog(Context context, DialogCallback callback, int requestCode, String title, String hint, int inputType) {
        super(context, R.style.dialog);
        this.callback = callback;
        this.requestCode = requestCode;
        this.title = title;
        this.inputType = inputType;
        this.hint = hint;

        setCanceledOnTouchOutside(false);
    }

    /**
     * The hint, input type and title are applied here because the views only exist after
     * setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mrs_edit_dialog);

        mTitle = (TextView) findViewById(R.id.mrs_title);
        mEditText = (EditText) findViewById(R.id.mrs_name);
        mEditText.setHint(hint);
        mEditText.setInputType(inputType);
        mCancel = (Button) findViewById(R.id.cancel);
        mCancel.setOnClickListener(this);
        mSubmit = (Button) findViewById(R.id.submit);
        mSubmit.setOnClickListener(this);
        
        mTitle.setText(title);
        imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

    }

    /**
     * The keyboard is hidden first on every click, so neither button leaves it open after the
     * window goes away.
     */
    @Override
    public void onClick(View v) {
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0); // 强制隐藏键盘
        }

        if (v == mCancel) {
            dismiss();
        } else if (v == mSubmit && mEditText.getText() != null) {
            String name = mEditText.getText().toString();
            if (name != null) {
                callback.dialogCallback(requestCode, name);
                // The field is cleared only after a submit, so a reused instance opens empty after
                // a submit but keeps its text after a cancel.
                mEditText.setText("");
                dismiss();
            }
        }
    }

}
