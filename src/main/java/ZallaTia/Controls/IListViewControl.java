/*
 * A contract that lets a combo box dialog drive either a plain ListView or a MultiRowList through
 * one type. The View-style setters match methods the views already have; the rest covers adapter
 * access, columns, filters, clearing and typed text. Of the implementations shown, MultiRowList
 * returns its own row adapter from getCustomAdapter, while ListView returns whatever adapter was
 * set on it.
 */
package ZallaTia.Controls;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IColumnInfo;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.Iterator;

/**
 * A list that a combo box dialog can show: a plain list (ListView, ListWithCustomValue) or a
 * MultiRowList.
 */
public interface IListViewControl
{
	void setCacheColorHint(int color);

	void setBackgroundColor(int color);

	void setLayoutParams(ViewGroup.LayoutParams params);

	void setClickable(boolean clickable);

	void setDivider(Drawable divider);

	void setDividerHeight(int height);

	void setAdapter(ListAdapter adapter);

	/**
	 * The adapter that holds the list's rows.
	 */
	ListAdapter getCustomAdapter();

	/**
	 * The columns shown by the list, or null when the list has no columns.
	 */
	Iterator<IColumnInfo> getColumnIterator();

	void refreshColumns() throws Exception;

	void updateAvailableFilters() throws LibraryException;

	/**
	 * Clears the selection.
	 */
	void clear();

	/**
	 * Sets the value typed by the user in place of a list item.
	 */
	void setCustomText(String customText);
}
