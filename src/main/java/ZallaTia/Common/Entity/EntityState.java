package ZallaTia.Common.Entity;

/**
 * Persistence state of an entity element: what saving it has to do.
 */
public enum EntityState
{
	/**
	 * Not stored yet: saving inserts it.
	 */
	New,

	/**
	 * Same as stored: saving does nothing.
	 */
	Unchanged,

	/**
	 * Stored and modified since: saving updates it.
	 */
	Changed,

	/**
	 * Marked for removal: saving deletes it.
	 */
	Deleted
}
