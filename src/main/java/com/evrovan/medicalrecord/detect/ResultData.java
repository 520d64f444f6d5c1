/*
 * Read-only holder for one result's list of video addresses.
 */
package com.evrovan.medicalrecord.detect;

import java.util.List;

/**
 * 检测结果，videos为视频的播放地址。
 */
public class ResultData {

    private List<String> videos;

    public List<String> getVideos() {
        return videos;
    }
}
