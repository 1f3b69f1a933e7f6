package ZallaTia.Common;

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

	public void addSortSpecification(SortSpecification sortSpecification)
	{
		_sortSpecifications.add(sortSpecification);
	}

	public List<SortSpecification> getSortSpecifications()
	{
		return _sortSpecifications;
	}
}
