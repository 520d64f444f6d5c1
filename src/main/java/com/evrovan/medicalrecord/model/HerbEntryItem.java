/*
 * Immutable herb list entry made of an id, image, title and subtitle. The image, title and
 * subtitle getters return "" instead of null, while getHerbId can return null.
 */
package com.evrovan.medicalrecord.model;

public class HerbEntryItem
{
	private String herbId;
	private String img;
	private String title;
	private String subTitle;

	public HerbEntryItem(String herbId, String img, String title, String subTitle)
	{
		this.herbId = herbId;
		this.img = img;
		this.title = title;
		this.subTitle = subTitle;
	}

	public String getHerbId() 
	{
		return herbId;
	}

	public String getImg() 
	{
		return this.img == null ? "" : this.img;
	}

	public String getTitle() 
	{
		return this.title == null ? "" : this.title;
	}

	public String getSubTitle() 
	{
		return this.subTitle == null ? "" : this.subTitle;
	}
}
