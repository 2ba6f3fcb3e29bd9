/*
 * Holds parallel lists of row text and check state and shows each entry as a checked-list row.
 * Every change calls notifyDataSetChanged so the list redraws. A message is simply a row that
 * stays unchecked. The add methods only append, so call clear() first to replace the rows.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Paired devices, each checked while it is the connected one, or a single message row.
 */
public class DeviceListAdapter extends BaseAdapter {
    /**
     * names and checked always change together, so index i in one list matches index i in the
     * other.
     */
    private final List<String> names = new ArrayList<>();
    private final List<Boolean> checked = new ArrayList<>();

    public void clear() {
        names.clear();
        checked.clear();
        notifyDataSetChanged();
    }

    public void addMessage(String message) {
        addDevice(message, false);
    }

    public void addDevice(String name, boolean isChecked) {
        names.add(name);
        checked.add(isChecked);
        notifyDataSetChanged();
    }

    public boolean containsDevice(String name) {
        return names.contains(name);
    }

    public void setDeviceChecked(String name, boolean isChecked) {
        // Only the first row with this name changes; an unknown name changes nothing and asks for
        // no redraw.
        int index = names.indexOf(name);
        if (index >= 0) {
            checked.set(index, isChecked);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is. The cast holds because this adapter inflates every row
        // from the checked-item layout.
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_checked, parent, false));
        row.setText(names.get(position));
        row.setChecked(checked.get(position));
        return row;
    }
}
