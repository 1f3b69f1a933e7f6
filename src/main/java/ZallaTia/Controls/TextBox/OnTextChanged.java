package ZallaTia.Controls.TextBox;

/**
 * Called after the text of a text box has changed, with its new text: the quantity and
 * reservation fields of a document line act on the value just typed.
 */
public interface OnTextChanged
{
	void changed(String text) throws Exception;
}
