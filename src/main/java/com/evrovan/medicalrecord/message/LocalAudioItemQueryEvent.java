/*
 * Reports the result of a lookup for one audio entry item. The type field tells the cases apart:
 * NORMAL (0) comes with an item, FAILED (-1) comes without one.
 */
package com.evrovan.medicalrecord.message;

import com.evrovan.medicalrecord.model.AudioEntryItem;

public class LocalAudioItemQueryEvent {

    public static final int NORMAL = 0;
    public static final int FAILED = -1;

    private AudioEntryItem entryItem;

    private int type;

    /**
     * Used for failure: the type is FAILED and the item stays null.
     */
    public LocalAudioItemQueryEvent() {
        type = FAILED;
    }

    /**
     * Always marks the result NORMAL, even when the given item is null.
     */
    public LocalAudioItemQueryEvent(AudioEntryItem entryItem) {
        this.entryItem = entryItem;
        this.type = NORMAL;
    }

    public AudioEntryItem getEntryItem() {
        return entryItem;
    }

    public int getType() {
        return type;
    }
}
