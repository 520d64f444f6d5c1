/*
 * Shows herb suggestion strings as one-line rows, inflating each row from the context passed in
 * and setting its text.
 */
package com.evrovan.medicalrecord.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;

import java.util.ArrayList;

public class HerbSuggAdapter extends android.widget.BaseAdapter {

    /**
     * Must be non-null: getCount and getItem read it directly.
     */
    private ArrayList<String> hersuggs;

    private Context mContext;

    public HerbSuggAdapter(Context context, ArrayList<String> hersuggs) {
        this.hersuggs = hersuggs;
        mContext = context;
    }

    @Override
    public int getCount() {
        return hersuggs.size();
    }

    @Override
    public Object getItem(int i) {
        return hersuggs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // 缓存池无内容
            view = LayoutInflater.from(mContext).inflate(R.layout.herbsugg,
                    null, false);
        }

        TextView text = (TextView) view.findViewById(R.id.herbtext);
        text.setText(hersuggs.get(i));
        return view;
    }
}
