/*
 * BottomButtonsFactory turns Normal into a TextBottomButtons bar and None into null.
 */
package ZallaTia.Controls.Buttons.Bottom;

/**
 * Kind of the button bar at the bottom of a window or wizard step: Normal is a bar of text
 * buttons, None means no bar.
 */
public enum BottomButtonStyle
{
	None,
	Normal
}
