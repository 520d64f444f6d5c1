package com.evrovan.medicalrecord.activity;

import android.content.Intent;
import android.os.Bundle;

import com.evrovan.medicinelib.common.CommonActivity;

/**
 * Comes after the splash and leads on to the main screen.
 */
public class GuiderActivity extends CommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, EntryActivity.class));
        finish();
    }
}
