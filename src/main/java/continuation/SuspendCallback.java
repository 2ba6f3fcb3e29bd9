/*
 * Declares one callback that receives a mapped result set together with a Kotlin continuation.
 */
package continuation;

import kotlin.coroutines.Continuation;

public interface SuspendCallback {
   Object handle(Object mappedResultSet, Continuation continuation);
}
