/*
 * Shows each string of patentTypes as the title of a patent_type_item row, treating a null array
 * as empty and returning null from getView for a null array or a position past its end.
 */
package com.evrovan.medicalrecord.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;

public class PatentTypeAdapter extends BaseAdapter{

    private String[] patentTypes;

    public PatentTypeAdapter(String[] patentTypes){
        this.patentTypes = patentTypes;
    }

    @Override
    public int getCount() {
        return patentTypes == null ? 0 : patentTypes.length;
    }

    @Override
    public Object getItem(int position) {
        return patentTypes == null ? null : patentTypes[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, even when the array is null.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(patentTypes == null || position >= patentTypes.length){
            return null;
        }
        if(convertView == null){
            convertView = LayoutInflater.from(MedicalRecordApplication.getInstance()).inflate(R.layout.patent_type_item, parent, false);
        }
        // The text view is found on each bind because no holder is kept; setting the text every
        // time keeps a reused row current.
        TextView mTypeTitle = (TextView)convertView.findViewById(R.id.type_title);
        mTypeTitle.setText(patentTypes[position]);
        return convertView;
    }
}
