/*
 * Asynchronous source of version and help data that reports through an untyped Callback, plus a
 * blocking reachability check.
 */
package versioncheck;

public interface VersionSource {

    interface Callback {
        void onResult(Object value);
    }

    boolean isServerReachable();

    void fetchValidVersion(Callback callback);

    void fetchHelp(Callback callback);
}
