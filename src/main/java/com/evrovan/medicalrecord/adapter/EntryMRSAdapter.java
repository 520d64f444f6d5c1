/*
 * Lists EntryMRSItem rows, each showing a name and a count with a unit character appended. A
 * passed-in convertView is reused, but both text views are looked up again on every bind.
 */
package com.evrovan.medicalrecord.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.model.EntryMRSItem;

import java.util.ArrayList;

public class EntryMRSAdapter extends android.widget.BaseAdapter {

    /**
     * Must be non-null: getCount and getItem read it directly.
     */
    private ArrayList<EntryMRSItem> entryMRSItems;

    public EntryMRSAdapter(ArrayList<EntryMRSItem> entryMRSItems) {
        this.entryMRSItems = entryMRSItems;
    }

    @Override
    public int getCount() {
        return entryMRSItems.size();
    }

    @Override
    public Object getItem(int position) {
        return entryMRSItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 0.拿到数据entryMRSItem
        EntryMRSItem entryMRSItem = entryMRSItems.get(position);

        // 1.如果conertView为空的话，我们创建inflate
        if (convertView == null) {
            convertView = LayoutInflater.from(MedicalRecordApplication.getInstance())
                .inflate(R.layout.mrs_item, parent, false);
        }

        // 2.视图依赖数据（监听）
        TextView mTitle = (TextView) convertView.findViewById(R.id.mrs_title);

        // 3.依赖关系的赋值
        mTitle.setText(entryMRSItem.getName());

        // 4.视图依赖数据2（份数）
        TextView mNum = (TextView) convertView.findViewById(R.id.mrs_num);
        // The count is joined to the unit as plain text, so a count of 3 shows as "3份".
        mNum.setText(entryMRSItem.getNum() + "份");

        return convertView;
    }
}
