/*
 * Carries a suggestion-search request: the typed word and an optional folder, mapped to the JSON
 * keys word and own_dir. The one-argument constructor leaves folder null.
 */
package com.evrovan.medicalrecord.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EntrySuggQuery {
	@Expose
	@SerializedName("word")
	private String query;
	@Expose
	@SerializedName("own_dir")
	private String folder;

	public EntrySuggQuery(String query) {
		this.query = query;
	}

	public EntrySuggQuery(String query, String folder) {
		this.query = query;
		this.folder = folder;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getQuery() {
		return this.query;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getFolder() {
		return this.folder;
	}
}
