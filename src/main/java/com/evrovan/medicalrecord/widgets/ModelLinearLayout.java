/*
 * Turns a short, still touch on the layout into an item click on the child under the finger. Down
 * records the y position and the time. A vertical drift over 4 px or a press longer than 200 ms
 * cancels the click. On up, the listener gets the index of each non-focusable child whose vertical
 * span strictly contains the release point.
 */
package com.evrovan.medicalrecord.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.evrovan.medicalrecord.adapter.BaseAdapter;

public class ModelLinearLayout extends LinearLayout {

	private boolean childClick;
	private float startY;
	private long startTimeStamp;

	private OnItemClickListener onItemClickListener;

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public ModelLinearLayout(Context context) {
		super(context);
	}

	public ModelLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ModelLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Registers this layout with the adapter before notifying, so it is already registered when
	 * the change notification runs.
	 */
	public void setAdapter(BaseAdapter adapter) {
		adapter.registAdapterView(this);
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			childClick = true;
			startY = event.getY();
			startTimeStamp = System.currentTimeMillis();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (Math.abs(event.getY() - startY) > 4) {
				childClick = false;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			long endTimeStamp = System.currentTimeMillis();
			if (endTimeStamp - startTimeStamp > 200) {
				childClick = false;
			}
			if (childClick) {
				float y = event.getY();
				int len = getChildCount();
				// Example: a release at y 100 matches a child with top 80 and height 40, but a
				// release exactly at 80 or 120 matches none.
				for (int i = 0; i < len; i++) {
					View child = getChildAt(i);
					if (y > child.getTop()
							&& y < child.getTop() + child.getHeight()) {
						if (!child.isFocusable() && null != onItemClickListener) {
							onItemClickListener.onItemClick(i, child);
						}
					}
				}
			}
		} else {
			result = super.onTouchEvent(event);
		}
		return result;
	}

	public interface OnItemClickListener {
		void onItemClick(int id, View item);
	}
}
