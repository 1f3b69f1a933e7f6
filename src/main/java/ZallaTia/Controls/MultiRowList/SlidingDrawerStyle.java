package ZallaTia.Controls.MultiRowList;

/**
 * Kolorystyka wysuwanego panelu filtrów listy: Yellow oznacza aktywne filtry.
 */
public enum SlidingDrawerStyle
{
	Blue,
	Yellow
}
