/*
 * Carries the data for deleting a note: an id and, optionally, the ReadTextView it relates to plus
 * a content string.
 */
package com.evrovan.medicalrecord.message;

import com.evrovan.medicalrecord.widgets.ReadTextView;

public class NoteBookDataDeleteEvent {

    private String id;
    private String content;

    private ReadTextView readTextView;

    /**
     * Sets only the id. The view and content stay null for receivers that need only the id.
     */
    public NoteBookDataDeleteEvent(String id) {
        this.id = id;
    }

    /**
     * Note the argument order: the view comes before the content, while the fields are declared
     * the other way round.
     */
    public NoteBookDataDeleteEvent(String id, ReadTextView readTextView, String content) {
        this.id = id;
        this.readTextView = readTextView;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public ReadTextView getReadTextView() {
        return readTextView;
    }

    public String getContent() {
        return content;
    }
}
