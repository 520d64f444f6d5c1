/*
 * Singleton handler for the outcome of a download connection attempt for an audio entry. It sets
 * the entry's local path to an .mp3 named by the entry id under medical_record/audio_download,
 * sets its status and, on success, its total length. It then saves the entry through
 * AudioDownloadDao and posts an AudioDownloadEvent only when the save succeeded.
 */
package com.evrovan.medicalrecord.audiodownload;

import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.model.AudioEntryItem;
import com.evrovan.medicalrecord.util.FileUtil;
import com.evrovan.medicinelib.download.ConnectListener;
import com.evrovan.medicinelib.download.DownloadEntry;

import de.greenrobot.event.EventBus;

public class AudioConnectListener implements ConnectListener {

    @SuppressWarnings("unused")
    private static final String TAG = "AudioConnectListener";

    private AudioConnectListener() {

    }

    @Override
    public void onConnectSuccess(DownloadEntry downloadEntry, int totalLength) {
        downloadEntry.setFileName(FileUtil.createExternalFilePath(
                "medical_record/audio_download",
                downloadEntry.getId() + ".mp3"));
        // Equal sizes count as too little space: available size 1000 with totalLength 1000 gives
        // STORAGE_FAILED.
        if (FileUtil.getStorageAvailableSize() <= totalLength) {
            // 存储空间不足
            downloadEntry.setStatus(DownloadEntry.STORAGE_FAILED);
        } else {
            downloadEntry.setStatus(DownloadEntry.IDLE);
        }
        downloadEntry.setTotalLength(totalLength);
        AudioDownloadDao dao = new AudioDownloadDao();
        // The entry must be an AudioEntryItem. Any other DownloadEntry makes this cast throw
        // before saving, and saveEntry's own catch cannot stop it.
        boolean saved = dao.saveEntry((AudioEntryItem)downloadEntry, AppConfig.UID);
        if (saved) {
            EventBus.getDefault().post(new AudioDownloadEvent(downloadEntry));
        }
    }

    @Override
    public void onConnectFailed(DownloadEntry downloadEntry) {
        // 下载停止状态
        downloadEntry.setStatus(DownloadEntry.NETWORK_FAILED);
        downloadEntry.setFileName(FileUtil.createExternalFilePath(
                "medical_record/audio_download",
                downloadEntry.getId() + ".mp3"));
        AudioDownloadDao dao = new AudioDownloadDao();
        boolean saved = dao.saveEntry((AudioEntryItem)downloadEntry, AppConfig.UID);
        if (saved) {
            EventBus.getDefault().post(new AudioDownloadEvent(downloadEntry));
        }
    }

    private static AudioConnectListener audioConnectListener = null;

    /**
     * Created on the first call and reused by later calls; the constructor is private, so this is
     * the only way to obtain one.
     */
    public static AudioConnectListener getInstance() {
        if (audioConnectListener == null) {
            audioConnectListener = new AudioConnectListener();
        }
        return audioConnectListener;
    }
}
