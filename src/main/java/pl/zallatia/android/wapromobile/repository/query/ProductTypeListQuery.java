package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * The product types (dbo_Product.ProductType) to choose from: goods, service, package.
 */
public class ProductTypeListQuery extends DbExecuteSingleQuery
{
	private final EntityData _entityData;

	public ProductTypeListQuery(EntityData entityData)
	{
		_entityData = entityData;
		prepareQuery();
	}

	private void prepareQuery()
	{
		setQueryTemplate(
				"select 0 as ProductTypeId, 'Towar' as Name " +
				"union all select 1, 'Usługa' " +
				"union all select 2, 'Komplet'");

		try
		{
			List<QueryParameter> queryParameterList = new ArrayList<QueryParameter>();

			addParameterListWithValue(ListQueryParameters.create(queryParameterList, _entityData, EntityType.ProductType));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
