/*
 * A parameterless notification; the listener reads the new selection itself and may throw.
 */
package ZallaTia.Controls.Events;

/**
 * Called when the selection of a control has changed.
 */
public interface OnSelectedChanged
{
	void selectedChanged() throws Exception;
}
