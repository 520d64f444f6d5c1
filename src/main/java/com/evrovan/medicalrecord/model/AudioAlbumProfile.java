/*
 * Read-only album record: all seven values are fixed by the constructor and exposed only through
 * getters, with no setters.
 */
package com.evrovan.medicalrecord.model;

public class AudioAlbumProfile {
	/**
	 * id  图文id
	 * name  名字
	 * summary  简介
	 * imgUrl  头图
	 * totalNum  总章节数
	 * favorId  id加类型下划线
	 * className 典籍名
	 */
	private String id, name, summary, imgUrl, favorId, className;
	private int totalNum;

	/**
	 * Argument order differs from the field comment order: totalNum comes fifth, between imgUrl
	 * and favorId, so callers must pass it in that position.
	 */
	public AudioAlbumProfile(String id, String name, String summary,
	                         String imgUrl, int totalNum, String favorId,
	                         String className) {
		this.id = id;
		this.name = name;
		this.summary = summary;
		this.imgUrl = imgUrl;
		this.totalNum = totalNum;
		this.favorId = favorId;
		this.className = className;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSummary() {
		return summary;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public String getFavorId() {
		return favorId;
	}

	public String getClassName() {
		return className;
	}
}
