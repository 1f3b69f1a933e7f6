/*
 * Compares two primitive ints without boxing. ArraysEx.sort reads a negative result as first
 * before second, zero as equal and a positive result as first after second.
 */
package pl.zallatia.android.opt.infrastructure.util;

public interface IntComparator {
    int compare(int first, int second);
}
