/*
 * Only passes the given entity to the base element and overrides persist with an empty body, so
 * saving this element writes nothing to the database by itself.
 */
package pl.zallatia.android.wapromobile.entity.dictionary;

import ZallaTia.Common.Entity.Entity;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;

/**
 * Details of the seller (the sales rep) that belong to a Company. The rep's own data (name,
 * surname, phones, e-mail, consents) is kept in the company preferences, which Company.persist
 * writes just before calling persist here; this element carries no columns of its own.
 */
public class SelerDetails extends BasePersistanceEntityElement
{
	public SelerDetails(Entity entity)
	{
		super(entity);
	}

	/**
	 * Nothing of its own to store: the company row and the preferences are written by Company.
	 */
	@Override
	public void persist() throws Exception
	{
	}
}
