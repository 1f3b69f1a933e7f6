/*
 * A clickable menu row with black, vertically centred text and fixed padding; it holds the handler
 * that ContextMenu calls on click.
 */
package ZallaTia.Controls.ContextMenu;

import ZallaTia.Controls.Events.OnItemClicked;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Pozycja menu kontekstowego.
 */
public class ContextMenuItem extends TextView
{
	/**
	 * Padding in raw pixels on all four sides, not scaled by display density.
	 */
	private static final int ItemPadding = 20;

	private OnItemClicked _onItemClicked;

	public ContextMenuItem(Context context)
	{
		super(context);
		setTextColor(Color.BLACK);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(ItemPadding, ItemPadding, ItemPadding, ItemPadding);
		setClickable(true);
	}

	public void setOnItemClicked(OnItemClicked onItemClicked)
	{
		_onItemClicked = onItemClicked;
	}

	public OnItemClicked getOnItemClicked()
	{
		return _onItemClicked;
	}

	public void setVisible(boolean visible)
	{
		// GONE, so a hidden item takes no space in the menu column.
		setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public boolean isVisible()
	{
		// INVISIBLE also counts as not visible here.
		return getVisibility() == View.VISIBLE;
	}
}
