/*
 * Message carrying one text string, set at construction and read through getText.
 */
package com.evrovan.medicalrecord.message;

public class ReadTextShareEvent {
    private String text;

    public ReadTextShareEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
