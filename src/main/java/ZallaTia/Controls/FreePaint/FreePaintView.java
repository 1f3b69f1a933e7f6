/*
 * A touch-drawing view that collects every stroke into one Path and tracks the box of the touched
 * points. Touch events extend the path and the box. The first touch on an empty picture sets the
 * picture flag, reports it to the value listener, and enables clearing and the action button on
 * the owning SignatureEdit. clear resets the path, the box and the flag together. getBitmap and
 * getPNGImage redraw the path onto white at the view's current size; getBitmap can also crop to
 * the recorded box.
 */
package ZallaTia.Controls.FreePaint;

import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnValueChangedWithValue;
import ZallaTia.Controls.Signature.SignatureEdit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * The drawing surface of FreePaint: finger or stylus strokes are drawn in black. The first stroke
 * lets the signature be saved and cleared; every change reports whether there is a picture.
 * The picture can be cut to the drawn area (plus a margin).
 */
public class FreePaintView extends View
{
	private static final int CropMargin = DisplayMeasure.getInstance().scalePixelLength(5);
	/**
	 * PNG is lossless, so Android ignores the quality value for this format.
	 */
	private static final int PngQuality = 100;

	private final SignatureEdit _signatureEdit;
	private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path _path = new Path();
	/**
	 * The box covers touch points only, not the curve or the stroke width; getBitmap adds the
	 * stroke width and a margin when it crops.
	 */
	private final RectF _drawnBounds = new RectF();

	private boolean _hasPicture = false;
	private boolean _cropToUserDraw = false;
	/**
	 * The previous touch point, used as the control point of the next quadratic segment.
	 */
	private float _lastX, _lastY;
	private OnValueChangedWithValue _onValueChangedWithValue;

	public FreePaintView(Context context, SignatureEdit signatureEdit)
	{
		super(context);

		_signatureEdit = signatureEdit;

		_paint.setColor(Color.BLACK);
		_paint.setStyle(Paint.Style.STROKE);
		_paint.setStrokeJoin(Paint.Join.ROUND);
		_paint.setStrokeCap(Paint.Cap.ROUND);
		_paint.setStrokeWidth(DisplayMeasure.getInstance().scalePixelLength(3));
	}

	public void setOnValueChangedWithValue(OnValueChangedWithValue onValueChangedWithValue)
	{
		_onValueChangedWithValue = onValueChangedWithValue;
	}

	/**
	 * Stroke width in design pixels.
	 */
	public void setBrushSize(float size)
	{
		// The whole path is drawn with this one paint, so a new width also changes strokes already
		// drawn, both on screen and in later renders.
		_paint.setStrokeWidth(DisplayMeasure.getInstance().scalePixelLength(size));
	}

	public void setCropToUserDraw(boolean crop)
	{
		_cropToUserDraw = crop;
	}

	public boolean hasPicture()
	{
		return _hasPicture;
	}

	public boolean isEmpty()
	{
		return !_hasPicture;
	}

	/**
	 * Removes the picture.
	 */
	public void clear()
	{
		_path.reset();
		_drawnBounds.setEmpty();
		// The value listener is told false even when the picture was already empty.
		setHasPicture(false);
		invalidate();
	}

	private void setHasPicture(boolean hasPicture)
	{
		_hasPicture = hasPicture;

		// The flag is boxed to Boolean for the listener.
		if (_onValueChangedWithValue != null)
			_onValueChangedWithValue.onValueChanged(hasPicture);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning false on ACTION_DOWN while disabled refuses the rest of the gesture too.
		if (!isEnabled())
			return false;

		float x = event.getX();
		float y = event.getY();

		// getAction is not masked, so events of a second finger carry extra bits and fall to the
		// default branch; only the first pointer draws.
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				_path.moveTo(x, y);
				// A dot: a tap without moving still leaves a mark.
				_path.lineTo(x + 0.1f, y);
				break;
			// Example: with the last point at (10,10) and a new point at (20,30), the curve bends
			// toward (10,10) and ends at (15,20), halfway to the latest touch. ACTION_UP then
			// draws a straight line to the final point.
			case MotionEvent.ACTION_MOVE:
				// Smooths the stroke through the midpoints of the touch points.
				_path.quadTo(_lastX, _lastY, (x + _lastX) / 2, (y + _lastY) / 2);
				break;
			case MotionEvent.ACTION_UP:
				_path.lineTo(x, y);
				break;
			default:
				// ACTION_CANCEL and other actions leave the path unchanged, with no box update and
				// no redraw.
				return false;
		}

		// This reads the flag before the state change just below, so the first DOWN on an empty
		// picture restarts the box.
		includePoint(x, y);
		_lastX = x;
		_lastY = y;

		// Only a DOWN on an empty picture changes state, so the listener and SignatureEdit are
		// notified once per picture, not once per stroke.
		if (event.getAction() == MotionEvent.ACTION_DOWN && !_hasPicture)
		{
			setHasPicture(true);
			_signatureEdit.setCanClear(true);
			_signatureEdit.setActionButtonEnabled(true);
		}

		invalidate();
		return true;
	}

	private void includePoint(float x, float y)
	{
		// The first point of a new picture starts the bounds.
		if (_hasPicture)
			_drawnBounds.union(x, y);
		else
			_drawnBounds.set(x, y, x, y);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		canvas.drawPath(_path, _paint);
	}

	/**
	 * A new bitmap of the picture on white (cut to the drawn area when cropping is on), or null
	 * when nothing is drawn or the view has no size yet.
	 */
	public Bitmap getBitmap()
	{
		// A zero width or height would make Bitmap.createBitmap throw, hence the size check.
		if (!_hasPicture || getWidth() <= 0 || getHeight() <= 0)
			return null;

		Bitmap full = renderPicture();

		if (!_cropToUserDraw)
			return full;

		// Half the stroke lies outside the touch points, hence the stroke width in the margin; the
		// +1 keeps the right and bottom edge pixels after the int cast. Example: with a margin of
		// 5, stroke width 3 and a box from 50 to 120, the crop spans 42 to 129.
		float margin = CropMargin + _paint.getStrokeWidth();
		int left = (int) Math.max(0, _drawnBounds.left - margin);
		int top = (int) Math.max(0, _drawnBounds.top - margin);
		int right = (int) Math.min(full.getWidth(), _drawnBounds.right + margin + 1);
		int bottom = (int) Math.min(full.getHeight(), _drawnBounds.bottom + margin + 1);

		// Math.max keeps both sizes at least 1 when clamping collapses the box, since createBitmap
		// rejects zero sizes.
		Bitmap cropped = Bitmap.createBitmap(full, left, top, Math.max(1, right - left), Math.max(1, bottom - top));
		// createBitmap can return the source bitmap itself; recycling it in that case would
		// destroy the result.
		if (cropped != full)
			full.recycle();
		return cropped;
	}

	private Bitmap renderPicture()
	{
		// The bitmap always has the view's full size and is drawn off-screen. It therefore holds
		// only the path on white, whatever other views draw behind it.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		canvas.drawPath(_path, _paint);
		return bitmap;
	}

	/**
	 * The whole drawing area as PNG bytes (an empty area when nothing is drawn), or null when the
	 * view has no size yet.
	 */
	public byte[] getPNGImage()
	{
		// Unlike getBitmap, this does not check the picture flag.
		if (getWidth() <= 0 || getHeight() <= 0)
			return null;

		Bitmap bitmap = renderPicture();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, PngQuality, stream);
		// The bitmap is recycled right after compressing, since only the bytes are returned.
		bitmap.recycle();
		return stream.toByteArray();
	}
}
