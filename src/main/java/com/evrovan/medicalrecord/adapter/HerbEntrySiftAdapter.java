/*
 * Shows an array of strings as rows of plain text, returning no rows for a null array. On each
 * bind the row's tag is replaced with a Pair of the row's string and its TextView, so code holding
 * the row view can read both from the tag without another lookup.
 */
package com.evrovan.medicalrecord.adapter;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;

public class HerbEntrySiftAdapter extends android.widget.BaseAdapter {

    private String[] data;

    public HerbEntrySiftAdapter(String[] data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.length;
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data[position];
    }

    @Override
    public long getItemId(int position) {
        return data == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (data == null || position >= data.length) {
            return null;
        }

        // 1. 创建视图
        if (convertView == null) {
            convertView = LayoutInflater.from(MedicalRecordApplication.getInstance())
                    .inflate(R.layout.herb_entry_sift_item, parent, false);
        }

        TextView mContent = (TextView) convertView.findViewById(R.id.content);
        mContent.setText(data[position]);

        // Tag 保存当前内容及其 TextView
        convertView.setTag(new Pair<String, TextView>(data[position], mContent));

        return convertView;
    }
}
