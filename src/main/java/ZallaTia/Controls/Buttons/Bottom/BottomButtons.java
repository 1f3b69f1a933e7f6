/*
 * Lays its children out in a vertically centred row with equal padding on all sides. Its listener,
 * enabled and visibility methods all act on the views returned by the subclass's getActionButton
 * and getCancelButton, so those views must already exist and be non-null before any of these
 * methods is called.
 */
package ZallaTia.Controls.Buttons.Bottom;

import ZallaTia.Controls.DisplayMeasure;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A horizontal bar with a cancel (back) button on the left and an action button on the right.
 * Subclasses create the two buttons.
 */
public abstract class BottomButtons extends LinearLayout
{
	/**
	 * Computed once, when the class is loaded, from the display scale.
	 */
	protected static final int Padding = DisplayMeasure.getInstance().scalePixelLength(8);

	public BottomButtons(Context context)
	{
		super(context);

		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(Padding, Padding, Padding, Padding);
	}

	public abstract View getActionButton();

	public abstract View getCancelButton();

	public abstract void setActionButtonText(String text);

	public abstract void setCancelButtonText(String text);

	public void setOnActionButtonClickListener(View.OnClickListener listener)
	{
		getActionButton().setOnClickListener(listener);
	}

	public void setOnCancelButtonClickListener(View.OnClickListener listener)
	{
		getCancelButton().setOnClickListener(listener);
	}

	public void setActionButtonEnabled(boolean enabled)
	{
		getActionButton().setEnabled(enabled);
	}

	/**
	 * Hidden buttons take no space (GONE).
	 */
	public void setActionButtonVisible(boolean visible)
	{
		// GONE rather than INVISIBLE, so the other children of the row can take the freed space.
		getActionButton().setVisibility(visible ? VISIBLE : GONE);
	}

	public void setCancelButtonVisible(boolean visible)
	{
		getCancelButton().setVisibility(visible ? VISIBLE : GONE);
	}

	public void setVisible(boolean visible)
	{
		setVisibility(visible ? VISIBLE : GONE);
	}
}
