/*
 * Joins AppCompatButton to the controls' ControlCore: enabling goes through the core, which is
 * given super::setEnabled to change the real view, and the button's value is read and written as
 * its text. A style set with setButtonStyle is stored first and then applied by
 * ButtonStyleFactory, which receives the button itself.
 */
package ZallaTia.Controls.Buttons;

import ZallaTia.Controls.ControlCore;
import ZallaTia.Controls.IButton;
import ZallaTia.Controls.ICoreBindingControl;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A text button of the controls. Its look comes from its ButtonStyle (none until one is set, so a
 * plain button keeps the theme's look); its value is its text.
 */
public class Button extends AppCompatButton implements IButton, ICoreBindingControl
{
	/**
	 * Set through setHardRequired: true makes a value required whatever the extension says.
	 */
	protected Boolean _hardRequired = null;
	/**
	 * Stored by setEnableValidation; true by default.
	 */
	protected boolean _enableValidation = true;

	private ButtonStyle _buttonStyle = null;

	/**
	 * Field initializers run after the super constructor, so the core is still null while that
	 * constructor runs.
	 */
	private final ControlCore _core = new ControlCore(this, super::setEnabled);

	public Button(Context context)
	{
		super(context);
		initialize();
	}

	public Button(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize();
	}

	public Button(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initialize();
	}

	private void initialize()
	{
		// Upper-case transformation of the theme is switched off; texts are shown as given.
		setAllCaps(false);
	}

	@Override
	public ButtonStyle getButtonStyle()
	{
		return _buttonStyle;
	}

	@Override
	public void setButtonStyle(ButtonStyle style)
	{
		// The style is stored before the factory call because the factory is given only the
		// button.
		_buttonStyle = style;
		ButtonStyleFactory.setupButtonForStyle(this);
	}

	/**
	 * Keeps the current font and applies the style (Typeface.NORMAL, BOLD, ...).
	 */
	public void setTypeface(int style)
	{
		setTypeface(getTypeface(), style);
	}

	public void setHardRequired(Boolean value)
	{
		_hardRequired = value;
	}

	public void setEnableValidation(boolean value)
	{
		_enableValidation = value;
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
		// Returns the text as a String; the result is null only when getText gives null.
		return getText() != null ? getText().toString() : null;
	}

	@Override
	public void setValue(Object value)
	{
		// Any value is shown through its toString; null is passed on, which a TextView shows as
		// empty text.
		setText(value != null ? value.toString() : null);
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
