package app.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The pattern sizes of the pattern page's spinner. The entry at hintPosition only prompts for a
 * choice: it shows in the closed spinner and cannot be picked from the list.
 */
public class PatternAdapter extends ArrayAdapter<String> {
    private final int hintPosition;

    public PatternAdapter(Context context, int resource, ArrayList<String> items, int hintPosition) {
        super(context, resource, items);
        this.hintPosition = hintPosition;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return position != hintPosition;
    }
}
