/*
 * Carries one int count, fixed at construction.
 */
package com.evrovan.medicalrecord.message;

public class NoteDetailNumEvent {

    private int num;

    public NoteDetailNumEvent(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
