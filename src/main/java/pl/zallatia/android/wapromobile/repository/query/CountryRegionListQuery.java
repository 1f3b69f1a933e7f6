/*
 * Sets a fixed select of country regions, ordered by name and without parameters, as the query
 * template. The entity data passed in is only kept in a field.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

/**
 * Regions (voivodeships) for the customer's region combo.
 */
public class CountryRegionListQuery extends DbExecuteSingleQuery
{
	private static final String SelectQuery = "select RegionId, Name "
			+ "from dbo_CountryRegion "
			+ "order by Name ";

	private final EntityData _entityData;

	public CountryRegionListQuery(EntityData entityData)
	{
		_entityData = entityData;
		prepareQuery();
	}

	private void prepareQuery()
	{
		setQueryTemplate(SelectQuery);
	}
}
