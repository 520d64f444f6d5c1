/*
 * Binds each MedicalTpl to a medical_tpl row, filling the title from getName and the text line
 * from getHerbSummary.
 */
package com.evrovan.medicalrecord.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.model.MedicalTpl;

import java.util.ArrayList;

public class MedicalTplAdapter extends BaseAdapter{

    private ArrayList<MedicalTpl> medicalTpls;

    public MedicalTplAdapter(ArrayList<MedicalTpl> medicalTpls){
        this.medicalTpls = medicalTpls;
    }

    @Override
    public int getCount() {
        return medicalTpls.size();
    }

    @Override
    public Object getItem(int position) {
        return medicalTpls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item is read before any view is made, so a position outside the list throws here.
        MedicalTpl medicalTpl = medicalTpls.get(position);
        if(convertView == null){
            convertView = LayoutInflater.from(MedicalRecordApplication.getInstance()).inflate(R.layout.medical_tpl, parent, false);
        }
        // Both text views are found again on each bind because the row keeps no holder. Every bind
        // overwrites both texts, so a reused row shows only the current template.
        TextView mTitle = (TextView)convertView.findViewById(R.id.pres_title);
        TextView mContent = (TextView)convertView.findViewById(R.id.pres_txt);
        mTitle.setText(medicalTpl.getName());
        mContent.setText(medicalTpl.getHerbSummary());
        return convertView;
    }
}
