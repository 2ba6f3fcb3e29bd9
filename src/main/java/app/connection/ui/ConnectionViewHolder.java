/*
 * Drives one row of a sensor connection list. bind reads the sensor's saved settings through
 * SelectionHelper, sets the enable checkbox, shows the Bluetooth, USB or network panel that fits
 * the sensor's key, then rebuilds the sensor table and its baud-rate sum. Edits in the USB and
 * network panels are written back to the preference store, and the enable checkbox posts a
 * ConfigurationChangedEvent. Once a Bluetooth panel has been shown, the holder registers on the
 * EventBus on each attach and unregisters on each detach, and its subscriber methods fill two
 * lists: devices found by discovery and devices reported as selected. Each list is kept
 * index-aligned with an address list, so a tapped row can be turned back into an address for a
 * select event.
 */
package app.connection.ui;

import app.config.CalibrationKey;

import app.config.SensorConfig;

import sensor.info.SensorInfo;

import app.adapters.DeviceListAdapter;
import app.adapters.StringListAdapter;

import app.ui.NumberRangeFilter;

import app.camera2.SelectionHelper;


import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.sensor2.SensorPreferences;

import com.daldenia.serialsensor.R;
import com.daldenia.serialsensor.framework.FrameFactory;
import com.daldenia.serialsensor.userinterface.customviews.NonScrollListView;


import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.BluetoothEvent;
import events.ConfigurationChangedEvent;
import events.SystemEvent;

public class ConnectionViewHolder extends RecyclerView.ViewHolder {
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView subtitleView;
    private final CheckBox selectBox;
    /**
     * expandIcon and container are public so the adapter can flip the arrow and show or hide the
     * panel while binding and toggling.
     */
    public final AppCompatImageView expandIcon;
    public final LinearLayoutCompat container;
    private String boundKey;
    /**
     * Baud-rate labels from buildSpeeds; a spinner position is an index into this array, read back
     * through getSpeeds when a rate is picked.
     */
    private String[] speeds;
    private AppCompatEditText ipEdit;
    private AppCompatEditText portEdit;
    /**
     * Rows of the discovery list; row n is backed by entry n of foundNames, so the two are cleared
     * and filled together.
     */
    private final StringListAdapter listAdapter = new StringListAdapter(itemView.getContext());
    /**
     * Holds device addresses plus the discovery placeholder string, not display names;
     * onDeviceItemClick posts the entry at the tapped row's position.
     */
    private final ArrayList foundNames = new ArrayList();
    /**
     * deviceAdapter and selectedAddresses stay null until showBluetoothPanel creates them, and
     * resetList and the subscriber methods use them without a null check, so those methods rely on
     * a Bluetooth panel having been shown.
     */
    private DeviceListAdapter deviceAdapter = null;
    private ArrayList selectedAddresses = null;
    /**
     * Sum computed by computeRequiredBaudRate at the end of each bind; the USB spinner compares
     * the chosen rate with it.
     */
    private int requiredBaudRate = 0;
    /**
     * Set by showBluetoothPanel and not cleared anywhere in this class; while true, onAttached and
     * onDetached register and unregister this holder on the EventBus.
     */
    private boolean registered = false;

    /**
     * Only the header views are looked up here; the panel views are looked up again on each bind.
     */
    public ConnectionViewHolder(View view) {
        super(view);
        container = view.findViewById(R.id.connectionPane);
        expandIcon = view.findViewById(R.id.expander);
        titleView = view.findViewById(R.id.titleView);
        subtitleView = view.findViewById(R.id.subtitle);
        iconView = view.findViewById(R.id.iconView);
        selectBox = view.findViewById(R.id.selection);
    }

    private void resetList() {
        // Disabled sensor: both lists show the no-devices text and selectedAddresses is emptied,
        // so taps on the selected list are ignored. Enabled sensor: the discovery list gets one
        // placeholder row that deviceFound replaces with the first real device.
        if (!selectBox.isChecked()) {
            deviceAdapter.clear();
            selectedAddresses.clear();
            deviceAdapter.addMessage(itemView.getContext().getResources().getString(R.string.no_devices_found));
            itemView.findViewById(R.id.pb_loading_indicator).setVisibility(View.INVISIBLE);
            listAdapter.clear();
            listAdapter.add(itemView.getContext().getResources().getString(R.string.no_devices_found));
        } else {
            listAdapter.clear();
            foundNames.clear();
            listAdapter.add(itemView.getContext().getResources().getString(R.string.discovery));
            foundNames.add(itemView.getContext().getResources().getString(R.string.discovery));
        }
    }

    // Fills the sensor table and sums the estimated baud rate the enabled sensors need
    private int computeRequiredBaudRate() {
        int i;
        // Three parallel columns for names, message sizes and rates; child 0 of each is kept as
        // its header.
        LinearLayoutCompat[] columns = new LinearLayoutCompat[]{(LinearLayoutCompat) itemView.findViewById(R.id.sensor_name), (LinearLayoutCompat) itemView.findViewById(R.id.sensor_count), (LinearLayoutCompat) itemView.findViewById(R.id.sensor_rate)};
        // The name column's child count decides how many rows are removed from all three columns,
        // so the columns must hold the same number of rows.
        int childCount = columns[0].getChildCount();
        for (i = 0; i < 3; i++) {
            LinearLayoutCompat column = columns[i];
            for (int row = 1; row < childCount; row++) {
                // Removing index 1 repeatedly strips every row after the header; with 4 children
                // this runs 3 times.
                column.removeViewAt(1);
            }
        }
        ViewGroup.LayoutParams layoutParams = itemView.findViewById(R.id.attributeCount).getLayoutParams();
        int total = 0;
        // One table row per enabled item, in the order getEnabledItems returns them.
        for (CalibrationKey calibrationKey : (List<CalibrationKey>) SelectionHelper.getEnabledItems()) {
            TextView nameView = new TextView(itemView.getContext());
            nameView.setLayoutParams(layoutParams);
            nameView.setText(calibrationKey.getName());
            TextView countView = new TextView(itemView.getContext());
            countView.setLayoutParams(layoutParams);
            // Every row shows the same count, FrameFactory.MESSAGE_SIZE, substituted for the '*'
            // in the string resource.
            String format = String.format(Locale.ENGLISH, "%d", FrameFactory.MESSAGE_SIZE);
            countView.setText(itemView.getContext().getString(R.string.sensor_count).replace("*", format));
            TextView rateView = new TextView(itemView.getContext());
            rateView.setLayoutParams(layoutParams);
            // i is reused to hold the item's refresh value; the column loop that used it as a
            // counter is finished.
            i = (int) SelectionHelper.lookupValue(calibrationKey, object ->
                    ((SensorConfig) object).getRefreshRate());
            if (i > 0) {
                // The period (us) is shown in ms to one decimal, e.g. 1500 gives "1.5 ms".
                format = String.format(Locale.ENGLISH, "%.1f", ((float) i) / 1000.0f);
                rateView.setText(itemView.getContext().getString(R.string.rate_sec).replace("*", format));
            } else {
                rateView.setText(itemView.getContext().getString(R.string.rate_none));
            }
            columns[0].addView(nameView);
            columns[1].addView(countView);
            columns[2].addView(rateView);
            // Non-positive values add nothing. Each positive value adds 1200 / i × 115200,
            // truncated to int: 1200 adds 115200, 2400 adds 57600, and two sensors at 600 give
            // 230400 + 230400 = 460800.
            if (((float) i) > 0.0f) {
                total = (int) (((float) total) + 1200.0f / ((float) i) * 115200.0f);
            }
        }
        return total;
    }

    private String[] buildSpeeds() {
        String[] entries = new String[16];
        // The first eight entries are 300 doubled each step: 300, 600, 1200, 2400, 4800, 9600,
        // 19200, 38400; the fixed rates follow, giving 16 labels in ascending order.
        for (int i = 0; i < 8; i++) {
            entries[i] = Integer.toString(((int) Math.pow(2.0d, i)) * 300);
        }
        entries[8] = "57600";
        entries[9] = "115200";
        entries[10] = "230400";
        entries[11] = "250000";
        entries[12] = "460800";
        entries[13] = "500000";
        entries[14] = "921600";
        entries[15] = "1000000";
        return entries;
    }

    /**
     * Rows show the name and fall back to the address when the device reports no name.
     */
    private String getDeviceName(BluetoothEvent.BluetoothDeviceInfo deviceInfo) {
        if (deviceInfo.getName() != null) {
            return deviceInfo.getName();
        }
        return deviceInfo.getAddress();
    }

    // Returns 10000 when the speed is not in the list
    private int indexOfSpeed(int speed) {
        int index = 0;
        while (true) {
            if (index >= speeds.length) {
                return 10000;
            }
            // Compares numerically, so the stored rate must equal an entry exactly; 14400, for
            // example, is not in the list and gives 10000.
            if (Integer.parseInt(speeds[index]) == speed) {
                return index;
            }
            index++;
        }
    }

    private void onSelectionClick(String sensorKey, View view) {
        CheckBox checkBox = (CheckBox) view;
        // Only the Bluetooth panel is rebuilt on toggle, because resetList fills its lists
        // according to the checked state; other panels keep what bind set up.
        if (CalibrationKey.Bluetooth.getName().equals(sensorKey)) {
            if (!checkBox.isChecked()) {
                itemView.findViewById(R.id.pb_loading_indicator).setVisibility(View.INVISIBLE);
            }
            showPanelFor(sensorKey);
        }
        // Posted on every click, for any sensor, carrying the new checked state.
        EventBus.getDefault().post(new ConfigurationChangedEvent(sensorKey, selectBox.isChecked()));
    }

    private void onDeviceItemClick(AdapterView adapterView, View view, int position, long id) {
        // Ignores the placeholder row and any tap while the sensor is disabled; the select event
        // carries the address stored at the tapped row's position.
        if (!this.foundNames.isEmpty() && !((String) this.foundNames.get(position)).equals(itemView.getResources().getString(R.string.discovery)) && this.selectBox.isChecked()) {
            itemView.findViewById(R.id.pb_loading_indicator).setVisibility(View.INVISIBLE);
            EventBus.getDefault().post(new BluetoothEvent().select((String) this.foundNames.get(position), ""));
        }
    }

    private void onSelectedItemClick(AdapterView adapterView, View view, int position, long id) {
        // While the selected list only holds a message row, selectedAddresses is empty and the tap
        // is ignored; otherwise position indexes the address behind the row.
        if (!this.selectedAddresses.isEmpty() && this.selectBox.isChecked()) {
            itemView.findViewById(R.id.pb_loading_indicator).setVisibility(View.INVISIBLE);
            EventBus.getDefault().post(new BluetoothEvent().select((String) this.selectedAddresses.get(position), ""));
        }
    }

    private void onConnectClick(View view) {
        if (selectBox == null || !selectBox.isChecked()) {
            // Discovery cannot start until the sensor is enabled.
            Toast.makeText(itemView.getContext(), R.string.enable_first, Toast.LENGTH_SHORT).show();
            return;
        }
        EventBus.getDefault().post(new BluetoothEvent().startDiscovery());
        // The spinner stays visible until discoveryFinished, onDetached or a reset hides it.
        itemView.findViewById(R.id.pb_loading_indicator).setVisibility(View.VISIBLE);
    }

    // Accepts only partial IPv4 addresses with each part at most 255
    private static CharSequence filterIpInput(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Deletions (an empty replacement) are always accepted. Otherwise the would-be text is
        // built by splicing the new characters into dest between dstart and dend. Returning ""
        // rejects the edit and null keeps it.
        if (end > start) {
            String destText = dest.toString();
            // Example: dest "25" with the caret at the end and "6" typed builds "256", which
            // passes the pattern but fails the range check below.
            String text = destText.substring(0, dstart) + source.subSequence(start, end) + destText.substring(dend);
            // The pattern allows one to four groups of one to three digits, with a trailing dot,
            // so "10.0." passes while "1..2" and "1234" do not.
            if (!text.matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) {
                return "";
            }
            // split drops trailing empty strings, so "10.0." yields "10" and "0" and parseInt
            // never sees an empty part.
            for (String part : text.split("\\.")) {
                if (Integer.parseInt(part) > 255) {
                    return "";
                }
            }
        }
        return null;
    }

    private static void openSpinner(Spinner spinner, View view) {
        // Opens the dropdown, so a tap anywhere on the baud menu row acts like a tap on the
        // spinner.
        spinner.performClick();
    }

    private void showBluetoothPanel() {
        // Tells onAttached and onDetached that the Bluetooth lists exist.
        registered = true;
        itemView.findViewById(R.id.bluetooth_pane).setVisibility(View.VISIBLE);
        itemView.findViewById(R.id.usbPanel).setVisibility(View.GONE);
        itemView.findViewById(R.id.NetworkPanel).setVisibility(View.GONE);
        // A fresh selected-list adapter and address list are made on every call; resetList below
        // dereferences both, so they must exist before it runs.
        selectedAddresses = new ArrayList();
        deviceAdapter = new DeviceListAdapter();
        NonScrollListView devicesList = itemView.findViewById(R.id.devicesListList);
        NonScrollListView selectedList = itemView.findViewById(R.id.selectedListList);
        // listAdapter and foundNames are fields kept across calls, so a rebuilt panel shows
        // whatever resetList leaves in them.
        devicesList.setAdapter(listAdapter);
        selectedList.setAdapter(deviceAdapter);
        resetList();
        devicesList.setOnItemClickListener((adapterView, view, position, id) ->
            onDeviceItemClick(adapterView, view, position, id));
        selectedList.setOnItemClickListener((adapterView, view, position, id) ->
            onSelectedItemClick(adapterView, view, position, id));
        itemView.findViewById(R.id.refreshButton).setOnClickListener(view ->
            onConnectClick(view));
    }

    private void showNetworkPanel(String key) {
        itemView.findViewById(R.id.NetworkPanel).setVisibility(View.VISIBLE);
        itemView.findViewById(R.id.bluetooth_pane).setVisibility(View.GONE);
        itemView.findViewById(R.id.usbPanel).setVisibility(View.GONE);
        // prefs is captured by both watchers below and receives every saved edit for this key.
        SensorPreferences prefs = SelectionHelper.getStore();
        portEdit = itemView.findViewById(R.id.portText);
        // The filter is given the bounds 0 and 65535.
        portEdit.setFilters(new NumberRangeFilter[]{new NumberRangeFilter("0", "65535")});
        // The saved port is shown; the watcher is added only after this setText, so the initial
        // text is not written back.
        portEdit.setText(Integer.toString((int) SelectionHelper.lookupValueByName(key, config -> ((SensorConfig) config).getPort())));
        TextWatcher portWatcher = new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // The focus check saves only edits made while the field has focus, so a later
                // bind's setText on this view does not write to the store. An empty field saves
                // port 0 because parseInt would throw on "".
                if (getPortEdit(ConnectionViewHolder.this).isFocused()) {
                    if (charSequence.toString().isEmpty()) {
                        prefs.setPort(key, 0);
                    } else {
                        prefs.setPort(key, Integer.parseInt(charSequence.toString()));
                    }
                }
            }
        };
        portEdit.addTextChangedListener(portWatcher);
        ipEdit = itemView.findViewById(R.id.ipEdit);
        InputFilter[] inputFilterArr = new InputFilter[]{(source, start, end, dest, dstart, dend) ->
            filterIpInput(source, start, end, dest, dstart, dend)};
        // Every edit to the address passes through filterIpInput before it reaches the text.
        ipEdit.setFilters(inputFilterArr);
        ipEdit.setText((CharSequence) SelectionHelper.lookupValueByName(key, object ->
            ((SensorConfig) object).getIpAddress()));
        TextWatcher ipWatcher = new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // As with the port, only focused edits are saved, and the text is stored as typed,
                // even a partial address such as "10.0.".
                if (getIpEdit(ConnectionViewHolder.this).isFocused()) {
                    prefs.setIpAddress(key, charSequence.toString());
                }
            }
        };
        ipEdit.addTextChangedListener(ipWatcher);
    }

    private void showUsbPanel(String key) {
        itemView.findViewById(R.id.usbPanel).setVisibility(View.VISIBLE);
        itemView.findViewById(R.id.bluetooth_pane).setVisibility(View.GONE);
        itemView.findViewById(R.id.NetworkPanel).setVisibility(View.GONE);
        Spinner spinner = itemView.findViewById(R.id.spinnerUSB);
        // speeds is rebuilt so getSpeeds returns the same array this spinner's adapter shows.
        speeds = buildSpeeds();
        spinner.setAdapter(new ArrayAdapter(itemView.getContext(), android.R.layout.simple_spinner_dropdown_item, speeds));
        itemView.findViewById(R.id.baudMenu).setOnClickListener(v -> openSpinner(spinner, v));
        // The saved baud rate chooses the initial spinner position.
        int speedIndex = indexOfSpeed((int) SelectionHelper.lookupValueByName(key,
                object -> ((SensorConfig) object).getBaudRate()));
        // 10000 from indexOfSpeed means no match; the spinner's selection is then left as it is.
        if (10000 != speedIndex) {
            spinner.setSelection(speedIndex);
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                // The label is parsed through float to an int, e.g. "115200" gives 115200.
                int speed = (int) Float.parseFloat(getSpeeds(ConnectionViewHolder.this)[i]);
                // Only a rate that differs from the stored one is written.
                if (speed != ((Integer) SelectionHelper.lookupValueByName(key,
                        object -> ((SensorConfig) object).getBaudRate())).intValue()) {
                    SelectionHelper.getStore().setBaudRate(key, speed);
                }
                // requiredBaudRate is read when a selection happens, so it reflects the value bind
                // computes after this panel is set up. The warning shows when the chosen rate is
                // below that sum.
                if (speed < getRequiredBaudRate(ConnectionViewHolder.this)) {
                    itemView.findViewById(R.id.textView27).setVisibility(View.VISIBLE);
                } else {
                    itemView.findViewById(R.id.textView27).setVisibility(View.INVISIBLE);
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void showPanelFor(String key) {
        // valueOf throws IllegalArgumentException when key is not the name of a CalibrationKey
        // constant.
        CalibrationKey type = CalibrationKey.valueOf(key);
        switch (type) {
            case Bluetooth:
                showBluetoothPanel();
                break;
            case Usb:
                showUsbPanel(key);
                break;
            case Network:
                showNetworkPanel(key);
                break;
            case NFC_Disabled:
            // These keys have no settings panel, so all three panels are hidden.
            case CSV:
                itemView.findViewById(R.id.bluetooth_pane).setVisibility(View.GONE);
                itemView.findViewById(R.id.usbPanel).setVisibility(View.GONE);
                itemView.findViewById(R.id.NetworkPanel).setVisibility(View.GONE);
                break;
            // Any other key leaves the panels as they were, including whatever an earlier bind of
            // this recycled holder showed.
            default:
                break;
        }
    }

    public void bind(SensorInfo sensorInfo) {
        // A recycled holder may still be registered from its previous row; unregistering first
        // keeps events away while it is rebound, and onAttached registers it again.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        final String key = sensorInfo.getKey();
        boundKey = key;
        titleView.setText(sensorInfo.getTitleResId());
        subtitleView.setText(sensorInfo.getKey());
        iconView.setImageDrawable(AppCompatResources.getDrawable(itemView.getContext(), sensorInfo.getIconResId()));
        selectBox.setOnClickListener(view -> onSelectionClick(key, view));
        // The checked state must be set before showPanelFor, since resetList picks its branch from
        // selectBox.isChecked(). setChecked does not fire the click listener set just above, so no
        // event is posted.
        selectBox.setChecked((Boolean) SelectionHelper.lookupValueByName(key,
                object -> ((SensorConfig) object).isSelected()));
        showPanelFor(key);
        // Computed last, after the USB listener is installed; that listener reads the field
        // through getRequiredBaudRate only when a selection is made.
        requiredBaudRate = computeRequiredBaudRate();
    }

    public void onAttached() {
        if (registered) {
            EventBus.getDefault().register(this);
            if (selectBox.isChecked()) {
                // On attach of an enabled sensor, a requestDevices event is posted.
                EventBus.getDefault().post(new BluetoothEvent().requestDevices());
            }
        }
    }

    public void onDetached() {
        if (registered) {
            EventBus.getDefault().unregister(this);
            listAdapter.clear();
            listAdapter.add(itemView.getContext().getResources().getString(R.string.discovery));
            // The addresses behind the rows go with them, as in resetList: a row reattached
            // without a new bind keeps these lists.
            foundNames.clear();
            foundNames.add(itemView.getContext().getResources().getString(R.string.discovery));
            // A visible spinner marks a discovery started by onConnectClick, so discovery is
            // stopped when the row leaves the screen.
            if (itemView.findViewById(R.id.pb_loading_indicator).getVisibility() == View.VISIBLE) {
                EventBus.getDefault().post(new BluetoothEvent().stopDiscovery());
                itemView.findViewById(R.id.pb_loading_indicator).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * MAIN_ORDERED queues delivery onto the main thread, so the views can be changed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onBluetoothEvent(BluetoothEvent bluetoothEvent) {
        String type = bluetoothEvent.getType();
        boolean hasSelectedDevice = bluetoothEvent.getSelectedDevice() != null;
        BluetoothEvent.BluetoothDeviceInfo next;
        boolean checkedByAddress;
        boolean checkedByName;
        switch (type) {
            case "deviceFound":
                // The placeholder is dropped on the first found device so row and address indexes
                // start together at 0.
                if (this.foundNames.contains(itemView.getContext().getResources().getString(R.string.discovery))) {
                    this.foundNames.clear();
                    this.listAdapter.clear();
                }
                BluetoothEvent.BluetoothDeviceInfo device = bluetoothEvent.getDevice();
                // Duplicates are detected by address; the row shows the name, or the address when
                // the name is null.
                if (!this.foundNames.contains(device.getAddress())) {
                    this.foundNames.add(device.getAddress());
                    if (device.getName() != null) {
                        this.listAdapter.add(device.getName());
                        return;
                    } else if (device.getAddress() != null) {
                        this.listAdapter.add(device.getAddress());
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case "bluetoothSelected":
                // Rebuilds the selected list from scratch; an empty set shows the not-found
                // message and leaves selectedAddresses empty.
                Set<BluetoothEvent.BluetoothDeviceInfo> devices = bluetoothEvent.getDevices();
                this.deviceAdapter.clear();
                this.selectedAddresses.clear();
                if (devices.isEmpty()) {
                    this.deviceAdapter.addMessage(itemView.getContext().getResources().getString(R.string.not_found));
                    return;
                }
                Iterator<BluetoothEvent.BluetoothDeviceInfo> it = devices.iterator();
                while (it.hasNext()) {
                    next = it.next();
                    this.selectedAddresses.add(next.getAddress());
                    if (next.getName() != null) {
                        // A row is checked when its name, or its address for an unnamed device,
                        // equals that of the event's selected device; with no selected device, no
                        // row is checked.
                        checkedByName = hasSelectedDevice && next.getName().equals(bluetoothEvent.getSelectedDevice().getName());
                        this.deviceAdapter.addDevice(next.getName(), checkedByName);
                    } else if (next.getAddress() != null) {
                        checkedByAddress = hasSelectedDevice && next.getAddress().equals(bluetoothEvent.getSelectedDevice().getAddress());
                        this.deviceAdapter.addDevice(next.getAddress(), checkedByAddress);
                    }
                }
                return;
            case "discoveryFinished":
                // Hides the spinner that onConnectClick showed.
                itemView.findViewById(R.id.pb_loading_indicator).setVisibility(View.GONE);
                return;
            default:
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onSystemEvent(SystemEvent event) {
        // Type 3 carries a device info that is shown as checked in the selected list: it replaces
        // the not-found message, checks an existing row with the same display text, or is appended
        // along with its address.
        if (event.getType() == 3) {
            BluetoothEvent.BluetoothDeviceInfo device = (BluetoothEvent.BluetoothDeviceInfo) event.getPayload();
            String name = getDeviceName(device);
            if (this.deviceAdapter.containsDevice(itemView.getContext().getResources().getString(R.string.not_found))) {
                this.deviceAdapter.clear();
                this.selectedAddresses.clear();
                this.selectedAddresses.add(device.getAddress());
                this.deviceAdapter.addDevice(name, true);
            } else if (this.deviceAdapter.containsDevice(name)) {
                this.deviceAdapter.setDeviceChecked(name, true);
            } else {
                this.selectedAddresses.add(device.getAddress());
                this.deviceAdapter.addDevice(name, true);
            }
        } else if (event.getType() == 5) {
            this.deviceAdapter.clear();
            this.selectedAddresses.clear();
            this.deviceAdapter.addMessage(itemView.getContext().getResources().getString(R.string.no_devices_found));
            this.listAdapter.clear();
            this.listAdapter.add(itemView.getContext().getResources().getString(R.string.no_devices_found));
            itemView.findViewById(R.id.pb_loading_indicator).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * These static accessors let the anonymous listeners read the holder's fields at callback
     * time, so they see the values set by the latest bind.
     */
    static String[] getSpeeds(ConnectionViewHolder viewHolder) {
        return viewHolder.speeds;
    }

    static AppCompatEditText getIpEdit(ConnectionViewHolder viewHolder) {
        return viewHolder.ipEdit;
    }

    static int getRequiredBaudRate(ConnectionViewHolder viewHolder) {
        return viewHolder.requiredBaudRate;
    }

    static AppCompatEditText getPortEdit(ConnectionViewHolder viewHolder) {
        return viewHolder.portEdit;
    }
}
