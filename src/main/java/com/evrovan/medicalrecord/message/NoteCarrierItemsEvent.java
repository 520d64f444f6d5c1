/*
 * Wraps a list of note carrier items. The caller's list reference is kept and returned, so the two
 * share one instance.
 */
package com.evrovan.medicalrecord.message;

import com.evrovan.medicalrecord.model.NoteCarrierItem;

import java.util.ArrayList;

public class NoteCarrierItemsEvent {

    private ArrayList<NoteCarrierItem> noteCarrierItems;

    public NoteCarrierItemsEvent(ArrayList<NoteCarrierItem> noteCarrierItems) {
        this.noteCarrierItems = noteCarrierItems;
    }

    public ArrayList<NoteCarrierItem> getNoteCarrierItems() {
        return noteCarrierItems;
    }
}
