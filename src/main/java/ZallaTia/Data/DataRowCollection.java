/*
 * An ArrayList of rows carrying an optional Predicate. filteredIterator returns the list itself
 * when no filter is set, and otherwise a fresh list of the matching rows.
 */
package ZallaTia.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Rows of a table. Iterating gives every row; filteredIterator gives only the rows that pass the
 * filter a list has set (all rows while none is set).
 */
public class DataRowCollection extends ArrayList<DataRow>
{
	private Predicate<DataRow> _filter = null;

	public void setFilter(Predicate<DataRow> filter)
	{
		_filter = filter;
	}

	public Iterable<DataRow> filteredIterator()
	{
		if (_filter == null)
		{
			return this;
		}
		// A new list is built on each call, so later changes to the rows or to the filter do not
		// reach a result already returned.
		List<DataRow> rows = new ArrayList<DataRow>();
		for (DataRow row : this)
		{
			if (_filter.test(row))
			{
				rows.add(row);
			}
		}
		return rows;
	}
}
