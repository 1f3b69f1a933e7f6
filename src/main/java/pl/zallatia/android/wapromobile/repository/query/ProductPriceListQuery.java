/*
 * Lists a product's prices with their list names, binding ProductUniqueId from the
 * ProductWarehouse entity data through EntityDataListQuery.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.DbType;

import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * The price list prices of a product (ProductUniqueId) in its base unit; the default price list of the warehouse row is coloured green.
 */
public class ProductPriceListQuery extends EntityDataListQuery
{
	public ProductPriceListQuery(EntityData entityData)
	{
		// The inner join drops prices that have no warehouse row and supplies the DefaultPriceId
		// the colour is tested against. A null Discount shows as 0.0, and a null @ProductUniqueId
		// lists the prices of every product.
		super("select pp.ProductUniqueId, pp.PriceId, pr.Name as PriceName, pp.NetPrice, pp.GrossPrice, coalesce(pp.Discount, 0.0) as Discount, " +
				"pr.Description as Description, case when pp.PriceId = pw.DefaultPriceId then -16744448 else null end as Color " +
				"from dbo_ProductPrice pp inner join dbo_ProductWarehouse pw on pw.ProductUniqueId = pp.ProductUniqueId " +
				"left outer join dbo_Price pr on pr.PriceId = pp.PriceId " +
				"where pp.ProductUniqueId = coalesce(@ProductUniqueId, pp.ProductUniqueId) " +
				"order by pp.PriceId",
				entityData,
				EntityType.ProductWarehouse,
				new QueryParameter("ProductUniqueId", null, DbType.Integer));
	}
}
