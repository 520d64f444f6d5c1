/*
 * Holds a prescription as Gson maps it: a "text" list of InputHerb entries and an "imgs" list of
 * image URL strings. ImgUpLoadTask parses it, swaps local file URIs in the list for uploaded URLs
 * in place, and serializes it again.
 */
package com.evrovan.medicalrecord.imageuploader;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evrovan.medicalrecord.model.InputHerb;

import java.util.ArrayList;

public class EntryItemPrescription {
    @SerializedName("imgs")
    @Expose
    private ArrayList<String> imgUrls;

    @SerializedName("text")
    @Expose
    private ArrayList<InputHerb> text;

    public EntryItemPrescription(ArrayList<InputHerb> text, ArrayList<String> imgUrls){
        this.text = text;
        this.imgUrls = imgUrls;
    }
    public ArrayList<InputHerb> getText() {
        return text;
    }

    public ArrayList<String> getImgUrls() {
        return imgUrls;
    }

}
