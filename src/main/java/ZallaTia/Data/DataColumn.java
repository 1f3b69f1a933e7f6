/*
 * Holds a column's name, which DataColumnCollection.indexOf matches without regard to case.
 */
package ZallaTia.Data;

public class DataColumn
{
	private final String _name;

	public DataColumn(String name)
	{
		_name = name;
	}

	public String getName()
	{
		return _name;
	}
}
