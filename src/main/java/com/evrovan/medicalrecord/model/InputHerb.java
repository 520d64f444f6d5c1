/*
 * One herb line of a prescription input: id, name, float weight, and hint and warning texts,
 * mapped to the JSON keys id, title, weight, hint and warning. Constructors that omit a field
 * leave strings null and weight 0. getHerbName, getHint and getWarning turn null into "", but
 * getHerbId does not.
 */
package com.evrovan.medicalrecord.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InputHerb
{
	@Expose
	@SerializedName("id")
	private String herbId;
	@Expose
	@SerializedName("title")
	private String herbName;
	@Expose
	@SerializedName("weight")
	private float herbWeight;
	@Expose
	@SerializedName("hint")
	private String hint;
	@Expose
	@SerializedName("warning")
	private String warning;

	/**
	 * Weight stays 0, which MedicalTpl treats as no weight and leaves out of its summary.
	 */
	public InputHerb(String herbId, String herbName) {
		this.herbId = herbId;
		this.herbName = herbName;
	}

	public InputHerb(String herbId, String herbName, String hint, String warning,  float weight)
	{
		this.herbId = herbId;
		this.herbName = herbName;
		this.herbWeight = weight;
		this.hint = hint;
		this.warning = warning;
	}

	/**
	 * Leaves herbId null, so getHerbId returns null for herbs built this way.
	 */
	public InputHerb(String herbName, float weight)
	{
		this.herbWeight = weight;
		this.herbName = herbName;
	}

	public InputHerb(String herbId, String herbName, float weight)
	{
		this.herbId = herbId;
		this.herbWeight = weight;
		this.herbName = herbName;
	}

	public void setHerbWeight(float weightNum)
	{
		this.herbWeight = weightNum;
	}

	public float getHerbWeight()
	{
		return herbWeight;
	}

	public String getHerbName()
	{
		return herbName == null ? "" : herbName;
	}

	public void setHint(String hint) {this.hint = hint;}

	public void setWarning(String warning) {this.warning = warning;}

	public String getWarning() {return warning == null ? "" : warning;}

	public String getHerbId() {return herbId;}

	public String getHint() {return hint == null ? "" : hint;}
}
