package app.coroutine;

import kotlinx.coroutines.CoroutineExceptionHandler;

import android.os.Build;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * On API 26 and 27 only, forwards coroutine exceptions to Thread's uncaught-exception pre-handler,
 * which is found by reflection.
 */
public final class AndroidUncaughtHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    /**
     * Holds this object while the lookup has not run yet. After that it holds the Method, or null
     * if the lookup failed. Racing first calls each store their own lookup result.
     */
    private volatile Object _preHandler;

    private final Method getPreHandlerMethod()
    {
        Object current = this._preHandler;
        if (current != this) {
            return (Method)current;
        }
        Method method = null;

        try {
            Method declaredMethod = java.lang.Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
            current = declaredMethod;
            // Accepted only if public and static, because it is invoked with a null receiver.
            if (Modifier.isPublic(declaredMethod.getModifiers()) && Modifier.isStatic(((Method)current).getModifiers()))
                method = (Method)current;
        } catch (Throwable e) {
            // lookup failed, no pre-handler method is cached
        }

        this._preHandler = method;
        return method;
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception)
    {
        // The range is O inclusive to P exclusive, so API 26 and 27 only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Method getPreHandler = getPreHandlerMethod();
            Object preHandler = null;
            if (getPreHandler != null) {
                Method mPreHandler = getPreHandler;
                Object receiver = null;
                try {
                    preHandler = mPreHandler.invoke(receiver);
                } catch (ReflectiveOperationException e) {
                    // handleException may throw no checked exception: a failed call means no pre-handler
                }
            }

            Object pHan = preHandler;
            // Any result that is not a handler, including null, is ignored.
            Thread.UncaughtExceptionHandler castHandler = pHan instanceof Thread.UncaughtExceptionHandler ? (Thread.UncaughtExceptionHandler) pHan : null;
            Thread.UncaughtExceptionHandler preHandler1 = castHandler;
            if (preHandler1 != null) {
                Thread.UncaughtExceptionHandler handler = preHandler1;
                Thread currentThread = Thread.currentThread();
                handler.uncaughtException(currentThread, exception);
            }
        }
    }

    public AndroidUncaughtHandler()
    {
        super(CoroutineExceptionHandler.Key);
        this._preHandler = this;
    }
}
