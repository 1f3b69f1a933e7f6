/*
 * Builds the barcode list select with product and unit names. Its ProductId and WarId filters come
 * from the Barcode entity data through EntityDataListQuery.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.DbType;

import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * The barcodes (dbo_Barcode) with the name and catalogue index of their product, optionally of one product (ProductId) and warehouse (WarId).
 */
public class BarcodeListQuery extends EntityDataListQuery
{
	public BarcodeListQuery(EntityData entityData)
	{
		// Both filters are off when null, because each side falls back to the row's own column. A
		// null WarId on either side becomes an empty string, so a set @WarId never matches a
		// barcode without a WarId. A row with a null ProductId never passes, since null equals
		// nothing.
		super("select b.BarcodeId, b.WarId, b.BarCode as Barcode, b.ProductId, b.UnitId, b.DefQuantity, b.Description, " +
				"p.Name as Name, p.CatalogIndex as CatalogIndex, u.Name as UnitName " +
				"from dbo_Barcode b left outer join dbo_Product p on p.ProductId = b.ProductId " +
				"left outer join dbo_Unit u on u.UnitId = b.UnitId " +
				"where b.ProductId = coalesce(@ProductId, b.ProductId) and coalesce(b.WarId, '') = coalesce(@WarId, b.WarId, '') " +
				"order by p.Name, b.BarCode",
				entityData,
				EntityType.Barcode,
				new QueryParameter("ProductId", null, DbType.Integer),
				new QueryParameter("WarId", null, DbType.Text));
	}
}
