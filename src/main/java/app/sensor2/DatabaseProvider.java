package app.sensor2;

import com.google.firebase.database.FirebaseDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class DatabaseProvider implements Factory<FirebaseDatabase> {
    public static FirebaseDatabase getDatabase() {
        // Takes the holder's instance and passes it through Preconditions.checkNotNullFromProvides before returning.
        return Preconditions.checkNotNullFromProvides(FirebaseDatabaseHolder.getDatabase());
    }
}
