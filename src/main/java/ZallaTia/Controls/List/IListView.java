/*
 * Lets a list control pad its inner list view without exposing the whole view.
 */
package ZallaTia.Controls.List;

/**
 * Widok listy wewnątrz kontrolki listy (np. MultiRowList).
 */
public interface IListView
{
	void setPadding(int left, int top, int right, int bottom);
}
