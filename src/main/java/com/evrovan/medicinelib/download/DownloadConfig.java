/*
 * Holds the package's HTTP settings: GET for downloads, HEAD for connection checks, a 1000 ms
 * connect timeout, a 10000 ms read timeout, and a 4096-byte buffer used for each read and for
 * stream buffering.
 */
package com.evrovan.medicinelib.download;

/**
 * Package:
 * com.evrovan.medicinelib.download
 * Path:
 * com.evrovan.medicinelib.download.DownloadConfig
 * FileName:
 * DownloadConfig.java
 */
public class DownloadConfig {

    /**
     * 下载时采用的方式
     */
    static final String DEFAULTDOWNLOADMETHOD = "GET";

    /**
     * 检测时采用的方式，不需要下载数据
     */
    static final String HEADDOWNLOADMETHOD = "HEAD";

    static final int DEFAULTREADTIMEOUT = 10 * 1000;

    static int DEFAULTCONNECTTIMEOUT = 1*1000;

    /**
     * 一次下载的字节数量
     */
    static final int DOWNLOADBUFFERSIZE = 4 * 1024;
}
