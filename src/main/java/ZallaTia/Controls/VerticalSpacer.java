package ZallaTia.Controls;

import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Controls.Drawable.DividerDrawable;
import ZallaTia.Controls.Drawable.DividerStyle;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.UUID;

/**
 * A full-width horizontal divider separating controls stacked vertically: a 1 px upper line over a
 * 2 px lower line.
 */
public class VerticalSpacer extends View implements IControl
{
	private static final int Height = 3;

	private final ControlCore _core = new ControlCore(this, super::setEnabled);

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
		return _core.getMinHeightAsUnit();
	}

	@Override
	public Unit getMinWidthAsUnit()
	{
		return _core.getMinWidthAsUnit();
	}

	@Override
	public void setMinHeight(Unit height)
	{
		_core.setMinHeight(height);
	}

	@Override
	public void setMinWidth(Unit width)
	{
		_core.setMinWidth(width);
	}

	@Override
	public boolean isVisible()
	{
		return _core.isVisible();
	}

	@Override
	public void setVisible(boolean visible)
	{
		_core.setVisible(visible);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// Called by the super constructor before the core exists; nothing is applied then.
		if (_core != null)
			_core.setEnabled(enabled);
	}

	@Override
	public void setCanBeEnabled(boolean canBeEnabled)
	{
		_core.setCanBeEnabled(canBeEnabled);
	}

	@Override
	public void setHardEnabled(Boolean enabled)
	{
		_core.setHardEnabled(enabled);
	}

	@Override
	public void setHardVisible(Boolean visible)
	{
		_core.setHardVisible(visible);
	}

	@Override
	public void setOnEnabledChanged(IControl.OnEnabledChanged onEnabledChanged)
	{
		_core.setOnEnabledChanged(onEnabledChanged);
	}

	@Override
	public void setOnVisibleChanged(IControl.OnVisibleChanged onVisibleChanged)
	{
		_core.setOnVisibleChanged(onVisibleChanged);
	}

	@Override
	public UUID getObjectId()
	{
		return _core.getObjectId();
	}

	@Override
	public IControl getControlParent()
	{
		return _core.getControlParent();
	}

	@Override
	public Unit getControlHeight()
	{
		return _core.getControlHeight();
	}

	@Override
	public Unit getControlWidth()
	{
		return _core.getControlWidth();
	}
	//</editor-fold>
}
