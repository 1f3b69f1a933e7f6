/*
 * Turns a tag pattern into a regular expression with one lazy capture group per tag, then matches
 * the whole code against it. The tag list filled by toRegex keeps tags in pattern order, so a
 * tag's index in that list plus one is its group number.
 */
package ZallaTia.Controls.BarcodeScanner.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Odczyt pól z kodu QR według wzorca. Wzorzec to tekst kodu, w którym pola są oznaczone
 * znacznikami w nawiasach klamrowych, np. "{ProductCode};{SerialNumber};{Date}"; pozostałe znaki
 * muszą wystąpić w kodzie dosłownie.
 */
public class QRCodeUtils
{
	private static final Pattern TagPattern = Pattern.compile("\\{(\\w+)\\}");

	private QRCodeUtils()
	{
	}

	/**
	 * Czy kod pasuje do wzorca.
	 */
	public static boolean isCodeCorrect(String code, String pattern)
	{
		// A null code or pattern gives false before any regex is built; the tag list is filled
		// only because toRegex needs one, and is then dropped.
		return code != null && pattern != null && toRegex(pattern, new ArrayList<>()).matcher(code).matches();
	}

	/**
	 * Wartość pola o podanym znaczniku; null, gdy kod nie pasuje do wzorca albo wzorzec nie ma
	 * takiego znacznika.
	 */
	public static String getValueByTag(String code, String pattern, String tag)
	{
		if (code == null || pattern == null)
		{
			return null;
		}
		List<String> tags = new ArrayList<>();
		Matcher matcher = toRegex(pattern, tags).matcher(code);
		// For a tag that occurs twice, the first occurrence wins. Example: pattern "{A};{B}" with
		// code "x;y;z" gives A = "x" and B = "y;z", because A's lazy group stops at the first ';'
		// that still lets the rest match to the end.
		int index = tags.indexOf(tag);
		if (!matcher.matches() || index < 0)
		{
			return null;
		}
		return matcher.group(index + 1);
	}

	private static Pattern toRegex(String pattern, List<String> tags)
	{
		StringBuilder regex = new StringBuilder();
		Matcher matcher = TagPattern.matcher(pattern);
		int last = 0;
		while (matcher.find())
		{
			// Literal text between tags is quoted, so '.' or '(' in the pattern must appear as
			// such in the code; braces around non-word characters are not tags and stay literal.
			regex.append(Pattern.quote(pattern.substring(last, matcher.start())));
			regex.append("(.*?)");
			tags.add(matcher.group(1));
			last = matcher.end();
		}
		regex.append(Pattern.quote(pattern.substring(last)));
		// DOTALL lets a field span line breaks.
		return Pattern.compile(regex.toString(), Pattern.DOTALL);
	}
}
