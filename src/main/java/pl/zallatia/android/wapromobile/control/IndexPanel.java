/*
 * Draws a column of equal-height letter views beside a ListView and maps touches on the column to
 * letters by their vertical position. onTouchEvent turns the touch height into a letter and calls
 * scrollToLetter. scrollToLetter unwraps a header adapter, asks an IIndexSearch adapter for the
 * matching position and selects it, offset by the list's header rows.
 */
package pl.zallatia.android.wapromobile.control;

import ZallaTia.Controls.DisplayMeasure;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import pl.zallatia.android.opt.presentation.adapter.IIndexSearch;

/**
 * A vertical strip of letters beside a list. Touching or sliding over a letter scrolls the list to
 * the first row starting with that letter (the list's adapter must be an IIndexSearch).
 */
public class IndexPanel extends LinearLayout
{
	/**
	 * Scaled from 40 through DisplayMeasure; the panel does not apply this width to itself.
	 */
	public static final int IndexPanelWidth = DisplayMeasure.getInstance().scalePixelLength(40);
	/**
	 * The order and count of these letters drive the layout, the touch mapping and the adapter
	 * search, which receives the whole string.
	 */
	private static final String Letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final float LetterTextSize = 11f;
	private static final int LetterColor = Color.rgb(60, 60, 60);

	private final ListView _listView;

	public IndexPanel(Context context, ListView listView)
	{
		super(context);
		_listView = listView;
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		for (int i = 0; i < Letters.length(); i++)
		{
			TextView letter = new TextView(context);
			letter.setText(String.valueOf(Letters.charAt(i)));
			letter.setTextSize(LetterTextSize);
			letter.setTextColor(LetterColor);
			letter.setGravity(Gravity.CENTER);
			// A height of zero with weight 1 splits the panel height evenly among the letters.
			letter.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
			addView(letter);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)
		{
			// Height is 0 before layout, so the touch is skipped then to avoid dividing by zero.
			int height = getHeight();
			if (height > 0)
			{
				// For example, on a 520 px panel a touch at y=130 gives 130*26/520 = 6.5,
				// truncated to 6, which is "G".
				int index = (int) (event.getY() * Letters.length() / height);
				// Clamped because a slide can leave the panel and give a negative y or a y at or
				// beyond the height.
				index = Math.max(0, Math.min(Letters.length() - 1, index));
				scrollToLetter(String.valueOf(Letters.charAt(index)));
			}
			// Consumes down and move events, so the panel keeps receiving the whole slide.
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Scrolls the list to the first row for the letter; nothing happens when no row qualifies.
	 */
	public void scrollToLetter(String letter)
	{
		Adapter adapter = _listView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		if (adapter instanceof IIndexSearch)
		{
			Integer position = ((IIndexSearch) adapter).findDisplayItemPositionByName(Letters, letter);
			// The adapter's position counts data rows only, so the list's header rows are added
			// before selecting.
			if (position != null)
				_listView.setSelection(position + _listView.getHeaderViewsCount());
		}
	}
}
