/*
 * Wraps an audio download entry as an EventBus message; AudioDownloadTask posts one each time its
 * notifyUpdate runs with an entry.
 */
package com.evrovan.medicalrecord.audiodownload;

import com.evrovan.medicinelib.download.DownloadEntry;
import com.evrovan.medicinelib.download.DownloadEvent;

/**
 *
 * 下载音频事件消息
 */
public class AudioDownloadEvent extends DownloadEvent {

    public AudioDownloadEvent(DownloadEntry downloadEntry) {
        super(downloadEntry);
    }

}
