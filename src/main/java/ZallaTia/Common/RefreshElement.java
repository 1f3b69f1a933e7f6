/*
 * Holds an entity, its identity and a change type. The entity and identity are fixed at
 * construction, while the change type is set afterwards and is null until then.
 */
package ZallaTia.Common;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

/**
 * Tells that an entity element was inserted, updated or deleted, so the lists showing it can be
 * refreshed.
 */
public class RefreshElement
{
	public static enum ChangeType
	{
		Insert, Update, Delete
	}

	private final Entity _entity;
	private final EntityIdentity _identity;
	private ChangeType _changeType;

	public RefreshElement(Entity entity, EntityIdentity identity)
	{
		_entity = entity;
		_identity = identity;
	}

	public Entity getEntity()
	{
		return _entity;
	}

	public EntityIdentity getIdentity()
	{
		return _identity;
	}

	public void setChangeType(ChangeType changeType)
	{
		_changeType = changeType;
	}
}
