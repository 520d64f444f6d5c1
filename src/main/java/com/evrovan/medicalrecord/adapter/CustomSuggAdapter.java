/*
 * Feeds a list widget with DefaultSugg rows, inflating the layout resource passed in and writing
 * the suggestion's content and type into optional text views. A null list gives zero rows and null
 * items.
 */
package com.evrovan.medicalrecord.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicinelib.model.DefaultSugg;

import java.util.ArrayList;

public class CustomSuggAdapter extends android.widget.BaseAdapter {

    protected ArrayList<DefaultSugg> suggs;

    private Context mContext;

    private int itemId;

    /**
     * itemId is a layout resource id; a value of 0 makes getView return null for every row.
     */
    public CustomSuggAdapter(ArrayList<DefaultSugg> suggs, Context mContext, int itemId) {
        this.suggs = suggs;
        this.mContext = mContext;
        this.itemId = itemId;
    }

    @Override
    public int getCount() {
        return suggs == null ? 0 : suggs.size();
    }

    @Override
    public Object getItem(int position) {
        return suggs == null ? null : suggs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return suggs == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns null instead of a row when the list is null, the position is past its end, or no
        // context or layout was given.
        if (suggs == null || position >= suggs.size() || mContext == null || itemId == 0) {
            return null;
        }

        DefaultSugg item = suggs.get(position);
        View viewItem;
        if (convertView == null) {
            viewItem = LayoutInflater.from(mContext).inflate(itemId, parent, false);
        } else {
            viewItem = convertView;
        }

        // The content and type views are each optional: they are filled only if the layout has
        // that id and it is a TextView, so one layout may carry either or both.
        View mContentView = viewItem.findViewById(R.id.content);
        if (null != mContentView && mContentView instanceof TextView) {
            ((TextView) mContentView).setText(item.getContent());
        }
        View mTypeView = viewItem.findViewById(R.id.type);
        if (null != mTypeView && mTypeView instanceof TextView) {
            ((TextView) mTypeView).setText(item.getType());
        }

        return viewItem;
    }
}
