/*
 * One note or correction attached to a carrier. It holds the quoted text (article), the note text
 * (content), chapter and book positions, and local sync and delete flags. Fields with @Expose map
 * to keys such as resource_id, start, end, ori_content and anno_content. chapterNum, the book
 * positions, sync and delete have no mapping. Extra key-value pairs live in extraParams and are
 * mirrored into extraContent as a JSON string.
 */
package com.evrovan.medicalrecord.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evrovan.medicalrecord.util.AppUtil;

import java.util.HashMap;

public class NoteDetailItem {
    public static final String CORRECT_TYPE = "correct";
    public static final String NOTE_TYPE = "note";
    /**
     * Same convention as NoteCarrierItem: 1 means synced or deleted, 0 means not.
     */
    public static final int SYNC = 1;
    public static final int UN_SYNC = 0;
    public static final int DELETE = 1;
    public static final int UN_DELETE = 0;
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("resource_id")
    private String carrierId;
    /**
     * chapterNum and the two book positions have no serialization mapping. Only the
     * chapter-relative start and end are mapped.
     */
    private int chapterNum;
    @Expose
    @SerializedName("start")
    private int chapterStartPosition;
    private int bookStartPosition;
    @Expose
    @SerializedName("end")
    private int chapterEndPosition;
    private int bookEndPosition;
    @Expose
    @SerializedName("ori_content")
    private String article;
    @Expose
    @SerializedName("anno_content")
    private String content;
    @Expose
    @SerializedName("extra_content")
    private String extraContent;

    @Expose
    @SerializedName("update_time")
    private long timeStamp;
    private int sync;
    private int delete;
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("resource_type")
    private String carrierType;

    private HashMap<String, String> extraParams;

    public NoteDetailItem(String id, String carrierId, int chapterNum, int chapterStartPosition, int bookStartPosition, int chapterEndPosition, int bookEndPosition, String article, String content, long timeStamp, int sync, int delete, String type, String carrierType) {
        this.id = id;
        this.carrierId = carrierId;
        this.chapterNum = chapterNum;
        this.chapterStartPosition = chapterStartPosition;
        this.bookStartPosition = bookStartPosition;
        this.chapterEndPosition = chapterEndPosition;
        this.bookEndPosition = bookEndPosition;
        this.article = article;
        this.content = content;
        this.timeStamp = timeStamp;
        this.sync = sync;
        this.delete = delete;
        this.type = type;
        this.carrierType = carrierType;

        // Starting with an empty map means extraContent is set from construction on and already
        // matches extraParams.
        this.extraParams = new HashMap<String, String>();
        this.extraContent = AppUtil.toJson(this.extraParams);
    }

    public String getId() {
        return this.id;
    }

    public String getArticle() {
        return this.article == null ? "" : this.article;
    }

    /**
     * Does not change timeStamp or sync, which have their own setters.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return this.content == null ? "" : this.content;
    }

    public String getCarrierId() {
        return this.carrierId;
    }

    public int getChapterNum() {
        return this.chapterNum;
    }

    public int getChapterStartPosition() {
        return this.chapterStartPosition;
    }

    public int getBookStartPosition() {
        return this.bookStartPosition;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getTimeStamp() {
        return this.timeStamp;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    public int getDelete() {
        return this.delete;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public int getSync() {
        return this.sync;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    public int getBookEndPosition() {
        return this.bookEndPosition;
    }

    public int getChapterEndPosition() {
        return this.chapterEndPosition;
    }

    public String getCarrierType() {
        return this.carrierType;
    }

    /**
     * Re-serializes the whole map after each put so extraContent keeps matching extraParams.
     * Putting an existing key replaces its earlier value.
     */
    public void putExtraParam(String key, String content) {
        this.extraParams.put(key, content);
        this.extraContent = AppUtil.toJson(this.extraParams);
    }
}
