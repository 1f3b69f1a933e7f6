/*
 * Collects a list's columns in the order added, then accepts sort specifications only for names of
 * columns already added, so columns must be added first. Both getters return the live lists.
 */
package ZallaTia.Common;

import ZallaTia.Common.Exception.LibraryException;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns of a list, in order, and its default sorting.
 */
public class ColumnsData
{
	private final List<IColumnInfo> _columns = new ArrayList<>();
	private final List<SortSpecification> _sortSpecifications = new ArrayList<>();

	public void addColumn(IColumnInfo column)
	{
		_columns.add(column);
	}

	public List<IColumnInfo> getColumnColumnInfoList()
	{
		return _columns;
	}

	/**
	 * @throws LibraryException when the list has no column of the specification's name.
	 */
	public void addSortSpecification(SortSpecification sortSpecification) throws LibraryException
	{
		String name = sortSpecification.getElementDescription().getName();
		for (IColumnInfo column : _columns)
		{
			// Names match ignoring case, so a sort on "customerid" finds the column "CustomerId".
			// A null name matches no column and ends in the exception, and the same specification
			// may be added twice.
			if (column.getName().equalsIgnoreCase(name))
			{
				_sortSpecifications.add(sortSpecification);
				return;
			}
		}
		throw new LibraryException("Lista nie ma kolumny " + name);
	}

	public List<SortSpecification> getSortSpecifications()
	{
		return _sortSpecifications;
	}
}
