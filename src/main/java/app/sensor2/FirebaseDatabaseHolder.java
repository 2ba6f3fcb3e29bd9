/*
 * Returns the default FirebaseDatabase; DatabaseProvider wraps this call with a non-null check.
 */
package app.sensor2;

import com.google.firebase.database.FirebaseDatabase;

public abstract class FirebaseDatabaseHolder {

    public static FirebaseDatabase getDatabase() {
        return FirebaseDatabase.getInstance();
    }
}
