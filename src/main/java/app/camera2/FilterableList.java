package app.camera2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FilterableList extends ArrayList<String> {
    public FilterableList(List<String> names) {
        super(names);
    }

    /**
     * Removes through the iterator to avoid ConcurrentModificationException. Returns this so calls
     * can be chained.
     */
    public FilterableList removeNonMatching(ItemFilter<String> filter) {
        Iterator<String> iterator = this.iterator();
        while (iterator.hasNext()) {
            if (!filter.matches(iterator.next())) {
                iterator.remove();
            }
        }
        return this;
    }
}
