/*
 * Sets the select of all price lists ordered by PriceId. No QueryParameter is given, so nothing is
 * bound from the entity data.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;

import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * The price lists (dbo_Price).
 */
public class PriceListQuery extends EntityDataListQuery
{
	public PriceListQuery(EntityData entityData)
	{
		super("select PriceId, Name from dbo_Price order by PriceId",
				entityData,
				EntityType.Price);
	}
}
