/*
 * Describes a change to one entry MR item through an event type, an id, a uid and the item itself,
 * and inherits the obsolete flag. The event type is its own field and is not the same as the base
 * class's obsolete state.
 */
package com.evrovan.medicalrecord.message;

import com.evrovan.medicalrecord.model.EntryMRItem;

public class EntryMRItemDataChangedEvent extends DataChangedEvent {

    private int eventType;
    private String id;
    private String uid;
    private EntryMRItem entryMRItem;

    /**
     * Only the event type is set here. The id, uid and item stay null, so receivers must check for
     * null before using them.
     */
    public EntryMRItemDataChangedEvent(int eventType) {
        this.eventType = eventType;
    }

    public EntryMRItemDataChangedEvent(int eventType, String id, String uid, EntryMRItem entryMRItem) {
        this.eventType = eventType;
        this.id = id;
        this.uid = uid;
        this.entryMRItem = entryMRItem;
    }

    public int getEventType() {
        return eventType;
    }

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public EntryMRItem getEntryMRItem() {
        return entryMRItem;
    }
}
