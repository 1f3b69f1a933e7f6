package ZallaTia.Controls.Buttons;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Common.Validation.IBindingSupport;
import ZallaTia.Common.Validation.PropertyChangeHandler;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.IButton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatButton;

import java.util.ArrayList;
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

	protected final List<Binding> _bindings = new ArrayList<>();
	private final PropertyChangeHandler _propertyChangeHandler = new PropertyChangeHandler(this);

	private ButtonStyle _buttonStyle = null;

	private final UUID _objectId = UUID.randomUUID();
	private boolean _canBeEnabled = true;
	private Boolean _hardEnabled, _hardVisible;
	private Unit _minHeight, _minWidth;

	private IControl.OnEnabledChanged _enabledChanged;
	private IControl.OnVisibleChanged _visibleChanged;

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
		_bindings.add(binding);
	}

	@Override
	public void clearBindings()
	{
		for (Binding binding : _bindings)
		{
			binding.clearBinding();
		}
		_bindings.clear();
	}

	@Override
	public List<Binding> getBindings()
	{
		return _bindings;
	}

	@Override
	public PropertyChangeHandler getPropertyHandler()
	{
		return _propertyChangeHandler;
	}

	@Override
	public void onPropertyChange(String propertyName, Object newValue)
	{
		if (_propertyChangeHandler != null)
		{
			_propertyChangeHandler.firePropertyChange(propertyName, newValue);
		}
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
		return _minHeight;
	}

	@Override
	public Unit getMinWidthAsUnit()
	{
		return _minWidth;
	}

	@Override
	public void setMinHeight(Unit height)
	{
		_minHeight = height;
		if (height != null)
			setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(height.getLength()));
	}

	@Override
	public void setMinWidth(Unit width)
	{
		_minWidth = width;
		if (width != null)
			setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(width.getLength()));
	}

	@Override
	public boolean isVisible()
	{
		return getVisibility() == VISIBLE;
	}

	@Override
	public void setVisible(boolean visible)
	{
		if (_hardVisible == null)
		{
			setVisibility(visible ? VISIBLE : GONE);

			if (_visibleChanged != null)
			{
				try
				{
					_visibleChanged.visibleChanged(visible);
				}
				catch (Exception e)
				{
					ExceptionHandler.handleException(e);
				}
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		if (_hardEnabled == null && _canBeEnabled)
			enable(enabled);
	}

	private void enable(boolean enabled)
	{
		super.setEnabled(enabled);

		if (_enabledChanged != null)
		{
			try
			{
				_enabledChanged.enabledChanged(enabled);
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
	}

	@Override
	public void setCanBeEnabled(boolean canBeEnabled)
	{
		_canBeEnabled = canBeEnabled;
		if (canBeEnabled && _hardEnabled != null)
			enable(_hardEnabled);
	}

	@Override
	public void setHardEnabled(Boolean enabled)
	{
		_hardEnabled = null;
		if (enabled != null)
			setEnabled(enabled);
		_hardEnabled = enabled;
	}

	@Override
	public void setHardVisible(Boolean visible)
	{
		_hardVisible = null;
		if (visible != null)
			setVisible(visible);
		_hardVisible = visible;
	}

	@Override
	public void setOnEnabledChanged(IControl.OnEnabledChanged onEnabledChanged)
	{
		_enabledChanged = onEnabledChanged;
	}

	@Override
	public void setOnVisibleChanged(IControl.OnVisibleChanged onVisibleChanged)
	{
		_visibleChanged = onVisibleChanged;
	}

	@Override
	public UUID getObjectId()
	{
		return _objectId;
	}

	@Override
	public IControl getControlParent()
	{
		ViewParent parent = getParent();
		return parent instanceof IControl ? (IControl) parent : null;
	}

	@Override
	public Unit getControlHeight()
	{
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredHeight()));
	}

	@Override
	public Unit getControlWidth()
	{
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredWidth()));
	}
	//</editor-fold>
}
