/*
 * Lists the warehouses assigned to the warehouse app card, sorted by name, with the assignment's
 * ReadOnly flag.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.DbType;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;

/**
 * The warehouses assigned to the device, optionally only the writable (ReadOnly 0) or read-only ones.
 */
public class WarehouseListQuery extends EntityDataListQuery
{
	public WarehouseListQuery(EntityData entityData)
	{
		// A null ReadOnly on the assignment counts as 0. With @ReadOnly null every assigned
		// warehouse is kept; with 0, only those whose flag is 0 or null.
		super("select w.WarehouseId, w.Name, w.Symbol, ra.ReadOnly " +
				"from dbo_Warehouse w inner join dbo_ResourceAssignment ra on ra.AppCardId = @AppCardId and ra.SourceId = w.WarehouseId " +
				"where coalesce(ra.ReadOnly, 0) = coalesce(@ReadOnly, ra.ReadOnly, 0) " +
				"order by w.Name",
				entityData,
				EntityType.Warehouse,
				new QueryParameter("AppCardId", AppCardIdentifier.Warehouse.getValue(), DbType.Integer),
				new QueryParameter("ReadOnly", null, DbType.Integer));
	}
}
