/*
 * Describes a change to one entry MRS item through an event type, a bag id, a uid and the item,
 * and inherits the obsolete flag. It mirrors the entry MR item change event, but uses bagId where
 * that one uses id.
 */
package com.evrovan.medicalrecord.message;

import com.evrovan.medicalrecord.model.EntryMRSItem;

public class EntryMRSItemDataChangedEvent extends DataChangedEvent {

    private int eventType;
    private String bagId;
    private String uid;
    private EntryMRSItem entryMRSItem;

    /**
     * Only the event type is set. The bagId, uid and item stay null until another constructor is
     * used instead.
     */
    public EntryMRSItemDataChangedEvent(int eventType) {
        this.eventType = eventType;
    }

    public EntryMRSItemDataChangedEvent(int eventType, String bagId, String uid, EntryMRSItem entryMRSItem) {
        this.eventType = eventType;
        this.bagId = bagId;
        this.uid = uid;
        this.entryMRSItem = entryMRSItem;
    }

    public int getEventType() {
        return eventType;
    }

    public String getBagId() {
        return bagId;
    }

    public String getUid() {
        return uid;
    }

    public EntryMRSItem getEntryMRSItem() {
        return entryMRSItem;
    }
}
