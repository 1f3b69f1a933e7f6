/*
 * Implementations may throw, so callers must catch or declare Exception.
 */
package ZallaTia.Controls.TextBox;

/**
 * Called after the text of a text box has changed, with the text it had before.
 */
public interface OnTextChanged
{
	void changed(String oldText) throws Exception;
}
