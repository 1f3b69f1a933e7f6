package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.sku.PriceSourceType;

/**
 * Whom an individual price can be for: a customer or a customer group (see PriceSourceType).
 */
public class IndividualPriceSourceListQuery extends DbExecuteSingleQuery
{
	private final EntityData _entityData;

	public IndividualPriceSourceListQuery(EntityData entityData)
	{
		_entityData = entityData;
		prepareQuery();
	}

	private void prepareQuery()
	{
		setQueryTemplate(
				"select @CustomerSource as SourceType, 'Kontrahent' as Name " +
				"union all select @CustomerGroupSource, 'Grupa kontrahenta'");

		try
		{
			List<QueryParameter> queryParameterList = new ArrayList<QueryParameter>();
			queryParameterList.add(new QueryParameter("CustomerSource", PriceSourceType.AppCardCustomer.getValue(), DbType.Integer));
			queryParameterList.add(new QueryParameter("CustomerGroupSource", PriceSourceType.AppCardCustomerPriceGroup.getValue(), DbType.Integer));
			addParameterListWithValue(ListQueryParameters.create(queryParameterList, _entityData, EntityType.IndividualPrice));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
