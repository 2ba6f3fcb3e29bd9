/*
 * Returns obj, or defaultObj when obj is null; a null defaultObj then throws NullPointerException.
 */
package app.camera2;

import java.util.Objects;

public abstract class DefaultValues {
    public static Object orDefault(Object obj, Object defaultObj) {
        if (obj != null) {
            return obj;
        }
        Objects.requireNonNull(defaultObj, "defaultObj");
        return defaultObj;
    }
}
