/*
 * Pairs a list of entry MR items with a sync type code. SYNCLOCAL (1) is the only named value, and
 * the list is kept by reference.
 */
package com.evrovan.medicalrecord.message;

import com.evrovan.medicalrecord.model.EntryMRItem;

import java.util.List;

public class EntryMRSyncEvent {

    public static final int SYNCLOCAL = 1;
    private List<EntryMRItem> entryMRItems;
    private int type;

    public EntryMRSyncEvent(List<EntryMRItem> entryMRItems, int type) {
        this.entryMRItems = entryMRItems;
        this.type = type;
    }

    public List<EntryMRItem> getEntryMRItems() {
        return entryMRItems;
    }

    public int getType() {
        return type;
    }
}
