/*
 * TextBottomButtons puts the additional view first for Left, last for Right.
 */
package ZallaTia.Controls.Buttons.Bottom;

/**
 * Side of the button bar that holds the additional content.
 */
public enum AdditionalContentLocation
{
	Left,
	Right
}
