/*
 * Draws a fill and then a stroke of the same rounded rectangle, inset from the bounds by the
 * margins, with the shadow attached to the fill paint. getPadding reports the margin plus the
 * border width, so a view using this as its background lays its content inside the outline.
 */
package ZallaTia.Controls.Drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A rounded rectangle inset by the given margins: filled with the background colour, outlined
 * with the border colour and given a soft shadow of the shadow colour around it.
 */
public class CustomRoundDrawable extends Drawable
{
	private final Paint _fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint _borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float _borderWidth;
	private final float _radius;
	private final float _marginLeft;
	private final float _marginRight;
	private final float _marginTop;
	private final float _marginBottom;

	public CustomRoundDrawable(int borderColor, int borderWidth, int backgroundColor, int radius, int shadowColor,
							   float marginLeft, float marginRight, float marginTop, float marginBottom)
	{
		_borderWidth = borderWidth;
		_radius = radius;
		_marginLeft = marginLeft;
		_marginRight = marginRight;
		_marginTop = marginTop;
		_marginBottom = marginBottom;

		_fillPaint.setStyle(Paint.Style.FILL);
		_fillPaint.setColor(backgroundColor);
		// The shadow spreads as far as the smallest margin, so it stays inside the bounds.
		float shadowRadius = Math.max(1f, Math.min(Math.min(marginLeft, marginRight), Math.min(marginTop, marginBottom)));
		// Zero offsets, so the shadow spreads evenly on all sides.
		_fillPaint.setShadowLayer(shadowRadius, 0, 0, shadowColor);

		_borderPaint.setStyle(Paint.Style.STROKE);
		_borderPaint.setStrokeWidth(borderWidth);
		_borderPaint.setColor(borderColor);
	}

	@Override
	public void draw(Canvas canvas)
	{
		Rect bounds = getBounds();
		// Half the stroke is drawn outside the path, so the path is moved in by half the width. A
		// margin of 10 and a border of 4 put the path 12 from the edge, with the stroke covering
		// 10 to 14.
		float half = _borderWidth / 2f;
		RectF rect = new RectF(bounds.left + _marginLeft + half,
				bounds.top + _marginTop + half,
				bounds.right - _marginRight - half,
				bounds.bottom - _marginBottom - half);

		// The fill comes first, so the border is drawn over the fill's edge.
		canvas.drawRoundRect(rect, _radius, _radius, _fillPaint);
		canvas.drawRoundRect(rect, _radius, _radius, _borderPaint);
	}

	@Override
	public boolean getPadding(Rect padding)
	{
		// Truncated to whole pixels: a margin of 10.5 and a border of 2 give a padding of 12.
		padding.set((int)(_marginLeft + _borderWidth), (int)(_marginTop + _borderWidth),
				(int)(_marginRight + _borderWidth), (int)(_marginBottom + _borderWidth));
		return true;
	}

	@Override
	public void setAlpha(int alpha)
	{
		_fillPaint.setAlpha(alpha);
		_borderPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter)
	{
		_fillPaint.setColorFilter(colorFilter);
		_borderPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity()
	{
		// Translucent because the rounded corners and the shadow leave some pixels only partly
		// covered.
		return PixelFormat.TRANSLUCENT;
	}
}
