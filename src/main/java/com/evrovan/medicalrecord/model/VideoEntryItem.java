/*
 * Holds one video list entry's id, title, cover image address, length and viewer count, all as
 * strings set once by the constructor.
 */
package com.evrovan.medicalrecord.model;

/**
 * 列表Entry的实体类
 */
public class VideoEntryItem {
    private String id; //item的id
    private String title; //item的title
    private String videoLength;   //item的视频长度
    private String imgUrl;   //item的图片地址
    private String audiences; //item的观看人数

    /**
     * The argument order is id, imgUrl, title, videoLength, audiences, which differs from the
     * field order, so callers must follow this signature.
     */
    public VideoEntryItem(String id, String imgUrl, String title, String videoLength, String audiences) {
        this.id = id;
        this.imgUrl = imgUrl;
        this.title = title;
        this.videoLength = videoLength;
        this.audiences = audiences;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoLength() {
        return videoLength;
    }

    public String getAudiences() {
        return audiences;
    }

    public String getId() {
        return id;
    }
}
