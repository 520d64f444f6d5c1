/*
 * ArrayAdapter whose constructors each pass straight to the matching superclass constructor, and
 * which reports stable item ids. The ids themselves still come from ArrayAdapter's own getItemId,
 * which this class does not override.
 */
package com.evrovan.medicalrecord.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class StableIdArrayAdapter<T> extends ArrayAdapter {

	public StableIdArrayAdapter(Context context, int resource) {
		super(context, resource);
	}

	public StableIdArrayAdapter(Context context, int resource,
			int textViewResourceId) {
		super(context, resource, textViewResourceId);
	}

	public StableIdArrayAdapter(Context context, int resource, T[] objects) {
		super(context, resource, objects);
	}

	public StableIdArrayAdapter(Context context, int resource,
			int textViewResourceId, T[] objects) {
		super(context, resource, textViewResourceId, objects);
	}

	public StableIdArrayAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
	}

	public StableIdArrayAdapter(Context context, int resource,
			int textViewResourceId, List<T> objects) {
		super(context, resource, textViewResourceId, objects);
	}

	@Override
	public boolean hasStableIds() {
		// Tells the list that an item's id keeps naming the same item across data changes.
		return true;
	}

	
	
}
