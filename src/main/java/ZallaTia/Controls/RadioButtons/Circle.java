/*
 * Draws one step marker of CircleProgress as a white outlined circle over an optional green fill.
 * setIsValid and setIsCurrent store a flag and invalidate, so onDraw repaints with the new value.
 * The fill appears when either flag is set, and the radius is full only for the current step.
 * onMeasure asks for a fixed Size plus padding, and onDraw centres the circle in the area inside
 * the padding.
 */
package ZallaTia.Controls.RadioButtons;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Controls.DisplayMeasure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * One step of a CircleProgress: an outlined circle, filled when the step is done (valid) and
 * drawn larger when it is the current step.
 */
public class Circle extends View
{
	/**
	 * Scaled once through DisplayMeasure when the class loads, so every Circle shares the same
	 * size and stroke.
	 */
	private static final int Size = DisplayMeasure.getInstance().scalePixelLength(14);
	private static final float StrokeWidth = DisplayMeasure.getInstance().scalePixelLength(2);

	private final Paint _strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint _fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private boolean _isValid = false;
	private boolean _isCurrent = false;

	public Circle(Context context)
	{
		super(context);

		_strokePaint.setStyle(Paint.Style.STROKE);
		_strokePaint.setStrokeWidth(StrokeWidth);
		_strokePaint.setColor(Color.WHITE);
		_fillPaint.setStyle(Paint.Style.FILL);
		_fillPaint.setColor(ColorManager.GreenColor);
	}

	public void setIsValid(boolean isValid)
	{
		_isValid = isValid;
		invalidate();
	}

	public void setIsCurrent(boolean isCurrent)
	{
		_isCurrent = isCurrent;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// resolveSize lets the parent's measure spec win: an exact size, or a smaller at-most
		// limit, replaces the wanted Size plus padding.
		setMeasuredDimension(resolveSize(Size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(Size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Centre of the area inside the padding, so extra padding on one side shifts the circle
		// towards the other side.
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// The stroke is centred on the path, so subtracting StrokeWidth keeps the outline inside
		// Size. For example, with Size 28 and StrokeWidth 4, the radius is 12 for the current step
		// and 12 × 0.7 = 8.4 otherwise.
		float radius = (Size - StrokeWidth) / 2f * (_isCurrent ? 1f : 0.7f);

		if (_isValid || _isCurrent)
			canvas.drawCircle(centerX, centerY, radius, _fillPaint);

		// The outline is drawn after the fill, so it stays on top of the fill's edge.
		canvas.drawCircle(centerX, centerY, radius, _strokePaint);
	}
}
