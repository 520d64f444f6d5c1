/*
 * Pairs a list of entry MRS items with a sync type code. SYNCLOCAL (1) is the only named value;
 * any other int, such as 0, is stored as given.
 */
package com.evrovan.medicalrecord.message;

import com.evrovan.medicalrecord.model.EntryMRSItem;

import java.util.List;

public class EntryMRSSyncEvent {

    public static final int SYNCLOCAL = 1;
    private List<EntryMRSItem> entryMRSItems;
    private int type;

    public EntryMRSSyncEvent(List<EntryMRSItem> entryMRSItems, int type) {
        this.entryMRSItems = entryMRSItems;
        this.type = type;
    }

    public List<EntryMRSItem> getEntryMRSItems() {
        return entryMRSItems;
    }

    public int getType() {
        return type;
    }
}
