/*
 * Wraps the pickerview library's TimePopupWindow, limiting the year range to 1970 through the
 * current year. It dims the host activity's window to 70% opacity when shown and sets it back to
 * full opacity in dismiss.
 */
package com.evrovan.medicinelib.dialog;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.bigkoo.pickerview.TimePopupWindow;

import java.util.Calendar;
import java.util.Date;

/**
 * Description -> 日期选择器
 */
public class DateTimePicker extends TimePopupWindow {

    Activity activity;

    public DateTimePicker(Activity activity, Type type, OnTimeSelectListener listener) {
        super(activity, type);
        this.activity = activity;
        // The upper year is read once, when the picker is constructed.
        setRange(1970, Calendar.getInstance().get(Calendar.YEAR));
        setOnTimeSelectListener(listener);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
        super.showAtLocation(parent, gravity, x, y, date);
        backgroundAlpha(0.7f);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        backgroundAlpha(1.0f);
    }


    /**
     * 设置添加屏幕的背景透明度
     */
    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Sets the alpha of the whole activity window, not of the popup.
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }
}
