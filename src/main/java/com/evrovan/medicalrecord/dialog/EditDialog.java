/*
 * A folder-name dialog that shows either a rename title or a create title, chosen by type. Submit
 * ignores empty input and leaves the dialog open. Any other text is shortened and sent to the
 * DialogCallback together with the request code, and the dialog is then dismissed.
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
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.callback.DialogCallback;
import com.evrovan.medicinelib.util.AppUtil;

public class EditDialog extends Dialog implements View.OnClickListener {

    /**
     * Values for type. They pick the title text in onCreate.
     */
    public static final int EDIT = 0;
    public static final int ADD = 1;

    private DialogCallback callback;

    private Button mCancel;
    private Button mSubmit;
    private TextView mTitle;
    private EditText mEditText;

    private int type;
    private int requestCode;
    private InputMethodManager imm;

    public EditDialog(Context context, DialogCallback callback, int type, int requestCode) {
        super(context, R.style.dialog);
        this.callback = callback;
        this.type = type;
        this.requestCode = requestCode;
        // The keyboard service is fetched from the application context, so it is available even
        // before onCreate runs.
        this.imm = (InputMethodManager) MedicalRecordApplication.getInstance().getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mrs_edit_dialog);

        mTitle = (TextView) findViewById(R.id.mrs_title);
        mEditText = (EditText) findViewById(R.id.mrs_name);
        mCancel = (Button) findViewById(R.id.cancel);
        mCancel.setOnClickListener(this);
        mSubmit = (Button) findViewById(R.id.submit);
        mSubmit.setOnClickListener(this);

        // A type other than EDIT or ADD leaves whatever title the layout itself defines.
        switch (type) {
            case EDIT :
                mTitle.setText("重命名文件夹");
                break;
            case ADD :
                mTitle.setText("新建医案文件夹");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0); // 强制隐藏键盘
        }

        if (v == mCancel) {
            dismiss();
        } else if (v == mSubmit && mEditText.getText() != null) {
            String name = mEditText.getText().toString();
            // An empty string returns without dismissing, so the user stays in the dialog until a
            // name is typed or cancel is pressed.
            if (name != null && !"".equals(name)) {
                // The name is passed through AppUtil.cutCharacterByLength with 30 as the limit
                // before it reaches the callback.
                callback.dialogCallback(requestCode, AppUtil.cutCharacterByLength(name, 30));
                mEditText.setText("");
                dismiss();
            }
        }
    }
}
