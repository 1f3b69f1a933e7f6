package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * Active payment forms allowed under payment audit: the customer's default form and the forms
 * whose receivables term is not longer than its term. Without a default form (@PaymentFormId
 * null) every active form is listed.
 */
public class PaymentFormListAuditedQuery extends DbExecuteSingleQuery
{
	private static final String SelectQuery = "select PaymentFormId, Name, TermReceivables "
			+ "from dbo_PaymentForm "
			+ "where coalesce( IsActive, 1 ) = 1 "
			+ "and ( @PaymentFormId is null "
			+ "or PaymentFormId = @PaymentFormId "
			+ "or coalesce( TermReceivables, 0 ) <= ( select coalesce( d.TermReceivables, 0 ) from dbo_PaymentForm d where d.PaymentFormId = @PaymentFormId ) ) "
			+ "order by Name ";

	private final EntityData _entityData;

	public PaymentFormListAuditedQuery(EntityData entityData)
	{
		_entityData = entityData;
		prepareQuery();
	}

	private void prepareQuery()
	{
		setQueryTemplate(SelectQuery);
		try
		{
			List<QueryParameter> queryParameterList = new ArrayList<QueryParameter>();
			queryParameterList.add(new QueryParameter("PaymentFormId", null, DbType.Integer));
			List<DbParameterSingleValue> parameters = ListQueryParameters.create(queryParameterList, _entityData, EntityType.PaymentForm);

			addParameterListWithValue(parameters);
		}
		catch (Exception ex)
		{
			// Parameters that cannot be read keep the query without them; the error is only
			// printed, as in the sibling queries.
			ex.printStackTrace();
		}
	}
}
