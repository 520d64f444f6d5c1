/*
 * Contract for a stepped animation: a driver calls animate every getInterval milliseconds until
 * isComplete is true, then calls complete; stop aborts it.
 */
package com.evrovan.medicinelib.anims;

public abstract class Animation {

    public interface AnimationCallBack {
        public void onProgress(int progress, int interval);

        public void onComplete(int code);
    }
    
    public abstract boolean isComplete();

    public abstract int getInterval();

    public abstract void animate();

    public abstract void stop();

    public abstract void complete();
}
