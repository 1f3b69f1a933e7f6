/*
 * The value chosen when a MultiRowList is built decides whether it gets a drawer and menu items.
 */
package ZallaTia.Controls.List;

/**
 * Rodzaj listy wielowierszowej: Simple to lista bez wyszukiwania, filtrów i sortowania
 * (np. na kartach), Normal to pełna lista.
 */
public enum ListType
{
	Normal,
	Simple
}
