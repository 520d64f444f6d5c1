/*
 * Turns a mixed list of UnionSuggestionItem entries into section headers, keyword rows and more
 * rows, choosing a layout for each item type. getItemViewType maps each item's type to one of
 * three view types and folds the top-section type into the section type. getView inflates by that
 * view type, then fills in the header text or the keyword. A null list or a position past the end
 * gives a null row.
 */
package com.evrovan.medicalrecord.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;
import com.evrovan.medicalrecord.model.UnionSuggestionItem;

import java.util.ArrayList;

public class UnionSuggAdapter extends BaseAdapter {
	
	private static final int TYPE_COUNT = 3;
	
	/**
	 * Declared as Object, but every element is cast to UnionSuggestionItem, so the list must hold
	 * only that type.
	 */
	private ArrayList<Object> items;
	
	public UnionSuggAdapter(ArrayList<Object> items) {
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null || position >= items.size() ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// With three view types, SECTION, NORMAL and MORE must each lie in 0 to 2.
		return TYPE_COUNT;
	}
	
	@Override
	public int getItemViewType(int position) {
		if(items != null && position < items.size()) {
			UnionSuggestionItem item = (UnionSuggestionItem) items.get(position);
			// item type 3 is shown with the section header layout
			return item.getItemType() == UnionSuggestionItem.TOPSECTION ? 
					UnionSuggestionItem.SECTION : item.getItemType();
		}
		// Positions outside the list report view type 0.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(items != null && position < items.size()) {
			// A recycled view of the same view type is reused as it is; only a missing one is
			// inflated with the matching layout.
			if(convertView == null) {
				if(getItemViewType(position) == UnionSuggestionItem.SECTION) {
					convertView = LayoutInflater.from(MedicalRecordApplication.getInstance()).inflate(R.layout.section_header_item, parent, false);
				} else if(getItemViewType(position) == UnionSuggestionItem.NORMAL) {
					convertView = LayoutInflater.from(MedicalRecordApplication.getInstance()).inflate(R.layout.section_content_item, parent, false);
				} else if(getItemViewType(position) == UnionSuggestionItem.MORE) {
					convertView = LayoutInflater.from(MedicalRecordApplication.getInstance()).inflate(R.layout.section_more_item, parent, false);
				}
			}
			
			UnionSuggestionItem item = (UnionSuggestionItem) items.get(position);
			if(getItemViewType(position) == UnionSuggestionItem.SECTION) {
				View divider = convertView.findViewById(R.id.section_divider);
				divider.setVisibility(View.VISIBLE);
				// Items whose own type is 3 share the header layout but hide its divider.
				if(item.getItemType() == 3) {
					divider.setVisibility(View.GONE);
				}
				TextView mHeader = (TextView) convertView.findViewById(R.id.section_header);
				mHeader.setText(item.getKeyword());
				
			} else if(getItemViewType(position) == UnionSuggestionItem.NORMAL) {
				TextView mContent = (TextView) convertView.findViewById(R.id.section_content);
				mContent.setText(item.getKeyword());
			} else if(getItemViewType(position) == UnionSuggestionItem.MORE) {
				TextView mContent = (TextView) convertView.findViewById(R.id.section_more);
			}
			
		} else {
			convertView = null;
		}
		return convertView;
	}

}
