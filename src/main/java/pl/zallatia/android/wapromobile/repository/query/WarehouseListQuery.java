package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;

/**
 * The warehouses assigned to the device, optionally only the writable (ReadOnly 0) or read-only ones.
 */
public class WarehouseListQuery extends DbExecuteSingleQuery
{
	private final EntityData _entityData;

	public WarehouseListQuery(EntityData entityData)
	{
		_entityData = entityData;
		prepareQuery();
	}

	private void prepareQuery()
	{
		setQueryTemplate(
				"select w.WarehouseId, w.Name, w.Symbol, ra.ReadOnly " +
				"from dbo_Warehouse w inner join dbo_ResourceAssignment ra on ra.AppCardId = @AppCardId and ra.SourceId = w.WarehouseId " +
				"where coalesce(ra.ReadOnly, 0) = coalesce(@ReadOnly, ra.ReadOnly, 0) " +
				"order by w.Name");

		try
		{
			List<QueryParameter> queryParameterList = new ArrayList<QueryParameter>();
			queryParameterList.add(new QueryParameter("AppCardId", AppCardIdentifier.Warehouse.getValue(), DbType.Integer));
			queryParameterList.add(new QueryParameter("ReadOnly", null, DbType.Integer));
			addParameterListWithValue(ListQueryParameters.create(queryParameterList, _entityData, EntityType.Warehouse));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
