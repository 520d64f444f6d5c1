/*
 * Binds ToolMREntryItem records to rows with an image, a title and a summary. Rows are inflated
 * only when no recycled view is given. Every field is set again on each bind, so nothing carries
 * over from a row's previous item.
 */
package com.evrovan.medicalrecord.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.model.ToolMREntryItem;

import java.util.ArrayList;

public class ToolMREntryAdapter extends BaseAdapter {
	
	private ArrayList<ToolMREntryItem> items;
	
	public ToolMREntryAdapter(ArrayList<ToolMREntryItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// Unlike getView, this does not check for a null list, so the list must be set before the
		// adapter is attached.
		return items.size();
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
		
		if(items != null && position < items.size()) {
			ToolMREntryItem item = items.get(position);
			if(convertView == null) {
				convertView = LayoutInflater.from(MedicalRecordApplication.getInstance()).inflate(R.layout.mr_list_item, parent, false);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.ya_list_img);
			// The image comes from a drawable resource id held by the item, not from a URL.
			imageView.setImageResource(item.getDrawableId());
			
			TextView mTitle = (TextView) convertView.findViewById(R.id.ya_title);
			mTitle.setText(item.getTitle());
			
			TextView mContent = (TextView) convertView.findViewById(R.id.ya_sub_title);
			// The summary follows a fixed bracketed label.
			mContent.setText("【摘要】" + item.getSummary());
			
		} else {
			convertView = null;
		}
		
		return convertView;
	}

}
