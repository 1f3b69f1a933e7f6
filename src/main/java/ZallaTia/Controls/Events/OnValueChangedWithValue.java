/*
 * Unlike the other event interfaces, this callback cannot throw checked exceptions.
 */
package ZallaTia.Controls.Events;

/**
 * Called with the new value of a control.
 */
public interface OnValueChangedWithValue
{
	void onValueChanged(Object value);
}
