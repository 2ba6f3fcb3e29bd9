package app.connection;

import android.content.Context;
import android.os.Looper;

final class UnavailableClientBuilder extends c1.a_2.a_3 {
    @Override
    public final c1.a_2.f_2 a(Context context, Looper looper, e1.d_2 clientSettings, Object options, c1.f_2.a_2 connectionCallbacks, c1.f_2.b_2 connectionFailedListener) {
        android.support.v4.media.session.b_2.a(options);
        int clientValue = u1.a_2.M;
        // throw null raises a NullPointerException, so this builder never returns a client.
        throw null;
    }
}
