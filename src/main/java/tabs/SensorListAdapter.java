/*
 * Lists the sensors with an icon, title, key and on/off box per row. The box is bound from the
 * stored selection that SelectionHelper reads for the key. A click on it posts a
 * ConfigurationChangedEvent on the default EventBus with the box's new state, and
 * TabFragment.refresh rebinds the rows so the boxes show what was actually stored. A tap elsewhere
 * on the row starts SensorDetailsActivity with the sensor's key and info as extras.
 */
package tabs;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daldenia.serialsensor.R;
import com.daldenia.serialsensor.userinterface.activities.SensorDetailsActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import app.camera2.SelectionHelper;
import events.ConfigurationChangedEvent;
import sensor.info.SensorInfo;

/**
 * One row per sensor: its box turns the sensor on or off for the session, a tap on the row opens
 * its details.
 */
public class SensorListAdapter extends RecyclerView.Adapter<SensorListAdapter.Row> {
    /**
     * The caller's list; rows map to it by position.
     */
    private final List<SensorInfo> items;

    public SensorListAdapter(List<SensorInfo> items) {
        this.items = items;
    }

    static class Row extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView key;
        final CheckBox enabled;

        Row(View view) {
            super(view);
            icon = view.findViewById(R.id.sensor_icon);
            title = view.findViewById(R.id.sensor_title);
            key = view.findViewById(R.id.sensor_key);
            enabled = view.findViewById(R.id.sensor_enabled);
        }
    }

    @Override
    public Row onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Row(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sensor, parent, false));
    }

    @Override
    public void onBindViewHolder(Row row, int position) {
        SensorInfo info = items.get(position);
        row.icon.setImageResource(info.getIconResId());
        row.title.setText(info.getTitleResId());
        row.key.setText(info.getKey());
        // The box shows the stored choice, not the last click, so a refused change reverts on the
        // next bind.
        row.enabled.setChecked(SelectionHelper.isItemEnabled(SelectionHelper.parseItem(info.getKey())));
        // The stored choice is written by the component manager, which may refuse it.
        row.enabled.setOnClickListener(view ->
                EventBus.getDefault().post(new ConfigurationChangedEvent(info.getKey(), row.enabled.isChecked())));
        // Listeners are set on every bind since rows are recycled; each lambda holds the info
        // bound now.
        row.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(view.getContext(), SensorDetailsActivity.class);
            // The details screen gets the key under "Name" and the whole SensorInfo under
            // "ViewConfig".
            intent.putExtra("Name", info.getKey());
            intent.putExtra("ViewConfig", info);
            view.getContext().startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
