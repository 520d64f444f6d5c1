/*
 * Shows the names of a list of Option entries on one wheel of the pickerview library's
 * OptionsPopupWindow and hands the chosen Option, not its index, to the caller's listener. Entries
 * are found by their value field: showAtLocation preselects the entry whose value matches the
 * given default, and getOption returns the matching entry. The host window is dimmed while the
 * picker is open.
 */
package com.evrovan.medicinelib.dialog;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.bigkoo.pickerview.OptionsPopupWindow;

import java.util.ArrayList;

public class OptionsPicker extends OptionsPopupWindow {
    private Activity activity;
    private OnOptionSelectListener listener;
    private ArrayList<Option> options;

    public OptionsPicker(Activity activity, String label, ArrayList<Option> options, OnOptionSelectListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        this.options = options;
        // Wheel position i shows options.get(i).name, so the list order sets how indices map to
        // entries.
        setPicker(getOptionNames());
        setLabels(label);
        setOnoptionsSelectListener(new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // Only the first wheel's index is used, because the picker has a single column.
                setSelectedOption(options1);
            }
        });
    }

    public void showAtLocation(View parent, int gravity, int x, int y, String defaultValue) {
        super.showAtLocation(parent, gravity, x, y);
        backgroundAlpha(0.7f);
        setSelectOptions(getIndex(defaultValue));
    }

    public Option getOption(String value) {
        int i = getIndex(value);
        // getIndex returns -1 for a null or unknown value, and that is turned into a null result
        // here.
        if (i < 0) {
            return null;
        } else {
            return options.get(i);
        }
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
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    private void setSelectedOption(int i) {
        listener.onOptionSelect(options.get(i));
    }

    private ArrayList<String> getOptionNames() {
        ArrayList<String> names = new ArrayList<>();
        for (Option option : options) {
            names.add(option.name);
        }
        return names;
    }

    /**
     * Linear search by value, where the first match wins if values repeat; for example, with
     * [("Male","1"), ("Female","2")], getIndex("2") returns 1.
     */
    private int getIndex(String value) {
        if (value != null) {
            for (int i = 0; i < options.size(); i++) {
                if (value.equals(options.get(i).value)) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    public static class Option {
        public String name;
        public String value;

        public Option(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    public interface OnOptionSelectListener {
        public void onOptionSelect(Option option);
    }
}
