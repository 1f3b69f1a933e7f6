/*
 * Sets a fixed select of customer classifications, ordered by name, as the query template, with no
 * parameters. The entity data handed to the constructor is stored but not read here.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

/**
 * Customer classifications for combos and filters.
 */
public class CustomerClassifacitionListQuery extends DbExecuteSingleQuery
{
	private static final String SelectQuery = "select ClassificationId, Name "
			+ "from dbo_CustomerClassification "
			+ "order by Name ";

	private final EntityData _entityData;

	public CustomerClassifacitionListQuery(EntityData entityData)
	{
		_entityData = entityData;
		prepareQuery();
	}

	private void prepareQuery()
	{
		setQueryTemplate(SelectQuery);
	}
}
