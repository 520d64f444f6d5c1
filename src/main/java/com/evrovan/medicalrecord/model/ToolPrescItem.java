/*
 * Represents one row of the prescription search list, either a header or a normal entry; which one
 * depends on the constructor used.
 */
package com.evrovan.medicalrecord.model;

/**
 * 方剂查询页面的Item
 */
public class ToolPrescItem {
    /**
     * Item的类型
     */
    public final static int HEADER_TYPE = 0;
    public final static int NORMAL_TYPE = 1;

    /**
     * Stays HEADER_TYPE only with the no-argument constructor, which leaves id, title and summary
     * null and isOrder false. Both argument constructors set NORMAL_TYPE.
     */
    private int type = HEADER_TYPE;
    private String id; //item的id
    private String title; //item的title
    private String summary; //item的summary
    private boolean isOrder;

    public ToolPrescItem() {
    }

    /**
     * 设置Normal类型的Item
     *
     * @param id      Item的id
     * @param title   item的title
     * @param summary item的summary
     */
    public ToolPrescItem(String id, String title, String summary) {
        this(id, title, summary, false);
    }

    public ToolPrescItem(String id, String title, String summary, boolean isOrder) {
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.isOrder = isOrder;
        this.type = NORMAL_TYPE;
    }

    public String getTitle() {
        // Null becomes an empty string, so header rows and rows with missing text can be bound to
        // views without null checks; getId does no such conversion.
        return title == null ? "" : title;
    }

    public String getSummary() {
        return summary == null ? "" : summary;
    }

    public boolean isOrder() {
        return isOrder;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }
}
