package ZallaTia.Controls;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.FontManager;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlExtension;
import ZallaTia.Common.IControlExtensionSupport;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnControlValidation;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Common.Validation.IBindingSupport;
import ZallaTia.Common.Validation.IValidationInfoSupport;
import ZallaTia.Common.Validation.PropertyChangeHandler;
import ZallaTia.Common.Validation.PropertyValidation;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatCheckBox;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A two-state check box of the forms, with its label as its text. Its bound property is
 * "IsChecked"; every change of the state is reported to the bindings.
 */
public class CheckBox extends AppCompatCheckBox implements IControl, IControlExtensionSupport, IBindingSupport, IValidationInfoSupport
{
	private static final float DefaultTextSize = 14f;

	protected final List<Binding> _bindings = new ArrayList<>();
	private final PropertyChangeHandler _propertyChangeHandler = new PropertyChangeHandler(this);
	private final ControlExtension _controlExtension;
	private final UUID _objectId = UUID.randomUUID();

	private boolean _canBeEnabled = true;
	private Boolean _hardEnabled, _hardVisible;
	private Unit _minHeight, _minWidth;

	private OnControlValidation _onControlValidation;
	private IControl.OnEnabledChanged _enabledChanged;
	private IControl.OnVisibleChanged _visibleChanged;

	public CheckBox(Context context)
	{
		super(context);

		_controlExtension = new ControlExtension(context, this);
		_controlExtension.setDialogMode(true);

		setTypeface(FontManager.getInstance().getFont());
		setTextColor(Color.BLACK);
		setTextSize(DefaultTextSize);
	}

	/**
	 * A two-state box is never three-state; ControlExtension shows its label as its text.
	 */
	public boolean isThreeState()
	{
		return false;
	}

	public boolean getChecked()
	{
		return isChecked();
	}

	public Boolean getIsChecked()
	{
		return isChecked();
	}

	/**
	 * Null counts as unchecked.
	 */
	public void setIsChecked(Boolean value)
	{
		setChecked(value != null && value);
	}

	/**
	 * Sets the state and reports it to the bindings even when it did not change.
	 */
	public void refresh(Boolean value)
	{
		setIsChecked(value);
		onPropertyChange("IsChecked", isChecked());
	}

	@Override
	public void setChecked(boolean checked)
	{
		boolean changed = checked != isChecked();

		super.setChecked(checked);

		if (changed)
			onPropertyChange("IsChecked", checked);
	}

	//<editor-fold desc="Validation">
	/**
	 * A check box always has a value; only the custom validation and the bound entity properties
	 * can give errors.
	 */
	@Override
	public List<PropertyValidation> getValidationInfo() throws Exception
	{
		List<PropertyValidation> list = new ArrayList<>();

		if (_controlExtension.isValidationEnabled())
		{
			if (_onControlValidation != null)
			{
				PropertyValidation validation = _onControlValidation.validateControlProperty(this, "IsChecked", isChecked());
				if (validation != null)
					list.add(validation);
			}

			// The validation of the bound entity properties.
			for (Binding binding : _bindings)
			{
				PropertyValidation validation = binding.getValidationInfo();
				if (validation != null)
					list.add(validation);
			}

			_controlExtension.setValidationInfoCollection(list);
		}

		return list;
	}

	@Override
	public void setOnControlValidation(OnControlValidation onControlValidation)
	{
		_onControlValidation = onControlValidation;
	}

	@Override
	public void onError()
	{
		setFocusableInTouchMode(true);
		requestFocus();
		setFocusableInTouchMode(false);
	}

	public void setHardRequired(Boolean value)
	{
	}

	public void setEnableValidation(boolean value)
	{
		_controlExtension.setValidationEnabled(value);
	}
	//</editor-fold>

	//<editor-fold desc="IControlExtensionSupport">
	@Override
	public IControlExtension getControlExtension()
	{
		return _controlExtension;
	}

	@Override
	public String getLabelText()
	{
		return _controlExtension.getLabelText();
	}

	/**
	 * The label is the box's own text.
	 */
	@Override
	public void setLabelText(String value)
	{
		_controlExtension.setLabelText(value);
		setText(value);
	}

	@Override
	public String getNotificationInfo()
	{
		return _controlExtension.getNotificationInfo();
	}

	@Override
	public void setNotificationInfo(String value)
	{
		_controlExtension.setNotificationInfo(value);
	}

	@Override
	public boolean isDialogMode()
	{
		return _controlExtension.isDialogMode();
	}

	@Override
	public void setDialogMode(boolean value)
	{
		_controlExtension.setDialogMode(value);
	}

	@Override
	public boolean isHideValidation()
	{
		return _controlExtension.isHideValidation();
	}

	@Override
	public void setHideValidation(boolean value)
	{
		_controlExtension.setHideValidation(value);
	}

	@Override
	public boolean isRequired()
	{
		return _controlExtension.isRequired();
	}

	@Override
	public void setRequired(boolean value)
	{
		_controlExtension.setRequired(value);
	}

	@Override
	public IControl getValidationView()
	{
		return _controlExtension.getValidationView();
	}

	@Override
	public void setValidationView(IControl value)
	{
		_controlExtension.setValidationView(value);
	}
	//</editor-fold>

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
		// Null while the super constructor sets the initial state.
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
		return getIsChecked();
	}

	@Override
	public void setValue(Object value)
	{
		setIsChecked((Boolean) value);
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
			_controlExtension.setVisible(visible);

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
		// Called by the super constructor before the extension exists.
		if (_controlExtension != null)
			_controlExtension.setEnabled(enabled);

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
