/*
 * Models one search suggestion row, filled either from JSON through Gson's exposed, renamed fields
 * or by the constructors. Normal suggestions with the same keyword, type and main type count as
 * the same entry, while every other row kind is equal only to itself.
 */
package com.evrovan.medicalrecord.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 提供查询联想字段类（新）
 */
public class UnionSuggestionItem {
    /**
     * 字段对应的条目类型
     */
    public static final int NORMAL = 1;

    /**
     * SECTION and NORMAL are itemType values, as are MORE, TOPSECTION and CLEAN below; H5 and
     * NATIVE are showType values. The groups share numbers (NORMAL and NATIVE are both 1), so a
     * value only has meaning together with its field.
     */
    public static final int SECTION = 0;

    /**
     * 显示类型
     */
    public static final int H5 = 0;
    public static final int NATIVE = 1;

    /**
     * 条目类型
     */
    public static final int MORE = 2;
    public static final int TOPSECTION = 3;
    public static final int CLEAN = 4;

    /**
     * 字段对应的条目类型
     */
    @Expose
    @SerializedName("itemType")
    private int itemType = NORMAL;

    /**
     * 字段对应item的id
     */
    @Expose
    @SerializedName("id")
    private String id;

    /**
     * 字段对应item的标题
     */
    @Expose
    @SerializedName("keyword")
    private String keyword;

    /**
     * 字段对应item的类型
     */
    @Expose
    @SerializedName("type")
    private String type;

    /**
     * 字段对应item的主类型
     */
    @Expose
    @SerializedName("mainType")
    private String mainType;

    /**
     * 字段对应item的显示类型
     */
    @Expose
    @SerializedName("showType")
    private int showType;

    /**
     * 字段对应数据地址
     */
    @Expose
    @SerializedName("dataUrl")
    private String dataUrl;

    public UnionSuggestionItem(int itemType, String id, String keyword, String type, String mainType, int showType, String dataUrl) {
        this.itemType = itemType;
        this.id = id;
        this.keyword = keyword;
        this.type = type;
        this.mainType = mainType;
        this.showType = showType;
        this.dataUrl = dataUrl;
    }

    /**
     * Same as the full constructor, with dataUrl left null.
     */
    public UnionSuggestionItem(int itemType, String id, String keyword, String type, String mainType, int showType) {
        this(itemType, id, keyword, type, mainType, showType, null);
    }

    public int getItemType() {
        return itemType;
    }

    public String getId() {
        return id;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getType() {
        return type;
    }

    public String getMainType() {
        return mainType;
    }

    public int getShowType() {
        return showType;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    @Override
    public int hashCode() {
        // The hash is built from the three fields that equals compares, so equal NORMAL items hash
        // alike; a null field adds the text "null". Other item types keep identity hashing, which
        // matches equals.
        if (itemType == NORMAL)
            return (keyword + type + mainType).hashCode();
        return super.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // A non-NORMAL item gets here only when compared with a different object, so it is never
        // equal to it. For NORMAL items, id, showType and dataUrl play no part.
        if (itemType != NORMAL || !(o instanceof UnionSuggestionItem))
            return false;
        UnionSuggestionItem other = (UnionSuggestionItem) o;
        return other.itemType == NORMAL && same(keyword, other.keyword)
                && same(type, other.type) && same(mainType, other.mainType);
    }

    /**
     * Null-safe comparison: two nulls match, while a null and a non-null do not.
     */
    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
