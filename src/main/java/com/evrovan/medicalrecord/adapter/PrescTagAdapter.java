package com.evrovan.medicalrecord.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;

import java.util.ArrayList;

/**
 * The sub-tags of a prescription tag, one title per cell. The caller's list is held by reference,
 * so it is filled in place and then notifyDataSetChanged is called. A null list counts as empty.
 */
public class PrescTagAdapter extends BaseAdapter {

    private ArrayList<String> tags;

    public PrescTagAdapter(ArrayList<String> tags) {
        this.tags = tags;
    }

    @Override
    public int getCount() {
        return tags == null ? 0 : tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags == null ? null : tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns null when there is no list or the position is past the end.
        if (tags == null || position >= tags.size()) {
            return null;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(MedicalRecordApplication.getInstance()).inflate(R.layout.patent_type_item, parent, false);
        }
        TextView mTypeTitle = (TextView) convertView.findViewById(R.id.type_title);
        mTypeTitle.setText(tags.get(position));
        return convertView;
    }
}
