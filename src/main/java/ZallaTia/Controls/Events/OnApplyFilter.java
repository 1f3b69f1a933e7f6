/*
 * A single-method callback that may throw any checked exception to its caller.
 */
package ZallaTia.Controls.Events;

/**
 * Called when a list applies its filter.
 */
public interface OnApplyFilter
{
	void applyFilter() throws Exception;
}
