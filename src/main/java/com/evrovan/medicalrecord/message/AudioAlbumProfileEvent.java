/*
 * Carries one audio album profile. The getter hands back exactly the reference passed in,
 * including null.
 */
package com.evrovan.medicalrecord.message;

import com.evrovan.medicalrecord.model.AudioAlbumProfile;

public class AudioAlbumProfileEvent {

    private AudioAlbumProfile profile;

    public AudioAlbumProfileEvent(AudioAlbumProfile profile) {
        this.profile = profile;
    }

    public AudioAlbumProfile getProfile() {
        return profile;
    }
}
