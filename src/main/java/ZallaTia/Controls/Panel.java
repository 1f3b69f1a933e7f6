/*
 * Lays controls out in a LinearLayout and keeps two pairs of parallel lists: the views added by
 * addControl with their layout indexes, and the menu items with theirs. Both addControl overloads
 * use findPosition to pick a slot, so each list stays in index order; the view overload then
 * inserts the child before the view that currently holds that slot. The remove overrides keep the
 * index lists in step with the children. setMargin stores margins that the setLayoutParams
 * override applies again to any later params.
 */
package ZallaTia.Controls;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.Layout.OffsetValue;
import ZallaTia.Controls.Menu.MenuItem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A linear container of controls. Controls added through addControl are kept in the order of
 * their layout index: a control goes before the first one with a greater index; a negative index
 * puts it at the end. A control in dialog mode is shown with its label (ControlExtension). Menu items added to the panel go to the options
 * menu of its window, in the order of their index.
 */
public class Panel extends LinearLayout implements ICoreControl, IControlContainer, IMenuSupport
{
	/**
	 * The core gets super::setEnabled so it can change the view's own enabled state without going
	 * through the setEnabled override below, which itself delegates to the core.
	 */
	private final ControlCore _core = new ControlCore(this, super::setEnabled);

	/**
	 * _indexedViews and _indexes are parallel lists: the view at a position was added with the
	 * index at the same position, and both are ordered by findPosition's rule.
	 */
	private final List<View> _indexedViews = new ArrayList<>();
	private final List<Integer> _indexes = new ArrayList<>();
	/**
	 * Null until setMargin is called; while it is null, setLayoutParams passes params through
	 * unchanged.
	 */
	private OffsetValue _margin;

	/**
	 * Parallel lists, like the view ones; menu items are only collected here and handed out by
	 * getMenuItems.
	 */
	private final List<MenuItem> _menuItems = new ArrayList<>();
	private final List<Integer> _menuIndexes = new ArrayList<>();

	public Panel(Context context)
	{
		super(context);
	}

	public Panel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void addControl(IControl control, ControlLayoutInfo layoutInfo)
	{
		View controlView = (View) control;
		// Only a control without params gets the full-width, content-height default, so params set
		// by the caller are kept.
		if (controlView.getLayoutParams() == null)
			controlView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// A control in dialog mode is added inside a wrapper holding its label.
		View view = ControlExtension.createExtendedView(getContext(), controlView);

		// A missing layout info or index counts as -1, which findPosition places at the end.
		int index = layoutInfo != null && layoutInfo.getIndex() != null ? layoutInfo.getIndex() : -1;

		// Position among the controls added with an index; views added directly through
		// addView stay where they are.
		int position = findPosition(_indexes, index);

		// The child currently holding that slot marks where the new view goes among all children,
		// including ones added directly; a slot past the last indexed view gives -1, and the view
		// then goes after every child. For example, with indexes [0, 2, -1] and a new index of 1,
		// the position is 1, so the view is inserted just before the child that was added with
		// index 2.
		int childIndex = position < _indexedViews.size() ? indexOfChild(_indexedViews.get(position)) : -1;

		_indexedViews.add(position, view);
		_indexes.add(position, index);

		if (childIndex >= 0)
			addView(view, childIndex);
		else
			addView(view);
	}

	/**
	 * Adds a menu item for the window's options menu; a negative index puts it at the end.
	 */
	public void addControl(MenuItem menuItem, ControlLayoutInfo layoutInfo)
	{
		// Same slot rule as for views: a missing index counts as -1 and goes last.
		int index = layoutInfo != null && layoutInfo.getIndex() != null ? layoutInfo.getIndex() : -1;
		int position = findPosition(_menuIndexes, index);

		_menuItems.add(position, menuItem);
		_menuIndexes.add(position, index);
	}

	@Override
	public List<MenuItem> getMenuItems()
	{
		// Returns a copy, so callers cannot reorder or change the panel's own menu list.
		return new ArrayList<>(_menuItems);
	}

	/**
	 * Where an item with the index goes among items kept in index order: before the first one
	 * with a greater (or negative) index; at the end for a negative index.
	 */
	private static int findPosition(List<Integer> indexes, int index)
	{
		// Worked example: with indexes [0, 2, 2, -1], a new 2 returns 3. That puts it after the
		// existing 2s, because only a greater value stops the scan, so equal indexes keep the
		// order they were added in. A new 5 also returns 3, stopping at the first negative entry.
		// A new -1 skips the scan and returns 4.
		if (index >= 0)
		{
			for (int i = 0; i < indexes.size(); i++)
			{
				int current = indexes.get(i);
				if (current < 0 || current > index)
					return i;
			}
		}

		return indexes.size();
	}

	@Override
	public void removeView(View view)
	{
		// The index lists are updated before the child is removed; a view added directly through
		// addView is not in them and is simply not found.
		forgetIndexedView(view);
		super.removeView(view);
	}

	@Override
	public void removeViewAt(int index)
	{
		// getChildAt is read before the removal, since afterwards that position holds another
		// child.
		forgetIndexedView(getChildAt(index));
		super.removeViewAt(index);
	}

	@Override
	public void removeAllViews()
	{
		// Clears both index lists, so a later addControl starts from an empty order.
		_indexedViews.clear();
		_indexes.clear();
		super.removeAllViews();
	}

	private void forgetIndexedView(View view)
	{
		// Removes the view and the index at the same position, so the two lists stay aligned.
		int position = _indexedViews.indexOf(view);
		if (position >= 0)
		{
			_indexedViews.remove(position);
			_indexes.remove(position);
		}
	}

	/**
	 * Outer margins of the panel; kept and applied again whenever the layout params change.
	 */
	public void setMargin(OffsetValue margin)
	{
		_margin = margin;

		// Existing params are reused and passed again through setLayoutParams, which applies the
		// stored margin; without params, a full-width, content-height LinearLayout one is made.
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null)
			params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		setLayoutParams(params);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params)
	{
		// Runs on every call, so params set after setMargin still carry the stored margin.
		if (_margin != null && params != null)
		{
			// Params without margin support are copied into LinearLayout params that keep their
			// width and height, so setMargins can be applied; a margin of (8, 4, 8, 4) then lands
			// on the copy, not on the object passed in.
			if (!(params instanceof ViewGroup.MarginLayoutParams))
				params = new LinearLayout.LayoutParams(params);

			((ViewGroup.MarginLayoutParams) params).setMargins(_margin.getLeft(), _margin.getTop(), _margin.getRight(), _margin.getBottom());
		}

		super.setLayoutParams(params);
	}

	//<editor-fold desc="IControl">
	@Override
	public ControlCore getControlCore()
	{
		return _core;
	}

	@Override
	public Object getValue()
	{
		// The panel carries no value of its own: getValue is always null and setValue ignores its
		// argument.
		return null;
	}

	@Override
	public void setValue(Object value)
	{
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// Called by the super constructor before the core exists; nothing is applied then.
		if (_core != null)
			_core.setEnabled(enabled);
	}
	//</editor-fold>
}
