/*
 * Immutable wrapper of a name; ColumnsData matches it against column names, ignoring case.
 */
package ZallaTia.Common;

/**
 * Names a data element (a column or property) of an entity.
 */
public class ElementDescription
{
	private final String _name;

	public ElementDescription(String name)
	{
		_name = name;
	}

	public String getName()
	{
		return _name;
	}
}
