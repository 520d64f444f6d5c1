package com.evrovan.medicalrecord.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;

/**
 * The dynasty choices of the case library, one label per row. The activity marks the current row
 * with setSelected, so every bound row starts unselected.
 */
public class MREntrySelectAdapter extends BaseAdapter {

    private String[] tags;

    public MREntrySelectAdapter(String[] tags) {
        this.tags = tags;
    }

    @Override
    public int getCount() {
        return tags == null ? 0 : tags.length;
    }

    @Override
    public Object getItem(int position) {
        return tags == null ? null : tags[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (tags == null || position >= tags.length) {
            return null;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(MedicalRecordApplication.getInstance()).inflate(R.layout.mr_entry_select_item, parent, false);
        }
        // A recycled row may still carry the selection of the row it showed before.
        convertView.setSelected(false);
        TextView mTitle = (TextView) convertView.findViewById(R.id.select_title);
        mTitle.setText(tags[position]);
        return convertView;
    }
}
