package com.daldenia.serialsensor.userinterface.customviews;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.daldenia.serialsensor.R;

/**
 * Whether the session's link is up, shared by every screen: the main screen writes it, the others
 * show it as an icon. Screens also set up their action bar here.
 */
public abstract class ConnectionStatus {
    private static boolean connected = false;

    /**
     * Shows the status text under the activity's title.
     */
    public static void setStatus(Activity activity, String status, boolean isConnected) {
        connected = isConnected;
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(status);
        }
    }

    /**
     * On a screen, also shows the link's state under its title.
     */
    public static void setConnected(Context context, boolean isConnected) {
        connected = isConnected;
        if (context instanceof Activity) {
            setStatus((Activity) context, context.getString(isConnected ? R.string.status_connected : R.string.status_disconnected), isConnected);
        }
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void reset() {
        connected = false;
    }

    public static void initToolbar(AppCompatActivity activity, String title, boolean showUp) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(showUp);
        }
    }

    public static void updateStatusIcon(Context context, ImageView icon) {
        icon.setImageResource(connected ? R.drawable.ic_status_connected : R.drawable.ic_status_disconnected);
    }
}
