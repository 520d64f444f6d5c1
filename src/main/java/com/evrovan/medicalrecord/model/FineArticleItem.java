/*
 * Describes one row of an article list. A section row needs only a type and a date (the two- and
 * three-argument constructors). An article row also carries image, title, audience count, source,
 * data and share links, id and favourite id. The shorter constructor of each kind sets isFirst to
 * false. Every field is set only at construction, since there are no setters.
 */
package com.evrovan.medicalrecord.model;

public class FineArticleItem 
{
	/**
	 * SECTION, NOIMG and IMG are row type values.
	 */
	public static final int SECTION = 0;
	public static final int IMG = 2;
	public static final int NOIMG = 1;
	/**
	 * FAVOR and UN_FAVOR reuse the values 1 and 0 of NOIMG and SECTION.
	 */
	public static final int FAVOR = 1;
	public static final int UN_FAVOR = 0;

	private int type;
	private String title;
	private String source;
	private String img;
	private int audiences;
	private long dateStamp;
	private boolean isFirst;
	private String dataUrl;
	private String id;
	private String favorId;
	private String shareUrl;

	public FineArticleItem(int type, long dateStamp) 
	{
		this(type, dateStamp, false);
	}

	public FineArticleItem(int type, long dateStamp, boolean isFirst)
	{
		this.type = type;
		this.dateStamp = dateStamp;
		this.isFirst = isFirst;
	}

	public FineArticleItem(int type, String img, String title, int audiences, String source, long dateStamp, String dataUrl, String id, String favorId, String shareUrl)
	{
		this(type, img, title, audiences, source, dateStamp, dataUrl, id, favorId, shareUrl, false);
	}

	public FineArticleItem(int type, String img, String title, int audiences, String source, long dateStamp, String dataUrl, String id, String favorId, String shareUrl, boolean isFirst)
	{
		this.type = type;
		this.img = img;
		this.title = title;
		this.audiences = audiences;
		this.source = source;
		this.dateStamp = dateStamp;
		this.isFirst = isFirst;
		this.dataUrl = dataUrl;
		this.id = id;
		this.favorId = favorId;
		this.shareUrl = shareUrl;
	}

	public int getType()
	{
		return type;
	}

	public String getTitle()
	{
		return title;
	}

	public int getAudiences()
	{
		return this.audiences;
	}

	public String getSource()
	{
		return this.source;
	}

	public String getImg()
	{
		return this.img;
	}

	public boolean getIsFirst()
	{
		return isFirst;
	}

	public long getDateStamp()
	{
		return dateStamp;
	}

	public String getDataUrl() 
	{
		return dataUrl;
	}

	/**
	 * Getter for id, named Id with no get prefix.
	 */
	public String Id()
	{
		return id;
	}

    public String getFavorId()
	{
		return favorId;
	}

	public String getShareUrl()
	{
		return shareUrl;
	}
}
