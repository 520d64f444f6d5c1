/*
 * Lists ToolPrescItem entries where each item's own type decides whether its row is the shared
 * header view or an inflated row with a number, title, summary and divider. Ordered items show a
 * number starting at 1, coloured by position. Unordered items fall back to the number's layout
 * visibility, which is kept in the view's tag at inflation. Divider visibility depends on the
 * position and on the first item's type.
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

import java.util.LinkedList;

public class ToolPrescAdapter extends BaseAdapter {
	
	private static final int TYPE_COUNT = 2;
	
	private LinkedList<ToolPrescItem> toolPrescItems;
	/**
	 * Header row, used for items whose type is not NORMAL_TYPE; the one-argument constructor
	 * leaves it null.
	 */
	private View headView;
	
	public ToolPrescAdapter(LinkedList<ToolPrescItem> toolPrescItems) {
		this.toolPrescItems = toolPrescItems;
	}
	
	public ToolPrescAdapter(LinkedList<ToolPrescItem> toolPrescItems, View headView) {
		this.toolPrescItems = toolPrescItems;
		this.headView = headView;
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
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Reads the list without a null check, and each item's type must be 0 or 1 to fit
		// TYPE_COUNT.
		return toolPrescItems.get(position).getType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(toolPrescItems != null && position < toolPrescItems.size()) {
			ToolPrescItem toolPrescItem = toolPrescItems.get(position);
			if(convertView == null) {
				// The number's layout visibility is kept when the row is inflated, so it can be
				// restored when the row is reused for an unordered item.
				if(getItemViewType(position) == ToolPrescItem.NORMAL_TYPE) {
					convertView = LayoutInflater.from(MedicalRecordApplication.getInstance()).inflate(R.layout.patent_presc_item, parent, false);
					TextView mText = (TextView) convertView.findViewById(R.id.num);
					mText.setTag(mText.getVisibility());
					if(toolPrescItem.isOrder()) {
						mText.setVisibility(View.VISIBLE);
					}
				} else {
					convertView = headView;
				}
			}
			
			if(getItemViewType(position) == ToolPrescItem.NORMAL_TYPE) {
				TextView mText = (TextView) convertView.findViewById(R.id.num);
				// Only rows inflated here carry an Integer tag; for any other view the visibility
				// is left as it is.
				if(mText != null && mText.getTag() instanceof Integer) {
					mText.setVisibility(toolPrescItem.isOrder() ? View.VISIBLE : (Integer) mText.getTag());
				}
				if(mText != null && mText.getVisibility() == View.VISIBLE) {
					// Numbers are one-based: position 0 shows "1." in the first colour, positions
					// 1 and 2 get the next two colours, and position 3 onward is grey.
					mText.setText((position + 1) + ".");
					mText.setTextColor(0xFFCCCCCC);
					if(position == 0) {
						mText.setTextColor(0xFFF24B42);
					} else if(position == 1) {
						mText.setTextColor(0xFFF7953A);
					}else if(position == 2) {
						mText.setTextColor(0xFFF8CE44);
					}
				}
				
				TextView mText1 = (TextView) convertView.findViewById(R.id.title);
				mText1.setText(toolPrescItem.getTitle());
				
				mText = (TextView) convertView.findViewById(R.id.summary);
				mText.setText("【功效】" + toolPrescItem.getSummary());
				
				View mDivider = convertView.findViewById(R.id.divider);
				mDivider.setVisibility(View.VISIBLE);
				// The first row never shows a divider, and the second row also hides it when item
				// 0 has type 0.
				if(position == 0) {
					mDivider.setVisibility(View.GONE);
				} else if(position == 1 && getItemViewType(0) == 0) {
					mDivider.setVisibility(View.GONE);
				}
				
			}
		} else {
			convertView = null;
		}
		return convertView;
	}

}
