/*
 * Reads route kinds ordered by name through a fixed query with no parameters, whose template is
 * set in the constructor.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

/**
 * Visit kinds for the route kind combos.
 */
public class RouteKindListQuery extends DbExecuteSingleQuery
{
	private static final String SelectQuery = "select RouteKindId, RouteName "
			+ "from dbo_RouteKind "
			+ "order by RouteName ";

	private final EntityData _entityData;

	public RouteKindListQuery(EntityData entityData)
	{
		_entityData = entityData;
		prepareQuery();
	}

	private void prepareQuery()
	{
		setQueryTemplate(SelectQuery);
	}
}
