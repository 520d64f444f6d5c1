/*
 * Keeps its constructor arguments until onCreate, where they are bound to the default_dialog
 * layout. Both buttons go to one click handler, which tells them apart by comparing the clicked
 * view.
 */
package com.evrovan.medicalrecord.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.callback.DialogCallback;

/**
 * Confirmation dialog showing a message. Submit hands requestCode and the data given to the
 * constructor back to the callback, so the caller knows what was confirmed.
 */
public class DefaultDialog extends Dialog implements View.OnClickListener {

    private DialogCallback callback;

    private Button mCancel;
    private Button mSubmit;
    private TextView mMessage;

    private int requestCode;
    private Object data;
    private String message;

    public DefaultDialog(Context context, int requestCode, DialogCallback callback, Object data, String message) {
        super(context, R.style.dialog);
        this.requestCode = requestCode;
        this.callback = callback;
        this.data = data;
        this.message = message;

        // Only outside touches are blocked; the back key can still cancel. Neither outside touches
        // nor back reaches the callback, which runs only from submit.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_dialog);

        mMessage = (TextView) findViewById(R.id.message);
        // Set here rather than in the constructor, because the views exist only after
        // setContentView.
        mMessage.setText(message);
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
            // A null callback is allowed; submit then just closes the dialog.
            if (callback != null) {
                callback.dialogCallback(requestCode, data);
            }
            // Dismissing after the callback lets the callback run while the dialog is still
            // showing.
            dismiss();
        }
    }
}
