/*
 * Describes one case-search result row with id, title, summary and era, and maps the era text to
 * one of five icon resources for display.
 */
package com.evrovan.medicalrecord.model;

import com.evrovan.medicalrecord.R;

/**
 * 病例查询页面的Item
 */
public class ToolMREntryItem {
    /**
     * Icons are in era order, from index 0 for 汉 to index 4 for 当代, and getDrawableId depends on
     * this order.
     */
    private static final int[] DrawableId = {R.drawable.yian_icon_han, R.drawable.yian_icon_ming,
            R.drawable.yian_icon_qing, R.drawable.yian_icon_jin, R.drawable.yian_icon_dang};

    private String id; //item的id
    private String title; //item的title
    private String era;       //item的朝代
    private String summary;   //item的summary

    public ToolMREntryItem(String id, String title, String summary, String era) {
        this.id = id;
        this.title = title;
        this.era = era;
        this.summary = summary;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getEra() {
        return era;
    }

    public String getSummary() {
        return summary;
    }

    public int getDrawableId() {
        // Comparison is exact string equality. Any other era, including null or an empty string,
        // falls back to index 4, the same icon as 当代.
        if ("汉".equals(era))
            return DrawableId[0];
        else if ("明".equals(era))
            return DrawableId[1];
        else if ("清".equals(era))
            return DrawableId[2];
        else if ("近代".equals(era))
            return DrawableId[3];
        else if ("当代".equals(era))
            return DrawableId[4];
        else
            return DrawableId[4];
    }
}
