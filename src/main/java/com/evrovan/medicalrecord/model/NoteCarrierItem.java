/*
 * Immutable record of something notes attach to, a book or a classical case (BOOK_TYPE or
 * MR_TYPE), with display fields, a count, a timestamp and sync and delete flags. The single
 * constructor sets every field. All string getters except getId and getType return "" for null.
 */
package com.evrovan.medicalrecord.model;

public class NoteCarrierItem {
    public static final String BOOK_TYPE = "book";
    public static final String MR_TYPE = "classical_case";

    /**
     * Here SYNC is 1 and UN_SYNC is 0, the reverse of EntryMRSItem where UNSYNC is 1, so sync
     * values cannot be carried between the two classes as they are.
     */
    public static final int SYNC = 1;
    public static final int UN_SYNC = 0;
    public static final int DELETE = 1;
    public static final int UN_DELETE = 0;


    private String id;
    private String img;
    private String name;
    private String author;
    private String age;
    private int num;
    private String desc;

    private long timeStamp;
    private int sync;
    private int delete;
    private String type;

	public NoteCarrierItem(String id, String name, String img, String author, String age, String desc, int num, long timeStamp, int sync, int delete, String type) {
	    this.id = id;
	    this.name = name;
        this.img = img;
        this.author = author;
        this.age = age;
        this.num = num;
        this.desc = desc;
        this.timeStamp = timeStamp;
        this.sync = sync;
        this.delete = delete;
        this.type = type;
    }

    public String getId() {
	    return this.id;
    }

    public String getName() {
	    return this.name == null ? "" : this.name;
    }

    public String getImg() {
	    return this.img == null ? "" : this.img;
    }

    public String getAuthor() {
	    return this.author == null ? "" : this.author;
    }

    public String getAge() {
	    return this.age == null ? "" : this.age;
    }

    public int getNum() {
	    return this.num;
    }

    public long getTimeStamp() {
	    return this.timeStamp;
    }

    public int getSync() {
	    return this.sync;
    }

    public int getDelete() {
	    return this.delete;
    }

    public String getType() {
	    return this.type;
    }

    public String getDesc() {
	    return this.desc == null ? "" : this.desc;
    }
}
