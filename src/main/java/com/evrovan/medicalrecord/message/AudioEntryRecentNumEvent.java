/*
 * Carries one int count, fixed at construction, with no bounds applied to it.
 */
package com.evrovan.medicalrecord.message;

public class AudioEntryRecentNumEvent {

    private int num;

    public AudioEntryRecentNumEvent(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
