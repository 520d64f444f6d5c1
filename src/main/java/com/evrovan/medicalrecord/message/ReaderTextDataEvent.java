/*
 * Message describing text for a ReadTextView: a type of PAGETYPE or LINETYPE, the content, a start
 * and end pair and an article string, all fixed at construction.
 */
package com.evrovan.medicalrecord.message;

import com.evrovan.medicalrecord.widgets.ReadTextView;

public class ReaderTextDataEvent {
    /**
     * The two codes stored in type; the constructors do not check that the value passed is one of
     * them.
     */
    public static final int PAGETYPE = 1;
    public static final int LINETYPE = 2;

    private String article;
    private String content;
    private int start;
    private int end;
    private int type;
    private ReadTextView readTextView;

    /**
     * Short form for callers with no range: start and end become 0 and article becomes null.
     */
    public ReaderTextDataEvent(int type, ReadTextView readTextView, String content) {
        this(type, readTextView, content, 0, 0, null);
    }

    public ReaderTextDataEvent(int type, ReadTextView readTextView, String content, int start, int end, String article) {
        this.type = type;
        this.readTextView = readTextView;
        this.content = content;
        this.start = start;
        this.end = end;
        this.article = article;
    }

    public int getType() {
        return type;
    }

    public String getArticle() {
        return article;
    }

    public String getContent() {
        return content;
    }

    public int getEnd() {
        return end;
    }

    public int getStart() {
        return start;
    }

    public ReadTextView getReadTextView() {
        return readTextView;
    }
}
