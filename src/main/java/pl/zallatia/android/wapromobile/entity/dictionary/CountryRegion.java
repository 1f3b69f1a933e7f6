/*
 * Holds a region's id and name as a dictionary element whose identity key is RegionId.
 */
package pl.zallatia.android.wapromobile.entity.dictionary;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * Region (voivodeship) of a customer's address (dbo_CountryRegion row); names are kept in lower case.
 */
public class CountryRegion extends BasePersistanceEntityElement
{
	private final static Entity _entity = new Entity(EntityType.CountryRegion.getValue());

	private Integer _regionId;
	private String _name;

	public CountryRegion(Integer regionId, String name)
	{
		super(_entity);
		// The identity mirrors _regionId; both are fixed at construction, since there are no
		// setters.
		super.setIdentity(new EntityIdentity("RegionId", regionId));
		this._regionId = regionId;
		this._name = name;
	}

	public Integer getRegionId()
	{
		return _regionId;
	}

	public String getName()
	{
		return _name;
	}

}
