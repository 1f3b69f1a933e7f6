/*
 * Chosen through TextBox.setStyle; any value other than Mini gets the Normal sizes.
 */
package ZallaTia.Controls.TextBox;

/**
 * Size of a text box: Normal for forms, Mini for compact fields (smaller text and padding).
 */
public enum Style
{
	Normal,
	Mini
}
