package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * The product categories (dbo_ProductCategory) by name.
 */
public class ProductCategoryListQuery extends DbExecuteSingleQuery
{
	private final EntityData _entityData;

	public ProductCategoryListQuery(EntityData entityData)
	{
		_entityData = entityData;
		prepareQuery();
	}

	private void prepareQuery()
	{
		setQueryTemplate(
				"select CategoryId, Name from dbo_ProductCategory order by Name");

		try
		{
			List<QueryParameter> queryParameterList = new ArrayList<QueryParameter>();

			addParameterListWithValue(ListQueryParameters.create(queryParameterList, _entityData, EntityType.ProductCategory));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
