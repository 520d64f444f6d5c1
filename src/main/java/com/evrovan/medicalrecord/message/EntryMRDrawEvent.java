/*
 * Carries a type code together with a list of entry MR items. The two named types are 0 and 1, and
 * the list is stored by reference.
 */
package com.evrovan.medicalrecord.message;

import com.evrovan.medicalrecord.model.EntryMRItem;

import java.util.List;

public class EntryMRDrawEvent {

    /**
     * The constructor does not restrict type to these two values. A receiver that compares against
     * them sees any other int as unmatched.
     */
    public static final int ENTRYMR = 0;
    public static final int ENTRYMRBYBAG = 1;

    private int type;
    private List<EntryMRItem> entryMRItems;

    public EntryMRDrawEvent(int type, List<EntryMRItem> entryMRItems) {
        this.type = type;
        this.entryMRItems = entryMRItems;
    }

    public List<EntryMRItem> getEntryMRItems() {
        return entryMRItems;
    }

    public int getType() {
        return type;
    }
}
