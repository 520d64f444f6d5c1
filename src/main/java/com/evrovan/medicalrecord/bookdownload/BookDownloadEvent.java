/*
 * EventBus message that BookDownloadTask posts with its entry each time it notifies an update.
 */
package com.evrovan.medicalrecord.bookdownload;

import com.evrovan.medicinelib.download.DownloadEntry;
import com.evrovan.medicinelib.download.DownloadEvent;

/**
 * 下载图书事件消息
 */
public class BookDownloadEvent extends DownloadEvent{

    public BookDownloadEvent(DownloadEntry downloadEntry) {
        super(downloadEntry);
    }

}
