/*
 * EventBus message that BookDirDownloadTask posts with its entry whenever it notifies an update.
 */
package com.evrovan.medicalrecord.bookdownload;

import com.evrovan.medicinelib.download.DownloadEntry;
import com.evrovan.medicinelib.download.DownloadEvent;

/**
 * 下载图书事件消息
 */
public class BookDirDownloadEvent extends DownloadEvent{

    public BookDirDownloadEvent(DownloadEntry downloadEntry) {
        super(downloadEntry);
    }

}
