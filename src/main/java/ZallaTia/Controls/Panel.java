package ZallaTia.Controls;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.Layout.OffsetValue;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Controls.Menu.MenuItem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A linear container of controls. Controls added through addControl are kept in the order of
 * their layout index: a control goes before the first one with a greater index; a negative index
 * puts it at the end. A control in dialog mode is shown with its label (ControlExtension). Menu items added to the panel go to the options
 * menu of its window, in the order of their index.
 */
public class Panel extends LinearLayout implements IControl, IControlContainer, IMenuSupport
{
	private final UUID _objectId = UUID.randomUUID();
	private boolean _canBeEnabled = true;
	private Boolean _hardEnabled, _hardVisible;
	private Unit _minHeight, _minWidth;

	private IControl.OnEnabledChanged _enabledChanged;
	private IControl.OnVisibleChanged _visibleChanged;

	private final List<View> _indexedViews = new ArrayList<>();
	private final List<Integer> _indexes = new ArrayList<>();
	private OffsetValue _margin;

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
		if (controlView.getLayoutParams() == null)
			controlView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// A control in dialog mode is added inside a wrapper holding its label.
		View view = ControlExtension.createExtendedView(getContext(), controlView);

		int index = layoutInfo != null && layoutInfo.getIndex() != null ? layoutInfo.getIndex() : -1;

		// Position among the controls added with an index; views added directly through
		// addView stay where they are.
		int position = findPosition(_indexes, index);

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
		int index = layoutInfo != null && layoutInfo.getIndex() != null ? layoutInfo.getIndex() : -1;
		int position = findPosition(_menuIndexes, index);

		_menuItems.add(position, menuItem);
		_menuIndexes.add(position, index);
	}

	@Override
	public List<MenuItem> getMenuItems()
	{
		return new ArrayList<>(_menuItems);
	}

	/**
	 * Where an item with the index goes among items kept in index order: before the first one
	 * with a greater (or negative) index; at the end for a negative index.
	 */
	private static int findPosition(List<Integer> indexes, int index)
	{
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
		forgetIndexedView(view);
		super.removeView(view);
	}

	@Override
	public void removeViewAt(int index)
	{
		forgetIndexedView(getChildAt(index));
		super.removeViewAt(index);
	}

	@Override
	public void removeAllViews()
	{
		_indexedViews.clear();
		_indexes.clear();
		super.removeAllViews();
	}

	private void forgetIndexedView(View view)
	{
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

		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null)
			params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		setLayoutParams(params);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params)
	{
		if (_margin != null && params != null)
		{
			if (!(params instanceof ViewGroup.MarginLayoutParams))
				params = new LinearLayout.LayoutParams(params);

			((ViewGroup.MarginLayoutParams) params).setMargins(_margin.getLeft(), _margin.getTop(), _margin.getRight(), _margin.getBottom());
		}

		super.setLayoutParams(params);
	}

	//<editor-fold desc="IControl">
	@Override
	public Object getValue()
	{
		return null;
	}

	@Override
	public void setValue(Object value)
	{
	}

	@Override
	public Unit getMinHeightAsUnit()
	{
		return _minHeight;
	}

	@Override
	public Unit getMinWidthAsUnit()
	{
		return _minWidth;
	}

	@Override
	public void setMinHeight(Unit height)
	{
		_minHeight = height;
		if (height != null)
			setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(height.getLength()));
	}

	@Override
	public void setMinWidth(Unit width)
	{
		_minWidth = width;
		if (width != null)
			setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(width.getLength()));
	}

	@Override
	public boolean isVisible()
	{
		return getVisibility() == VISIBLE;
	}

	@Override
	public void setVisible(boolean visible)
	{
		if (_hardVisible == null)
		{
			setVisibility(visible ? VISIBLE : GONE);

			if (_visibleChanged != null)
			{
				try
				{
					_visibleChanged.visibleChanged(visible);
				}
				catch (Exception e)
				{
					ExceptionHandler.handleException(e);
				}
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		if (_hardEnabled == null && _canBeEnabled)
			enable(enabled);
	}

	private void enable(boolean enabled)
	{
		super.setEnabled(enabled);

		if (_enabledChanged != null)
		{
			try
			{
				_enabledChanged.enabledChanged(enabled);
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
	}

	@Override
	public void setCanBeEnabled(boolean canBeEnabled)
	{
		_canBeEnabled = canBeEnabled;
		if (canBeEnabled && _hardEnabled != null)
			enable(_hardEnabled);
	}

	@Override
	public void setHardEnabled(Boolean enabled)
	{
		_hardEnabled = null;
		if (enabled != null)
			setEnabled(enabled);
		_hardEnabled = enabled;
	}

	@Override
	public void setHardVisible(Boolean visible)
	{
		_hardVisible = null;
		if (visible != null)
			setVisible(visible);
		_hardVisible = visible;
	}

	@Override
	public void setOnEnabledChanged(IControl.OnEnabledChanged onEnabledChanged)
	{
		_enabledChanged = onEnabledChanged;
	}

	@Override
	public void setOnVisibleChanged(IControl.OnVisibleChanged onVisibleChanged)
	{
		_visibleChanged = onVisibleChanged;
	}

	@Override
	public UUID getObjectId()
	{
		return _objectId;
	}

	@Override
	public IControl getControlParent()
	{
		ViewParent parent = getParent();
		return parent instanceof IControl ? (IControl) parent : null;
	}

	@Override
	public Unit getControlHeight()
	{
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredHeight()));
	}

	@Override
	public Unit getControlWidth()
	{
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredWidth()));
	}
	//</editor-fold>
}
