/*
 * Lists ToolPrescItem entries with a caller-supplied header view at position 0 and inflated rows
 * at every later position. getItemViewType marks position 0 as the header type, so the list
 * recycles the header only into that slot. getView binds a number, title and summary into normal
 * rows. The item at index 0 is still counted by getCount, but its fields are never shown.
 */
package com.evrovan.medicalrecord.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.model.ToolPrescItem;

import java.util.ArrayList;

public class PrescAdapter extends BaseAdapter {
	
	private ArrayList<ToolPrescItem> toolPrescItems;
	/**
	 * Returned as the row for position 0 when no recycled view is given; this adapter never binds
	 * it to an item.
	 */
	private View headerView;
	
	public PrescAdapter(ArrayList<ToolPrescItem> toolPrescItems, View headerView) {
		this.toolPrescItems = toolPrescItems;
		this.headerView = headerView;
	}
	
	@Override
	public int getItemViewType(int position) {
		return position == 0 ? ToolPrescItem.HEADER_TYPE : ToolPrescItem.NORMAL_TYPE;
	}
	
	@Override
	public int getViewTypeCount() {
		// With two types, HEADER_TYPE and NORMAL_TYPE must both lie in 0 to 1 for the list's view
		// recycling.
		return 2;
	}

	@Override
	public int getCount() {
		return toolPrescItems == null ? 0 : toolPrescItems.size();
	}

	@Override
	public Object getItem(int position) {
		return toolPrescItems == null || position >= toolPrescItems.size() ? null : toolPrescItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A null list or a position past the end returns a null row.
		if(toolPrescItems != null && position < toolPrescItems.size()) {
			ToolPrescItem toolPrescItem = toolPrescItems.get(position);
			if(convertView == null) {
				if(getItemViewType(position) == ToolPrescItem.NORMAL_TYPE) {
					convertView = LayoutInflater.from(MedicalRecordApplication.getInstance()).inflate(R.layout.patent_presc_item, parent, false);
					TextView mText = (TextView) convertView.findViewById(R.id.num);
					// Initial number visibility from the item bound when the row is inflated; it
					// is set again for each bound item below.
					if(toolPrescItem.isOrder()) {
						mText.setVisibility(View.VISIBLE);
					}
				} else {
					convertView = headerView;
				}
			}
			
			if(getItemViewType(position) == ToolPrescItem.NORMAL_TYPE) {
				TextView mText = (TextView) convertView.findViewById(R.id.num);
				if(mText != null) {
					// Unordered items hide the number with GONE, so no space is kept for it.
					mText.setVisibility(toolPrescItem.isOrder() ? View.VISIBLE : View.GONE);
				}
				if(mText != null && mText.getVisibility() == View.VISIBLE) {
					// Numbering follows the list position. Positions 1–3 get their own colours and
					// later ones use grey 0xFFCCCCCC.
					mText.setText(position + ".");
					mText.setTextColor(0xFFCCCCCC);
					if(position == 1) {
						mText.setTextColor(0xFFF24B42);
					} else if(position == 2) {
						mText.setTextColor(0xFFF7953A);
					}else if(position == 3) {
						mText.setTextColor(0xFFF8CE44);
					}
				}
				
				TextView mText1 = (TextView) convertView.findViewById(R.id.title);
				mText1.setText(toolPrescItem.getTitle());
				
				mText = (TextView) convertView.findViewById(R.id.summary);
				// The summary always follows a fixed bracketed label, joined here rather than in
				// the layout.
				mText.setText("【功效】" + toolPrescItem.getSummary());
			}
		} else {
			convertView = null;
		}
		
		return convertView;
	}

}
