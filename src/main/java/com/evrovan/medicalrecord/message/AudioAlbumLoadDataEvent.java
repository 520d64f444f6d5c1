/*
 * Wraps a list of audio entry items for passing around. The getter returns the same list given to
 * the constructor, so later changes to it show through.
 */
package com.evrovan.medicalrecord.message;

import com.evrovan.medicalrecord.model.AudioEntryItem;

import java.util.ArrayList;

public class AudioAlbumLoadDataEvent {

    private ArrayList<AudioEntryItem> entryItems;

    public AudioAlbumLoadDataEvent(ArrayList<AudioEntryItem> entryItems) {
        this.entryItems = entryItems;
    }

    public ArrayList<AudioEntryItem> getEntryItems() {
        return entryItems;
    }
}
