/*
 * Shows the value chosen from a data list as a one-line text field and opens a list dialog on tap.
 * The data, the selection and the dialog belong to the ComboBoxManager created in the constructor.
 * The manager calls updateText whenever the selection or the data changes. It calls
 * onSelectionChanged only when the selected values really differ, which reports "SelectedValue"
 * and "SelectedText" and then runs the listeners. Validation checks the requirement, the optional
 * control validator and every binding, then stores the result in the ControlExtension and
 * refreshes the drawable state, so the background shows valid or invalid.
 */
package ZallaTia.Controls.ComboBox;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.FontManager;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlExtension;
import ZallaTia.Common.OnControlValidation;
import ZallaTia.Common.Theme.Enums.ControlState;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Common.Validation.IValidationInfoSupport;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationInfo;
import ZallaTia.Common.Validation.ValidationState;
import ZallaTia.Common.Validation.ValidationType;
import ZallaTia.Controls.BackgroundFactory;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.ControlCore;
import ZallaTia.Controls.ControlExtension;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnApplyFilter;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.ICoreBindingControl;
import ZallaTia.Controls.IExtendedControl;
import ZallaTia.Controls.R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A field showing the chosen row of a list; a tap opens the list in a dialog. Its bound property
 * is "SelectedValue" (also "SelectedText"); the data and the selection are kept by its
 * ComboBoxManager.
 */
public class ComboBox extends AppCompatTextView implements ICoreBindingControl, IExtendedControl, IValidationInfoSupport
{
	private static final String ControlValidationName = Dictionary.getInstance().translate("e1b0dc94-c719-4526-8e3f-59681e1a0169", "Wartość", ContextType.UserMessage);
	private static final String ControlRequirementErrorMessage = Dictionary.getInstance().translate("6969f9d2-c848-4876-b56d-9486dd8aaf14", "Pole jest wymagane.", ContextType.UserMessage);

	/**
	 * One-item state sets merged into the drawable state by onCreateDrawableState and matched by
	 * the StateListDrawable that setBackgroundStyle builds for the Normal style.
	 */
	private static final int[] STATE_INVALID = {R.attr.state_invalid};
	private static final int[] STATE_VALID = {R.attr.state_valid};

	private static final float TextSize = 16f;
	/**
	 * Scaled once per process through DisplayMeasure; the minimum height is also passed to the
	 * background of the Button style.
	 */
	private static final int Padding = DisplayMeasure.getInstance().scalePixelLength(10);
	private static final int MinimumControlHeight = DisplayMeasure.getInstance().scalePixelLength(43);

	private final ControlExtension _controlExtension;
	private final ControlCore _core;
	private final ComboBoxManager _manager;
	private final List<OnSelectedChanged> _selectedChangedListeners = new ArrayList<>();

	/**
	 * When non-null it overrides isRequired() in getValidationInfo; null leaves the decision to
	 * isRequired().
	 */
	private Boolean _hardRequired = null;

	private OnControlValidation _onControlValidation;

	public ComboBox(Context context)
	{
		super(context);

		// The extension is created first because ControlCore takes it. The core gets
		// super::setEnabled so it can apply the enabled state to the view directly, since this
		// class's setEnabled forwards to the core and calling it back would loop.
		_controlExtension = new ControlExtension(context, this);
		_core = new ControlCore(this, super::setEnabled, _controlExtension);
		_controlExtension.setDialogMode(true);
		_manager = new ComboBoxManager(this);

		setTypeface(FontManager.getInstance().getFont());
		setTextSize(TextSize);
		setTextColor(Color.BLACK);
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.END);
		setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		setPadding(Padding, 0, Padding, 0);
		setMinimumHeight(MinimumControlHeight);
		setBackgroundStyle(ComboBoxStyle.Normal);

		// click() throws a checked Exception, which a click listener cannot pass on, so any
		// failure goes to ExceptionHandler instead.
		setOnClickListener(view -> {
			try
			{
				click();
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		});
	}

	/**
	 * Gives access to settings such as the data source, the mappings and the list type, which the
	 * combo box itself does not expose.
	 */
	public ComboBoxManager getManager()
	{
		return _manager;
	}

	/**
	 * Opens the list dialog; a disabled combo box does not open.
	 */
	public void click() throws Exception
	{
		if (isEnabled())
			_manager.showDialog();
	}

	/**
	 * Does nothing while the dialog has not been built yet.
	 */
	public void closeWindow()
	{
		_manager.closeDialog();
	}

	public void setBackgroundStyle(ComboBoxStyle style)
	{
		Context context = getContext();

		if (style == ComboBoxStyle.Button)
		{
			setBackground(BackgroundFactory.createStateDrawable(
					BackgroundFactory.createBackgroundDrawable(context, BackgroundStyle.WaproGray, MinimumControlHeight),
					BackgroundFactory.getCustomBackgroundDrawable(context, ControlState.Disabled, null, null)));
		}
		else
		{
			// A StateListDrawable uses the first entry whose states all match, so the order sets
			// the priority: disabled beats invalid, invalid beats pressed, and pressed beats
			// valid. The empty set comes last and is the fallback for every other state.
			StateListDrawable drawable = new StateListDrawable();
			drawable.addState(new int[]{-android.R.attr.state_enabled}, BackgroundFactory.getCustomBackgroundDrawable(context, ControlState.Disabled, null, null));
			drawable.addState(new int[]{R.attr.state_invalid}, BackgroundFactory.getCustomBackgroundDrawable(context, ControlState.Invalid, null, null));
			drawable.addState(new int[]{android.R.attr.state_pressed}, BackgroundFactory.getCustomBackgroundDrawable(context, ControlState.Selected, null, null));
			drawable.addState(new int[]{R.attr.state_valid}, BackgroundFactory.getCustomBackgroundDrawable(context, ControlState.Valid, null, null));
			drawable.addState(new int[]{}, BackgroundFactory.getCustomBackgroundDrawable(context, null, null, null));
			setBackground(drawable);
		}
	}

	/**
	 * Shows or hides the clear button of the dialog.
	 */
	public void setEnableClear(boolean enableClear)
	{
		_manager.setEnableClear(enableClear);
	}

	/**
	 * Filter applied by a MultiRowList dialog with business filter controls.
	 */
	public void setOnApplyFilter(OnApplyFilter applyFilter)
	{
		_manager.setOnApplyFilter(applyFilter);
	}

	/**
	 * Adds a business filter control to the MultiRowList of the dialog.
	 */
	public void addControl(IControl control, ControlLayoutInfo layoutInfo)
	{
		_manager.addFilterControl(control);
	}

	/**
	 * Listeners are kept in the order they were added and run in that order; adding the same
	 * listener twice makes it run twice.
	 */
	public void addOnSelectedChanged(OnSelectedChanged onSelectedChanged)
	{
		_selectedChangedListeners.add(onSelectedChanged);
	}

	/**
	 * The selected value of a combo of numeric values, as its callers compare it with ids; null
	 * when nothing is selected. getValue gives the selected value as it is.
	 */
	public Integer getSelectedValue()
	{
		Object value = _manager.getSelectedObject();
		if (value == null || value instanceof Integer)
		{
			return (Integer) value;
		}
		// A Number of another type is truncated by intValue, so a Long 7 gives 7 and a Double 7.9
		// gives 7; any other value is parsed from its text, so the String "12" gives 12.
		return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString());
	}

	/**
	 * setSelectedValue, setSelectedObject and setValue all end in the same manager call, and null
	 * clears the selection.
	 */
	public void setSelectedValue(Object value)
	{
		_manager.setSelectedValue(value);
	}

	/**
	 * The value of the selected row (the first one when several are selected).
	 */
	public Object getSelectedObject()
	{
		return _manager.getSelectedObject();
	}

	public void setSelectedObject(Object value)
	{
		_manager.setSelectedValue(value);
	}

	public String getSelectedText()
	{
		return _manager.getSelectedText();
	}

	public void setSelectedText(String text)
	{
		_manager.setSelectedText(text);
	}

	/**
	 * Clears the marks of the list dialog; the selection stays (the dialog marks it when it opens).
	 */
	public void clear()
	{
		_manager.clearDialogList();
	}

	/**
	 * A code that begins a row's text ("PL" of "PL - Polska") selects that row; another text is
	 * only shown (a caption).
	 */
	@Override
	public void setText(CharSequence text, BufferType type)
	{
		// Called by the super constructor before the manager exists.
		if (_manager != null && text != null && _manager.findRowByText(text.toString(), true) != null)
			_manager.setSelectedText(text.toString());
		else
			super.setText(text, type);
	}

	/**
	 * Writes through super.setText so the shown text skips the override above; the override would
	 * match the text back to a row and select it again. When nothing is selected the manager gives
	 * null, which leaves the field empty.
	 */
	void updateText()
	{
		super.setText(_manager.getSelectedText(), BufferType.NORMAL);
	}

	/**
	 * Reports a new selection to the bindings and the listeners.
	 */
	void onSelectionChanged()
	{
		// The value is reported first and the text second, and the listeners run only after both
		// reports.
		onPropertyChange("SelectedValue", _manager.getSelectedObject());
		onPropertyChange("SelectedText", getSelectedText());

		// Iterates over a copy so a listener may add or remove listeners without a
		// ConcurrentModificationException. Each failure is handled on its own, so the remaining
		// listeners still run.
		for (OnSelectedChanged listener : new ArrayList<>(_selectedChangedListeners))
		{
			try
			{
				listener.selectedChanged();
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
	}

	//<editor-fold desc="Validation">
	@Override
	public List<PropertyValidation> getValidationInfo() throws Exception
	{
		// When validation is disabled an empty list is returned, and the stored validation info
		// and the drawable state stay as they were.
		List<PropertyValidation> list = new ArrayList<>();

		if (_controlExtension.isValidationEnabled())
		{
			PropertyValidation propertyValidation = new PropertyValidation();
			propertyValidation.setPropertyName(ControlValidationName);
			List<ValidationInfo> validationInfoCollection = propertyValidation.getValidationInfoCollection();

			// For example, hard required set to false with isRequired() true means the field is
			// not required; only a null _hardRequired asks isRequired().
			boolean required = _hardRequired != null ? _hardRequired : isRequired();
			if (required && _manager.getSelectedObject() == null)
			{
				ValidationInfo validationInfo = new ValidationInfo();
				validationInfo.setValidationType(ValidationType.Error);
				validationInfo.setMessage(ControlRequirementErrorMessage);
				validationInfoCollection.add(validationInfo);
			}
			// The property entry always carries at least one ValidationInfo; a default one is
			// added when the requirement check found nothing.
			if (validationInfoCollection.isEmpty())
				validationInfoCollection.add(new ValidationInfo());
			list.add(propertyValidation);

			if (_onControlValidation != null)
			{
				// The external validator receives the raw selected value from getSelectedObject,
				// not the Integer form of getSelectedValue.
				PropertyValidation validation = _onControlValidation.validateControlProperty(this, "SelectedValue", _manager.getSelectedObject());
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

			// The list is stored before refreshDrawableState, which rebuilds the state through
			// onCreateDrawableState from the extension's validation state. This switches the
			// background to its valid or invalid entry.
			_controlExtension.setValidationInfoCollection(list);
			refreshDrawableState();
		}

		return list;
	}

	@Override
	public void setOnControlValidation(OnControlValidation onControlValidation)
	{
		_onControlValidation = onControlValidation;
	}

	/**
	 * Opens the list so a value can be chosen.
	 */
	@Override
	public void onError() throws Exception
	{
		click();
	}

	public void setHardRequired(Boolean value)
	{
		_hardRequired = value;
	}

	public void setEnableValidation(boolean value)
	{
		_controlExtension.setValidationEnabled(value);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace)
	{
		// Called by the super constructor before the extension exists.
		if (_controlExtension == null)
			return super.onCreateDrawableState(extraSpace);

		ValidationState validationState = _controlExtension.getValidationState();

		// One extra slot is requested because mergeDrawableStates writes into free space at the
		// end of the array. Any other validation state adds nothing, so only the enabled and
		// pressed entries of the background apply.
		if (validationState == ValidationState.Valid)
			return mergeDrawableStates(super.onCreateDrawableState(extraSpace + 1), STATE_VALID);
		else if (validationState == ValidationState.Invalid)
			return mergeDrawableStates(super.onCreateDrawableState(extraSpace + 1), STATE_INVALID);

		return super.onCreateDrawableState(extraSpace);
	}
	//</editor-fold>

	//<editor-fold desc="IControlExtensionSupport">
	@Override
	public IControlExtension getControlExtension()
	{
		return _controlExtension;
	}
	//</editor-fold>

	//<editor-fold desc="IControl">
	@Override
	public ControlCore getControlCore()
	{
		return _core;
	}

	/**
	 * Unlike getSelectedValue, this returns the selected value without conversion, or null when
	 * nothing is selected.
	 */
	@Override
	public Object getValue()
	{
		return _manager.getSelectedObject();
	}

	@Override
	public void setValue(Object value)
	{
		setSelectedValue(value);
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
