/*
 * A callback with no arguments; it carries no item or position.
 */
package ZallaTia.Controls.ComboBox;

/**
 * Called when an item of the combo box list has been selected.
 */
public interface OnListItemSelected
{
	void itemSelected();
}
