/*
 * Pairs a DataTable with the DataSpecification it was loaded for; the table is fixed at
 * construction, and the specification stays null until setSpecification is called.
 */
package ZallaTia.Data;

/**
 * A loaded table together with the specification it was loaded for.
 */
public class Data implements IData
{
	private final DataTable _table;
	private DataSpecification _specification = null;

	public Data(DataTable table)
	{
		_table = table;
	}

	@Override
	public DataTable getData()
	{
		return _table;
	}

	public DataSpecification getSpecification()
	{
		return _specification;
	}

	public void setSpecification(DataSpecification specification)
	{
		_specification = specification;
	}
}
