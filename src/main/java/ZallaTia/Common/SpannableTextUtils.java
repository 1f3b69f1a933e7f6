/*
 * Static helpers that wrap a String in spans for color, size and style, or make an existing styled
 * text raised and smaller.
 */
package ZallaTia.Common;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;

/**
 * Builds styled texts for labels.
 */
public class SpannableTextUtils
{
	/**
	 * The text in the color, at the size (in dip) and in the Typeface style (NORMAL, BOLD, ...;
	 * null keeps the view's style). Null text gives null.
	 */
	public static SpannableString createFormatedText(String text, int color, float size, Integer style)
	{
		if (text == null)
			return null;

		SpannableString result = new SpannableString(text);
		int length = result.length();
		// Every span covers the whole text; with exclusive edges, text inserted later at either
		// end is not covered.
		result.setSpan(new ForegroundColorSpan(color), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The size is rounded to whole dip, so 13.5 gives 14; the true flag makes the span read
		// the number as dip, not pixels.
		result.setSpan(new AbsoluteSizeSpan(Math.round(size), true), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// NORMAL adds no span, so the view's own style stays in place.
		if (style != null && style != Typeface.NORMAL)
			result.setSpan(new StyleSpan(style), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return result;
	}

	/**
	 * Raises the whole text and shrinks it, as for a footnote marker.
	 */
	public static void setupSuperscript(SpannableString text)
	{
		if (text == null)
			return;

		int length = text.length();
		text.setSpan(new SuperscriptSpan(), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Shrinks the text to three quarters of the surrounding size, so 16 dip text shows at 12.
		text.setSpan(new RelativeSizeSpan(0.75f), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
