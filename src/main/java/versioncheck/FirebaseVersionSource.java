/*
 * Reads release and help data from Firebase Realtime Database and pings a host to test
 * reachability. The constructor turns on persistence. Each fetch keeps its node synced, then makes
 * one single-value read whose parsed result is handed to the caller's Callback. fetchValidVersion
 * yields a Pair of the minimum valid version and a message; fetchHelp yields a list of question
 * and answer Pairs.
 */
package versioncheck;

import android.util.Pair;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

public class FirebaseVersionSource implements VersionSource {

    /**
     * The host that isServerReachable pings: a system property, so that runs can point it at this
     * machine.
     */
    public static final String HOST_PROPERTY = "versioncheck.host";

    final FirebaseDatabase database;

    public FirebaseVersionSource(FirebaseDatabase database) {
        this.database = database;
        // Firebase requires persistence to be set before the database instance is otherwise used,
        // so this source has to be built before other code uses the same FirebaseDatabase.
        database.setPersistenceEnabled(true);
    }

    /**
     * Turns each child of the snapshot into a (question, answer) Pair in child order; a missing
     * field stays an empty string and unknown keys are ignored.
     */
    private ArrayList parseQuestionList(DataSnapshot snapshot) {
        ArrayList<Pair<String, String>> questions = new ArrayList<>();

        Iterable<DataSnapshot> iterable = snapshot.getChildren();

        for (DataSnapshot dataSnapshot : iterable) {

            String question = "";
            String answer = "";

            for (DataSnapshot snap : (Iterable<DataSnapshot>) dataSnapshot.getChildren()) {
                switch (snap.getKey()) {
                    case "question":
                        // A key that is present with a null value sets the field to null, not to
                        // the empty default.
                        question = (String) snap.getValue();
                        break;
                    case "answer":
                        answer = (String) snap.getValue();
                        break;
                }
            }
            questions.add(new Pair<>(question, answer));
        }

        return questions;
    }

    @Override
    public boolean isServerReachable() {
        try {
            // Runs the system ping once and counts exit code 0 as reachable, with the host from
            // HOST_PROPERTY or the default; waitFor blocks until ping exits, so callers keep this
            // off the main thread.
            return Runtime.getRuntime().exec("ping -c 1 " + System.getProperty(HOST_PROPERTY, "versioncheck-db.example")).waitFor() == 0;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up can still see the interruption.
            Thread.currentThread().interrupt();
            return false;
        } catch (IOException e) {
            // No ping program to run: the server counts as unreachable.
            return false;
        }
    }

    @Override
    public void fetchValidVersion(Callback callback) {
        DatabaseReference myRef = database.getReference("release");
        // keepSynced keeps the node cached locally, so with persistence on, the single read can be
        // answered from the cache when offline.
        myRef.keepSynced(true);
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            // A cancelled read calls nothing, so the caller gets no result at all.
            @Override
            public void onCancelled(DatabaseError error) {

            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {

                // Default used when no validVersion child exists; it equals the current version in
                // VersionDialogs, so 33 < 33 is false and a missing value never flags the app as
                // outdated.
                int validVersion = 33;
                String notValidText = "";

                Iterable<DataSnapshot> iterable = snapshot.getChildren();

                for (DataSnapshot dataSnapshot : iterable) {
                    switch (dataSnapshot.getKey()) {
                        case "validVersion":
                            // The stored value must be a numeric string: requireNonNull throws on
                            // null, and parseInt throws NumberFormatException on text such as
                            // "3a".
                            validVersion = Integer.parseInt((String) Objects.requireNonNull(dataSnapshot.getValue()));
                            break;
                        case "notValidText":
                            notValidText = (String) dataSnapshot.getValue();
                            break;
                    }
                }
                // The callback receives a Pair of an Integer and a String; VersionDialogs unboxes
                // the first as an int.
                callback.onResult(new Pair<>(validVersion, notValidText));
            }
        });
    }

    @Override
    public void fetchHelp(Callback callback) {
        DatabaseReference myRef = database.getReference("help");
        myRef.keepSynced(true);
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {

            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The question list is parsed on the listener's thread and passed to the callback
                // as it is.
                callback.onResult(parseQuestionList(snapshot));
            }
        });
    }
}
