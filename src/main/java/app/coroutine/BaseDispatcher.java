package app.coroutine;

import app.async.AbstractDispatcher;
import app.async.Dispatcher;

import app.internal.DispatcherContext;

public abstract class BaseDispatcher extends AbstractDispatcher implements Dispatcher {
    /**
     * The marker is ignored; this is the only way to construct a subclass.
     */
    public BaseDispatcher(DispatcherContext marker) {
        this();
    }

    private BaseDispatcher() {
    }
}
