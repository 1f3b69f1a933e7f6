/*
 * Paints two full-width bands, the first directly above the second, at the top or the bottom of
 * the bounds. The colours come from a DividerStyle and can be replaced, and every setter calls
 * invalidateSelf so the change is redrawn. getIntrinsicHeight reports the combined band height, so
 * a holder that asks for it sizes the divider to fit.
 */
package ZallaTia.Controls.Drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

/**
 * Draws a divider of two lines, one above the other, at the top or at the bottom of its bounds
 * (Gravity.TOP / Gravity.BOTTOM). The first line is 1 px and the second 2 px unless changed.
 */
public class DividerDrawable extends Drawable
{
	private final Paint _firstLinePaint = new Paint();
	private final Paint _secondLinePaint = new Paint();
	private final int _gravity;

	private int _firstLineHeight = 1;
	private int _secondLineHeight = 2;
	private boolean _showSecondLine = true;

	/**
	 * A standard divider drawn from the top of its bounds.
	 */
	public DividerDrawable()
	{
		// No Context is passed; the constructor never reads it.
		this(null, DividerStyle.Standard, Gravity.TOP);
	}

	public DividerDrawable(Context context, DividerStyle style, int gravity)
	{
		_gravity = gravity;
		_firstLinePaint.setStyle(Paint.Style.FILL);
		_secondLinePaint.setStyle(Paint.Style.FILL);
		_firstLinePaint.setColor(style.getFirstLineColor());
		_secondLinePaint.setColor(style.getSecondLineColor());
	}

	public void setFirstLineColor(int color)
	{
		_firstLinePaint.setColor(color);
		invalidateSelf();
	}

	public void setSecondLineColor(int color)
	{
		_secondLinePaint.setColor(color);
		invalidateSelf();
	}

	public void setFirstLineHeight(int height)
	{
		_firstLineHeight = height;
		invalidateSelf();
	}

	public void setSecondLineHeight(int height)
	{
		_secondLineHeight = height;
		invalidateSelf();
	}

	public void showSecondLine(boolean show)
	{
		_showSecondLine = show;
		invalidateSelf();
	}

	/**
	 * Height of both lines together (only the first one while the second is hidden).
	 */
	public int getHeight()
	{
		return _firstLineHeight + (_showSecondLine ? _secondLineHeight : 0);
	}

	@Override
	public int getIntrinsicHeight()
	{
		return getHeight();
	}

	@Override
	public void draw(Canvas canvas)
	{
		Rect bounds = getBounds();
		// Only exactly Gravity.BOTTOM anchors the bands to the bottom; any other value draws from
		// the top. With a bounds bottom of 100 and heights of 1 and 2, drawing starts at 97: the
		// first band covers 97 to 98 and the second 98 to 100.
		int top = _gravity == Gravity.BOTTOM ? bounds.bottom - getHeight() : bounds.top;

		canvas.drawRect(bounds.left, top, bounds.right, top + _firstLineHeight, _firstLinePaint);

		// With the second band hidden, the first band alone sits at the bottom, from 99 to 100 in
		// that example.
		if (_showSecondLine)
		{
			int secondTop = top + _firstLineHeight;
			canvas.drawRect(bounds.left, secondTop, bounds.right, secondTop + _secondLineHeight, _secondLinePaint);
		}
	}

	@Override
	public void setAlpha(int alpha)
	{
		_firstLinePaint.setAlpha(alpha);
		_secondLinePaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter)
	{
		_firstLinePaint.setColorFilter(colorFilter);
		_secondLinePaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity()
	{
		// Translucent, as the bands need not fill the whole bounds.
		return PixelFormat.TRANSLUCENT;
	}
}
