/*
 * Holds one medical-record folder (bag) entry with its owner uid, name, create and update times,
 * and local sync, delete, count and selection flags. Only bagId, uid, name and the two timestamps
 * carry @Expose and @SerializedName mappings, under the JSON keys id, uid, name, create_time and
 * update_time. getEntryMRSItem builds an instance from a JSON object through DefaultGsonUtil. The
 * shorter constructors all chain down to the eight-argument one, filling in defaults.
 */
package com.evrovan.medicalrecord.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evrovan.medicinelib.util.DefaultGsonUtil;

import java.io.Serializable;

public class EntryMRSItem implements Serializable
{
	/**
	 * Bag id used by the four-argument constructor when no id is supplied.
	 */
	public static final String DEFAULT_BAG_ID = "-1";
	public static final String DEFAULT_BAG_NAME = "默认医案夹";

	/**
	 * UNSYNC, DELETED and SELECTED all equal 1, and SYNCED, UNDELETE and UNSELECTED all equal 0,
	 * so the three flags are told apart by which field holds them, not by their values.
	 */
	public static final int UNSYNC = 1;
	public static final int SYNCED = 0;
	public static final int DELETED = 1;
	public static final int UNDELETE = 0;
	public static final int SELECTED = 1;
	public static final int UNSELECTED = 0;

	@Expose
	@SerializedName("id")
	private String bagId;
	@Expose
	@SerializedName("uid")
	private String uid;
	@Expose
	@SerializedName("name")
	private String name;

	@Expose
	@SerializedName("create_time")
	private long create_timestamp;
	@Expose
	@SerializedName("update_time")
	private long update_timestamp;

	/**
	 * These three have no serialization mapping and live only on the local object.
	 */
	private int sync;
	private int delete;
	private int num;

    /**
     * No constructor sets select, so every new item starts as UNSELECTED.
     */
    private int select = UNSELECTED;

	public EntryMRSItem(String bagId, String uid, String name, long create_timestamp, long update_timestamp, int sync, int delete, int num)
	{
		this.bagId = bagId;
		this.uid = uid;
		this.name = name;
		this.create_timestamp = create_timestamp;
		this.update_timestamp = update_timestamp;
		this.sync = sync;
		this.delete = delete;
		this.num = num;
	}

	public EntryMRSItem(String uid, String name, long create_time, long update_time)
	{
		this(DEFAULT_BAG_ID, uid, name, create_time, update_time);
	}

	public EntryMRSItem(String bagId, String uid, String name, long create_time, long update_time)
	{
		// New folders start as UNSYNC and UNDELETE with num 0.
		this(bagId, uid, name, create_time, update_time, UNSYNC, UNDELETE, 0);
	}

	public EntryMRSItem(String bagId, String uid, String name, long create_time, long update_time, int sync)
	{
		this(bagId, uid, name, create_time, update_time, sync, UNDELETE, 0);
	}

	public String getBagId()
	{
		return bagId;
	}

	public String getUid() {
		return this.uid;
	};

	public void setName(String name)
	{
		this.name = name;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName()
	{
		// A null name, for example from JSON with no name key, is returned as "".
		return name == null ? "" : name;
	}

	public long getCreateTimeStamp()
	{
		return create_timestamp;
	}

	public void setUpdateTimeStamp(long stamp)
	{
		update_timestamp = stamp;
	}

	public long getUpdateTimeStamp()
	{
		return update_timestamp;
	}

	public void setSync(int sync)
	{
		this.sync = sync;
	}

	public int getSync()
	{
		return sync;
	}

	public void setDelete(int delete)
	{
		this.delete = delete;
	}

	public int getDelete()
	{
		return delete;
	}

	public int getNum()
	{
		return num;
	}

	public void setSelect(int select) {
		this.select = select;
	}

	public int getSelect() {
		return select;
	}

	/**
	 * Returns null when id or uid is missing. A missing name stays null until getName turns it
	 * into "", and missing times become 0. Because it uses the five-argument constructor, the
	 * result is always UNSYNC, UNDELETE with num 0.
	 */
	public static EntryMRSItem getEntryMRSItem(JsonObject bagObj)
	{
		String uid = null;
		String bagName = null;
		long create_time = 0;
		long update_time = 0;

		String id = DefaultGsonUtil.getAsString(bagObj, "id", null);
		uid = DefaultGsonUtil.getAsString(bagObj, "uid", null);
		bagName = DefaultGsonUtil.getAsString(bagObj, "name", null);
		create_time = DefaultGsonUtil.getAsLong(bagObj, "create_time", 0);
		update_time = DefaultGsonUtil.getAsLong(bagObj, "update_time", 0);

		if (id == null || uid == null)
			return null;
		else
			return new EntryMRSItem(id, uid, bagName, create_time, update_time);
	}
}
