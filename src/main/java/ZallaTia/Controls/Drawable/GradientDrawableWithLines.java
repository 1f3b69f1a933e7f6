/*
 * Draws the gradient first and then one-pixel bands over it, one band per array entry, counting
 * inward from the top or the bottom edge.
 */
package ZallaTia.Controls.Drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

/**
 * A gradient with 1 px lines drawn over it: the top line colours from the top edge down, the
 * bottom line colours from the bottom edge up.
 */
public class GradientDrawableWithLines extends GradientDrawable
{
	private final int[] _topLines;
	private final int[] _bottomLines;
	private final Paint _paint = new Paint();

	public GradientDrawableWithLines(Orientation orientation, int[] colors, int[] topLines, int[] bottomLines)
	{
		super(orientation, colors);
		// The arrays are kept as given, not copied, so later changes to them show at the next
		// draw; null means no lines on that edge.
		_topLines = topLines;
		_bottomLines = bottomLines;
		_paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);

		Rect bounds = getBounds();

		if (_topLines != null)
		{
			for (int i = 0; i < _topLines.length; i++)
			{
				_paint.setColor(_topLines[i]);
				canvas.drawRect(bounds.left, bounds.top + i, bounds.right, bounds.top + i + 1, _paint);
			}
		}

		if (_bottomLines != null)
		{
			for (int i = 0; i < _bottomLines.length; i++)
			{
				_paint.setColor(_bottomLines[i]);
				// Bottom index 0 covers the last row: with a bounds bottom of 50, entry 0 fills 49
				// to 50 and entry 1 fills 48 to 49.
				canvas.drawRect(bounds.left, bounds.bottom - i - 1, bounds.right, bounds.bottom - i, _paint);
			}
		}
	}
}
