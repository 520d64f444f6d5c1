/*
 * Wraps one note detail item. The getter returns exactly the reference passed in, possibly null.
 */
package com.evrovan.medicalrecord.message;

import com.evrovan.medicalrecord.model.NoteDetailItem;

public class NoteDetailLookEvent {

    private NoteDetailItem noteDetailItem;

    public NoteDetailLookEvent(NoteDetailItem noteDetailItem) {
        this.noteDetailItem = noteDetailItem;
    }

    public NoteDetailItem getNoteDetailItem() {
        return noteDetailItem;
    }
}
