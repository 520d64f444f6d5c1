/*
 * One displayable piece of a medical record, either text or an image (TEXT_TYPE or IMG_TYPE), with
 * its content and a string index. The two-argument constructor sets the index to "0".
 */
package com.evrovan.medicalrecord.model;

public class MRShowingItem
{
	public static final int TEXT_TYPE = 0;
	public static final int IMG_TYPE = 1;

	private int type;			//0:text; 1:img
	private String content;
	private String index;

	public MRShowingItem(int type, String content)
	{
		this(type, content, "0");
	}
	
	public MRShowingItem(int type, String content, String index)
	{
		this.type = type;
		this.content = content;
		this.index = index;
	}

	public int getType()
	{
		return type;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getContent()
	{
		return content;
	}

	public String getIndex()
	{
		return index;
	}
}
