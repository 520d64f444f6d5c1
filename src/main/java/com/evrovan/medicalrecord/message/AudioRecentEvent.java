/*
 * Wraps a list of audio entry items. The getter returns the constructor's list reference, so the
 * sender and the receiver share one list.
 */
package com.evrovan.medicalrecord.message;

import com.evrovan.medicalrecord.model.AudioEntryItem;

import java.util.ArrayList;

public class AudioRecentEvent {

    private ArrayList<AudioEntryItem> audioEntryItems;

    public AudioRecentEvent(ArrayList<AudioEntryItem> audioEntryItems) {
        this.audioEntryItems = audioEntryItems;
    }

    public ArrayList<AudioEntryItem> getAudioEntryItems() {
        return audioEntryItems;
    }
}
