/*
 * Collects herb search filters: a free word plus sets of natures, tastes, tags and chans, each
 * mapped to its own JSON key. The add and remove methods create a set on first use, so a filter
 * that is never touched stays null. getSiftQueryStr flattens natures, tastes and tags into one
 * display string, and refresh empties those three sets but keeps the word. chans has no add or
 * remove method here and is used by neither of those two methods.
 */
package com.evrovan.medicalrecord.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evrovan.medicalrecord.util.AppUtil;

import java.util.ArrayList;
import java.util.HashSet;

public class HerbQueryPredications {
	@Expose
	@SerializedName("nature")
	private HashSet<String> natures;

	@Expose
	@SerializedName("taste")
	private HashSet<String> tastes;

	@Expose
	@SerializedName("tag")
	private HashSet<String> tags;

	@Expose
	@SerializedName("word")
	private String word;

	@Expose
	@SerializedName("chan")
	private HashSet<String> chans;

	public void setWord(String word) {
		this.word = word;
	}

	public String getWord() {
		return word == null ? "" : word;
	}

	public void addNature(String nature) {
		if (natures == null) {
			natures = new HashSet<String>();
		}

		natures.add(nature);
	}

	/**
	 * Removing also creates the set, so after a remove the field is an empty set rather than null.
	 */
	public void removeNature(String nature) {
		if (natures == null) {
			natures = new HashSet<String>();
		}

		natures.remove(nature);
	}

	public void addTaste(String taste) {
		if (tastes == null) {
			tastes = new HashSet<String>();
		}

		tastes.add(taste);
	}

	public void removeTaste(String taste) {
		if (tastes == null) {
			tastes = new HashSet<String>();
		}

		tastes.remove(taste);
	}

	public void addTag(String tag) {
		if (tags == null) {
			tags = new HashSet<String>();
		}

		tags.add(tag);
	}

	public void removeTag(String tag) {
		if (tags == null) {
			tags = new HashSet<String>();
		}

		tags.remove(tag);
	}

	/**
	 * Groups appear in the order natures, tastes, tags. Within a group, order follows HashSet
	 * iteration rather than insertion order. For example, natures {A} and tastes {B} give "A、B",
	 * and no filters give "".
	 */
	public String getSiftQueryStr() {
		ArrayList<String> predications = new ArrayList<String>();
		if (natures != null && natures.size() > 0) {
			for (String nature : natures) {
				predications.add(nature);
			}
		}

		if (tastes != null && tastes.size() > 0) {
			for (String taste : tastes) {
				predications.add(taste);
			}
		}

		if (tags != null && tags.size() > 0) {
			for (String tag : tags) {
				predications.add(tag);
			}
		}

		String query = "";
		int len = predications.size();
		// The separator goes only between items, so there is none at the end.
		for (int i = 0;i < len;i ++) {
			query += predications.get(i);
			if (i < len - 1) {
				query += "、";
			}
		}

		return query;
	}

	/**
	 * Clears the sets in place instead of nulling them. The word and chans are left untouched.
	 */
	public void refresh() {
		if (natures != null) {
			natures.clear();
		}

		if (tastes != null) {
			tastes.clear();
		}

		if (tags != null) {
			tags.clear();
		}
	}

	/**
	 * Prints the JSON produced by AppUtil.toJson for a query with a word and one tag.
	 */
	public static void main(String[] args) {
		HerbQueryPredications herbQueryPredications = new HerbQueryPredications();
		herbQueryPredications.setWord("枣子");
		herbQueryPredications.addTag("生肌");
		System.out.println(AppUtil.toJson(herbQueryPredications));
	}
}
