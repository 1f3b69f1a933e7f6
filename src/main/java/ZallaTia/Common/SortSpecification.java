/*
 * Pairs an element with a direction and compares two of its values, choosing a number, date, flag
 * or text comparison by their runtime types.
 */
package ZallaTia.Common;

import java.math.BigDecimal;
import java.text.Collator;
import java.util.Date;
import java.util.Locale;

/**
 * Sorting by one element in one direction.
 */
public class SortSpecification
{
	private final ElementDescription _elementDescription;
	private final SortDirection _sortDirection;

	public SortSpecification(ElementDescription elementDescription, SortDirection sortDirection)
	{
		_elementDescription = elementDescription;
		_sortDirection = sortDirection;
	}

	public ElementDescription getElementDescription()
	{
		return _elementDescription;
	}

	/**
	 * Orders two values of the element: nulls first, numbers by value, dates by time, text in
	 * Polish alphabetical order; Descending reverses the result.
	 */
	public int compare(Object first, Object second)
	{
		int result = compareAscending(first, second);
		// Negating the result also moves nulls to the end in Descending order.
		return _sortDirection == SortDirection.Descending ? -result : result;
	}

	private static int compareAscending(Object first, Object second)
	{
		if (first == null || second == null)
			return first == null ? (second == null ? 0 : -1) : 1;
		if (first instanceof Number && second instanceof Number)
			return new BigDecimal(first.toString()).compareTo(new BigDecimal(second.toString()));
		if (first instanceof Date && second instanceof Date)
			return ((Date) first).compareTo((Date) second);
		if (first instanceof Boolean && second instanceof Boolean)
			return ((Boolean) first).compareTo((Boolean) second);
		// Any other pair, including mixed types such as a Number against a String, is compared as
		// text.
		return Collator.getInstance(new Locale("pl", "PL")).compare(first.toString(), second.toString());
	}
}
