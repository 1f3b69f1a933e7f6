package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * Contacts of one customer (@CustomerId), the default one first.
 */
public class CustomerContactListQuery extends DbExecuteSingleQuery
{
	private static final String SelectQuery = "select ContactId, CustomerId, "
			+ "trim( coalesce( FirstName, '' ) || ' ' || coalesce( LastName, '' ) ) as Name, "
			+ "Position, PhoneNo, CellPhoneNo, Email, Remarks, coalesce( IsDefault, 0 ) as IsDefault "
			+ "from dbo_CustomerContact "
			+ "where CustomerId = @CustomerId "
			+ "order by IsDefault desc, LastName, FirstName ";

	private final EntityData _entityData;

	public CustomerContactListQuery(EntityData entityData)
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
			queryParameterList.add(new QueryParameter("CustomerId", null, DbType.Integer));
			List<DbParameterSingleValue> parameters = ListQueryParameters.create(queryParameterList, _entityData, EntityType.CustomerContact);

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
