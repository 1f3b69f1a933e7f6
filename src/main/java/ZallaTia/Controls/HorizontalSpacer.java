/*
 * A view that fills its whole area with two coloured rectangles, split at half its width.
 */
package ZallaTia.Controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A vertical divider separating controls placed side by side: a line of the first colour on the
 * left half of its width and of the second colour on the right half.
 */
public class HorizontalSpacer extends View
{
	private final Paint _leftPaint = new Paint();
	private final Paint _rightPaint = new Paint();

	public HorizontalSpacer(Context context, int leftLineColor, int rightLineColor)
	{
		super(context);

		_leftPaint.setColor(leftLineColor);
		_rightPaint.setColor(rightLineColor);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		int width = getWidth();
		int height = getHeight();
		// Integer halving gives any odd pixel to the right: width 5 gives a left part from 0 to 2
		// and a right part from 2 to 5. Math.max keeps one left pixel at width 1, which leaves the
		// right rectangle empty.
		int half = Math.max(1, width / 2);

		canvas.drawRect(0, 0, half, height, _leftPaint);
		canvas.drawRect(half, 0, width, height, _rightPaint);
	}
}
