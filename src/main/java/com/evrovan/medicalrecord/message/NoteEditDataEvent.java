/*
 * Carries one note detail item. The getter returns exactly the reference given, which may be null.
 */
package com.evrovan.medicalrecord.message;

import com.evrovan.medicalrecord.model.NoteDetailItem;

public class NoteEditDataEvent {

    private NoteDetailItem noteDetailItem;

    public NoteEditDataEvent(NoteDetailItem noteDetailItem) {
        this.noteDetailItem = noteDetailItem;
    }

    public NoteDetailItem getNoteDetailItem() {
        return noteDetailItem;
    }
}
