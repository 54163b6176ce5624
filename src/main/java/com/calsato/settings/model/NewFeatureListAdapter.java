package com.calsato.settings.model;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Rows of the "what's new" list in the rate-app dialog: one feature string per row, shown in the
 * row layout's TextView.
 */
public class NewFeatureListAdapter extends ArrayAdapter<String> {

    public NewFeatureListAdapter(Context context, int layoutRes, String[] features) {
        super(context, layoutRes, features);
    }
}
