/*
 * Builds the unit list of products as one union. The first part gives each product's base unit
 * from dbo_ProductWarehouse at rate 1.0. The second adds the extra units from dbo_ProductUnit with
 * their own rates, and every row carries a divisibility text.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.DbType;

import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * All units of a product (ProductUniqueId): its base unit with rate 1.0, then its other units (dbo_ProductUnit) with their rates.
 */
public class ProductUnitListQuery extends EntityDataListQuery
{
	public ProductUnitListQuery(EntityData entityData)
	{
		// The second branch skips a dbo_ProductUnit row whose unit equals the base unit, so that
		// unit is listed only once, at rate 1.0. Its divisibility takes the product unit's
		// Divisible and falls back to the unit's when that is null. With @ProductUniqueId null,
		// each coalesce filter compares a column with itself, so all products are listed.
		super("select pw.ProductUniqueId, u.UnitId as UnitId, 1.0 as ConversionRate, u.Name as UnitName, " +
				"case when u.Divisible = 0 then 'Nie' else 'Tak' end as DivisibleText " +
				"from dbo_ProductWarehouse pw, dbo_Unit u " +
				"where u.UnitId = pw.UnitId and pw.ProductUniqueId = coalesce(@ProductUniqueId, pw.ProductUniqueId) " +
				"union all " +
				"select pu.ProductUniqueId, pu.UnitId as UnitId, pu.ConversionRate as ConversionRate, u.Name as UnitName, " +
				"case when coalesce(pu.Divisible, u.Divisible) = 0 then 'Nie' else 'Tak' end as DivisibleText " +
				"from dbo_ProductUnit pu, dbo_Unit u, dbo_ProductWarehouse pw " +
				"where u.UnitId = pu.UnitId and pw.ProductUniqueId = pu.ProductUniqueId and pu.UnitId <> pw.UnitId " +
				"and pu.ProductUniqueId = coalesce(@ProductUniqueId, pu.ProductUniqueId)",
				entityData,
				EntityType.ProductWarehouse,
				new QueryParameter("ProductUniqueId", null, DbType.Integer));
	}
}
