/*
 * The popup's content view is the label itself, so the label's background is the popup's visible
 * frame. fixDirection records the side and sets either the plain or the flipped background. update
 * re-checks the side after every move and calls fixDirection only when the side has changed, so
 * the drawable is reloaded only on a switch.
 */
package ZallaTia.Controls;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.widget.PopupWindow;

import androidx.core.content.res.ResourcesCompat;

/**
 * The inline error message of a control, a popup holding one label. Its background points up at
 * the control when the popup is below it and, turned upside down, points down when the popup had
 * to be placed above the control.
 */
public class ErrorPopup extends PopupWindow
{
	private final Label _textView;
	/**
	 * Side the current background was made for. It starts as below, so a first update that lands
	 * above triggers the flip.
	 */
	private boolean _above = false;

	public ErrorPopup(Label textView, int width, int height)
	{
		super(textView, width, height);

		_textView = textView;
	}

	public Label getTextView()
	{
		return _textView;
	}

	/**
	 * Picks the background for a popup shown above or below its anchor.
	 */
	public void fixDirection(boolean above)
	{
		_above = above;

		Drawable background = ResourcesCompat.getDrawable(_textView.getResources(), R.drawable.popup_inline_error, null);
		_textView.setBackground(above ? new FlippedDrawable(background) : background);
	}

	@Override
	public void update(int x, int y, int width, int height, boolean force)
	{
		super.update(x, y, width, height, force);

		// The popup may move to the other side of the anchor when it is updated.
		boolean above = isAboveAnchor();
		if (above != _above)
		{
			fixDirection(above);
		}
	}

	/**
	 * Draws the wrapped drawable mirrored top to bottom; its padding is mirrored too.
	 */
	private static class FlippedDrawable extends DrawableWrapper
	{
		FlippedDrawable(Drawable drawable)
		{
			super(drawable);
		}

		@Override
		public void draw(Canvas canvas)
		{
			Rect bounds = getBounds();
			int saveCount = canvas.save();
			// Scaling by -1 around the centre of the bounds mirrors the drawing inside the same
			// bounds, so no translate is needed. Save and restore keep the flip from affecting
			// later drawing on the canvas.
			canvas.scale(1f, -1f, bounds.exactCenterX(), bounds.exactCenterY());
			super.draw(canvas);
			canvas.restoreToCount(saveCount);
		}

		@Override
		public boolean getPadding(Rect padding)
		{
			// The wrapper reports the inner drawable's padding. Swapping top and bottom keeps the
			// label text clear of the pointing edge, which moves to the other side when the
			// drawable is flipped.
			boolean result = super.getPadding(padding);
			int top = padding.top;
			padding.top = padding.bottom;
			padding.bottom = top;
			return result;
		}
	}
}
