/*
 * Callbacks for the two download requests: a whole album, or a single audio entry passed as an
 * AudioEntryItem.
 */
package com.evrovan.medicalrecord.audiodownload;

import com.evrovan.medicalrecord.model.AudioEntryItem;

public interface AudioDownloadCallback {

    /**下载专辑*/
    public void downloadAlbumCallback();
    /**下载单集*/
    public void downloadAudioCallback(AudioEntryItem audioItem);
}
