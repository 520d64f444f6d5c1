/*
 * Wraps one entry MRS item. The getter hands back the same reference that was passed in, which may
 * be null.
 */
package com.evrovan.medicalrecord.message;

import com.evrovan.medicalrecord.model.EntryMRSItem;

public class EntryMRSItemDrawEvent {

    private EntryMRSItem entryMRSItem;

    public EntryMRSItemDrawEvent(EntryMRSItem entryMRSItem) {
        this.entryMRSItem = entryMRSItem;
    }

    public EntryMRSItem getEntryMRSItem() {
        return entryMRSItem;
    }
}
