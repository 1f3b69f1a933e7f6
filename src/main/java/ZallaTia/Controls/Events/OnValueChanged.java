/*
 * A parameterless hook that may throw. Besides value changes, it also serves as a menu item's
 * name-refresh hook.
 */
package ZallaTia.Controls.Events;

/**
 * Called when a value of a control has changed.
 */
public interface OnValueChanged
{
	void valueChanged() throws Exception;
}
