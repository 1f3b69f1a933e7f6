/*
 * Holds the list's rows in an IData and keeps them ordered: every setItems, whether called
 * directly or from refresh, sorts the rows in place by the sort specification, comparing column by
 * column until one differs. The provider, identity and specification are fixed at construction.
 * The context data persists between refreshes and changes only when a non-null one is passed.
 * Changing the sort specification does not reorder rows already held; it takes effect at the next
 * setItems.
 */
package ZallaTia.DataSource;

import java.util.List;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortSpecification;
import ZallaTia.Data.DataRowCollection;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.IData;

/**
 * The rows a list or combo box shows. Either they are set directly (setItems, no provider), or
 * refresh loads them from the provider for the repository identity, with the context data given
 * last, and orders them by the sort specification.
 */
public class DataSource implements IDataSource
{
	//<editor-fold desc="Fields">
	private final RepositoryIdentity _identity;
	private final IDataSourceProvider _provider;
	private final DataSpecification _specification;

	private EntityData _contextData = null;
	private List<SortSpecification> _sortSpecification = null;
	private IData _items = null;
	//</editor-fold>

	/**
	 * @param sourceId the number of the source in its list (one data source per list here)
	 * @param specification passed to the provider; when null, one naming the primary columns
	 */
	public DataSource(RepositoryIdentity identity, int sourceId, IDataSourceProvider provider, List<String> primaryColumns, DataSpecification specification)
	{
		_identity = identity;
		_provider = provider;
		_specification = specification != null ? specification : new DataSpecification(primaryColumns);
	}

	//<editor-fold desc="Properties">
	public EntityData getContextData()
	{
		return _contextData;
	}

	public void setContextData(EntityData contextData)
	{
		_contextData = contextData;
	}

	public void setSortSpecification(List<SortSpecification> sortSpecification)
	{
		_sortSpecification = sortSpecification;
	}

	@Override
	public IData getItems()
	{
		return _items;
	}

	public void setItems(IData items)
	{
		_items = items;
		// The sort works in place, so the rows of the IData passed in are reordered too.
		sortItems();
	}

	/**
	 * Rows of the loaded data, or null before the first load.
	 */
	public DataRowCollection getDataRowCollection()
	{
		return _items != null && _items.getData() != null ? _items.getData().getRows() : null;
	}
	//</editor-fold>

	/**
	 * Loads the rows again from the provider; contextData, when not null, replaces the context
	 * data. A data source without a provider keeps the rows set on it.
	 */
	public void refresh(EntityData contextData) throws Exception
	{
		if (contextData != null)
		{
			_contextData = contextData;
		}
		if (_provider != null)
		{
			// An exception from the provider passes to the caller and leaves the current items in
			// place, since setItems runs only after getData returns.
			setItems(_provider.getData(_identity, _contextData, _specification));
		}
	}

	private void sortItems()
	{
		DataRowCollection rows = getDataRowCollection();
		if (rows == null || _sortSpecification == null || _sortSpecification.isEmpty())
		{
			return;
		}
		// List.sort is stable, so rows that are equal in every sort column keep the order they
		// were loaded in.
		rows.sort((first, second) ->
		{
			int result = 0;
			// The loop stops at the first column that tells the rows apart. Example: sorting by
			// Name and then City, the rows (Ann, Oslo) and (Ann, Bergen) tie on Name, so City
			// decides.
			for (int i = 0; i < _sortSpecification.size() && result == 0; i++)
			{
				SortSpecification specification = _sortSpecification.get(i);
				String column = specification.getElementDescription().getName();
				// getValue throws IllegalArgumentException when a sort column is not in the table.
				result = specification.compare(first.getValue(column), second.getValue(column));
			}
			return result;
		});
	}
}
