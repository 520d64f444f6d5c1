/*
 * Holds a list of audio entry items named as download entries. The constructor keeps the caller's
 * list instance rather than a copy, and no setter exists.
 */
package com.evrovan.medicalrecord.message;

import com.evrovan.medicalrecord.model.AudioEntryItem;

import java.util.ArrayList;

public class AudioAlbumQueryDataEvent {

    private ArrayList<AudioEntryItem> downloadEntries;

    public AudioAlbumQueryDataEvent(ArrayList<AudioEntryItem> downloadEntries) {
        this.downloadEntries = downloadEntries;
    }


    public ArrayList<AudioEntryItem> getDownloadEntries() {
        return downloadEntries;
    }
}
