/*
 * Carries one audio album profile reference. It is set at construction and returned unchanged,
 * including null.
 */
package com.evrovan.medicalrecord.message;

import com.evrovan.medicalrecord.model.AudioAlbumProfile;

public class LocalAlbumQueryEvent {

    private AudioAlbumProfile profile;

    public LocalAlbumQueryEvent(AudioAlbumProfile profile) {
        this.profile = profile;
    }

    public AudioAlbumProfile getProfile() {
        return profile;
    }
}
