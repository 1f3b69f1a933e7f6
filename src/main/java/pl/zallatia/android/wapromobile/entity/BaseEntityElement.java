/*
 * Passes the entity straight to the library's EntityElement and adds nothing, giving the app's
 * entity classes one shared base type.
 */
package pl.zallatia.android.wapromobile.entity;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityElement;

/**
 * Base of the application's entity elements.
 */
public class BaseEntityElement extends EntityElement
{
	public BaseEntityElement(Entity entity)
	{
		super(entity);
	}
}
