/*
 * Predicate used by SelectionHelper.filter and FilterableList.removeNonMatching.
 */
package app.camera2;

public interface ItemFilter<T> {
    boolean matches(T item);
}
