/*
 * Pairs of colours for the upper and lower lines of DividerDrawable, read once when a divider is
 * made.
 */
package ZallaTia.Controls.Drawable;

import android.graphics.Color;

/**
 * Colours of a two-line divider: the first (upper) line and the second (lower) line.
 */
public enum DividerStyle
{
	/**
	 * Both colours come from Color.rgb, so they are fully opaque.
	 */
	Standard(Color.rgb(201, 205, 211), Color.rgb(255, 255, 255));

	private final int _firstLineColor;
	private final int _secondLineColor;

	DividerStyle(int firstLineColor, int secondLineColor)
	{
		_firstLineColor = firstLineColor;
		_secondLineColor = secondLineColor;
	}

	public int getFirstLineColor()
	{
		return _firstLineColor;
	}

	public int getSecondLineColor()
	{
		return _secondLineColor;
	}
}
