/*
 * A search-as-you-type dialog for prescription suggestions. Each text change builds a query URL,
 * marks the previous request stopped and starts a new AsyncNetWorkTask. The response reaches
 * onSuccess through a MedicalRecordResponseCallback that wraps this dialog. onSuccess rebuilds the
 * suggs list, which it shares with the adapter, and refreshes the ListView. Tapping an item sends
 * its DefaultSugg to the DialogCallback and dismisses. The dismiss listener then stops the pending
 * task, empties the list and clears the field.
 */
package com.evrovan.medicalrecord.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.adapter.CustomSuggAdapter;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.callback.DialogCallback;
import com.evrovan.medicalrecord.callback.MedicalRecordResponseCallback;
import com.evrovan.medicalrecord.util.LogUtil;
import com.evrovan.medicinelib.async.AsyncNetWorkTask;
import com.evrovan.medicinelib.callback.ResponseCallBack;
import com.evrovan.medicinelib.model.DefaultSugg;
import com.evrovan.medicinelib.util.AppUtil;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

import java.net.URLEncoder;
import java.util.ArrayList;

public class PrescSuggDialog extends Dialog implements View.OnClickListener, ResponseCallBack {

    private static final String TAG = "dialog.PrescSuggDialog";

    /**
     * Tags each suggestion request. onSuccess ignores responses carrying any other request code.
     */
    private static final int SUGGREQUEST = 0;

    private DialogCallback callback;

    private ImageView mClose;
    private EditText mSugg;
    private ListView mListView;

    private AsyncNetWorkTask suggTask;
    private ArrayList<DefaultSugg> suggs;
    private CustomSuggAdapter adapter;

    private int requestCode;
    private int layout;

    public PrescSuggDialog(Context context, DialogCallback callback, int requestCode) {
        super(context, R.style.dialog);
        this.callback = callback;
        this.requestCode = requestCode;
        this.layout = R.layout.presc_list_dialog;

        setCanceledOnTouchOutside(false);
        // This listener reads mSugg, suggs and adapter, which onCreate sets, so it relies on the
        // dialog having been shown before it is dismissed.
        setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (suggTask != null) {
                    suggTask.setStopped(true);
                }

                if (suggs != null && adapter != null) {
                    suggs.clear();
                    adapter.notifyDataSetChanged();
                }

                mSugg.setText("");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);

        mClose = (ImageView) findViewById(R.id.close);
        mClose.setOnClickListener(this);
        mSugg = (EditText) findViewById(R.id.sugg);
        mSugg.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    String query = s.toString();
                    String url = AppUtil.getSUGGPath(MedicalRecordApplication.getInstance()) + "&reqtype=classical_presc_suggestion";

                    // Only the newest request is meant to update the list, so the previous task is
                    // flagged before a new one replaces it.
                    if (suggTask != null) {
                        suggTask.setStopped(true);
                    }
                    try {
                        // The query is form-encoded as UTF-8. For example, "a b" becomes "a+b",
                        // and non-ASCII characters become %XX byte sequences.
                        url += "&querystr=" + URLEncoder.encode(query, "utf-8");

                        suggTask = new AsyncNetWorkTask(new MedicalRecordResponseCallback(PrescSuggDialog.this), url, false, SUGGREQUEST, 0);
                        suggTask.execute();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mListView = (ListView) findViewById(R.id.listview);
        suggs = new ArrayList<DefaultSugg>();
        adapter = new CustomSuggAdapter(suggs, MedicalRecordApplication.getInstance(), R.layout.presc_sugg_item);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check skips taps on positions past the adapter's count.
                if (parent.getAdapter() != null && position < parent.getAdapter().getCount()) {
                    DefaultSugg sugg = (DefaultSugg) (parent.getAdapter().getItem(position));
                    callback.dialogCallback(requestCode, sugg);
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mClose) {
            dismiss();
        }
    }

    @Override
    public void onSuccess(Object data, String url, int requestCode) {
        if (data != null && requestCode == SUGGREQUEST) {
            // A non-null result for SUGGREQUEST is expected to be a JsonObject, otherwise the cast
            // throws.
            JsonObject object = (JsonObject) data;

            String code = DefaultGsonUtil.getAsString(object, "code", null);
            // The list is cleared before the code is checked, so any response whose code is not
            // "ok" empties the visible suggestions.
            suggs.clear();
            if ("ok".equals(code)) {
                JsonArray contents = DefaultGsonUtil.getAsJsonArray(object, "content", null);
                if (contents != null) {
                    for (JsonElement content : contents) {
                        object = content.getAsJsonObject();
                        String prescId = DefaultGsonUtil.getAsString(object, "presc_id", null);
                        String keyword = DefaultGsonUtil.getAsString(object, "keyword", null);
                        // Entries missing presc_id or keyword are skipped rather than shown
                        // half-filled.
                        if (prescId != null && keyword != null) {
                            DefaultSugg defaultSugg = new DefaultSugg(keyword, null, prescId);
                            suggs.add(defaultSugg);
                        }
                    }
                }

            }
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onFailure(Throwable e, String url, int requestCode) {
        // Failures are only logged. The list keeps whatever the last successful response put
        // there.
        LogUtil.d(getClass().getName(), e.getMessage());
    }

}
