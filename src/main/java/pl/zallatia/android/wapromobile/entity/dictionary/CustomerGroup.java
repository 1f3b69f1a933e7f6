/*
 * Holds a customer group's id and name, and finds groups in the cached dictionary instead of
 * querying the database.
 */
package pl.zallatia.android.wapromobile.entity.dictionary;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;

/**
 * Customer group (dbo_CustomerGroup row).
 */
public class CustomerGroup extends BasePersistanceEntityElement
{
	private final static Entity _entity = new Entity(EntityType.CustomerGroup.getValue());

	private Integer _groupId;
	private String _name;

	public CustomerGroup(Integer groupId, String name)
	{
		super(_entity);
		// The identity key GroupId carries the same id that find passes to the cache.
		super.setIdentity(new EntityIdentity("GroupId", groupId));
		this._groupId = groupId;
		this._name = name;
	}

	public Integer getGroupId()
	{
		return _groupId;
	}

	public String getName()
	{
		return _name;
	}

	/**
	 * The group from the cached dictionary, or null for a null or unknown id.
	 */
	public static CustomerGroup find(Integer groupId)
	{
		if (groupId == null)
			return null;
		// The null guard keeps a null id away from the cache; the result is cast, so an element
		// stored under EntityType.CustomerGroup must be a CustomerGroup.
		return (CustomerGroup) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.CustomerGroup, groupId);
	}

}
