package app.sensor2;

import com.google.firebase.database.FirebaseDatabase;

public abstract class DatabaseProvider implements e4.a_2 {
    public static FirebaseDatabase getDatabase() {
        // Takes the holder's instance and passes it through d4.b_2.c before returning.
        return d4.b_2.c(FirebaseDatabaseHolder.getDatabase());
    }
}
