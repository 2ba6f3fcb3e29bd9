package app.ui;

import app.camera2.SelectionHelper;
import app.config.CalibrationKey;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * This class logs select_content analytics events.
 */
public abstract class ContentAnalytics {
    /**
     * select_content, item_id and content_type match Firebase Analytics' predefined event and
     * parameter names.
     */
    private static final String
            SELECT_CONTENT = "select_content",
            PARAM_ITEM_ID = "item_id",
            PARAM_CONTENT_ID = "value",
            PARAM_CONTENT_TYPE = "content_type";

    /**
     * This function will log the selection content type and the selected item id
     */
    public static void logSelectContent(Context context, String itemId, String contentType) {
        Bundle params = new Bundle();
        params.putString(PARAM_ITEM_ID, itemId);
        params.putString(PARAM_CONTENT_TYPE, contentType);
        FirebaseAnalytics.getInstance(context).logEvent(SELECT_CONTENT, params);
    }

    /**
     * Logs the selected item ID; the content type is determined by parsing the ID.
     */
    public static void logSelectItem(Context context, String id) {
        // Parsing only picks the content type: "Output" for output items, "Sensor" otherwise. The
        // raw id is what gets sent.
        CalibrationKey item = SelectionHelper.parseItem(id);
        String contentType = item.isOutput() ? "Output" : "Sensor";

        Bundle params = new Bundle();
        params.putString(PARAM_ITEM_ID, id);
        params.putString(PARAM_CONTENT_TYPE, contentType);
        FirebaseAnalytics.getInstance(context).logEvent(SELECT_CONTENT, params);
    }
}
