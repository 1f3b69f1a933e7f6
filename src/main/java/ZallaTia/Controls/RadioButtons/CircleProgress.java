/*
 * Shows wizard progress as a row of Circle views. setSteps rebuilds the row with one circle per
 * step; setCurrentStep then walks the children and marks only the one at the given position as
 * current.
 */
package ZallaTia.Controls.RadioButtons;

import ZallaTia.Controls.DisplayMeasure;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * Progress of a wizard: one Circle per step in a row, aligned to the right.
 */
public class CircleProgress extends LinearLayout
{
	private static final int CircleMargin = DisplayMeasure.getInstance().scalePixelLength(3);

	public CircleProgress(Context context)
	{
		super(context);

		setOrientation(HORIZONTAL);
		setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
	}

	/**
	 * Replaces the circles with one per step.
	 */
	public void setSteps(int count)
	{
		removeAllViews();

		// A zero or negative count leaves the row empty.
		for (int i = 0; i < count; i++)
		{
			Circle circle = new Circle(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Each circle has a margin on both sides, so neighbouring circles are twice
			// CircleMargin apart.
			params.setMargins(CircleMargin, 0, CircleMargin, 0);
			circle.setLayoutParams(params);
			addView(circle);
		}
	}

	/**
	 * Marks the circle of the given step (from 0) as the current one.
	 */
	public void setCurrentStep(int index)
	{
		// Every child is cast to Circle, which holds while only setSteps adds children; an index
		// outside the row leaves no circle marked as current.
		for (int i = 0; i < getChildCount(); i++)
		{
			((Circle) getChildAt(i)).setIsCurrent(i == index);
		}
	}
}
