/*
 * Feeds a list of DefaultSugg items to an Android list view. Each row is the default_sugg layout,
 * with the item's content and type written into its two text views. Recycled rows are reused
 * rather than inflated again.
 */
package com.evrovan.medicinelib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrovan.medicinelib.R;
import com.evrovan.medicinelib.model.DefaultSugg;

import java.util.ArrayList;

public class DefaultSuggAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up the next
     * time the view asks for the count or a row.
     */
    protected ArrayList<DefaultSugg> suggs;
    private Context mContext;

    public DefaultSuggAdapter(ArrayList<DefaultSugg> suggs, Context context) {
        this.suggs = suggs;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return suggs.size();
    }

	@Override
	public Object getItem(int position) {
		return suggs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row position doubles as the id, so an item's id changes when items before it are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DefaultSugg sugg = suggs.get(position);

        if (convertView == null) {
            // Inflated against the parent to get its layout params but not attached; the list
            // attaches the returned view itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.default_sugg, parent, false);
        }

	    TextView mContent = (TextView) convertView.findViewById(R.id.content);
        TextView mType = (TextView) convertView.findViewById(R.id.type);

		mContent.setText(sugg.getContent());
        mType.setText(sugg.getType());

		return convertView;
	}
}
