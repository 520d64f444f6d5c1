/*
 * Audio item that is both a display row and a downloadable entry: besides its own metadata it
 * fills the inherited download fields (id, dataUrl, totalLength, currentLength, status, fileName).
 * dataType tells which row kind an instance is: the no-argument constructor keeps HEADTYPE, the
 * total-only constructor sets PROFILETYPE, and the metadata constructors set NORMALTYPE. The
 * shorter metadata constructors chain to the sixteen-argument one with empty or zero defaults, and
 * updateItem later copies download progress from another instance.
 */
package com.evrovan.medicalrecord.model;

import com.evrovan.medicinelib.download.DownloadEntry;

import java.io.File;
import java.io.Serializable;

public class AudioEntryItem extends DownloadEntry implements Serializable {

	public static final byte HEADTYPE = 0;
	public static final byte PROFILETYPE = 1;
	public static final byte NORMALTYPE = 2;
	private String title;
	private String imgUrl;
	private int num;
	private int duration;
	private String summary;
	private String className;
	private int index;
	private boolean isFirst;
	private int total;
	private byte dataType = HEADTYPE;
	private String albumId;
	private String nextId;
	private String lastId;

	static {
		TYPE = 0;
	}

	public AudioEntryItem() {
		super();
	}

	/**
	 * Profile row: only total is set, and title, ids and download fields keep their defaults.
	 */
	public AudioEntryItem(int total) {
		super();
		this.total = total;
		this.dataType = PROFILETYPE;
	}

	public AudioEntryItem(String id, String title, String imgUrl, int num,
	                      int duration, String summary, String className,
	                      String albumId, String dataUrl, int index) {
		this(id, title, imgUrl, num, duration, summary, className,
				albumId, dataUrl, index, "");
	}

	/**
	 * Passes zero lengths, status 7, an empty fileName and an empty nextId to the full
	 * constructor.
	 */
	public AudioEntryItem(String id, String title, String imgUrl, int num,
	                      int duration, String summary, String className,
	                      String albumId, String dataUrl, int index, String lastId) {
		this(id, title, imgUrl, num, duration, summary, className,
				albumId, dataUrl, index, lastId, 0, 0, 7, "", "");
	}

	public AudioEntryItem(String id, String title, String imgUrl, int num,
	                      int duration, String summary, String className,
	                      String albumId, String dataUrl, int index, String lastId, String nextId) {
		this(id, title, imgUrl, num, duration, summary, className,
				albumId, dataUrl, index, lastId, 0, 0, 7, "", nextId);
	}

	public AudioEntryItem(String id, String title, String imgUrl, int num,
	                      int duration, String summary, String className,
	                      String albumId, String dataUrl, int index,
	                      String lastId, int totalLength, int currentLength,
	                      int status, String fileName, String nextId) {
		this.id = id;
		this.title = title;
		this.imgUrl = imgUrl;
		this.num = num;
		this.duration = duration;
		this.summary = summary;
		this.className = className;
		this.dataUrl = dataUrl;
		this.index = index;
		this.isFirst = false;
		this.dataType = NORMALTYPE;
		this.albumId = albumId;
		this.totalLength = totalLength;
		this.currentLength = currentLength;
		this.status = status;
		this.fileName = fileName;
		this.lastId = lastId;
		this.nextId = nextId;
		// 状态为已下载但本地文件已不存在时，改为本地删除状态
		if (fileName != null && !"".equals(fileName)) {
			File f = new File(fileName);
			if (!f.exists() && this.status == DownloadEntry.FINISHED) {
				this.status = 4;
			}
		}
	}

	@Override
	public String getEntryId() {
		return this.id + "_" + TYPE;
	}

	public String getTitle() {
		return title;
	}

	public String getImgUrl() {
		return imgUrl == null ? "" : imgUrl;
	}

	public int getNum() {
		return num;
	}

	public int getDuration() {
		return duration;
	}

	public String getSummary() {
		return summary == null ? "" : summary;
	}

	public int getIndex() {
		return index;
	}

	public void setIsFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public boolean isFirst() {
		return this.isFirst;
	}

	public int getTotal() {
		return this.total;
	}

	public byte getDataType() {
		return dataType;
	}

	public String getClassName() {
		return className;
	}

	public void setNextId(String nextId) {
		this.nextId = nextId;
	}

	public void setLastId(String lastId) {
		this.lastId = lastId;
	}

	public String getAlbumId() {
		return albumId;
	}

	/**
	 * lastId and nextId read as "" rather than null, which matches the "" that the shorter
	 * constructors pass.
	 */
	public String getLastId() {
		return lastId == null ? "" : lastId;
	}

	public String getNextId() {
		return nextId == null ? "" : nextId;
	}

	/**
	 * Copies only download progress (lengths, status, file name) from entryItem, leaving this
	 * item's metadata and ids unchanged.
	 */
	public void updateItem(AudioEntryItem entryItem) {
		this.setCurrentLength(entryItem.getCurrentLength());
		this.setTotalLength(entryItem.getTotalLength());
		this.setStatus(entryItem.getStatus());
		this.setFileName(entryItem.getFileName());
	}

}
