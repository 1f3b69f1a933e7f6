/*
 * Sets a fixed, unparameterised select of payment forms whose IsActive is 1 or null, ordered by
 * name. A null flag counts as active, and the entity data is only kept.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

/**
 * Active payment forms.
 */
public class PaymentFormListActiveQuery extends DbExecuteSingleQuery
{
	private static final String SelectQuery = "select PaymentFormId, Name, TermReceivables "
			+ "from dbo_PaymentForm "
			+ "where coalesce( IsActive, 1 ) = 1 "
			+ "order by Name ";

	private final EntityData _entityData;

	public PaymentFormListActiveQuery(EntityData entityData)
	{
		_entityData = entityData;
		prepareQuery();
	}

	private void prepareQuery()
	{
		setQueryTemplate(SelectQuery);
	}
}
