/*
 * Immutable pair of unit id and name. The constructor sets the fields and an identity keyed by
 * UnitId from the same id, so the two always agree; the class has no setters and no lookup of its
 * own.
 */
package pl.zallatia.android.wapromobile.entity.unit;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * A unit (dbo_Unit) as the product card shows it, found through repository/product/UnitRepository.
 */
public class Unit extends BasePersistanceEntityElement
{
	private static final Entity _entity = new Entity(EntityType.Unit.getValue());

	private Integer _unitId;
	private String _name;

	public Unit(Integer unitId, String name)
	{
		super(_entity);
		super.setIdentity(new EntityIdentity("UnitId", unitId));
		_unitId = unitId;
		_name = name;
	}

	public Integer getUnitId()
	{
		return _unitId;
	}

	public String getName()
	{
		return _name;
	}
}
