/*
 * Forwards coroutine exceptions to the thread's uncaught-exception pre-handler, but only on API
 * levels 26 and 27. The getter is found by reflection on the first call and cached in _preHandler.
 * The object itself is stored there as a marker meaning that no lookup has run yet.
 * handleException fetches the cached Method, invokes it statically and passes the exception on
 * when the result is an UncaughtExceptionHandler.
 */
package app.coroutine;

import kotlinx.coroutines.CoroutineExceptionHandler;

import android.os.Build;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class AndroidUncaughtHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    /**
     * Holds this until the lookup runs, then the found Method or null.
     */
    private volatile Object _preHandler;

    private final Method getPreHandlerMethod()
    {
        Object current = this._preHandler;
        // Any value other than the marker means the lookup already ran, so a cached null is
        // returned as is.
        if (current != this) {
            return (Method)current;
        }
        Method method = null;

        try {
            Method declaredMethod = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
            // A non-static method could not be invoked with the null receiver used in
            // handleException.
            if (Modifier.isPublic(declaredMethod.getModifiers()) && Modifier.isStatic(declaredMethod.getModifiers()))
                method = declaredMethod;
        } catch (Throwable e) {
            // lookup failed, no pre-handler method is cached
        }

        // A failed lookup caches null too, so later calls return at once.
        this._preHandler = method;
        return method;
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception)
    {
        // O is 26 and P is 28, so on every other level the exception is left unhandled here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Method getPreHandler = getPreHandlerMethod();
            Object preHandler = null;
            if (getPreHandler != null) {
                try {
                    preHandler = getPreHandler.invoke(null);
                } catch (ReflectiveOperationException e) {
                    // handleException may throw no checked exception: a failed call means no pre-handler
                }
            }

            // A null result fails instanceof, so nothing is called.
            if (preHandler instanceof Thread.UncaughtExceptionHandler) {
                ((Thread.UncaughtExceptionHandler) preHandler).uncaughtException(Thread.currentThread(), exception);
            }
        }
    }

    public AndroidUncaughtHandler()
    {
        super(CoroutineExceptionHandler.Key);
        // Sets the marker that getPreHandlerMethod checks.
        this._preHandler = this;
    }
}
