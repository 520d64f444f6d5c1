/*
 * Holds one page of an e-book: the lines shown on it, plus the book name, section title and two
 * section indexes. Callers fill in the metadata through setters after construction; until then the
 * strings are null and the ints 0.
 */
package com.evrovan.medicalrecord.model;

import java.util.ArrayList;

/**
 * 电子书的每一页
 */
public class ReaderPage {
    private String bookName;    //所属电子书的名字
    private String sectionTitle;  //子章节的标题
    private int sectionOffset;    //指向该页所对应的子章节的序号
    private int setctionStart;  //指向该页所对应的子章节的开始序号

    /**
     * The constructor keeps the given list without copying it, and getLineList returns that same
     * list, so edits made through either reference change the page.
     */
    private ArrayList<String> mLineList;

    public ReaderPage(ArrayList<String> mLineList) {
        this.mLineList = mLineList;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    public int getSectionOffset() {
        return sectionOffset;
    }

    public void setSectionOffset(int sectionOffset) {
        this.sectionOffset = sectionOffset;
    }

    public int getSetctionStart() {
        return setctionStart;
    }

    public void setSetctionStart(int setctionStart) {
        this.setctionStart = setctionStart;
    }

    public ArrayList<String> getLineList() {
        return mLineList;
    }
}
