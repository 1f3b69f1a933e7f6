/*
 * Holds a unit's id, name and divisibility flag, keyed by UnitId, and finds a unit through the
 * measure-unit repository.
 */
package pl.zallatia.android.wapromobile.entity.dictionary;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.MeasureUnitRepository;

/**
 * A unit of measure from the dictionary (dbo_Unit).
 */
public class MeasureUnit extends BasePersistanceEntityElement
{
	private static final Entity _entity = new Entity(EntityType.MeasureUnit.getValue());

	private Integer _unitId;
	private String _name;
	/**
	 * May be null; getDivisible treats null as not divisible.
	 */
	private Boolean _divisible;

	public MeasureUnit(Integer unitId, String name, Boolean divisible)
	{
		super(_entity);
		super.setIdentity(new EntityIdentity("UnitId", unitId));
		_unitId = unitId;
		_name = name;
		_divisible = divisible;
	}

	/**
	 * Null when the dictionary has no such unit.
	 */
	public static MeasureUnit find(Integer unitId) throws Exception
	{
		// Queries the repository on every call, using the same UnitId key the constructor sets.
		return (MeasureUnit) new MeasureUnitRepository(null).find(new EntityIdentity("UnitId", unitId));
	}

	public Integer getUnitId()
	{
		return _unitId;
	}

	public String getName()
	{
		return _name;
	}

	public boolean getDivisible()
	{
		// Unboxing that tolerates null: null and false both give false, and only true gives true.
		return _divisible != null && _divisible;
	}
}
