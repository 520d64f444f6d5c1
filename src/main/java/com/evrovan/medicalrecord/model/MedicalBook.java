/*
 * A downloadable book record that extends DownloadEntry, filling its inherited id and deriving the
 * entry id from it. parseJson copies book fields from a JSON object, using defaults for missing
 * keys. parseDir builds a flat chapter directory from a JSON array and marks which items are
 * leaves. editable is local state that neither parser touches.
 */
package com.evrovan.medicalrecord.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evrovan.medicinelib.download.DownloadEntry;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

import java.util.ArrayList;

public class MedicalBook extends DownloadEntry{
	private String img;
	private String type;
	private String info;
	private String author;
	private String favId;
	private int num;
	private String abs;
	private String bookName;
	private String name;
	private long createTime;
	private int grade;
	private String dynasty;

	private ArrayList<DirectoryItem> directory;

	private boolean editable = false;

	public String getImg() {
		return this.img;
	}

	public String getType() {
		return this.type;
	}

	public String getInfo() {
		return this.info;
	}

	/**
	 * Appends "_0" to the id: id "42" gives "42_0", and a null id gives "null_0" through string
	 * concatenation.
	 */
	@Override
	public String getEntryId() {
		return this.id + "_0";
	}

	public String getAuthor() {
		return this.author;
	}

	public String getFavId() {
		return this.favId;
	}
	
	public int getNum() {
		return this.num;
	}
	
	public String getAbs() {
		return this.abs;
	}

	public String getBookName() {
		return this.bookName;
	}

	public String getName() { return this.name; }

	public long getCreateTime() { return this.createTime; }
	
	public int getGrade() {
		return this.grade;
	}
	
	public String getDynasty() {
		return this.dynasty == null ? "" : this.dynasty;
	}
	
	public ArrayList<DirectoryItem> getDirectory() {
		return this.directory;
	}

	public boolean isEditable() {
		return this.editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setFavId(String favId) {
		this.favId = favId;
	}

	public MedicalBook() {

	}

	public MedicalBook(String id, String bookName) {
		this.id = id;
		this.bookName = bookName;
	}

	public MedicalBook(String id, String type, String info, String author, String favId, String img, int num, String abs, String bookName, String name, long createTime, int grade, String dynasty) {
		this.id = id;
		this.type = type;
		this.info = info;
		this.author = author;
		this.favId = favId;
		this.img = img;
		this.num = num;
		this.abs = abs;
		this.bookName = bookName;
		this.name = name;
		this.createTime = createTime;
		this.grade = grade;
		this.dynasty = dynasty;
	}

	/**
	 * Missing string keys become "" except favou_id, which defaults to "0". Note that the create
	 * time is read from the camel-case key createTime while the name comes from book_name.
	 */
	public void parseJson(JsonObject object) {
		this.img = DefaultGsonUtil.getAsString(object, "img", "");
		this.type = DefaultGsonUtil.getAsString(object, "type", "");
		this.info = DefaultGsonUtil.getAsString(object, "info", "");
		this.id = DefaultGsonUtil.getAsString(object, "id", "");
		this.author = DefaultGsonUtil.getAsString(object, "author", "");
		this.favId = DefaultGsonUtil.getAsString(object, "favou_id", "0");
		this.num = DefaultGsonUtil.getAsInt(object, "num", 0);
		// Turns literal backslash-n pairs in the abstract into real line breaks.
		this.abs = DefaultGsonUtil.getAsString(object, "abs", "").replace("\\n", "\n");
		this.bookName = DefaultGsonUtil.getAsString(object, "book_name", "");
		this.name = DefaultGsonUtil.getAsString(object, "name", "");
		this.createTime = DefaultGsonUtil.getAsLong(object, "createTime", 0);
		this.grade = DefaultGsonUtil.getAsInt(object, "grade", 0);
		this.dynasty = DefaultGsonUtil.getAsString(object, "dynasty", "");
	}
	
	/**
	 * Replaces directory with a new list on every call. An index of -1 keeps every level, and any
	 * other index keeps only items at that level. Items tagged 目录 are always skipped.
	 */
	public void parseDir(JsonArray chapterArr, int index) {
		this.directory = new ArrayList<DirectoryItem>();
		
		for (JsonElement chapterElement : chapterArr) {
			// Gson's getAsJsonObject throws if an array element is not a JSON object.
			JsonObject chapterObj = chapterElement.getAsJsonObject();
			DirectoryItem directory = new DirectoryItem();
			directory.parseJson(chapterObj);

			if (directory.getLevel() != index && index != -1) {
				continue;
			}

			if ("目录".equals(directory.getTag())) {
				continue;
			}

			int len = this.directory.size();
			if (len > 0) {
				// The previous kept item becomes a leaf when this one is at the same or a smaller
				// level number. For levels 1, 2, 2, 1, the first item is not marked and the other
				// three become leaves, the last one through the step after the loop.
				if (directory.getLevel() <= this.directory.get(len - 1).getLevel()) {
					this.directory.get(len - 1).setLeafItem(true);
				}
			}
			
			this.directory.add(directory);
		}

		// The last kept item is always marked a leaf. If nothing was kept, any index other than 0
		// (including -1) retries with 0. That retry cannot recurse again, so an empty result
		// leaves directory as an empty list.
		if (this.directory.size() > 0) {
			this.directory.get(this.directory.size() - 1).setLeafItem(true);
		} else if (index != 0) {
			// fall back to the top level once; stop if it is empty too
			parseDir(chapterArr, 0);
		}
	}

	@Override
	public String toString() {
		// Returns "" instead of null when no book name is set.
		return this.bookName == null ? ""  : this.bookName;
	}
}
