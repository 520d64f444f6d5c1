/*
 * Describes a change to one or more medical books through a type code, the affected books, a total
 * count, a position and an origin code. The single-book constructors build a new one-element list;
 * the list constructors keep the caller's list and also record totalNum. Fields not set by the
 * chosen constructor keep their defaults: totalNum and from are 0, and position is -1.
 */
package com.evrovan.medicalrecord.message;

import com.evrovan.medicalrecord.model.MedicalBook;

import java.util.ArrayList;

public class BookChangedEvent {

    /**
     * The type codes run from 0 to 6. The constructors store any int without checking it against
     * these.
     */
    public static final int TYPE_ADDED = 0;
    public static final int TYPE_DELETED = 1;
    public static final int TYPE_LOADED = 2;
    public static final int TYPE_ADD = 3;
    public static final int TYPE_READ = 4;
    public static final int TYPE_FAV = 5;
    public static final int TYPE_READER_FAV = 6;

    /**
     * 1 is the only named origin. The default 0 carries no named meaning here.
     */
    public static final int FROM_DETAIL = 1;

    private ArrayList<MedicalBook> changedBooks;
    private int type;
    private int totalNum;
    /**
     * -1 marks that no position was given. Only the four-argument constructor overwrites it.
     */
    private int position = -1;
    private int from;

    /**
     * Wraps changedBook in a fresh list even when it is null, which gives a list of size 1 holding
     * null.
     */
    public BookChangedEvent(int type, MedicalBook changedBook) {
        this.type = type;
        changedBooks = new ArrayList<>();
        changedBooks.add(changedBook);
    }

    /**
     * Same as the two-argument form, but also records the origin, for example FROM_DETAIL.
     */
    public BookChangedEvent(int type, MedicalBook changedBook, int from) {
        this.type = type;
        this.from = from;
        changedBooks = new ArrayList<>();
        changedBooks.add(changedBook);
    }

    /**
     * Keeps the caller's list, not a copy. Position stays -1 and from stays 0.
     */
    public BookChangedEvent(int type, ArrayList<MedicalBook> changedBooks,int totalNum) {
        this.type = type;
        this.changedBooks = changedBooks;
        this.totalNum = totalNum;
    }

    /**
     * Delegates first so that type, books and totalNum are set, then replaces the -1 default with
     * the given position.
     */
    public BookChangedEvent(int type, ArrayList<MedicalBook> changedBooks,int totalNum, int position) {
        this(type,changedBooks,totalNum);
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public ArrayList<MedicalBook> getChangedBooks() {
        return changedBooks;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public int getPosition() {
        return position;
    }

    public int getFrom() {
        return from;
    }
}
