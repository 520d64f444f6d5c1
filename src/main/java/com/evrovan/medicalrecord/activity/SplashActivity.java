/*
 * Launch screen that starts the SdkStarter and AppStarter components and then routes to
 * GuiderActivity. An instance that is not the task root finishes at once. When AppConfig.SPLASH is
 * set it forwards and finishes immediately; otherwise it shows the splash layout, waits 3 seconds,
 * records the splash through AppManager and forwards, then finishes itself 1 second later.
 */
package com.evrovan.medicalrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.cert.bootstrap.SdkStarter;
import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.login.LoginActivity;
import com.evrovan.medicalrecord.util.AppUtil;
import com.evrovan.medicalrecord.util.MobClickAgentUtil;
import com.evrovan.medicinelib.common.CommonActivity;
import com.evrovan.medicinelib.manager.AppManager;

import org.rxui.launch.AppStarter;

public class SplashActivity extends CommonActivity {

    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SdkStarter.startSdk(this);
        AppStarter.start(this);

        // Finishing when not the task root keeps a second launch from stacking another splash over
        // a running task.
        if (!this.isTaskRoot()) {
            finish();
        } else if(AppConfig.SPLASH) {
            gotoDispatch();
            finish();
        } else {
            setContentView(R.layout.activity_splash);

            // The qq_logo view is shown only for this channel value, and only if the layout
            // contains it.
            if ("market_yingyongbao".equals(AppUtil.getChannel(getApplicationContext()))) {
                View view = findViewById(R.id.qq_logo);
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            mHandler.postDelayed(new Runnable() {
                public void run() {
                    AppManager.SubmitSplashed(getApplicationContext(), true);
                    gotoDispatch();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            finish();
                        }
                    },1000L);
                }
            }, 3000L);
        }
    }

    /**
     * Dispatch always leads to the guider screen.
     */
    private void gotoDispatch() {
        gotoEntry();
    }

    private void gotoEntry() {
        Intent intent1 = new Intent(this, GuiderActivity.class);
        startActivity(intent1);
    }

    private void gotoLogin() {
        Intent intent1 = new Intent(this,LoginActivity.class);
        startActivity(intent1);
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

    @Override
    protected void onDestroy() {
        // Drops the pending 3-second callback so it cannot open the next screen after this
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


}
