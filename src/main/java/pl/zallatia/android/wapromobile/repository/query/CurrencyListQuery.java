/*
 * Sets a fixed select of all currencies with their rates, ordered by CurrencyId, as the query
 * template. No parameter is bound, and the entity data is only stored.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

/**
 * Currencies for the currency combos (Symbol shown, CurrencyId stored).
 */
public class CurrencyListQuery extends DbExecuteSingleQuery
{
	private static final String SelectQuery = "select CurrencyId, Symbol, Rate "
			+ "from dbo_Currency "
			+ "order by CurrencyId ";

	private final EntityData _entityData;

	public CurrencyListQuery(EntityData entityData)
	{
		_entityData = entityData;
		prepareQuery();
	}

	private void prepareQuery()
	{
		setQueryTemplate(SelectQuery);
	}
}
