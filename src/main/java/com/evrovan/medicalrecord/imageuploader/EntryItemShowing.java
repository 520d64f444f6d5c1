/*
 * Models a record's "show" JSON, shaped as {"content":{"text":...,"imgs":{id:url}},"type":n}. Text
 * and image map sit in a private nested class reached only through the outer getters and setters,
 * so callers see a flat object while the JSON keeps its nested layout. ImgUpLoadTask parses it,
 * edits image map values in place and serializes it again.
 */
package com.evrovan.medicalrecord.imageuploader;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evrovan.medicalrecord.util.AppUtil;

import java.util.HashMap;
import java.util.Set;

public class EntryItemShowing {
    @SerializedName("content")
    @Expose
    private EntryItemShowingContent content;

    @SerializedName("type")
    @Expose
    private int type;

    public EntryItemShowing(String text, HashMap<String ,String> imgUrls,int type) {
        this.type = type;
        this.content = new EntryItemShowingContent(text, imgUrls);
    }

    public void setText(String text) {
        this.content.text = text;
    }

    /**
     * Gson fills content from the "content" key; if parsed JSON has no such key, content stays
     * null and every accessor here throws NullPointerException.
     */
    public String getText() {
        return this.content.text;
    }

    public void setImgUrls(HashMap<String ,String> imgUrls) {
        this.content.imgUrls = imgUrls;
    }

    public HashMap<String ,String> getImgUrls() {
        return this.content.imgUrls;
    }


    public void setType(int type) {
        this.type = type;
    }
    public int getType(){
        return type;
    }


    //用于私有类化，提供有效的封装，切断与外部的联系
    private static class EntryItemShowingContent{
        @SerializedName("text")
        @Expose
        private String text;

        @SerializedName("imgs")
        @Expose
        private HashMap<String ,String> imgUrls;

        public EntryItemShowingContent(String text, HashMap<String ,String> imgUrls){
            this.text = text;
            this.imgUrls = imgUrls;
        }
    }

    /**
     * Parses a sample record, sets every image value to "1" through the entry set to show those
     * writes land in the object, then prints the JSON once per image entry.
     */
    public static void main(String[] args){
        String showing = "{\"content\":{\"text\":\"\u8bdd\u5520\",\"imgs\":{\"id1\":\"http://img.cdn.example/app/a/200574/1fb60a94e9ba1c32a09520ce28b02eee.jpg\",\"id2\":\"http://img.cdn.example/app/a/200574/1fb60a94e9ba1c32a09520ce28b02eee.jpg\"}},\"type\":1}";
        EntryItemShowing entryItemShowing = (new Gson()).fromJson(showing, EntryItemShowing.class);
        HashMap<String ,String> imgs = entryItemShowing.getImgUrls();
        Set<HashMap.Entry<String, String>> entries = imgs.entrySet();
        for (HashMap.Entry<String, String> entry : entries) {
            entry.setValue("1");
        }
        for (HashMap.Entry<String, String> entry : imgs.entrySet()) {
            System.out.println(AppUtil.toJson(entryItemShowing));
        }
    }

}
