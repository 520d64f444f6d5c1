/*
 * Wraps a list of entry MRS items. The constructor keeps the caller's list instance, and no setter
 * exists.
 */
package com.evrovan.medicalrecord.message;

import com.evrovan.medicalrecord.model.EntryMRSItem;

import java.util.List;

public class EntryMRSDrawEvent {

    private List<EntryMRSItem> entryMRSItems;

    public EntryMRSDrawEvent(List<EntryMRSItem> entryMRSItems) {
        this.entryMRSItems = entryMRSItems;
    }

    public List<EntryMRSItem> getEntryMRSItems() {
        return entryMRSItems;
    }

}
