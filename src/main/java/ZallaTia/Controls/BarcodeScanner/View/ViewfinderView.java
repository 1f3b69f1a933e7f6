/*
 * Draws the scanning overlay over the camera preview on every invalidate: a mask around a centred
 * square, the square's border and, while scanning, a laser line across its middle. setOk switches
 * between the scanning and read looks, and drawViewfinder only requests a redraw. The square is
 * recomputed from the current view size on every call of getFramingRect.
 */
package ZallaTia.Controls.BarcodeScanner.View;

import ZallaTia.Controls.BarcodeScanner.Camera.CameraManager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Nakładka na podgląd kamery: przyciemnia obszar poza ramką skanowania, rysuje ramkę (zieloną po
 * odczytaniu kodu) i linię lasera, gdy skanowanie trwa.
 */
public class ViewfinderView extends View
{
	private static final int MaskColor = 0x60000000;
	private static final int FrameColor = Color.WHITE;
	private static final int OkFrameColor = Color.GREEN;
	private static final int LaserColor = Color.RED;
	private static final float FrameSizeRatio = 0.6f;
	private static final int FrameStroke = 4;

	/**
	 * One Paint is reused for all shapes, so each drawing step sets its style and colour before it
	 * draws.
	 */
	private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private CameraManager _cameraManager;
	private boolean _ok = false;

	public ViewfinderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setCameraManager(CameraManager cameraManager)
	{
		_cameraManager = cameraManager;
	}

	/**
	 * @param ok true po odczytaniu kodu: ramka zmienia kolor, laser znika.
	 */
	public void setOk(boolean ok)
	{
		_ok = ok;
		invalidate();
	}

	public void drawViewfinder()
	{
		invalidate();
	}

	/**
	 * Kwadratowa ramka skanowania na środku widoku.
	 */
	public Rect getFramingRect()
	{
		// Example: a 1080 x 1920 view gives size 648 (60% of 1080), left 216 and top 636, so the
		// frame runs from 216,636 to 864,1284.
		int size = (int) (Math.min(getWidth(), getHeight()) * FrameSizeRatio);
		int left = (getWidth() - size) / 2;
		int top = (getHeight() - size) / 2;
		return new Rect(left, top, left + size, top + size);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Nothing is drawn until a camera manager is set and the view has been laid out with a
		// width.
		if (_cameraManager == null || getWidth() == 0)
		{
			return;
		}
		Rect frame = getFramingRect();
		int width = getWidth();
		int height = getHeight();

		_paint.setStyle(Paint.Style.FILL);
		_paint.setColor(MaskColor);
		// Four rectangles cover everything outside the frame: the full-width band above it, the
		// strips to its left and right, and the full-width band below it.
		canvas.drawRect(0, 0, width, frame.top, _paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, _paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, _paint);
		canvas.drawRect(0, frame.bottom, width, height, _paint);

		_paint.setStyle(Paint.Style.STROKE);
		_paint.setStrokeWidth(FrameStroke);
		_paint.setColor(_ok ? OkFrameColor : FrameColor);
		canvas.drawRect(frame, _paint);

		// The laser is hidden after a read and while the view is disabled.
		if (!_ok && isEnabled())
		{
			_paint.setStyle(Paint.Style.FILL);
			_paint.setColor(LaserColor);
			int middle = frame.centerY();
			// The line is three pixels high (middle - 1 to middle + 2) and is inset by the stroke
			// width, so it stays inside the border.
			canvas.drawRect(frame.left + FrameStroke, middle - 1, frame.right - FrameStroke, middle + 2, _paint);
		}
	}
}
