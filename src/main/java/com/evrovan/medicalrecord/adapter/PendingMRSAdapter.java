/*
 * Binds a list of EntryMRSItem records to rows that show a selection mark, the item's name and its
 * count. getView inflates a row only when no recycled one is given. It then resets and fills every
 * field from the item at that position, so a reused row keeps nothing from its previous item.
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
import com.evrovan.medicalrecord.model.EntryMRSItem;

import java.util.ArrayList;

public class PendingMRSAdapter extends BaseAdapter {
	
	/**
	 * Backing list, read directly by every method. It must be non-null, because getCount calls
	 * size on it without a check.
	 */
	private ArrayList<EntryMRSItem> entryMRSItems;
	
	public PendingMRSAdapter(ArrayList<EntryMRSItem> entryMRSItems) {
		this.entryMRSItems = entryMRSItems;
	}

	@Override
	public int getCount() {
		return entryMRSItems.size();
	}

	@Override
	public Object getItem(int position) {
		return entryMRSItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EntryMRSItem entryMRSItem = entryMRSItems.get(position);
		if(convertView == null) {
			convertView = LayoutInflater.from(MedicalRecordApplication.getInstance()).inflate(R.layout.mrs_pending_item, parent, false);
		}
		ImageView mSelect = (ImageView) convertView.findViewById(R.id.selected);
		// Hidden first because a recycled row may still show the mark of a selected item; only
		// SELECTED items make it visible again.
		mSelect.setVisibility(View.INVISIBLE); 
		if(entryMRSItem.getSelect() == EntryMRSItem.SELECTED) {
			mSelect.setVisibility(View.VISIBLE); 
		}
		TextView mTitle = (TextView) convertView.findViewById(R.id.mrs_title);
		mTitle.setText(entryMRSItem.getName());
		
		TextView mNum = (TextView) convertView.findViewById(R.id.mrs_num);
		// The count is shown as the number followed by a fixed unit character.
		mNum.setText(entryMRSItem.getNum() + "份"); 
		return convertView;
	}

	

}
