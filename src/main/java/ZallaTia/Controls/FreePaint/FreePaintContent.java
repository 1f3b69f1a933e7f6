/*
 * A white FrameLayout that hosts the drawing surface and can paint a dashed guide line over its
 * own background. Toggling the line invalidates the view, so onDraw repaints it at once.
 */
package ZallaTia.Controls.FreePaint;

import ZallaTia.Controls.DisplayMeasure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.widget.FrameLayout;

/**
 * White frame around the drawing area. With the signature helper line on, a dashed line marks
 * where to sign, a quarter of the height above the bottom.
 */
public class FreePaintContent extends FrameLayout
{
	/**
	 * These lengths are converted from design pixels once, at class load, through DisplayMeasure.
	 */
	private static final float LineWidth = DisplayMeasure.getInstance().scalePixelLength(1);
	private static final float DashLength = DisplayMeasure.getInstance().scalePixelLength(6);
	private static final int LineMargin = DisplayMeasure.getInstance().scalePixelLength(20);

	private final Paint _linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean _drawSignatureHelperLine = false;

	public FreePaintContent(Context context)
	{
		super(context);

		setBackgroundColor(Color.WHITE);
		// A ViewGroup draws nothing of its own unless told to.
		setWillNotDraw(false);

		_linePaint.setStyle(Paint.Style.STROKE);
		_linePaint.setStrokeWidth(LineWidth);
		_linePaint.setColor(Color.rgb(160, 166, 176));
		// Dashes and gaps have the same length. Phase 0 starts the pattern with a dash at the left
		// end of the line.
		_linePaint.setPathEffect(new DashPathEffect(new float[]{DashLength, DashLength}, 0));
	}

	public void setDrawSignatureHelperLine(boolean draw)
	{
		_drawSignatureHelperLine = draw;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if (_drawSignatureHelperLine)
		{
			// The line sits a quarter of the content height above the bottom of the padding box.
			// With height 400 and no padding, y = 400 - 0 - 400/4 = 300.
			float y = getHeight() - getPaddingBottom() - (getHeight() - getPaddingTop() - getPaddingBottom()) / 4f;
			// The line is inset by LineMargin on both sides, inside the horizontal padding.
			canvas.drawLine(getPaddingLeft() + LineMargin, y, getWidth() - getPaddingRight() - LineMargin, y, _linePaint);
		}
	}
}
