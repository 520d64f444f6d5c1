/*
 * Lists HotPoint entries with a title and subtitle. A null list gives zero rows and null items,
 * and getView returns null for any position past the end. A passed-in convertView is reused, but
 * both text views are looked up again on every bind.
 */
package com.evrovan.medicalrecord.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.model.HotPoint;

import java.util.List;

public class HotPointsAdapter extends android.widget.BaseAdapter {

    private List<HotPoint> hotPoints;

    public HotPointsAdapter(List<HotPoint> hotPoints) {
        this.hotPoints = hotPoints;
    }

    @Override
    public int getCount() {
        return hotPoints == null ? 0 : hotPoints.size();
    }

    @Override
    public Object getItem(int position) {
        return hotPoints == null ? null : hotPoints.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (hotPoints == null || position >= hotPoints.size()) {
            return null;
        }

        // 0.拿问题
        HotPoint hotPoint = hotPoints.get(position);

        // 1.创建视图
        if (convertView == null) {
            // Inflating against the parent without attaching lets the row XML's layout_ attributes
            // apply, while the list widget still attaches the view itself.
            convertView = LayoutInflater.from(MedicalRecordApplication.getInstance()
                    .getApplicationContext()).inflate(R.layout.hot_points_entry_item,
                    parent, false);
        }

        // 2.更新视图(数据依赖)
        TextView mTitle = (TextView) convertView.findViewById(R.id.title);
        mTitle.setText(hotPoint.getTitle());

        TextView mSubTitle = (TextView) convertView.findViewById(R.id.sub_title);
        mSubTitle.setText(hotPoint.getSubTitle());

        return convertView;
    }
}
