/*
 * Shows a searchable list of help entries in a RecyclerView whose adapter wraps the same list that
 * the fetch callback fills. onCreate asks the data component for help pairs and appends each one
 * as an item. Each item added queues an adapter refresh and a dismissal of any progress popup. A
 * background thread checks whether the server is reachable; if the list is still empty when that
 * result reaches the UI thread, a progress popup or a no-network alert is shown. Typing in the
 * toolbar search filters the adapter and logs an analytics search event.
 */
package com.daldenia.serialsensor.userinterface.activities;

import app.sensor2.SensorApplication;
import base.BaseActivity;
import help.DividerDecoration;
import help.HelpAdapter;
import help.HelpItem;
import app.ui.DialogUtils;
import versioncheck.VersionSource;

import android.app.SearchManager;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.daldenia.serialsensor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HelpActivity extends BaseActivity implements HelpAdapter.OnItemClickListener {

    /**
     * Open progress popup, or null when none is showing; dismissPopup relies on the null to do
     * nothing.
     */
    private PopupWindow popupWindow = null;
    private HelpAdapter adapter;

    @Override
    public void onItemClick(HelpItem item) {
        Toast.makeText(getApplicationContext(), "Selected: " + item.getIndex() + ", " + item.getTitle(), Toast.LENGTH_LONG).show();
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            // Clearing the field makes later calls no-ops, since every added item posts a
            // dismissal.
            popupWindow = null;
        }
    }

    private void addItems(final List<HelpItem> list, final ArrayList<Pair<String, String>> pairs) {
        for (final Pair<String, String> pair : pairs) {
            // The index is the list size before adding, so entries are numbered from 0 in arrival
            // order: with two entries present, the next one gets index 2.
            list.add(new HelpItem(pair.first, pair.second, list.size()));
            // Both updates are queued for the UI thread, so the adapter sees the new size and the
            // popup closes once entries exist.
            runOnUiThread(this::refreshAdapter);
            findViewById(R.id.coordinator).post(this::dismissPopup);
        }
    }

    private void showEmptyPopup(List<HelpItem> list) {
        if (list.isEmpty()) {
            // The window is kept in popupWindow so that entries arriving later can close it
            // through dismissPopup.
            popupWindow = DialogUtils.showPopupWindow(getLayoutInflater(), R.layout.fragment_progress_popup, findViewById(R.id.coordinator));
        }
    }

    private void showEmptyDialog(List<HelpItem> list) {
        if (list.isEmpty()) {
            // The positive action does nothing beyond closing the alert, and no other buttons are
            // passed.
            DialogUtils.showAlert(this, getResources().getString(R.string.dialog_information), getResources().getString(R.string.dialog_nonet), (di, which) -> {}, null, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setSupportActionBar(findViewById(R.id.toolbar));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.title_help));
        RecyclerView recyclerView = findViewById(R.id.rec_view);
        List<HelpItem> list = new ArrayList<>();
        adapter = new HelpAdapter(list, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL, 36));
        recyclerView.setAdapter(adapter);
        final VersionSource dataComponent = SensorApplication.getInstance().getDataComponent();
        // The cast treats the result as a list of title and text pairs, which are appended to the
        // list the adapter holds.
        dataComponent.fetchHelp(result -> addItems(list, (ArrayList<Pair<String, String>>) result));
        // The ping runs off the UI thread. Both checks are posted so they run later on the UI
        // thread, after any entries already delivered.
        final View coordinator = findViewById(R.id.coordinator);
        new Thread(() -> {
            if (dataComponent.isServerReachable()) {
                coordinator.post(() -> showEmptyPopup(list));
            } else {
                coordinator.post(() -> showEmptyDialog(list));
            }
        }, "help-check").start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_help, menu);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search_nav_help).getActionView();
        // If the search service or the action view is null, a call below throws, and the activity
        // finishes instead of showing search.
        try {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setMaxWidth(Integer.MAX_VALUE);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    adapter.getFilter().filter(query);
                    // Returning false leaves the SearchView's default submit handling in place.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    adapter.getFilter().filter(newText);
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, newText);
                    // Each text change logs one event that carries the current query text.
                    FirebaseAnalytics.getInstance(getApplicationContext()).logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
                    return false;
                }
            });
        } catch (NullPointerException e) {
            finish();
        }
        return true;
    }

}
