/*
 * Lists units by name through a fixed query, showing 'Tak' for any non-zero Divisible and 'Nie'
 * for 0.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;

import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * The units of measure (dbo_Unit) with their divisibility.
 */
public class UnitListQuery extends EntityDataListQuery
{
	public UnitListQuery(EntityData entityData)
	{
		super("select UnitId, Name, case when Divisible = 0 then 'Nie' else 'Tak' end as DivisibleText from dbo_Unit order by Name",
				entityData,
				EntityType.Unit);
	}
}
