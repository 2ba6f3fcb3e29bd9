package app.connection;

import android.content.Context;
import android.os.Looper;

final class ClientBuilder extends c1.a_2.a_3 {
        @Override
        public final c1.a_2.f_2 a(Context context, Looper looper, e1.d_2 clientSettings, Object options, c1.f_2.a_2 connectionCallbacks, c1.f_2.b_2 connectionFailedListener) {
            // The cast throws ClassCastException if options is not a ConnectionOptions, before any
            // client is built.
            ConnectionOptions ConnectionOptions = (ConnectionOptions) options;
            return new u1.a_2(context, looper, true, clientSettings, u1.a_2.l0(clientSettings), connectionCallbacks, connectionFailedListener);
        }
    }
