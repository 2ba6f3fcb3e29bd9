/*
 * Collects every combination of the given length from an int array, in index order, into the
 * shared results list, which grows across calls; e.g. {1,2,3} with length 2 adds [1,2], [1,3],
 * [2,3].
 */
package app.math;

import java.util.ArrayList;

public class Combinations {
    // Генерация комбинаций
    public final ArrayList results = new ArrayList<>();

    private void combineRecursive(int[] elements, int k, int start, Integer[] current) {
        if (k == 0) {
            // Cloned because current is reused and overwritten by later branches.
            results.add(current.clone());
            return;
        }
        for (int i = start; i <= elements.length - k; i++) {
            current[current.length - k] = elements[i];
            combineRecursive(elements, k - 1, i + 1, current);
        }
    }

    public void generateCombinations(int[] arr, int length) {
        Integer[] current = new Integer[length];
        for (int i = 0; i <= arr.length - length; i++) {
            current[0] = arr[i];
            combineRecursive(arr, length - 1, i + 1, current);
        }
    }

}
