/*
 * Wraps a single entry MR item. The getter returns exactly the reference given, including null.
 */
package com.evrovan.medicalrecord.message;

import com.evrovan.medicalrecord.model.EntryMRItem;

public class EntryMRItemDrawEvent {

    private EntryMRItem entryMRItem;

    public EntryMRItemDrawEvent(EntryMRItem entryMRItem) {
        this.entryMRItem = entryMRItem;
    }

    public EntryMRItem getEntryMRItem() {
        return entryMRItem;
    }
}
