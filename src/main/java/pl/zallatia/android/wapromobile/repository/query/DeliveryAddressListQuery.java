package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * Delivery addresses of one customer (@CustomerId), the default one first. Name is the
 * recipient person, FullName the address line; IsDefault shows the text of the default flag.
 */
public class DeliveryAddressListQuery extends DbExecuteSingleQuery
{
	private static final String SelectQuery = "select DeliveryAddressId, CustomerId, "
			+ "trim( coalesce( FirstName, '' ) || ' ' || coalesce( LastName, '' ) ) as Name, "
			+ "FirmName, PhoneNo, "
			+ "trim( coalesce( PostalCode, '' ) || ' ' || coalesce( City, '' ) || ', ' || coalesce( Street, '' ) || ' ' || coalesce( LocumNumber, '' ) ) as FullName, "
			+ "Remarks, "
			+ "case when IsDefault = 1 then @DefaultText else null end as IsDefault "
			+ "from dbo_DeliveryAddress "
			+ "where CustomerId = @CustomerId "
			+ "order by coalesce( IsDefault, 0 ) desc, DeliveryAddressId ";

	private static final String DefaultText = "Domyślny";

	private final EntityData _entityData;

	public DeliveryAddressListQuery(EntityData entityData)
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
			queryParameterList.add(new QueryParameter("DefaultText", DefaultText, DbType.Text));
			List<DbParameterSingleValue> parameters = ListQueryParameters.create(queryParameterList, _entityData, EntityType.DeliveryAddress);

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
