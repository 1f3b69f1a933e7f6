package ZallaTia.Controls.Buttons;

import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Common.Validation.IBindingSupport;
import ZallaTia.Common.Validation.PropertyChangeHandler;
import ZallaTia.Controls.ControlCore;
import ZallaTia.Controls.IButton;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import java.util.List;
import java.util.UUID;

/**
 * A text button of the controls. Its look comes from its ButtonStyle (none until one is set, so a
 * plain button keeps the theme's look); its value is its text.
 */
public class Button extends AppCompatButton implements IButton, IControl, IBindingSupport
{
	/**
	 * Set through setHardRequired: true makes a value required whatever the extension says.
	 */
	protected Boolean _hardRequired = null;
	protected boolean _enableValidation = true;

	private ButtonStyle _buttonStyle = null;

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

	//<editor-fold desc="IBindingSupport">
	@Override
	public void addBinding(Binding binding)
	{
		_core.addBinding(binding);
	}

	@Override
	public void clearBindings()
	{
		_core.clearBindings();
	}

	@Override
	public List<Binding> getBindings()
	{
		return _core.getBindings();
	}

	@Override
	public PropertyChangeHandler getPropertyHandler()
	{
		return _core.getPropertyHandler();
	}

	@Override
	public void onPropertyChange(String propertyName, Object newValue)
	{
		_core.onPropertyChange(propertyName, newValue);
	}
	//</editor-fold>

	//<editor-fold desc="IControl">
	@Override
	public Object getValue()
	{
		return getText() != null ? getText().toString() : null;
	}

	@Override
	public void setValue(Object value)
	{
		setText(value != null ? value.toString() : null);
	}

	@Override
	public Unit getMinHeightAsUnit()
	{
		return _core.getMinHeightAsUnit();
	}

	@Override
	public Unit getMinWidthAsUnit()
	{
		return _core.getMinWidthAsUnit();
	}

	@Override
	public void setMinHeight(Unit height)
	{
		_core.setMinHeight(height);
	}

	@Override
	public void setMinWidth(Unit width)
	{
		_core.setMinWidth(width);
	}

	@Override
	public boolean isVisible()
	{
		return _core.isVisible();
	}

	@Override
	public void setVisible(boolean visible)
	{
		_core.setVisible(visible);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// Called by the super constructor before the core exists; nothing is applied then.
		if (_core != null)
			_core.setEnabled(enabled);
	}

	@Override
	public void setCanBeEnabled(boolean canBeEnabled)
	{
		_core.setCanBeEnabled(canBeEnabled);
	}

	@Override
	public void setHardEnabled(Boolean enabled)
	{
		_core.setHardEnabled(enabled);
	}

	@Override
	public void setHardVisible(Boolean visible)
	{
		_core.setHardVisible(visible);
	}

	@Override
	public void setOnEnabledChanged(IControl.OnEnabledChanged onEnabledChanged)
	{
		_core.setOnEnabledChanged(onEnabledChanged);
	}

	@Override
	public void setOnVisibleChanged(IControl.OnVisibleChanged onVisibleChanged)
	{
		_core.setOnVisibleChanged(onVisibleChanged);
	}

	@Override
	public UUID getObjectId()
	{
		return _core.getObjectId();
	}

	@Override
	public IControl getControlParent()
	{
		return _core.getControlParent();
	}

	@Override
	public Unit getControlHeight()
	{
		return _core.getControlHeight();
	}

	@Override
	public Unit getControlWidth()
	{
		return _core.getControlWidth();
	}
	//</editor-fold>
}
