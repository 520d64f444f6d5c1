/*
 * A named herb template whose constructor builds a summary string of herb names and weights once.
 * Later changes to the herbs list are not reflected in herbSummary, and a null list leaves the
 * summary as "".
 */
package com.evrovan.medicalrecord.model;

import java.util.ArrayList;

public class MedicalTpl {
	private String name;
	private ArrayList<InputHerb> herbs;
	private String herbSummary;

	public MedicalTpl(String name, ArrayList<InputHerb> herbs) {
		this.name = name;
		this.herbs = herbs;

		this.herbSummary = "";
		parseHerbSummary();
	}

	public String getName() {
		return this.name;
	}

	public ArrayList<InputHerb> getHerbs() {
		return this.herbs;
	}

	private void parseHerbSummary() {
		if (this.herbs != null) {
			int len = this.herbs.size();

			for (int i = 0;i < len;i ++) {
				InputHerb herb = this.herbs.get(i);
				this.herbSummary += herb.getHerbName();

				float herbWeight = herb.getHerbWeight();
				if (herbWeight > 0) {
					// Whole weights drop the decimal while others keep float text: 10.0 gives
					// "10g" and 7.5 gives "7.5g". A weight of 0 or less adds nothing, so herbs A
					// at 10 and B at 0 give "A10g、B".
					if (herbWeight == (int) herbWeight) {
						this.herbSummary += (int) herbWeight + "g";
					} else {
						this.herbSummary += herbWeight + "g";
					}
				}

				if (i < len - 1) {
					this.herbSummary += "、";
				}

			}
		}
	}

	public String getHerbSummary() {
		return this.herbSummary;
	}
}
