/*
 * Holds a product category's id and name as a dictionary element keyed by CategoryId.
 */
package pl.zallatia.android.wapromobile.entity.dictionary;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * A product category from the dictionary (dbo_ProductCategory).
 */
public class ProductCategory extends BasePersistanceEntityElement
{
	private static final Entity _entity = new Entity(EntityType.ProductCategory.getValue());

	private Integer _categoryId;
	private String _name;

	public ProductCategory(Integer categoryId, String name)
	{
		super(_entity);
		// The identity mirrors _categoryId; both are fixed at construction, since there are no
		// setters.
		super.setIdentity(new EntityIdentity("CategoryId", categoryId));
		_categoryId = categoryId;
		_name = name;
	}

	public Integer getCategoryId()
	{
		return _categoryId;
	}

	public String getName()
	{
		return _name;
	}
}
