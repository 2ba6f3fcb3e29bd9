package com.google.firebase.database;

/**
 * Stand-in for Firebase's listener type (Firebase is not served here; see FirebaseDatabase).
 */
public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
