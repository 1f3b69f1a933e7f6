/*
 * Throws IllegalArgumentException for a null argument, with either the caller's message or a
 * default one from Dictionary.
 */
package pl.zallatia.android.wapromobile.utils;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;

/**
 * Argument checks that stop with an exception instead of a later NullPointerException.
 */
public class Validate
{
	public static void notNull(Object object)
	{
		// The default text is looked up by its id through Dictionary, with the Polish text and the
		// Error context passed along.
		notNull(object, Dictionary.getInstance().translate("8039d77d-f9c9-4dc4-b012-ce0d635d6701", "Wymagana wartość jest pusta.", ContextType.Error));
	}

	/**
	 * Throws IllegalArgumentException with the message when the object is null.
	 */
	public static void notNull(Object object, String message)
	{
		if (object == null)
			throw new IllegalArgumentException(message);
	}
}
