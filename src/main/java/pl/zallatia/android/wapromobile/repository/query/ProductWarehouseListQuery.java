/*
 * Lists stock rows of the products held in the warehouses assigned to the warehouse app card,
 * sorted by product name. Each row is joined with its unit, warehouse, category and default price.
 * Optional filters on warehouse, category and product type are bound as parameters that default to
 * null, which lets every row through.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.DbType;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;

/**
 * The products of the warehouses assigned to the device, with unit, category, default price and available stock; Color is green above the maximum stock and red below the minimum.
 */
public class ProductWarehouseListQuery extends EntityDataListQuery
{
	public ProductWarehouseListQuery(EntityData entityData)
	{
		// StockAvailable counts missing stock and reservations as 0, so stock 10 with reservation
		// 3 gives 7. A StockMaximum or StockMinimum of 0 or null turns its colour check off, and
		// the maximum is tested first. The category filter maps a missing category to -1 on both
		// sides, so a null @CategoryId also keeps products without a category, while a set one
		// keeps only that category. Products whose WarehouseLock is not 0 never appear.
		super("select pw.ProductUniqueId, p.ProductId, p.Name, p.CatalogIndex, p.TradeIndex, p.ProductType as ProductTypeIcon, " +
				"u.Name as UnitName, w.Name as WarehouseName, c.Name as ProductCategoryName, pp.NetPrice, pp.GrossPrice, " +
				"(coalesce(pw.LocalStock, 0.0) - coalesce(pw.LocalReserved, 0.0)) as StockAvailable, " +
				"case when coalesce(pw.StockMaximum, 0.0) <> 0.0 and coalesce(pw.LocalStock, 0.0) > pw.StockMaximum then -16744448 " +
				"when coalesce(pw.StockMinimum, 0.0) <> 0.0 and coalesce(pw.LocalStock, 0.0) < pw.StockMinimum then -65536 else null end as Color " +
				"from dbo_ProductWarehouse pw inner join dbo_Product p on p.ProductId = pw.ProductId " +
				"inner join dbo_ResourceAssignment ra on ra.AppCardId = @AppCardId and ra.SourceId = pw.WarehouseId " +
				"left outer join dbo_Unit u on u.UnitId = pw.UnitId " +
				"left outer join dbo_Warehouse w on w.WarehouseId = pw.WarehouseId " +
				"left outer join dbo_ProductCategory c on c.CategoryId = p.CategoryId " +
				"left outer join dbo_ProductPrice pp on pp.ProductUniqueId = pw.ProductUniqueId and pp.PriceId = pw.DefaultPriceId " +
				"where p.WarehouseLock = 0 and pw.WarehouseId = coalesce(@WarehouseId, pw.WarehouseId) " +
				"and coalesce(p.CategoryId, -1) = coalesce(@CategoryId, p.CategoryId, -1) " +
				"and p.ProductType = coalesce(@ProductType, p.ProductType) " +
				"order by p.Name",
				entityData,
				EntityType.ProductWarehouse,
				new QueryParameter("AppCardId", AppCardIdentifier.Warehouse.getValue(), DbType.Integer),
				new QueryParameter("WarehouseId", null, DbType.Integer),
				new QueryParameter("CategoryId", null, DbType.Integer),
				new QueryParameter("ProductType", null, DbType.Integer));
	}
}
