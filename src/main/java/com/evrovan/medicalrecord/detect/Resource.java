package com.evrovan.medicalrecord.detect;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class Resource {

    private String url;
    private String mplay_link;
    
    public Resource(){}

    public Resource(String url, String mplay_link) {
        this.url = url;
        this.mplay_link = mplay_link;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMplay_link() {
        return mplay_link;
    }

    public void setMplay_link(String mplay_link) {
        this.mplay_link = mplay_link;
    }
    
    

    @Override
    public String toString() {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        return gson.toJson(this);
    }
}
