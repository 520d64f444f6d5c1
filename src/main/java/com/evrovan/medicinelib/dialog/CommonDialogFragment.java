/*
 * Shows R.layout.common_dialog as a dialog with no title bar and a transparent window background,
 * so only the layout's own drawing is visible.
 */
package com.evrovan.medicinelib.dialog;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.evrovan.medicinelib.R;

public class CommonDialogFragment extends DialogFragment {

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // ColorDrawable(0) is the fully transparent ARGB color, which removes the dialog window's
        // default background.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return inflater.inflate(R.layout.common_dialog, container, false);
    }

}
