/*
 * Sets the select of all product categories ordered by name. No QueryParameter is passed, so
 * EntityDataListQuery binds nothing from the entity data.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;

import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * The product categories (dbo_ProductCategory) by name.
 */
public class ProductCategoryListQuery extends EntityDataListQuery
{
	public ProductCategoryListQuery(EntityData entityData)
	{
		super("select CategoryId, Name from dbo_ProductCategory order by Name",
				entityData,
				EntityType.ProductCategory);
	}
}
