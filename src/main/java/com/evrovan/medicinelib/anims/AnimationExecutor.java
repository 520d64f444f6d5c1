/*
 * Drives an Animation on the thread of this Handler's Looper. execute schedules one step after the
 * animation's interval, and each step calls animate and then reschedules. Once isComplete holds,
 * complete is called instead of another step.
 */
package com.evrovan.medicinelib.anims;

import android.os.Handler;
import android.os.Message;

public class AnimationExecutor extends Handler {
	private Animation animation;

    public AnimationExecutor(Animation animation) {
        this.animation = animation;
    }

	@Override
	public void handleMessage(Message msg) {
		animation.animate();
        execute();
	}

    public void execute() {

        if (!animation.isComplete()) {
            sendEmptyMessageDelayed(0, animation.getInterval());
        } else {
            animation.complete();
        }

    }

    public void executeNow() {

        if (!animation.isComplete()) {
            sendEmptyMessage(0);
        } else {
            animation.complete();
        }

    }

    public void stop() {
        // Drops any pending step first, so no animate call runs after the animation is stopped.
        removeMessages(0);
        animation.stop();
    }

    public boolean isComplete() {
        return animation.isComplete();
    }
}
