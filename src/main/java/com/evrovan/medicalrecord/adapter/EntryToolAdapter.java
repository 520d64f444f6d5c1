/*
 * Shows a fixed array of EntryToolItem icons, one per cell, each cell carrying a right and a
 * bottom divider line. Only positions 2 and 5 hide their right divider; the bottom divider is
 * always shown.
 */
package com.evrovan.medicalrecord.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.model.EntryToolItem;

public class EntryToolAdapter extends android.widget.BaseAdapter {

    /**
     * Must be non-null: getCount reads its length directly.
     */
    private EntryToolItem[] entryToolItems;

    public EntryToolAdapter(EntryToolItem[] entryToolItems) {
        this.entryToolItems = entryToolItems;
    }


    @Override
    public int getCount() {
        return entryToolItems.length;
    }

    @Override
    public Object getItem(int position) {
        return entryToolItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 0.拿到数据entryToolItem
        EntryToolItem entryToolItem = entryToolItems[position];

        // 1.如果conertView为空的话，我们创建inflate
        if (convertView == null) {
            convertView = LayoutInflater.from(MedicalRecordApplication.getInstance())
                .inflate(R.layout.entry_tool_item, parent, false);
        }

        // 2.视图依赖数据（监听）
        ImageView mToolIcon = (ImageView) convertView.findViewById(R.id.tool_icon);

        View mRightDivider = convertView.findViewById(R.id.right_divider);
        View mBottomDivider = convertView.findViewById(R.id.bottom_divider);

        // 3.依赖关系的赋值
        mToolIcon.setImageResource(entryToolItem.getImgId());
        // Both dividers are reset to visible on every bind because a recycled cell may come from
        // position 2 or 5, where the right divider was hidden.
        mRightDivider.setVisibility(View.VISIBLE);
        mBottomDivider.setVisibility(View.VISIBLE);
        // Positions 2 and 5 drop the right divider; every other position, including 0, keeps both
        // lines.
        switch (position) {
            case 2:
            case 5:
                mRightDivider.setVisibility(View.GONE);
                break;

            case 0:
            default:
                break;
        }

        return convertView;
    }
}
