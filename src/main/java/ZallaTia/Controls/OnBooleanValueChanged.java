/*
 * Boxed Boolean callback; implementations may throw, so callers must catch or declare Exception.
 */
package ZallaTia.Controls;

/**
 * Called when the Boolean value of a control has changed.
 */
public interface OnBooleanValueChanged
{
	void valueChanged(Boolean value) throws Exception;
}
