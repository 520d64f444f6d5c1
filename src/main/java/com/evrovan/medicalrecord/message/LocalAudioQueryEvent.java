/*
 * Wraps a list of audio entry items named download entries. The caller's list is stored directly
 * and returned by the getter.
 */
package com.evrovan.medicalrecord.message;

import com.evrovan.medicalrecord.model.AudioEntryItem;

import java.util.ArrayList;

public class LocalAudioQueryEvent {

    private ArrayList<AudioEntryItem> downloadEntries;

    public LocalAudioQueryEvent(ArrayList<AudioEntryItem> downloadEntries) {
        this.downloadEntries = downloadEntries;
    }


    public ArrayList<AudioEntryItem> getDownloadEntries() {
        return downloadEntries;
    }
}
