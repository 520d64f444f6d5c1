/*
 * Signals an audio play state through an int type code: NORMAL is 0, STOP is 1 and START is 2.
 */
package com.evrovan.medicalrecord.message;

public class AudioPlayEvent {
    public static final int STOP = 1;
    public static final int START = 2;
    public static final int NORMAL = 0;

    private int type;

    /**
     * With no argument the type defaults to NORMAL (0).
     */
    public AudioPlayEvent() {
        type = AudioPlayEvent.NORMAL;
    }
    /**
     * Any int is accepted, so values outside the three constants are kept as given.
     */
    public AudioPlayEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
