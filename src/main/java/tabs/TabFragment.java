/*
 * Builds one tab page as a vertical RecyclerView list: the sensors tab gets a SensorListAdapter
 * over ItemBuilder's preview items, any other tab a ConnectionAdapter over its visible items.
 * refresh lets the owner rebind the current rows after stored choices change.
 */
package tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daldenia.serialsensor.R;

import app.camera2.ItemBuilder;
import app.connection.ui.ConnectionAdapter;

/**
 * The page of one SensorTab: the list of the phone's sensors, or of the connections.
 */
public class TabFragment extends Fragment {
    private RecyclerView list;

    /**
     * The tab goes in the arguments by name, so a fragment the system recreates still knows its
     * tab.
     */
    public static TabFragment newInstance(SensorTab tab) {
        Bundle args = new Bundle();
        args.putString("tab", tab.name());
        TabFragment fragment = new TabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = (RecyclerView) inflater.inflate(R.layout.fragment_tab, container, false);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        // valueOf throws IllegalArgumentException if the stored name matches no SensorTab, so the
        // name must come from newInstance.
        if (SensorTab.valueOf(requireArguments().getString("tab")) == SensorTab.Sensors) {
            list.setAdapter(new SensorListAdapter(ItemBuilder.createPreviewViews(requireContext())));
        } else {
            list.setAdapter(new ConnectionAdapter(list, ItemBuilder.createVisibleViews(requireContext())));
        }
        return list;
    }

    /**
     * Binds the rows again, so they show the stored choices.
     */
    public void refresh() {
        // Before onCreateView the list is null and refresh does nothing.
        if (list != null) {
            list.getAdapter().notifyDataSetChanged();
        }
    }
}
