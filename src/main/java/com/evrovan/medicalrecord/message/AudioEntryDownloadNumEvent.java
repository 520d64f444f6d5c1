/*
 * Carries one int count, set once at construction and stored without a range check.
 */
package com.evrovan.medicalrecord.message;

public class AudioEntryDownloadNumEvent {

    private int num;

    public AudioEntryDownloadNumEvent(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
