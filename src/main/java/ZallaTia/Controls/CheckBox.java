/*
 * Check box control whose checked state is the bound property "IsChecked": every real change in
 * setChecked, and every refresh, is passed to ControlCore.onPropertyChange for the bindings. A
 * ControlExtension, created first, holds the label, the validation switch and the validation
 * results, and ControlCore is built with it and with super::setEnabled. getValidationInfo collects
 * errors from the custom callback and from the bindings and hands them to the extension.
 */
package ZallaTia.Controls;

import ZallaTia.Common.FontManager;
import ZallaTia.Common.IControlExtension;
import ZallaTia.Common.OnControlValidation;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Common.Validation.IValidationInfoSupport;
import ZallaTia.Common.Validation.PropertyValidation;

import android.content.Context;
import android.graphics.Color;

import androidx.appcompat.widget.AppCompatCheckBox;

import java.util.ArrayList;
import java.util.List;

/**
 * A two-state check box of the forms, with its label as its text. Its bound property is
 * "IsChecked"; every change of the state is reported to the bindings.
 */
public class CheckBox extends AppCompatCheckBox implements ICoreBindingControl, IExtendedControl, IValidationInfoSupport
{
	private static final float DefaultTextSize = 14f;

	/**
	 * Assigned in the constructor only after the super constructor has run; the null checks on the
	 * core below cover calls made during that constructor.
	 */
	private final ControlExtension _controlExtension;
	private final ControlCore _core;

	private OnControlValidation _onControlValidation;

	public CheckBox(Context context)
	{
		super(context);

		_controlExtension = new ControlExtension(context, this);
		// The extension must exist before the core, because the core is given it.
		_core = new ControlCore(this, super::setEnabled, _controlExtension);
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
		// Reports the state even when it is unchanged. When the state does change, setChecked has
		// already reported it, so the bindings get two notifications: an unchecked box given
		// refresh(true) reports once from setChecked and once here.
		onPropertyChange("IsChecked", isChecked());
	}

	@Override
	public void setChecked(boolean checked)
	{
		// The change is measured before super.setChecked, because afterwards isChecked already
		// holds the new state; setting the same state again reports nothing.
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

		// With validation off, the list is empty and the results stored in the extension are left
		// as they were.
		if (_controlExtension.isValidationEnabled())
		{
			if (_onControlValidation != null)
			{
				// The custom callback runs first, so its error comes before those of the bindings.
				PropertyValidation validation = _onControlValidation.validateControlProperty(this, "IsChecked", isChecked());
				if (validation != null)
					list.add(validation);
			}

			// The validation of the bound entity properties.
			for (Binding binding : _core.getBindings())
			{
				PropertyValidation validation = binding.getValidationInfo();
				if (validation != null)
					list.add(validation);
			}

			// The extension receives the whole list, even when it is empty.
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
		// In touch mode, requestFocus fails for a view that is not focusable in touch mode, so
		// this is switched on only for the request and then off again.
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

	/**
	 * The label is the box's own text.
	 */
	@Override
	public void setLabelText(String value)
	{
		_controlExtension.setLabelText(value);
		// The label is also set as the box's text, since a two-state box has no separate label.
		setText(value);
	}
	//</editor-fold>

	//<editor-fold desc="IBindingSupport">
	@Override
	public void onPropertyChange(String propertyName, Object newValue)
	{
		// Null while the super constructor sets the initial state.
		if (_core != null)
			_core.onPropertyChange(propertyName, newValue);
	}
	//</editor-fold>

	//<editor-fold desc="IControl">
	@Override
	public ControlCore getControlCore()
	{
		return _core;
	}

	@Override
	public Object getValue()
	{
		return getIsChecked();
	}

	@Override
	public void setValue(Object value)
	{
		// Any value that is not a Boolean throws ClassCastException; null unchecks the box.
		setIsChecked((Boolean) value);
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
