/*
 * The minimal contract that EntityData stores: the entity kind, the key, and a state that callers
 * may set.
 */
package ZallaTia.Common.Entity;

/**
 * An element (instance) of an entity, with its key and persistence state.
 */
public interface IEntityElement
{
	Entity getEntity();

	EntityIdentity getIdentity();

	EntityState getState();

	void setState(EntityState state);
}
