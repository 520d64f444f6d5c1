package com.evrovan.medicinelib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrovan.medicinelib.R;

import java.util.ArrayList;

/**
 * A plain list of strings, one per row. The caller's list is held by reference and not copied, so
 * changes to it show up after notifyDataSetChanged().
 */
public class DefaultItemAdapter extends BaseAdapter {
    protected ArrayList<String> items;
    private Context mContext;

    public DefaultItemAdapter(ArrayList<String> items, Context context) {
        this.items = items;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.default_item, parent, false);
        }

        TextView mContent = (TextView) convertView.findViewById(R.id.content);
        mContent.setText(items.get(position));

        return convertView;
    }
}
