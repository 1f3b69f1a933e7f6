package pl.zallatia.android.wapromobile.control;

/**
 * What a click on a row of an AttributeList does with the row's action argument.
 */
public enum AttributeListClickAction
{
	/** Plain row. */
	NoAction,
	/** Dials the phone number. */
	Call,
	/** Writes an e-mail to the address. */
	SendEmail,
	/** Opens the address in a browser when it is a valid web address. */
	ShowUrl,
	/** Opens the address in a browser as it is. */
	ShowUrlWithoutCheck
}
