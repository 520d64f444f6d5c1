/*
 * Message with no setters that carries a list of NoteDetailItem objects and a long ticket value;
 * the list reference is stored and returned as given, not copied.
 */
package com.evrovan.medicalrecord.message;

import com.evrovan.medicalrecord.model.NoteDetailItem;

import java.util.ArrayList;

public class ReadRangeDataEvent {
	private ArrayList<NoteDetailItem> noteDetailItems;
	private long ticket;

	public ReadRangeDataEvent(ArrayList<NoteDetailItem> noteDetailItems,
			long ticket) {
		this.noteDetailItems = noteDetailItems;
		this.ticket = ticket;
	}

	public long getTicket() {
		return ticket;
	}

	public ArrayList<NoteDetailItem> getNoteDetailItems() {
		return noteDetailItems;
	}
}
