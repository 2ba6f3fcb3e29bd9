package tabs;

import com.daldenia.serialsensor.R;

/**
 * The main screen's tabs: the phone's sensors, and the connections their data goes out on.
 */
public enum SensorTab {
    Sensors(R.string.tab_sensors),
    Connections(R.string.tab_connections);

    private final int titleResId;

    SensorTab(int titleResId) {
        this.titleResId = titleResId;
    }

    public int getTitleResId() {
        return titleResId;
    }
}
