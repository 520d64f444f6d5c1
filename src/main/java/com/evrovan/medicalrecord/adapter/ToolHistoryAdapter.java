/*
 * Backs the search history list: each row is inflated from section_content_item and shows its
 * item's keyword.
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

/**
 * Local search history: one row per item showing its keyword, in the row layout of a suggestion.
 * The caller's list is held by reference and refilled in place.
 */
public class ToolHistoryAdapter extends BaseAdapter {

	private ArrayList<UnionSuggestionItem> items;

	public ToolHistoryAdapter(ArrayList<UnionSuggestionItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a position past the end rather than throwing. For example, position 3
		// of a three-item list gives null.
		return items == null || position >= items.size() ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rechecks the range because the list can shrink after getCount was read; only a position
		// inside the list gets a row.
		if(items != null && position < items.size()) {
			if(convertView == null) {
				// Inflates with the application's context rather than the parent's, and attaches
				// to nothing, since attachToRoot is false.
				convertView = LayoutInflater.from(MedicalRecordApplication.getInstance()).inflate(R.layout.section_content_item, parent, false);
			}
			UnionSuggestionItem item = items.get(position);
			TextView mContent = (TextView) convertView.findViewById(R.id.section_content);
			// A null entry shows an empty row instead of failing on getKeyword.
			mContent.setText(item == null ? "" : item.getKeyword());
		} else {
			// A position outside the list yields no view at all, not a recycled one.
			convertView = null;
		}
		return convertView;
	}

}
