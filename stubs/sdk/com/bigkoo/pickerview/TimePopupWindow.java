package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.evrovan.medicalrecord.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for the picker library (Android-PickerView), which no registry serves here. A date
 * picker in a PopupWindow: three number columns (year, month, day) between the Buttons btnCancel
 * and btnSubmit. Submit reports the picked day to the OnTimeSelectListener and closes; the time
 * of day of the date it was shown with is kept. Only what the app calls is here.
 */
public class TimePopupWindow extends PopupWindow implements View.OnClickListener {

    public enum Type {
        YEAR_MONTH_DAY
    }

    private View btnSubmit;
    private View btnCancel;
    private NumberPicker year;
    private NumberPicker month;
    private NumberPicker day;
    // The date the window was last shown with; its time of day goes into the picked date.
    private Calendar calendar = Calendar.getInstance();
    private OnTimeSelectListener timeSelectListener;

    public TimePopupWindow(Context context, Type type) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background lets a touch outside dismiss the window.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        View rootView = LayoutInflater.from(context).inflate(R.layout.pickerview_time, null);
        btnSubmit = rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        btnCancel = rootView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        year = (NumberPicker) rootView.findViewById(R.id.year);
        month = (NumberPicker) rootView.findViewById(R.id.month);
        day = (NumberPicker) rootView.findViewById(R.id.day);
        year.setMinValue(1900);
        year.setMaxValue(2100);
        month.setMinValue(1);
        month.setMaxValue(12);
        day.setMinValue(1);
        NumberPicker.OnValueChangeListener dayUpdater = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        year.setOnValueChangedListener(dayUpdater);
        month.setOnValueChangedListener(dayUpdater);
        updateDays();
        setContentView(rootView);
    }

    /**
     * The years the year column offers, both ends included.
     */
    public void setRange(int startYear, int endYear) {
        year.setMinValue(startYear);
        year.setMaxValue(endYear);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }

    /**
     * Shows the window with the columns set to date, or to now when date is null. A year outside
     * the range is moved to the nearest end.
     */
    public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
        calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        int y0 = calendar.get(Calendar.YEAR);
        year.setValue(Math.min(Math.max(y0, year.getMinValue()), year.getMaxValue()));
        month.setValue(calendar.get(Calendar.MONTH) + 1);
        updateDays();
        day.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        super.showAtLocation(parent, gravity, x, y);
    }

    // The day column holds as many days as the picked month has.
    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, 1);
        day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onClick(View v) {
        if (v == btnSubmit && timeSelectListener != null) {
            // A day past the month's end, set without scrolling, is brought back to its last day.
            updateDays();
            Calendar picked = (Calendar) calendar.clone();
            picked.set(year.getValue(), month.getValue() - 1, day.getValue());
            timeSelectListener.onTimeSelect(picked.getTime());
        }
        dismiss();
    }

    public interface OnTimeSelectListener {
        public void onTimeSelect(Date date);
    }
}
