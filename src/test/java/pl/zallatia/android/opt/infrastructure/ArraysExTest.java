/*
 * Checks that ArraysEx.sort orders an int array through an IntComparator that compares the values,
 * only within the given range, and that equal elements keep their order.
 */
package pl.zallatia.android.opt.infrastructure;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import pl.zallatia.android.opt.infrastructure.util.ArraysEx;
import pl.zallatia.android.opt.infrastructure.util.IntComparator;

public class ArraysExTest
{
	@Test
	public void sortsOnlyTheRangeAndKeepsEqualElementsInOrder()
	{
		// indexes into names, sorted by the first letter only: 1 and 3 ("b...") keep their order
		final String[] names = {"c", "b1", "a", "b2", "z"};
		int[] indexes = {0, 1, 2, 3, 4};
		// Traced: the first letters c, b, a, b give a(2), b(1), b(3), c(0). Index 1 stays ahead of
		// 3 because equal keys keep their order, and 4 stays last.
		ArraysEx.sort(indexes, 0, 4, new IntComparator()
		{
			@Override
			public int compare(int first, int second)
			{
				return Character.compare(names[first].charAt(0), names[second].charAt(0));
			}
		});
		assertArrayEquals(new int[]{2, 1, 3, 0, 4}, indexes);
	}
}
