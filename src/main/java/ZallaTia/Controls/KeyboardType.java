/*
 * Each constant carries the input-type flags a text box applies. The variations are joined to
 * TYPE_CLASS_TEXT with a bitwise OR, since Android expects a class plus an optional variation.
 */
package ZallaTia.Controls;

import android.text.InputType;

/**
 * Soft keyboard kinds of a text box, each with its Android input type.
 */
public enum KeyboardType
{
	Numeric(InputType.TYPE_CLASS_NUMBER),
	Phone(InputType.TYPE_CLASS_PHONE),
	Email(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),
	Url(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI),
	Password(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

	private final int _inputType;

	KeyboardType(int inputType)
	{
		_inputType = inputType;
	}

	public int getInputType()
	{
		return _inputType;
	}
}
