/*
 * An immutable holder of the key column names, which DataSource passes to its provider unchanged.
 */
package ZallaTia.Data;

import java.util.List;

/**
 * What a data source asks its repository for: the columns that identify a row (null when the rows
 * have no key).
 */
public class DataSpecification
{
	private final List<String> _primaryColumns;

	public DataSpecification(List<String> primaryColumns)
	{
		_primaryColumns = primaryColumns;
	}
}
