/*
 * Paints separator strips across the top of a row layout, on top of its children: a 1-pixel strip
 * and, unless turned off, a 2-pixel strip directly under it. Each setter stores its value and
 * invalidates the view, so the next draw pass uses the new colour or visibility.
 */
package ZallaTia.Controls.MultiRowList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.LinearLayout;

/**
 * Panel wiersza z dwiema liniami oddzielającymi rysowanymi przy górnej krawędzi.
 */
public class RowPanel extends LinearLayout
{
	protected static final int FirstLineHeight = 1;
	protected static final int SecondLineHeight = 2;

	/**
	 * A single Paint is shared by both strips, so its colour is set again before each rectangle.
	 */
	private final Paint _paint = new Paint();
	private int _firstLineColor = Color.rgb(204, 204, 204);
	private int _secondLineColor = Color.WHITE;
	private boolean _showSecondLine = true;

	public RowPanel(Context context)
	{
		super(context);
		setWillNotDraw(false);
	}

	public void setFirstLineColor(int color)
	{
		_firstLineColor = color;
		invalidate();
	}

	public void setSecondLineColor(int color)
	{
		_secondLineColor = color;
		invalidate();
	}

	public void showSecondLine(boolean show)
	{
		_showSecondLine = show;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		// Children are drawn first, so the strips stay visible above any child that reaches the
		// top edge.
		super.dispatchDraw(canvas);
		int width = getWidth();
		_paint.setColor(_firstLineColor);
		canvas.drawRect(0, 0, width, FirstLineHeight, _paint);
		if (_showSecondLine)
		{
			_paint.setColor(_secondLineColor);
			// This spans y = 1 to y = 3, so with both strips shown the top three pixel rows are
			// covered.
			canvas.drawRect(0, FirstLineHeight, width, FirstLineHeight + SecondLineHeight, _paint);
		}
	}
}
