/*
 * Exposes View members that buttons already have, plus a style, so style code can work on any
 * button class.
 */
package ZallaTia.Controls;

import ZallaTia.Controls.Buttons.ButtonStyle;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * A button that ButtonStyleFactory can style.
 */
public interface IButton
{
	Context getContext();

	ButtonStyle getButtonStyle();

	void setButtonStyle(ButtonStyle style);

	void setMinHeight(int height);

	void setBackgroundDrawable(Drawable background);
}
