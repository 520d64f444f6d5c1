/*
 * Signals a local audio deletion whose scope is DELETEAUDIO (0) or DELETEALBUM (1). The type is
 * stored unchecked.
 */
package com.evrovan.medicalrecord.message;

public class DeleteLocalAudioEvent {
    public static final int DELETEAUDIO = 0;
    public static final int DELETEALBUM = 1;
    private int type;
    public DeleteLocalAudioEvent(int type){
        this.type = type;
    }
    public int getType(){
        return type;
    }
}
