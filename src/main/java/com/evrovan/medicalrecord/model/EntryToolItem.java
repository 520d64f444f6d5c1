/*
 * Pairs a tool-entry type code with an image id. The type is meant to be one of the nine constants
 * 0 to 8 below, but the constructor stores any int without checking it.
 */
package com.evrovan.medicalrecord.model;

public class EntryToolItem
{
	public static final int HERBTYPE = 0;
	public static final int PRESCTYPE = 1;
	public static final int POINTSTYPE = 2;
	public static final int BOOKTYPE = 3;
	public static final int CASETYPE = 4;
	public static final int PATENTPRESCTYPE = 5;
	public static final int AUDIOTYPE = 6;
	public static final int VIDEOTYPE = 7;
	public static final int ARTICLETYPE = 8;

	private int type;
	private int imgId;

	public EntryToolItem(int type, int imgId)
	{
		this.type = type;
		this.imgId = imgId;
	}

	public int getType()
	{
		return type;
	}

	public int getImgId()
	{
		return imgId;
	}
}
