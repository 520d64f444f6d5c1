/*
 * Shows an array of strings as rows of text, each with a right divider that is hidden on every
 * third row. A null array gives a count of zero, and getItem then returns null.
 */
package com.evrovan.medicalrecord.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.application.MedicalRecordApplication;

public class PointsEntryAdapter extends BaseAdapter {
	
	private String[] points;
	
	public PointsEntryAdapter(String[] points) {
		this.points = points;
	}

	@Override
	public int getCount() {
		return points == null ? 0 : points.length;
	}

	@Override
	public Object getItem(int position) {
		return points == null ? null : points[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null array or a position past the end returns a null row instead of throwing.
		if(points != null && position < points.length) {
			String content = points[position];
			if(convertView == null) {
				convertView = LayoutInflater.from(MedicalRecordApplication.getInstance()).inflate(R.layout.points_entry_item, parent, false);
			}
			TextView mContent = (TextView) convertView.findViewById(R.id.content);
			mContent.setText(content);
			View mRightDivider = convertView.findViewById(R.id.right_divider);
			mRightDivider.setVisibility(View.VISIBLE);
			// For position 2, (2+1)%3 is 0, so the divider is hidden; positions 5, 8 and so on
			// follow the same rule, while 0, 1, 3 and 4 keep it.
			if(position > 0 && (position+1)%3 == 0) {
				mRightDivider.setVisibility(View.GONE);
			}
		} else {
			convertView = null;
		}
		return convertView;
	}

}
