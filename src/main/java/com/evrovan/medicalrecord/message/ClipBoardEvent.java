/*
 * Carries one article string, fixed at construction, which may be null.
 */
package com.evrovan.medicalrecord.message;

public class ClipBoardEvent {

    private String article;

    public ClipBoardEvent(String article) {
        this.article = article;
    }

    public String getArticle() {
        return article;
    }
}
