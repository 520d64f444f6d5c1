/*
 * Carries one boolean prepare flag, set only at construction.
 */
package com.evrovan.medicalrecord.message;

public class PrepareTapEvent {

    private boolean prepare;
    public PrepareTapEvent(boolean prepare) {
        this.prepare = prepare;
    }

    public boolean isPrepare() {
        return prepare;
    }
}
