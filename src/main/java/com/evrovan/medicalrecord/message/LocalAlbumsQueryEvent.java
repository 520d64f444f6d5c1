/*
 * Wraps a list of audio album profiles. The getter returns the constructor's list instance, so an
 * empty or null list passes through unchanged.
 */
package com.evrovan.medicalrecord.message;

import com.evrovan.medicalrecord.model.AudioAlbumProfile;

import java.util.ArrayList;

public class LocalAlbumsQueryEvent {

    private ArrayList<AudioAlbumProfile> profiles;

    public LocalAlbumsQueryEvent(ArrayList<AudioAlbumProfile> profiles) {
        this.profiles = profiles;
    }

    public ArrayList<AudioAlbumProfile> getProfiles() {
        return profiles;
    }
}
