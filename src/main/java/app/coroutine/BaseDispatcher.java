/*
 * Abstract main dispatcher that supports delays; the public constructor ignores its marker and
 * delegates to the private one.
 */
package app.coroutine;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.coroutines.Delay;
import kotlinx.coroutines.MainCoroutineDispatcher;

public abstract class BaseDispatcher extends MainCoroutineDispatcher implements Delay {
    public BaseDispatcher(DefaultConstructorMarker marker) {
        this();
    }

    private BaseDispatcher() {
    }
}
