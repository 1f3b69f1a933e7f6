/*
 * Matches the trimmed text against one case-insensitive pattern and, on a match, writes an
 * openable address into the caller's buffer.
 */
package pl.zallatia.android.wapromobile.utils;

import java.util.regex.Pattern;

/**
 * Recognises web addresses in attribute values so the product card can open them.
 */
public class UrlHelper
{
	private static final Pattern UrlPattern = Pattern.compile(
			"^(https?://)?(www\\.)?[a-z0-9]([a-z0-9-]*[a-z0-9])?(\\.[a-z0-9]([a-z0-9-]*[a-z0-9])?)*\\.[a-z]{2,}(:\\d+)?(/\\S*)?$",
			Pattern.CASE_INSENSITIVE);

	/**
	 * True when the text is a web address; the address to open (with http:// added when it has no
	 * scheme) is then appended to url.
	 */
	public boolean IsUrl(String text, StringBuffer url)
	{
		if (text == null)
			return false;
		String value = text.trim();
		if (!UrlPattern.matcher(value).matches())
			return false;
		if (!value.toLowerCase().startsWith("http://") && !value.toLowerCase().startsWith("https://"))
			url.append("http://");
		// url is appended to, not cleared, so the caller should pass an empty buffer.
		url.append(value);
		return true;
	}
}
