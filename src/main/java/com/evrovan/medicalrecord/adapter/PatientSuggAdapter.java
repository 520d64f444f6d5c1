/*
 * An ArrayAdapter whose items are Patient objects, shown as patient_sugg rows with a name, a
 * gender and an age. getView casts every item to Patient, so only Patient instances may be added.
 * getFilter builds one Filter on first use and returns that same instance afterwards. Its
 * filtering step copies every item the adapter holds into the results, whatever text it is given.
 */
package com.evrovan.medicalrecord.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;

import java.util.ArrayList;

public class PatientSuggAdapter extends ArrayAdapter {

    private Filter filter;

    public PatientSuggAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public Filter getFilter() {
        // The Filter is created lazily and cached, so every caller shares one instance.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    FilterResults results = new FilterResults();
                    ArrayList<Patient> patients = new ArrayList<Patient>();
                    // The loop uses the outer adapter's getCount and getItem, so the results hold
                    // the whole current item list in its original order.
                    for (int i = 0; i < PatientSuggAdapter.this.getCount(); i++) {
                        patients.add((Patient) PatientSuggAdapter.this.getItem(i));
                    }
                    results.values = patients;
                    results.count = patients.size();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence charSequence,FilterResults results) {
                }
            };
        }
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.patient_sugg, parent, false);

        }
        TextView patientName = (TextView)convertView.findViewById(R.id.patient_name);
        TextView patientGender = (TextView)convertView.findViewById(R.id.patient_gender);
        TextView patientAge = (TextView)convertView.findViewById(R.id.patient_age);
        Patient patient = (Patient)this.getItem(position);

        patientName.setText(patient.name);
        // Gender 1 shows "男"; any other value, including 0, shows "女".
        patientGender.setText(patient.gender ==1 ? "男" : "女");
        patientAge.setText(String.valueOf(patient.age));

        // The tag is replaced on each bind, so it always holds the Patient the row currently
        // shows.
        convertView.setTag(patient);

        return convertView;
    }

    /**
     * Plain data holder for one suggestion; when unset, age and gender default to 0 and name to
     * null.
     */
    public static class Patient {
      public String name;
      public int age;
      public int gender;
    }
}
