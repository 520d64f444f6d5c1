/*
 * Lets taps reach the pager's children while claiming horizontal drags for paging. Down and up
 * events go to the registered touch listener and to the pager's own onTouchEvent without being
 * intercepted. A move is intercepted once its horizontal distance from the down point exceeds a
 * small threshold.
 */
package com.evrovan.medicalrecord.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evrovan.medicinelib.util.DeviceUtil;

public class InterceptViewPager extends ViewPager {
	private float x;
	private float y;
	/**
	 * The threshold is 1.5 dp converted to pixels. A move of exactly this distance is not
	 * intercepted.
	 */
	private float xOffset = DeviceUtil.dip2px(1.5f);
	private OnTouchListener listener;

	public InterceptViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InterceptViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean tag = true;
		if (ev.getAction() == MotionEvent.ACTION_DOWN
				|| ev.getAction() == MotionEvent.ACTION_UP
				|| ev.getAction() == MotionEvent.ACTION_MOVE) {
			int action = ev.getAction() ;
			if(ev.getAction() == MotionEvent.ACTION_DOWN)
				x = ev.getX();
			
			if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP){
				// click
				if (listener != null) {
					listener.onTouch(this, ev);
				}
				onTouchEvent(ev);
				tag = false;
			}else{
				// intercept only a horizontal move beyond the offset
				tag = Math.abs(x - ev.getX()) > xOffset ;
			}
		}
		return tag;
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		listener = l;
		super.setOnTouchListener(l);
	}
}
