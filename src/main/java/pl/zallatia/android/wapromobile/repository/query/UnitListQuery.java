package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * The units of measure (dbo_Unit) with their divisibility.
 */
public class UnitListQuery extends DbExecuteSingleQuery
{
	private final EntityData _entityData;

	public UnitListQuery(EntityData entityData)
	{
		_entityData = entityData;
		prepareQuery();
	}

	private void prepareQuery()
	{
		setQueryTemplate(
				"select UnitId, Name, case when Divisible = 0 then 'Nie' else 'Tak' end as DivisibleText from dbo_Unit order by Name");

		try
		{
			List<QueryParameter> queryParameterList = new ArrayList<QueryParameter>();

			addParameterListWithValue(ListQueryParameters.create(queryParameterList, _entityData, EntityType.Unit));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
