/*
 * Fixed vertical gradient drawable: the first colour of the array sits at the top and the second
 * at the bottom.
 */
package ZallaTia.Controls.Drawable;

import android.graphics.drawable.GradientDrawable;

/**
 * Light yellow background, a little darker at the bottom.
 */
public class YellowBackgroundDrawable extends GradientDrawable
{
	public YellowBackgroundDrawable()
	{
		super(Orientation.TOP_BOTTOM, new int[]{0xFFFFF9E7, 0xFFFFEDB5});
	}
}
