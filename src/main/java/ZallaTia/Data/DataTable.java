/*
 * Builds a table from an IDataReader: readColumns takes the names by ordinal, readRow copies the
 * current row's values, and every DataRow shares the column collection that was in use when it was
 * added.
 */
package ZallaTia.Data;

/**
 * In-memory table: a column collection and the rows loaded against it.
 */
public class DataTable
{
	private DataColumnCollection _columns = new DataColumnCollection();
	private final DataRowCollection _rows = new DataRowCollection();

	public void loadColumns(DataColumnCollection columns)
	{
		// Replaces the collection instead of filling it, so rows added earlier keep referring to
		// the old collection.
		_columns = columns;
	}

	/**
	 * Adds a row whose values follow the column order.
	 */
	public DataRow loadDataRow(Object[] values)
	{
		DataRow row = new DataRow(_columns, values);
		_rows.add(row);
		return row;
	}

	/**
	 * Takes the reader's columns and its rows from the current position on; the reader is left
	 * after its last row.
	 */
	public void load(IDataReader reader)
	{
		loadColumns(readColumns(reader));
		// nextResult is called before each read, so on a fresh reader the first call moves onto
		// the first row; an empty result loads only the columns.
		while (reader.nextResult())
		{
			loadDataRow(readRow(reader));
		}
	}

	public static DataColumnCollection readColumns(IDataReader reader)
	{
		DataColumnCollection columns = new DataColumnCollection();
		for (int i = 0; i < reader.getFieldCount(); i++)
		{
			columns.add(new DataColumn(reader.getName(i)));
		}
		return columns;
	}

	/**
	 * The values of the reader's current row.
	 */
	public static Object[] readRow(IDataReader reader)
	{
		Object[] values = new Object[reader.getFieldCount()];
		for (int i = 0; i < values.length; i++)
		{
			values[i] = reader.getValue(i);
		}
		return values;
	}

	public DataRowCollection getRows()
	{
		return _rows;
	}
}
