/*
 * Wraps a list of note detail items. The list is stored by reference, not copied, and returned as
 * is.
 */
package com.evrovan.medicalrecord.message;

import com.evrovan.medicalrecord.model.NoteDetailItem;

import java.util.ArrayList;

public class NoteDetailSyncEvent {

    private ArrayList<NoteDetailItem> noteDetailItems;

    public NoteDetailSyncEvent(ArrayList<NoteDetailItem> noteDetailItems) {
        this.noteDetailItems = noteDetailItems;
    }

    public ArrayList<NoteDetailItem> getNoteDetailItems() {
        return noteDetailItems;
    }
}
