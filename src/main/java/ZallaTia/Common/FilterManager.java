/*
 * Holds filter operations per element name and checks a row, given as a map of names to values,
 * against all of them. A null map becomes an empty one, and an empty map passes every row.
 */
package ZallaTia.Common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The filters requested for a list: per element name, operations with their values. An element
 * passes when it passes every operation given for it.
 */
public class FilterManager
{
	private final Map<String, Map<FilterOperation, FilterValue>> _filterMap;

	public FilterManager(Map<String, Map<FilterOperation, FilterValue>> filterMap)
	{
		_filterMap = filterMap != null ? filterMap : new LinkedHashMap<String, Map<FilterOperation, FilterValue>>();
	}

	public Map<String, Map<FilterOperation, FilterValue>> getFilterMap()
	{
		return _filterMap;
	}

	/**
	 * True when the row (element name to value) passes all filters.
	 */
	public boolean matches(Map<String, ?> row)
	{
		for (Map.Entry<String, Map<FilterOperation, FilterValue>> column : _filterMap.entrySet())
		{
			// A name missing from the row is checked as null, so Contains on it fails. A null
			// filter value is skipped as if it were not given.
			Object value = row.get(column.getKey());
			for (Map.Entry<FilterOperation, FilterValue> filter : column.getValue().entrySet())
			{
				if (filter.getValue() != null && !filter.getValue().matches(filter.getKey(), value))
					return false;
			}
		}
		return true;
	}
}
