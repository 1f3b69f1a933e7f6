/*
 * An android ListView fitted to the list-control contracts. It returns its adapter as is and
 * reports no columns or filters; refreshing and clearing come down to clearing choices and
 * redrawing rows. The choice mode is fixed when the list is built.
 */
package ZallaTia.Controls.List;

import ZallaTia.Common.IColumnInfo;
import ZallaTia.Controls.IListViewControl;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import java.util.Collections;
import java.util.Iterator;

/**
 * Zwykła lista (jednowierszowe pozycje z adaptera).
 */
public class ListView extends android.widget.ListView implements IListView, IListViewControl
{
	private String _customText = null;

	public ListView(Context context)
	{
		this(context, false);
	}

	/**
	 * @param singleChoice true, jeśli lista zaznacza wybraną pozycję.
	 */
	public ListView(Context context, boolean singleChoice)
	{
		super(context);
		// In CHOICE_MODE_NONE the list keeps no checked item, so clearChoices has nothing to
		// clear.
		setChoiceMode(singleChoice ? AbsListView.CHOICE_MODE_SINGLE : AbsListView.CHOICE_MODE_NONE);
	}

	@Override
	public ListAdapter getCustomAdapter()
	{
		return getAdapter();
	}

	/**
	 * Zwykła lista nie ma kolumn.
	 */
	@Override
	public Iterator<IColumnInfo> getColumnIterator()
	{
		return Collections.emptyIterator();
	}

	@Override
	public void refreshColumns()
	{
		// Redraws the visible rows through the adapter; with no columns there is nothing else to
		// rebuild.
		invalidateViews();
	}

	@Override
	public void updateAvailableFilters()
	{
		// Zwykła lista nie ma filtrów biznesowych.
	}

	/**
	 * Czyści zaznaczenie listy.
	 */
	@Override
	public void clear()
	{
		clearChoices();
		// clearChoices only updates state; invalidateViews redraws the rows so the checked
		// highlight disappears at once.
		invalidateViews();
	}

	@Override
	public void setCustomText(String customText)
	{
		_customText = customText;
	}
}
