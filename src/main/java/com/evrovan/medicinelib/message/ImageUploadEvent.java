/*
 * Pairs a list of URL strings with an int request code; the constructor keeps the caller's list
 * object itself, replacing the field's initial empty list.
 */
package com.evrovan.medicinelib.message;

import java.util.ArrayList;

public class ImageUploadEvent {
	private int requestCode;
	private ArrayList<String> urls = new ArrayList<String>();
	
	public ImageUploadEvent(ArrayList<String> list, int requestCode) {
		this.urls = list;
		this.requestCode = requestCode;
	}
	
	public int getRequestCode() {
		return requestCode;
	}

	public ArrayList<String> getUrls() {
		return urls;
	}
}
