/*
 * Carries the id of a single note detail, fixed at construction.
 */
package com.evrovan.medicalrecord.message;

public class NoteDetailItemDeleteEvent {

    private String id;

    public NoteDetailItemDeleteEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
