/*
 * A list of column attributes in which a read by type scans every entry, so after Weight "1.0" and
 * then Weight "2.0", getValue returns "2.0".
 */
package ZallaTia.Common;

import java.util.ArrayList;

/**
 * The display attributes of a list column.
 */
public class ColumnAttributes extends ArrayList<ColumnAttribute>
{
	/**
	 * The value of the last attribute of the type; null when there is none.
	 */
	public String getValue(int type)
	{
		String value = null;
		for (ColumnAttribute attribute : this)
		{
			if (attribute.getType() == type)
				value = attribute.getValue();
		}
		return value;
	}
}
