package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.io.IOException;

/**
 * Stand-in for Firebase's reference to one path of the database (Firebase is not served here; see
 * FirebaseDatabase).
 */
public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    /** The tree is read from its file at each listen, so it is always in sync. */
    public void keepSynced(boolean keepSynced) {
    }

    /** Reads the node at this path now and answers once, on the main thread as Firebase does. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            DataSnapshot snapshot = new DataSnapshot(null, FirebaseDatabase.readTree());
            for (String key : path.split("/")) {
                if (!key.isEmpty()) {
                    snapshot = snapshot.child(key);
                }
            }
            DataSnapshot result = snapshot;
            main.post(() -> listener.onDataChange(result));
        } catch (IOException | JSONException e) {
            main.post(() -> listener.onCancelled(new DatabaseError(e.toString())));
        }
    }
}
