/*
 * Runs a 60-step countdown in a login layout. Each step hides the new-code button, shows the
 * countdown row and displays the remaining count. When the count reaches zero, the row is hidden,
 * the button is shown again and the count is reset to 60, so the countdown can run again.
 */
package com.evrovan.medicinelib.anims;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.medicinelib.R;

public class LoginCountDownAnimation extends Animation {

    private TextView timeText;
    private Button newCheckBtn;
    private LinearLayout countDown;
    private RelativeLayout view;
    private int time;
    private int initTime;
    private int Interval;

    public LoginCountDownAnimation(RelativeLayout view, int Interval) {
        this.view = view;
        this.Interval = Interval;
        newCheckBtn = (Button) view.findViewById(R.id.newcheckcode);
        countDown = (LinearLayout) view.findViewById(R.id.reset_checkcode);
        timeText = (TextView) view.findViewById(R.id.time);

        initTime = 60;
        time = initTime;
    }

    @Override
    public void animate() {

        if (newCheckBtn.isShown()) {
            newCheckBtn.setVisibility(View.GONE);
        }

        if (!countDown.isShown()) {
            countDown.setVisibility(View.VISIBLE);
        }

        // Starting at 60, the first step shows 59 and the sixtieth shows 0, after which isComplete
        // is true and the driver calls complete.
        time--;
        timeText.setText("" + time);
    }

    @Override
    public void complete() {
        time = initTime;
        timeText.setText("" + initTime);
        countDown.setVisibility(View.GONE);
        newCheckBtn.setVisibility(View.VISIBLE);

    }

    @Override
    public int getInterval() {
        return Interval;
    }

    @Override
    public boolean isComplete() {
        return time <= 0;
    }

    @Override
    public void stop() {
        // Stopping early ends the same way as finishing: the count is reset and the button is
        // back.
        complete();
    }
}
