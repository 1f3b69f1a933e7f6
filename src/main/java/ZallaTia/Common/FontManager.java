/*
 * Hands out platform typefaces through one lazily made instance; getFont(style) derives a styled
 * face from the default, so Typeface.BOLD gives a bold default face.
 */
package ZallaTia.Common;

import android.graphics.Typeface;

/**
 * Typefaces used by the controls.
 */
public class FontManager
{
	private static FontManager _instance;

	private FontManager()
	{
	}

	public static synchronized FontManager getInstance()
	{
		if (_instance == null)
		{
			_instance = new FontManager();
		}
		return _instance;
	}

	public Typeface getFont()
	{
		return Typeface.DEFAULT;
	}

	/**
	 * @param style Typeface style: Typeface.NORMAL, BOLD, ITALIC or BOLD_ITALIC.
	 */
	public Typeface getFont(int style)
	{
		return Typeface.create(Typeface.DEFAULT, style);
	}

	public Typeface getBoldFont()
	{
		return Typeface.DEFAULT_BOLD;
	}
}
