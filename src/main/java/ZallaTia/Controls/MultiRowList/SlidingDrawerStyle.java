/*
 * Names the colour schemes available to the list's sliding filter drawer.
 */
package ZallaTia.Controls.MultiRowList;

/**
 * Kolorystyka wysuwanego panelu filtrów listy: Yellow oznacza aktywne filtry, Red błąd.
 */
public enum SlidingDrawerStyle
{
	Blue,
	Yellow,
	Red
}
