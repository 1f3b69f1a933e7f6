/*
 * Single-method callback with no arguments; it may throw any Exception to its caller.
 */
package ZallaTia.Common.Entity;

/**
 * Called after a value of an entity element changed.
 */
public interface OnValueChange
{
	void changed() throws Exception;
}
