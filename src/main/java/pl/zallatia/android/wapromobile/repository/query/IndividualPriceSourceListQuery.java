/*
 * Builds a two-row list from constants. Each row's SourceType is a bound parameter that defaults
 * to a PriceSourceType value, and each name is fixed text.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.DbType;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.sku.PriceSourceType;

/**
 * Whom an individual price can be for: a customer or a customer group (see PriceSourceType).
 */
public class IndividualPriceSourceListQuery extends EntityDataListQuery
{
	public IndividualPriceSourceListQuery(EntityData entityData)
	{
		// Because the source values are parameters, IndividualPrice entity data holding
		// CustomerSource or CustomerGroupSource replaces the enum values.
		super("select @CustomerSource as SourceType, 'Kontrahent' as Name " +
				"union all select @CustomerGroupSource, 'Grupa kontrahenta'",
				entityData,
				EntityType.IndividualPrice,
				new QueryParameter("CustomerSource", PriceSourceType.AppCardCustomer.getValue(), DbType.Integer),
				new QueryParameter("CustomerGroupSource", PriceSourceType.AppCardCustomerPriceGroup.getValue(), DbType.Integer));
	}
}
