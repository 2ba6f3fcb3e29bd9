/*
 * ArrayList copy of a list that can drop, in place, the items a filter rejects, and returns itself
 * for chaining.
 */
package app.camera2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FilterableList<T> extends ArrayList<T> {
    public FilterableList(List<T> items) {
        super(items);
    }

    public FilterableList<T> removeNonMatching(ItemFilter<T> filter) {
        Iterator<T> iterator = this.iterator();
        while (iterator.hasNext()) {
            if (!filter.matches(iterator.next())) {
                // Removing through the iterator avoids a ConcurrentModificationException.
                iterator.remove();
            }
        }
        return this;
    }
}
