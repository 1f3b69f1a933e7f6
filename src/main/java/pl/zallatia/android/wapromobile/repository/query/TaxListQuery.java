/*
 * Reads the tax rates with their symbols, highest rate first, through a fixed query with no
 * parameters.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

/**
 * VAT rates.
 */
public class TaxListQuery extends DbExecuteSingleQuery
{
	private static final String SelectQuery = "select TaxId, Symbol, Rate "
			+ "from dbo_Tax "
			+ "order by Rate desc ";

	private final EntityData _entityData;

	public TaxListQuery(EntityData entityData)
	{
		_entityData = entityData;
		prepareQuery();
	}

	private void prepareQuery()
	{
		setQueryTemplate(SelectQuery);
	}
}
