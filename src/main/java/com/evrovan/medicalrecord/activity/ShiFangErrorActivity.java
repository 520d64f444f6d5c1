/*
 * Shown after a failed recognition, offering manual entry or a new photo. Both buttons use
 * FLAG_ACTIVITY_CLEAR_TOP, so when the target is already in the task, the activities above it,
 * this one included, are closed. The retake button adds FROMERROR, which makes ShiFangActivity
 * open the camera at once. The back button logs an analytics event tagged with this page's name
 * and then closes the screen.
 */
package com.evrovan.medicalrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicinelib.common.CommonActivity;

import java.util.HashMap;

public class ShiFangErrorActivity extends CommonActivity {

    private Button mInput1Btn;
    private Button mInput2Btn;
    private ImageButton mBackbtn;

    private void init() {
        mInput1Btn = (Button) findViewById(R.id.input1_btn);
        mInput1Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShiFangErrorActivity.this,
                        ShiFangFormActivity.class);
                // With a form screen already in the task, this screen and anything above the form
                // are cleared instead of stacking a second form.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

        });

        mInput2Btn = (Button) findViewById(R.id.input2_btn);
        mInput2Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShiFangErrorActivity.this,
                        ShiFangActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // ShiFangActivity reads this in onCreate or onNewIntent, depending on whether it
                // is recreated or reused.
                intent.putExtra(ShiFangActivity.FROM, ShiFangActivity.FROMERROR);
                startActivity(intent);
            }

        });

        mBackbtn = (ImageButton) findViewById(R.id.back);
        mBackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "page" key tells this back event apart from the same event logged by
                // ShiFangActivity.
                HashMap<String, String> keys = new HashMap<String, String>();
                keys.put("page", "ShiFangErrorActivity");
                MobClickAgentUtil.onEvent(ShiFangErrorActivity.this, "back", keys);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shi_fang_error);
        init();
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
