/*
 * Binds the generic download task to audio items: progress goes out as AudioDownloadEvent, and
 * saves and deletes go through AudioDownloadDao under the user id held in AppConfig.UID.
 */
package com.evrovan.medicalrecord.audiodownload;

import com.evrovan.medicalrecord.config.AppConfig;
import com.evrovan.medicalrecord.message.DeleteLocalAudioEvent;
import com.evrovan.medicalrecord.model.AudioEntryItem;
import com.evrovan.medicinelib.download.DownloadTask;

import de.greenrobot.event.EventBus;

/**
 *
 * 音频下载任务
 */
public class AudioDownloadTask extends DownloadTask {

    public AudioDownloadTask(AudioEntryItem audioEntryItem) {
        super(audioEntryItem);
    }

    @Override
    protected void notifyUpdate() {
        if (entry != null)
            EventBus.getDefault().post(new AudioDownloadEvent(entry));
    }

    @Override
    protected void saveEntry() {
        if (entry != null) {
            AudioDownloadDao audioEntryItemDao = new AudioDownloadDao();
            // The cast relies on the entry being the AudioEntryItem handed to the constructor.
            audioEntryItemDao.saveEntry((AudioEntryItem) entry, AppConfig.UID);
        }
    }

    @Override
    protected void deleteEntry() {
        if (entry != null) {
            AudioDownloadDao audioEntryItemDao = new AudioDownloadDao();
            boolean isDelete = audioEntryItemDao.deleteAudioById(entry.getId(), AppConfig.UID);
            // Listeners hear about the removal only when the DAO reports success; a failed delete
            // posts nothing.
            if(isDelete) {
                EventBus.getDefault().post(new DeleteLocalAudioEvent(DeleteLocalAudioEvent.DELETEAUDIO));
            }
        }
    }

}
