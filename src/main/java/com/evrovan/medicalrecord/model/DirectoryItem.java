/*
 * Directory node of a text, filled from a JSON object by parseJson: title, tag, section number,
 * title and body offsets, level and list number. content, leafItem and pages are never read from
 * JSON and are set separately through setters.
 */
package com.evrovan.medicalrecord.model;

import com.google.gson.JsonObject;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class DirectoryItem implements Serializable {
	private int level;
	private int listNum;
	private int start;
	private int end;
	private String title;
	private String tag;
	private String sectionNum;
	private int titleStart;
	private int titleEnd;
	private String content;
	private boolean leafItem;
	private ArrayList<ReaderPage> pages;

	public String getTitle() {
		return title;
	}

	public int getTitleStart() {
		return titleStart;
	}

	public int getLevel() {
		return level;
	}

	public int getStart() {
		return start;
	}

	public String getTag() {
		return tag;
	}

	public String getSectionNum() {
		return sectionNum;
	}

	public int getTitleEnd() {
		return titleEnd;
	}

	public int getEnd() {
		return end;
	}

	public int getListNum() {
		return listNum;
	}

	public boolean isLeafItem() {
		return leafItem;
	}

	public void setLeafItem(boolean leafItem) {
		this.leafItem = leafItem;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public ArrayList<ReaderPage> getPages() {
		return pages;
	}

	public void setPages(ArrayList<ReaderPage> pages) {
		this.pages = pages;
	}

	/**
	 * Only this constructor creates the pages list; the title-only constructor leaves pages null,
	 * so getPages returns null there until setPages is called.
	 */
	public DirectoryItem() {
		pages = new ArrayList<ReaderPage>();
	}

	public DirectoryItem(String title) {
		this.title = title;
	}

	public void parseJson(JsonObject object) {
		title = DefaultGsonUtil.getAsString(object, "title", "");
		tag = DefaultGsonUtil.getAsString(object, "tag", "");
		sectionNum = DefaultGsonUtil.getAsString(object, "section_num", "");
		titleStart = DefaultGsonUtil.getAsInt(object, "title_start", 0);
		titleEnd = DefaultGsonUtil.getAsInt(object, "title_end", 0);
		start = DefaultGsonUtil.getAsInt(object, "start", 0);
		end = DefaultGsonUtil.getAsInt(object, "end", 0);
		// A missing level reads as -1, unlike the other numbers, which default to 0, so an absent
		// level can be told apart from level 0.
		level = DefaultGsonUtil.getAsInt(object, "level", -1);
		listNum = DefaultGsonUtil.getAsInt(object, "list_num", 0);
	}

	@Override
	public String toString() {
		// The shown text is a middle dot, a space and the title, e.g. "· Preface" for title
		// "Preface"; a null title gives "· null".
		return "· "+title;
	}
}
