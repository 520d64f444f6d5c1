/*
 * Wraps a list of note detail items. The getter returns the constructor's list reference
 * unchanged.
 */
package com.evrovan.medicalrecord.message;

import com.evrovan.medicalrecord.model.NoteDetailItem;

import java.util.ArrayList;

public class NoteDetailItemsEvent {

    private ArrayList<NoteDetailItem> noteDetailItems;

    public NoteDetailItemsEvent(ArrayList<NoteDetailItem> noteDetailItems) {
        this.noteDetailItems = noteDetailItems;
    }

    public ArrayList<NoteDetailItem> getNoteDetailItems() {
        return noteDetailItems;
    }
}
