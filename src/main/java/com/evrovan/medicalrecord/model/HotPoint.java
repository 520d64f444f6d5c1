/*
 * A title and subtitle pair with an optional id, which the two-argument constructor leaves null.
 * The title and subtitle getters turn null into "", but getId can return null.
 */
package com.evrovan.medicalrecord.model;

public class HotPoint
{
	private String title;
	private String subTitle;
	private String id;

	public HotPoint(String title, String subTitle)
	{
		this.title = title;
		this.subTitle = subTitle;
	}

	public HotPoint(String id, String title, String subTitle)
	{
		this.id = id;
		this.title = title;
		this.subTitle = subTitle;
	}

	public String getTitle()
	{
		return this.title == null ? "" : this.title;
	}

	public String getSubTitle()
	{
		return this.subTitle == null ? "" : this.subTitle;
	}

	public String getId() {
		return this.id;
	}
}
