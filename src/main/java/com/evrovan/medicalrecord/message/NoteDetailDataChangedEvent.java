/*
 * Describes an update (0) or delete (1) of a note detail, keyed by uid, plus either an id or a
 * full item.
 */
package com.evrovan.medicalrecord.message;

import com.evrovan.medicalrecord.model.NoteDetailItem;

public class NoteDetailDataChangedEvent {

    public static final int UPDATE_TYPE = 0;
    public static final int DELETE_TYPE = 1;

    private NoteDetailItem noteDetailItem;
    private String uid;
    /**
     * The only field that can change after construction. It starts false in both constructors and
     * is flipped through setIsConsumed.
     */
    private boolean isConsumed;
    private int type;
    private String id;

    /**
     * Id-based form: noteDetailItem stays null.
     */
    public NoteDetailDataChangedEvent(String id, String uid, int type) {
        this.id = id;
        this.uid = uid;
        this.isConsumed = false;
        this.type = type;
    }

    /**
     * Item-based form: id stays null, so receivers choose between getId and getNoteDetailItem
     * depending on the constructor that was used.
     */
    public NoteDetailDataChangedEvent(NoteDetailItem noteDetailItem, String uid, int type) {
        this.noteDetailItem = noteDetailItem;
        this.uid = uid;
        this.isConsumed = false;
        this.type = type;
    }

    public void setIsConsumed(boolean isConsumed) {
        this.isConsumed = isConsumed;
    }

    public boolean isConsumed() {
        return isConsumed;
    }

    public NoteDetailItem getNoteDetailItem() {
        return noteDetailItem;
    }

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public int getType() {
        return type;
    }
}
