/*
 * Immutable pair of a sort mapping name and a SortDirection, set once in the constructor and only
 * read afterwards; neither value is checked for null.
 */
package ZallaTia.Controls.MultiRowList.Sort;

import ZallaTia.Common.SortDirection;

/**
 * Parametry sortowania listy: nazwa kolumny (mapowanie) i kierunek.
 */
public class SortParameters
{
	private final String _sortMapping;
	private final SortDirection _direction;

	public SortParameters(String sortMapping, SortDirection direction)
	{
		_sortMapping = sortMapping;
		_direction = direction;
	}

	public String getSortMapping()
	{
		return _sortMapping;
	}

	public SortDirection getDirection()
	{
		return _direction;
	}
}
