/*
 * A two-button confirmation dialog in which submit reports only the request code to the
 * DialogCallback and cancel just dismisses.
 */
package com.evrovan.medicalrecord.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.callback.DialogCallback;

public class DeleteDialog extends Dialog implements View.OnClickListener {

    private DialogCallback callback;

    private Button mCancel;
    private Button mSubmit;

    private int requestCode;
    private int layout;

    /**
     * Uses the default delete layout.
     */
    public DeleteDialog(Context context, DialogCallback callback, int requestCode) {
        this(context, callback, requestCode, R.layout.mrs_delete_dialog);
    }
    
    /**
     * Any layout passed here must contain buttons with the cancel and submit ids, or onCreate
     * fails on a null view.
     */
    public DeleteDialog(Context context, DialogCallback callback, int requestCode, int layout) {
        super(context, R.style.dialog);
        this.callback = callback;
        this.requestCode = requestCode;
        this.layout = layout;

        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);

        mCancel = (Button) findViewById(R.id.cancel);
        mCancel.setOnClickListener(this);
        mSubmit = (Button) findViewById(R.id.submit);
        mSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mCancel) {
            dismiss();
        } else if (v == mSubmit) {
            // No payload is sent, so the receiver can act only on requestCode.
            callback.dialogCallback(requestCode, null);
            dismiss();
        }
    }
}
