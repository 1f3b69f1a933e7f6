/*
 * Maps a BottomButtonStyle to a bar; callers must handle the null returned for None.
 */
package ZallaTia.Controls.Buttons.Bottom;

import android.content.Context;

/**
 * Creates the button bar for a BottomButtonStyle.
 */
public class BottomButtonsFactory
{
	/**
	 * Normal gives a TextBottomButtons bar; None gives no bar (null).
	 */
	public static BottomButtons createBottomButtons(BottomButtonStyle style, Context context)
	{
		BottomButtons buttons = null;

		// A null style throws NullPointerException here, as any switch on a null enum does.
		switch (style)
		{
			case Normal:
				buttons = new TextBottomButtons(context);
				break;
			case None:
			default:
				break;
		}

		return buttons;
	}
}
