package com.evrovan.medicalrecord.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;

/**
 * Suggestion list of disease names for an AutoCompleteTextView. The row layout's root is the
 * TextView that shows the name. The items come from the server and are already matched there, so
 * the filter hands back every current item unchanged.
 */
public class DiseaseSuggAdapter extends ArrayAdapter<String> {

    private Filter filter;

    public DiseaseSuggAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    FilterResults results = new FilterResults();
                    ArrayList<String> diseases = new ArrayList<String>();
                    for (int i = 0; i < DiseaseSuggAdapter.this.getCount(); i++) {
                        diseases.add(DiseaseSuggAdapter.this.getItem(i));
                    }
                    results.values = diseases;
                    results.count = diseases.size();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults results) {
                }
            };
        }
        return filter;
    }
}
