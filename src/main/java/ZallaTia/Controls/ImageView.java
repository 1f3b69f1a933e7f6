/*
 * An AppCompatImageView whose value is its drawable; its IControl state lives in a ControlCore
 * built over the superclass setEnabled.
 */
package ZallaTia.Controls;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image control; images are centred inside by default.
 */
public class ImageView extends AppCompatImageView implements ICoreControl
{
	/**
	 * Passing super::setEnabled lets the core change the real enabled state without calling back
	 * into the override below.
	 */
	private final ControlCore _core = new ControlCore(this, super::setEnabled);

	public ImageView(Context context)
	{
		super(context);

		setScaleType(ScaleType.CENTER_INSIDE);
	}

	//<editor-fold desc="IControl">
	@Override
	public ControlCore getControlCore()
	{
		return _core;
	}

	@Override
	public Object getValue()
	{
		return getDrawable();
	}

	@Override
	public void setValue(Object value)
	{
		// A value that is neither a Drawable nor null throws ClassCastException; null clears the
		// image.
		setImageDrawable((android.graphics.drawable.Drawable) value);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// Called by the super constructor before the core exists; nothing is applied then.
		if (_core != null)
			_core.setEnabled(enabled);
	}
	//</editor-fold>
}
