/*
 * A screen that edits the text of a note template and submits it either as a new note or as an
 * update to an existing one. The mode comes from the `tag` intent extra, and the note id from the
 * `noteId` extra. Submitting URL-encodes the text and calls `sf_note_add` or `sf_note_update`. The
 * screen finishes with `RESULT_OK` only when the server answers with code "ok".
 */
package com.evrovan.medicalrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.gson.JsonObject;
import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.callback.MedicalRecordResponseCallback;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.callback.ResponseCallBack;
import com.evrovan.medicinelib.common.CommonActivity;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

import java.net.URLEncoder;
import java.util.HashMap;

public class TplEditActivity extends CommonActivity implements View.OnClickListener, ResponseCallBack{

    public static final String NOTEID = "noteId";
    public static final String CONTENT = "content";
    public static final String TAG = "tag";
    /**
     * Intent values for `TAG`: `ADDTAG`, the default, creates a note, and `UPDATETAG` edits the
     * note identified by `noteId`.
     */
    public static final int ADDTAG = 0;
    public static final int UPDATETAG = 1;
    
    private ImageButton mBack;
    private Button mSubmit;
    
    private EditText mEdit;
    
    /**
     * Always tracks the current editor text, with "" when the editor is empty. It is seeded from
     * the `CONTENT` extra.
     */
    private String content;
    private String noteId;
    private AsyncNetWorkTask task;
    
    private int tag;
    
    private void init() {
        mBack = (ImageButton) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mEdit = (EditText) findViewById(R.id.editDisease);
        mEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            // In add mode the submit button is visible only while there is text. In update mode it
            // stays visible, but `onClick` still refuses to send empty content.
            if(s != null && !"".equals(s.toString())) {
                content = s.toString();
                mSubmit.setVisibility(View.VISIBLE);
            } else {
                content = "";
                // clear内容时，若是添加模板则不允许提交
                if(tag == ADDTAG) {
                    mSubmit.setVisibility(View.GONE);
                }
            }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        // `mSubmit` must be set before `setText` below, because that call fires the watcher, which
        // touches the button.
        mSubmit = (Button) findViewById(R.id.submit);
        mSubmit.setOnClickListener(this);
        
        Intent intent = getIntent();
        noteId = intent.getStringExtra(NOTEID);
        content = intent.getStringExtra(CONTENT);
        if(content != null) {
            mEdit.setText(content);
        }
        // `tag` is read after `setText`, so during that first watcher call it still holds its
        // default of `ADDTAG`. The update-mode check below restores visibility if needed.
        tag = intent.getIntExtra(TAG, ADDTAG);
        if(tag == UPDATETAG) {
            mSubmit.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tpl_edit);
        init();
    }
    
    @Override
    public void onClick(View v) {
        if(v == mBack) {
            HashMap<String, String> keys = new HashMap<String, String>();
            keys.put("page", "TplEditActivity");
            MobClickAgentUtil.onEvent(this, "back", keys);
            finish();
        } else if(v == mSubmit) {
            if(content != null && !"".equals(content)) {
                try {
                    String encodeContent = URLEncoder.encode(content, "utf-8");
                    // Stopping the earlier request keeps repeated taps from producing several
                    // responses that each try to finish the screen.
                    if(task != null) task.setStopped(true);
                    if(tag == ADDTAG) {
                        // The add and update calls differ only in the operation name. Both send
                        // the encoded text and `noteId`.
                        task = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this), AppUtil.getTcmUrl("sf_note_add", "&content=" + encodeContent + "&id=" + noteId));
                    } else {
                        task = new AsyncNetWorkTask(new MedicalRecordResponseCallback(this), AppUtil.getTcmUrl("sf_note_update", "&content=" + encodeContent + "&id=" + noteId));
                    }
                    task.execute();
                } catch (Throwable e) {
                }
            }
        }
    }

    @Override
    public void onSuccess(Object data, String url, int requestCode) {
        if(data != null) {
            JsonObject object = (JsonObject) data;
            try {
                String code = DefaultGsonUtil.getAsString(object, "code", null);
                // Any other code, or a failed request, leaves the screen open so the text can be
                // resubmitted.
                if("ok".equals(code)) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } catch (Throwable e) {
            }
        }   
    }

    @Override
    public void onFailure(Throwable e, String url, int requestCode) {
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
    
    @Override
    protected void onDestroy() {
        // Stops a pending submit so its callback does not set a result or finish after the
        // activity is gone.
        if(task != null) {
            task.setStopped(true);
        }
    super.onDestroy();
    }
}
