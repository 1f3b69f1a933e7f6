/*
 * Drives a BottomButtons bar as wizard navigation without owning any steps: the cancel button
 * serves as Back and the action button as Next or Save. The style is fixed at construction, and
 * setupButtons must be called again whenever the mode changes.
 */
package ZallaTia.Controls.Wizard;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Controls.Buttons.Bottom.BottomButtonStyle;
import ZallaTia.Controls.Buttons.Bottom.BottomButtons;

import android.view.View;

/**
 * Ustawia teksty i widoczność przycisków dolnego paska w układzie kroku kreatora.
 */
public class WizardButtons
{
	public enum ButtonsMode
	{
		/** Tylko "Dalej". */
		Next,
		/** "Wstecz" i "Zapisz". */
		BackSave
	}

	private final String BackText = Dictionary.getInstance().translate("0b3b5c6e-3f7c-4f6e-9d0a-7a1c2f4b8e11", "Wstecz", ContextType.UserMessage);
	private final String NextText = Dictionary.getInstance().translate("5d0e8f7a-2b6c-4c1d-8e3f-9a4b7c6d5e22", "Dalej", ContextType.UserMessage);
	private final String SaveText = Dictionary.getInstance().translate("9c1f2e3d-4a5b-4c6d-8e7f-0a1b2c3d4e33", "Zapisz", ContextType.UserMessage);

	private final BottomButtons _buttons;
	private final BottomButtonStyle _style;

	public WizardButtons(BottomButtons buttons, BottomButtonStyle style)
	{
		_buttons = buttons;
		_style = style;
	}

	public void setupButtons(ButtonsMode mode)
	{
		// Style None hides the bar entirely, though its texts and visibility are still set.
		_buttons.setVisibility(_style == BottomButtonStyle.None ? View.GONE : View.VISIBLE);
		_buttons.setCancelButtonText(BackText);
		// Next mode hides Back, as on a first step; BackSave shows both buttons.
		_buttons.setCancelButtonVisible(mode != ButtonsMode.Next);
		_buttons.setActionButtonText(mode == ButtonsMode.BackSave ? SaveText : NextText);
		_buttons.setActionButtonVisible(true);
	}
}
