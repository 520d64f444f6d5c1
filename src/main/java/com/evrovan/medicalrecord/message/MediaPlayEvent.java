/*
 * Reports a media playback state: a type code, the current progress, the duration, an id and an
 * image url. Named types run from 0 (normal) to 3 (init), but any int is stored.
 */
package com.evrovan.medicalrecord.message;

public class MediaPlayEvent {
    public static final int NORMAL_PLAY_TYPE = 0; 
    public static final int START_PLAY_TYPE = 1; 
    public static final int PAUSE_PLAY_TYPE = 2; 
    public static final int INIT_PLAY_TYPE = 3;
    private int type;  
    private int duration;
    private int currentProgress;
    private String imgUrl;
    private String id;
    /**
     * The parameter order puts currentProgress before duration, which is the reverse of the field
     * order. Swapping the two arguments compiles without error.
     */
    public MediaPlayEvent(int type, int currentProgress, int duration,String id, String imgUrl) {
        this.type = type;
        this.id = id;
        this.imgUrl = imgUrl;
        this.currentProgress = currentProgress;
        this.duration = duration;
    }
    

    public int getType() {
        return type;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Maps a null url to an empty string, so callers never receive null from this getter.
     */
    public String getImgUrl() {
    	return imgUrl == null ? "": imgUrl;
    }
    public String getId() {
    	return id;
    }
}
