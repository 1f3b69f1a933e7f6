/*
 * A plain view whose background is a DividerDrawable, sized to full width and Height pixels tall;
 * it holds no value and only routes enabling through ControlCore.
 */
package ZallaTia.Controls;

import ZallaTia.Controls.Drawable.DividerDrawable;
import ZallaTia.Controls.Drawable.DividerStyle;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A full-width horizontal divider separating controls stacked vertically: a 1 px upper line over a
 * 2 px lower line.
 */
public class VerticalSpacer extends View implements ICoreControl
{
	/**
	 * Three pixels leave room for the 1 px upper line and the 2 px lower line.
	 */
	private static final int Height = 3;

	/**
	 * super::setEnabled gives the core View's own setEnabled, so the core can apply the state
	 * without looping back into the override below.
	 */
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
		// Each call replaces the drawable, so line colours set earlier must be set again after a
		// style change.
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
	public ControlCore getControlCore()
	{
		return _core;
	}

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
	public void setEnabled(boolean enabled)
	{
		// Called by the super constructor before the core exists; nothing is applied then.
		if (_core != null)
			_core.setEnabled(enabled);
	}
	//</editor-fold>
}
