package versioncheck;

import android.util.Pair;

import com.google.firebase.database.a_2;
import com.google.firebase.database.c_2;
import com.google.firebase.database.g_2;

import dbevents.ReadError;
import dbevents.SnapshotListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

public class FirebaseVersionSource implements VersionSource {

    final c_2 database;

    public FirebaseVersionSource(c_2 database) {
        this.database = database;
        database.h(true);
    }

    /**
     * Builds one (question, answer) pair per child. A missing field stays an empty string, and
     * other keys are ignored.
     */
    private ArrayList parseQuestionList(a_2 snapshot) {
        ArrayList<Pair<String, String>> questions = new ArrayList<>();

        Iterable<a_2> iterable = snapshot.b();

        for (a_2 dataSnapshot : iterable) {

            String question = "";
            String answer = "";

            for (a_2 snap : (Iterable<a_2>) dataSnapshot.b()) {
                switch (snap.c()) {
                    case "question":
                        question = (String) snap.e();
                        break;
                    case "answer":
                        answer = (String) snap.e();
                        break;
                }
            }
            questions.add(new Pair<>(question, answer));
        }

        return questions;
    }

    /**
     * Runs one ping and blocks until it exits; only exit code 0 counts as reachable.
     */
    @Override
    public boolean isServerReachable() {
        try {
            return Runtime.getRuntime().exec("ping -c 1 versioncheck-db.example").waitFor() == 0;
        } catch (InterruptedException | IOException e) {
            // Restores the interrupt flag, then reports the server as unreachable.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * Delivers a Pair of (validVersion, notValidText). On a read error the callback is never
     * called.
     */
    @Override
    public void fetchValidVersion(Callback callback) {
        g_2 myRef = database.f("release");
        myRef.e(true);
        myRef.b(new SnapshotListener() {
            @Override
            public void onError(ReadError error) {

            }

            @Override
            public void onData(a_2 snapshot) {

                // This default equals the app's current version 33, so a missing key never shows
                // the dialog, because 33 < 33 is false.
                int validVersion = 33;
                String notValidText = "";

                Iterable<a_2> iterable = snapshot.b();

                for (a_2 dataSnapshot : iterable) {
                    switch (dataSnapshot.c()) {
                        case "validVersion":
                            // The value is stored as a string. A missing value throws
                            // NullPointerException and a non-numeric one throws
                            // NumberFormatException.
                            validVersion = Integer.parseInt((String) Objects.requireNonNull(dataSnapshot.e()));
                            break;
                        case "notValidText":
                            notValidText = (String) dataSnapshot.e();
                            break;
                    }
                }
                callback.onResult(new Pair<>(validVersion, notValidText));
            }
        });
    }

    @Override
    public void fetchHelp(Callback callback) {
        // Delivers an ArrayList of (question, answer) pairs built by parseQuestionList.
        g_2 myRef = database.f("help");
        myRef.e(true);
        myRef.b(new SnapshotListener() {
            @Override
            public void onError(ReadError error) {

            }

            @Override
            public void onData(a_2 snapshot) {
                callback.onResult(parseQuestionList(snapshot));
            }
        });
    }
}
