/*
 * Pairs a note's content with the content of its article. Both strings are stored once and
 * returned unchanged, nulls included.
 */
package com.evrovan.medicalrecord.message;

public class NoteShareEvent {

    private String noteContent;
    private String articleContent;

    public NoteShareEvent(String noteContent, String articleContent) {
        this.noteContent = noteContent;
        this.articleContent = articleContent;
    }

    public String getNoteContent() {
        return noteContent;
    }

    public String getArticleContent() {
        return articleContent;
    }
}
