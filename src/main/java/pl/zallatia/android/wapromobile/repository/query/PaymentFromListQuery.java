/*
 * Sets a fixed select of every payment form, active or not, ordered by name, as the query
 * template. No parameter is bound, and the entity data is only stored.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

/**
 * All payment forms.
 */
public class PaymentFromListQuery extends DbExecuteSingleQuery
{
	private static final String SelectQuery = "select PaymentFormId, Name, TermReceivables "
			+ "from dbo_PaymentForm "
			+ "order by Name ";

	private final EntityData _entityData;

	public PaymentFromListQuery(EntityData entityData)
	{
		_entityData = entityData;
		prepareQuery();
	}

	private void prepareQuery()
	{
		setQueryTemplate(SelectQuery);
	}
}
