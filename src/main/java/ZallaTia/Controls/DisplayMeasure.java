/*
 * A lazily made singleton: the first getInstance reads the system display density and converts the
 * default title and toolbar heights to pixels once. Controls then use it to turn design lengths
 * into pixels and back. Only the title height can change later.
 */
package ZallaTia.Controls;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Converts the lengths the controls are designed in (density independent pixels) to screen
 * pixels and back, and keeps the height of the window title bar. Read from the system display
 * metrics on first use, so it is ready before any control class loads.
 */
public class DisplayMeasure
{
	/**
	 * Title and toolbar heights in design pixels, used until the real title height is stored.
	 */
	private static final int DefaultTitleHeight = 48;
	private static final int DefaultToolbarHeight = 56;

	private static DisplayMeasure _instance;

	private final float _scale;
	private int _titleHeight;
	private int _toolbarHeight;

	private DisplayMeasure(DisplayMetrics metrics)
	{
		// A density of 0 or below falls back to 1, so lengths pass through unchanged and
		// scaleDipLength never divides by zero.
		_scale = metrics.density > 0 ? metrics.density : 1f;
		_titleHeight = scalePixelLength(DefaultTitleHeight);
		_toolbarHeight = scalePixelLength(DefaultToolbarHeight);
	}

	/**
	 * Synchronized so that concurrent first calls still build a single instance.
	 */
	public static synchronized DisplayMeasure getInstance()
	{
		if (_instance == null)
		{
			// System resources give the metrics of the whole display, not those of any one
			// activity.
			_instance = new DisplayMeasure(Resources.getSystem().getDisplayMetrics());
		}

		return _instance;
	}

	/**
	 * Design length to screen pixels, rounded: 10 at a scale of 1.5 gives 15.
	 */
	public int scalePixelLength(float length)
	{
		return Math.round(length * _scale);
	}

	/**
	 * Screen pixels back to the design length, rounded: 15 at a scale of 1.5 gives 10.
	 */
	public int scaleDipLength(float pixels)
	{
		return Math.round(pixels / _scale);
	}

	/**
	 * Height of the window title bar in pixels.
	 */
	public int getTitleHeight()
	{
		return _titleHeight;
	}

	/**
	 * Stores the measured title bar height; values below 1 (not yet laid out) are ignored.
	 */
	public void setTitleHeight(int height)
	{
		if (height > 0)
		{
			_titleHeight = height;
		}
	}

	/**
	 * Height of the toolbar in pixels.
	 */
	public int getToolbarHeight()
	{
		return _toolbarHeight;
	}
}
