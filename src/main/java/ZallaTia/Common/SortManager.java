/*
 * Holds an ordered list of SortSpecification objects and compares two rows, given as maps, by
 * applying them in list order.
 */
package ZallaTia.Common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The sort order requested for a list: specifications applied in turn, the next one deciding
 * only between elements the previous ones found equal.
 */
public class SortManager
{
	private final List<SortSpecification> _sortSpecifications;

	public SortManager(List<SortSpecification> sortSpecifications)
	{
		// A null list becomes an empty one, so compare then reports every pair as equal.
		_sortSpecifications = sortSpecifications != null ? sortSpecifications : new ArrayList<SortSpecification>();
	}

	public List<SortSpecification> getSortSpecifications()
	{
		return _sortSpecifications;
	}

	/**
	 * Orders two rows given as element name to value.
	 */
	public int compare(Map<String, ?> first, Map<String, ?> second)
	{
		for (SortSpecification specification : _sortSpecifications)
		{
			String name = specification.getElementDescription().getName();
			// A row without the element's key yields null, which the specification orders before
			// any value.
			int result = specification.compare(first.get(name), second.get(name));
			if (result != 0)
				return result;
		}
		return 0;
	}
}
