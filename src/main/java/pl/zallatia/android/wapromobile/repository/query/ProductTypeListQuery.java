/*
 * Builds the three product types as constant rows joined by union all, so the list reads no table.
 * No parameters are passed, so the entity data binds nothing.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;

import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * The product types (dbo_Product.ProductType) to choose from: goods, service, package.
 */
public class ProductTypeListQuery extends EntityDataListQuery
{
	public ProductTypeListQuery(EntityData entityData)
	{
		super("select 0 as ProductTypeId, 'Towar' as Name " +
				"union all select 1, 'Usługa' " +
				"union all select 2, 'Komplet'",
				entityData,
				EntityType.ProductType);
	}
}
