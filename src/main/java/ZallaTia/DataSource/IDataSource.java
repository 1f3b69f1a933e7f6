/*
 * What list controls read from a data source: the IData set or loaded last.
 */
package ZallaTia.DataSource;

import ZallaTia.Data.IData;

public interface IDataSource
{
	/**
	 * The data loaded last, or null before the first load.
	 */
	IData getItems();
}
