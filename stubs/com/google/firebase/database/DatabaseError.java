package com.google.firebase.database;

/**
 * Stand-in for Firebase's read error (Firebase is not served here; see FirebaseDatabase): why the
 * database file could not be read.
 */
public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
