/*
 * Lists a product's stock per warehouse. ProductId comes from the ProductWarehouse entity data,
 * and AppCardId defaults to AppCardIdentifier.Warehouse.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.DbType;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;

/**
 * The stock of a product (ProductId) in each warehouse assigned to the device: available (stock less reservations) and stock, in the base unit.
 */
public class ProductStockListQuery extends EntityDataListQuery
{
	public ProductStockListQuery(EntityData entityData)
	{
		// The inner join on dbo_ResourceAssignment keeps only warehouses assigned under that card
		// id. Nulls count as 0.0: stock 10 with 3 reserved gives Available 7, and null stock with
		// 2 reserved gives -2.
		super("select pw.ProductUniqueId, pw.WarehouseId, w.Name as WarehouseName, " +
				"(coalesce(pw.LocalStock, 0.0) - coalesce(pw.LocalReserved, 0.0)) as Available, coalesce(pw.LocalStock, 0.0) as LocalStock, u.Name as UnitName " +
				"from dbo_ProductWarehouse pw inner join dbo_ResourceAssignment ra on ra.AppCardId = @AppCardId and ra.SourceId = pw.WarehouseId " +
				"left outer join dbo_Warehouse w on w.WarehouseId = pw.WarehouseId " +
				"left outer join dbo_Unit u on u.UnitId = pw.UnitId " +
				"where pw.ProductId = coalesce(@ProductId, pw.ProductId) " +
				"order by w.Name",
				entityData,
				EntityType.ProductWarehouse,
				new QueryParameter("AppCardId", AppCardIdentifier.Warehouse.getValue(), DbType.Integer),
				new QueryParameter("ProductId", null, DbType.Integer));
	}
}
