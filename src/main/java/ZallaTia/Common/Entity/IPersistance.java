/*
 * Single-method contract for an element that saves itself; a failure surfaces as any Exception.
 */
package ZallaTia.Common.Entity;

/**
 * An element that can store itself according to its state.
 */
public interface IPersistance
{
	void persist() throws Exception;
}
