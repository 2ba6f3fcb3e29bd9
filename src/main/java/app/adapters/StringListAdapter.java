/*
 * Shows each string as one row of the platform's single-line item layout, starting from an empty
 * list.
 */
package app.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * One line of text per row.
 */
public class StringListAdapter extends ArrayAdapter<String> {

    public StringListAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1, new ArrayList<>());
    }
}
