/*
 * Reads the tills by id and name, ordered by name, through a fixed query with no parameters.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

/**
 * Cash registers (tills) for the finance document editor.
 */
public class TillListQuery extends DbExecuteSingleQuery
{
	private static final String SelectQuery = "select TillId, Name "
			+ "from dbo_Till "
			+ "order by Name ";

	private final EntityData _entityData;

	public TillListQuery(EntityData entityData)
	{
		_entityData = entityData;
		prepareQuery();
	}

	private void prepareQuery()
	{
		setQueryTemplate(SelectQuery);
	}
}
