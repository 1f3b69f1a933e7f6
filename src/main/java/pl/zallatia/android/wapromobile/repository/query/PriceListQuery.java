package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * The price lists (dbo_Price).
 */
public class PriceListQuery extends DbExecuteSingleQuery
{
	private final EntityData _entityData;

	public PriceListQuery(EntityData entityData)
	{
		_entityData = entityData;
		prepareQuery();
	}

	private void prepareQuery()
	{
		setQueryTemplate(
				"select PriceId, Name from dbo_Price order by PriceId");

		try
		{
			List<QueryParameter> queryParameterList = new ArrayList<QueryParameter>();

			addParameterListWithValue(ListQueryParameters.create(queryParameterList, _entityData, EntityType.Price));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
