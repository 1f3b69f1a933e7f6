/*
 * Sets a fixed select of customer groups, ordered by name, as the query template. Nothing is
 * bound, and the entity data is only kept in a field.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

/**
 * Customer groups for combos and filters.
 */
public class CustomerGroupListQuery extends DbExecuteSingleQuery
{
	private static final String SelectQuery = "select GroupId, Name "
			+ "from dbo_CustomerGroup "
			+ "order by Name ";

	private final EntityData _entityData;

	public CustomerGroupListQuery(EntityData entityData)
	{
		_entityData = entityData;
		prepareQuery();
	}

	private void prepareQuery()
	{
		setQueryTemplate(SelectQuery);
	}
}
