package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;

import java.util.ArrayList;

/**
 * Stand-in for the picker library (Android-PickerView), which no registry serves here. A
 * one-column options picker in a PopupWindow, between the Buttons btnCancel and btnSubmit, with
 * its label beside the column. Submit reports the picked index to the OnOptionsSelectListener
 * (the second and third indexes are always 0) and closes. Only what the app calls is here.
 */
public class OptionsPopupWindow extends PopupWindow implements View.OnClickListener {

    private View btnSubmit;
    private View btnCancel;
    private NumberPicker options1;
    private TextView label1;
    private OnOptionsSelectListener optionsSelectListener;

    public OptionsPopupWindow(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background lets a touch outside dismiss the window.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        View rootView = LayoutInflater.from(context).inflate(R.layout.pickerview_options, null);
        btnSubmit = rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        btnCancel = rootView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        options1 = (NumberPicker) rootView.findViewById(R.id.options1);
        label1 = (TextView) rootView.findViewById(R.id.label1);
        setContentView(rootView);
    }

    public void setPicker(ArrayList<String> optionsItems) {
        // The shown names are dropped before the range changes, so they never fall short of it.
        options1.setDisplayedValues(null);
        options1.setMinValue(0);
        options1.setMaxValue(Math.max(optionsItems.size() - 1, 0));
        if (optionsItems.size() > 0) {
            options1.setDisplayedValues(optionsItems.toArray(new String[optionsItems.size()]));
        }
        options1.setWrapSelectorWheel(false);
    }

    public void setLabels(String label) {
        label1.setText(label);
    }

    /**
     * An index outside the options selects the first one.
     */
    public void setSelectOptions(int option1) {
        if (option1 < options1.getMinValue() || option1 > options1.getMaxValue()) {
            option1 = options1.getMinValue();
        }
        options1.setValue(option1);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
        this.optionsSelectListener = optionsSelectListener;
    }

    @Override
    public void onClick(View v) {
        if (v == btnSubmit && optionsSelectListener != null) {
            optionsSelectListener.onOptionsSelect(options1.getValue(), 0, 0);
        }
        dismiss();
    }

    public interface OnOptionsSelectListener {
        public void onOptionsSelect(int options1, int option2, int options3);
    }
}
