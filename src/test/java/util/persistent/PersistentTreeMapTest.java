/*
 * Checks that the persistent sorted map stays ordered under many puts and removes and that every
 * earlier version is left as it was, comparing each result with a java.util.TreeMap given the same
 * operations.
 */
package util.persistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class PersistentTreeMapTest {

    private static List<Object> keys(Iterator entries) {
        List<Object> keys = new ArrayList<>();
        entries.forEachRemaining(entry -> keys.add(((Map.Entry) entry).getKey()));
        return keys;
    }

    @Test
    public void insertsAndRemovesKeepOrderAndLeaveOldVersionsAsTheyWere() {
        TreeMap<Integer, String> expected = new TreeMap<>(Map.of(5, "5", 1, "1", 3, "3"));
        PersistentSortedMap built = PersistentTreeMap.fromMap(expected, NaturalComparator.getInstance(Integer.class));
        PersistentSortedMap map = built;
        // Ascending and descending runs: an unbalanced or wrongly coloured tree breaks here.
        for (int i = 0; i < 200; i++) {
            // For i from 0 to 99 this gives keys 0 to 99 in ascending order; for i from 100 to 199
            // it gives 200 down to 101. With 1, 3 and 5 already present, that makes 200 distinct
            // keys.
            int key = i < 100 ? i : 300 - i;
            map = map.put(key, String.valueOf(key));
            expected.put(key, String.valueOf(key));
        }
        PersistentSortedMap full = map;
        // Removes the multiples of 3 from 0 to 198, so 3 is gone, 200 stays the last key and the
        // key below 4 is 2.
        for (int i = 0; i < 200; i += 3) {
            map = map.remove(i);
            expected.remove(i);
        }

        assertEquals(List.of(1, 3, 5), keys(built.iterator()));
        assertEquals(200, full.size());
        assertEquals("3", full.get(3));
        assertEquals(new ArrayList<>(expected.keySet()), keys(map.iterator()));
        assertEquals(new ArrayList<>(expected.descendingKeySet()), keys(map.reverseIterator()));
        assertNull(map.get(3));
        assertEquals(200, map.lastKey());
        assertEquals(2, map.lowerKey(4));
    }
}
