/*
 * A single callback invoked for each back press; it may throw any exception to its caller.
 */
package ZallaTia.Common;

/**
 * Back key listener; true means the press was handled.
 */
public interface OnBackButtonPressed
{
	boolean pressed() throws Exception;
}
