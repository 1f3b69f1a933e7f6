package ZallaTia.Controls;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Controls.Drawable.DividerDrawable;
import ZallaTia.Controls.Drawable.DividerStyle;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.UUID;

/**
 * A full-width horizontal divider separating controls stacked vertically: a 1 px upper line over a
 * 2 px lower line.
 */
public class VerticalSpacer extends View implements IControl
{
	private static final int Height = 3;

	private final UUID _objectId = UUID.randomUUID();
	private boolean _canBeEnabled = true;
	private Boolean _hardEnabled, _hardVisible;
	private Unit _minHeight, _minWidth;

	private IControl.OnEnabledChanged _enabledChanged;
	private IControl.OnVisibleChanged _visibleChanged;

	private DividerDrawable _divider;

	public VerticalSpacer(Context context)
	{
		this(context, DividerStyle.Standard);
	}

	public VerticalSpacer(Context context, DividerStyle style)
	{
		super(context);

		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Height));
		setStyle(style);
	}

	public void setStyle(DividerStyle style)
	{
		_divider = new DividerDrawable(getContext(), style, Gravity.TOP);
		setBackground(_divider);
	}

	public void setTopLineColor(int color)
	{
		_divider.setFirstLineColor(color);
	}

	public void setBottomLineColor(int color)
	{
		_divider.setSecondLineColor(color);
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
