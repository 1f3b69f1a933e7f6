/*
 * Sorts a range of an int array with an IntComparator, so no boxing is needed. sort allocates one
 * buffer the size of the range and passes it down the recursive merge sort, which merges each pair
 * of sorted halves through that buffer.
 */
package pl.zallatia.android.opt.infrastructure.util;

/**
 * Sorting of primitive int arrays with a comparator, which java.util.Arrays lacks.
 */
public class ArraysEx {

    /**
     * Sorts a[fromIndex, toIndex) by the comparator. Stable (merge sort), so equal elements keep
     * their order.
     */
    public static void sort(int[] a, int fromIndex, int toIndex, IntComparator comparator) {
        if (toIndex - fromIndex < 2)
            return;
        // One buffer serves every merge level; each merge uses only its first to - from slots.
        int[] buffer = new int[toIndex - fromIndex];
        mergeSort(a, buffer, fromIndex, toIndex, comparator);
    }

    private static void mergeSort(int[] a, int[] buffer, int from, int to, IntComparator comparator) {
        if (to - from < 2)
            return;
        // The unsigned shift keeps the midpoint right even when from + to overflows int.
        int middle = (from + to) >>> 1;
        mergeSort(a, buffer, from, middle, comparator);
        mergeSort(a, buffer, middle, to, comparator);
        // If the halves are already in order, the merge is skipped: for halves [1, 2] and [3, 4],
        // 2 <= 3, so nothing is copied.
        if (comparator.compare(a[middle - 1], a[middle]) <= 0)
            return;
        int i = from, j = middle, k = 0;
        while (i < middle && j < to)
            buffer[k++] = comparator.compare(a[i], a[j]) <= 0 ? a[i++] : a[j++];
        while (i < middle)
            buffer[k++] = a[i++];
        while (j < to)
            buffer[k++] = a[j++];
        // k equals to - from here, so the whole range is written back.
        System.arraycopy(buffer, 0, a, from, k);
    }
}
