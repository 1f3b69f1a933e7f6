/*
 * Fixed color ints for the theme, each built with Color.rgb and so fully opaque, plus a helper
 * that recolors a drawable with one of them.
 */
package ZallaTia.Common.Color;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * Colors of the application's theme (the same as the colorPrimary / colorPrimaryDark resources).
 */
public class ColorManager
{
	public static final int ColorPrimary = Color.rgb(0x15, 0x65, 0xC0);

	public static final int ColorPrimaryDark = Color.rgb(0x0D, 0x47, 0xA1);

	public static final int GreenColor = Color.rgb(0x38, 0x8E, 0x3C);

	public static final int White = Color.WHITE;

	public static final int InfoColorText = Color.rgb(0x75, 0x75, 0x75);

	public static final int BackgroundGrayColor = Color.rgb(0xEC, 0xEF, 0xF1);

	public static final int BackgroundHeaderColor = Color.rgb(0xE3, 0xF2, 0xFD);

	public static final int BackgroundMarkedRowColor = Color.rgb(0xBB, 0xDE, 0xFB);

	/**
	 * Tints the drawable with the color and returns it.
	 */
	public static Drawable setTint(Drawable drawable, int color)
	{
		if (drawable != null)
		{
			// SRC_IN keeps the drawable's own alpha shape and fills it with the color alone. The
			// filter is set on the given object itself, which is returned so the call can be
			// chained; a null drawable passes through as null.
			drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
		return drawable;
	}
}
