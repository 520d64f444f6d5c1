/*
 * Bundles an id, a uid and a string-to-string map of images. The map is the caller's own HashMap,
 * so edits made after construction remain visible through the getter.
 */
package com.evrovan.medicalrecord.message;

import java.util.HashMap;

public class ImageSyncEvent {

    private String id;
    private String uid;
    private HashMap<String,String> images;

    public ImageSyncEvent(String id, String uid, HashMap<String, String> images) {
        this.id = id;
        this.uid = uid;
        this.images = images;
    }

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public HashMap<String, String> getImages() {
        return images;
    }
}
