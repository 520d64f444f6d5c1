/*
 * Carries a url string and an int request code. Both are set once and returned unchanged by the
 * getters.
 */
package com.evrovan.medicalrecord.message;

public class ImageDeleteEvent {

    private String url;
    private int requestCode;

    public ImageDeleteEvent(String url, int requestCode) {
        this.url = url;
        this.requestCode = requestCode;
    }

    public String getUrl() {
        return url;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
