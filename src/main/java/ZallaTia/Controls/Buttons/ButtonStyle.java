/*
 * Button and ImageButton store a style in setButtonStyle, then ButtonStyleFactory applies it.
 */
package ZallaTia.Controls.Buttons;

/**
 * Looks of a button; ButtonStyleFactory maps each one to its backgrounds and text colours.
 */
public enum ButtonStyle
{
	Navy,
	Blue,
	Red,
	Green,
	Grey,
	GreyMini,
	BlueSand,
	RedSand,
	Segmented,
	Silver,
	SilverSand,
	WAPRO
}
