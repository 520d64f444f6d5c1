/*
 * Describes an action on a span of an article: start and end offsets, the article text, a type
 * (NOTE 1, SHARE 2, CORRECT 3) and an optional id. Offsets are stored as given, with no check that
 * start is at most end.
 */
package com.evrovan.medicalrecord.message;

public class NoteBookDataEvent {

    public static final int NOTE = 1;
    public static final int SHARE = 2;
    public static final int CORRECT = 3;

    private String article;
    private int start;
    private int end;
    private int type;
    private String id;


    /**
     * Delegates with a null id. An event built this way therefore returns null from getId.
     */
    public NoteBookDataEvent(int start, int end, String article, int type) {
        this(start,end,article,type,null);
    }

    public NoteBookDataEvent(int start, int end, String article, int type, String id) {
        this.start = start;
        this.end = end;
        this.article = article;
        this.type = type;
        this.id = id;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String getArticle() {
        return article;
    }

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }
}
