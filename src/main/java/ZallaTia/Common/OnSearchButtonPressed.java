/*
 * A single callback invoked for each search press; it may throw any exception to its caller.
 */
package ZallaTia.Common;

/**
 * Search key listener; true means the press was handled.
 */
public interface OnSearchButtonPressed
{
	boolean pressed() throws Exception;
}
