/*
 * A callback whose checked exceptions are left to the invoking code.
 */
package ZallaTia.Controls.Events;

/**
 * Called with the index of the clicked item (a list row or a menu entry).
 */
public interface OnItemClicked
{
	void itemClicked(int index) throws Exception;
}
