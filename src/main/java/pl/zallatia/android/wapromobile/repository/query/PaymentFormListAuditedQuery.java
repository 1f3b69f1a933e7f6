/*
 * Lists active payment forms, limited by the PaymentFormId taken from the PaymentForm entity data
 * through EntityDataListQuery.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.DbType;

import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * Active payment forms allowed under payment audit: the customer's default form and the forms
 * whose receivables term is not longer than its term. Without a default form (@PaymentFormId
 * null) every active form is listed.
 */
public class PaymentFormListAuditedQuery extends EntityDataListQuery
{
	private static final String SelectQuery = "select PaymentFormId, Name, TermReceivables "
			+ "from dbo_PaymentForm "
			+ "where coalesce( IsActive, 1 ) = 1 "
			+ "and ( @PaymentFormId is null "
			+ "or PaymentFormId = @PaymentFormId "
			+ "or coalesce( TermReceivables, 0 ) <= ( select coalesce( d.TermReceivables, 0 ) from dbo_PaymentForm d where d.PaymentFormId = @PaymentFormId ) ) "
			+ "order by Name ";

	public PaymentFormListAuditedQuery(EntityData entityData)
	{
		super(SelectQuery,
				entityData,
				EntityType.PaymentForm,
				new QueryParameter("PaymentFormId", null, DbType.Integer));
	}
}
