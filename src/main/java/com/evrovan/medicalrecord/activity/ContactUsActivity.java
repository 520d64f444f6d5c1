/*
 * Shows a fixed contact page whose only control, the back button, logs an analytics "back" event
 * tagged with this page's name and then closes the screen; onResume and onPause report when the
 * screen is visible to the same analytics helper.
 */
package com.evrovan.medicalrecord.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicinelib.common.CommonActivity;

import java.util.HashMap;

/**
 * 联系我们，由设置页打开，不带参数。只显示联系方式的文字，返回键关闭页面
 */
public class ContactUsActivity extends CommonActivity {

    private ImageButton mBackbtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        init();
    }

    private void init() {
        mBackbtn = (ImageButton) findViewById(R.id.back);
        mBackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "page" key lets the shared "back" event be told apart by screen, as
                // ImageBrowserActivity does with its own name.
                HashMap<String, String> keys = new HashMap<String, String>();
                keys.put("page", "ContactUsActivity");
                MobClickAgentUtil.onEvent(ContactUsActivity.this, "back", keys);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobClickAgentUtil.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobClickAgentUtil.onPause(this);
    }
}
