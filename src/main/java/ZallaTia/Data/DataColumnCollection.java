/*
 * An ordered list of DataColumn with a name lookup that DataRow uses to turn a column name into
 * the index of its value.
 */
package ZallaTia.Data;

import java.util.ArrayList;

/**
 * Columns of a table in their order; a column's position is the index of its value in a row.
 */
public class DataColumnCollection extends ArrayList<DataColumn>
{
	/**
	 * Position of the named column, compared without regard to case, or -1.
	 */
	public int indexOf(String columnName)
	{
		// A linear scan that returns the first match, so with names that differ only in case, such
		// as Id and ID, the earlier column wins.
		for (int i = 0; i < size(); i++)
		{
			if (get(i).getName().equalsIgnoreCase(columnName))
			{
				return i;
			}
		}
		return -1;
	}
}
