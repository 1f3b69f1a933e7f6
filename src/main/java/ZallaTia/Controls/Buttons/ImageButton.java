/*
 * Image counterpart of Button: it uses the same ControlCore enabling and ButtonStyleFactory
 * styling, but its value is the Drawable it shows.
 */
package ZallaTia.Controls.Buttons;

import ZallaTia.Controls.ControlCore;
import ZallaTia.Controls.IButton;
import ZallaTia.Controls.ICoreControl;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * An image button of the controls, styled by its ButtonStyle; the image is centred inside.
 */
public class ImageButton extends AppCompatImageButton implements IButton, ICoreControl
{
	private ButtonStyle _buttonStyle = null;

	/**
	 * super::setEnabled lets the core change the real view without running this class's override
	 * again.
	 */
	private final ControlCore _core = new ControlCore(this, super::setEnabled);

	public ImageButton(Context context)
	{
		super(context);

		setScaleType(ScaleType.CENTER_INSIDE);
	}

	@Override
	public ButtonStyle getButtonStyle()
	{
		return _buttonStyle;
	}

	@Override
	public void setButtonStyle(ButtonStyle style)
	{
		_buttonStyle = style;
		ButtonStyleFactory.setupButtonForStyle(this);
	}

	@Override
	public void setMinHeight(int height)
	{
		// Maps the interface's setMinHeight onto View.setMinimumHeight.
		setMinimumHeight(height);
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
		// Any value other than a Drawable or null throws ClassCastException; null clears the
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
