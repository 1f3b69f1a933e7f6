/*
 * Defines the seven-column label/value table that card repositories fill, and the getData entry
 * points callers use. A subclass implements the three-argument getData; the five-argument form
 * drops sorting and filtering and delegates to it unless overridden. Rows are added through
 * createRow, whose value order matches the column order from createColumns.
 */
package pl.zallatia.android.wapromobile.repository.datarepository;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortManager;
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;

/**
 * Base of the repositories that build a card's label/value list in memory. Each row of the default
 * columns holds a label, its value, the group it is shown in, and an optional click action with
 * its argument (action id -1 and no action for a plain row).
 */
public abstract class BaseListDbDataRepository
{
	public static final String ColumnLabel = "Label";
	public static final String ColumnValue = "Value";
	public static final String ColumnGroupId = "GroupId";
	public static final String ColumnGroupName = "GroupName";
	public static final String ColumnActionId = "ActionId";
	public static final String ColumnAction = "Action";
	public static final String ColumnActionArgument = "ActionArgument";

	/**
	 * Null until setIdentity is called, since the class has no constructor that sets it.
	 */
	private RepositoryIdentity _identity = null;

	public RepositoryIdentity getIdentity()
	{
		return _identity;
	}

	public void setIdentity(RepositoryIdentity identity)
	{
		_identity = identity;
	}

	public abstract IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification) throws Exception;

	/**
	 * Repositories that neither sort nor filter serve this through the three-argument form.
	 */
	public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification,
			SortManager sortManager, FilterManager filterManager) throws Exception
	{
		return getData(clientRequestInfo, entityData, dataSpecification);
	}

	/**
	 * The order here fixes each column's index, and createRow's array relies on it: Label first,
	 * ActionArgument last.
	 */
	protected DataColumnCollection createColumns()
	{
		DataColumnCollection columns = new DataColumnCollection();
		columns.add(new DataColumn(ColumnLabel));
		columns.add(new DataColumn(ColumnValue));
		columns.add(new DataColumn(ColumnGroupId));
		columns.add(new DataColumn(ColumnGroupName));
		columns.add(new DataColumn(ColumnActionId));
		columns.add(new DataColumn(ColumnAction));
		columns.add(new DataColumn(ColumnActionArgument));
		return columns;
	}

	protected void createRow(DataTable table, String label, Object value, int groupId, String groupName)
	{
		// Delegates to the eight-argument form so that every row carries all seven values.
		createRow(table, label, value, groupId, groupName, -1, null, null);
	}

	protected void createRow(DataTable table, String label, Object value, int groupId, String groupName, int actionId, Object action, Object actionArgument)
	{
		// The array is positional: swapping two arguments here, or two columns in createColumns,
		// puts values under the wrong column; groupId and actionId are boxed to Integer.
		table.loadDataRow(new Object[] { label, value, groupId, groupName, actionId, action, actionArgument });
	}
}
