/*
 * Builds the form edit field on AppCompatEditText. It is tied to a ControlCore for bindings and
 * enabling, and to a ControlExtension for the label, the error display and the validation state. A
 * TextWatcher routes every text change to handleTextChanged, which subclasses extend to report
 * more properties. getValidationInfo gathers the control's own check, the custom
 * OnControlValidation result and each binding's validation, stores them in the extension and
 * refreshes the drawable state. onCreateDrawableState then adds the valid or invalid state, and
 * the state-list background changes to match. Subclasses add value rules through addValueErrors.
 */
package ZallaTia.Controls.TextBox;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.FontManager;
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
import ZallaTia.Controls.ControlCore;
import ZallaTia.Controls.ControlExtension;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.ICoreBindingControl;
import ZallaTia.Controls.IExtendedControl;
import ZallaTia.Controls.KeyboardType;
import ZallaTia.Controls.R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * An edit field of the forms. Its bound property is "TextValue": every change of the text is
 * reported to the bindings and to the OnTextChanged listener. Validation (required value, the
 * value itself, the custom validation and the validation of the bound entity properties) marks the
 * field valid or invalid (background and error icon through its ControlExtension).
 */
public class TextBox extends AppCompatEditText implements ICoreBindingControl, IExtendedControl, IValidationInfoSupport
{
	/**
	 * Used as the property name of the control's own validation entry; it and the required message
	 * are translated when the class loads.
	 */
	protected static final String ControlValidationName = Dictionary.getInstance().translate("e1b0dc94-c719-4526-8e3f-59681e1a0169", "Wartość", ContextType.UserMessage);
	protected static final String ControlRequirementErrorMessage = Dictionary.getInstance().translate("6969f9d2-c848-4876-b56d-9486dd8aaf14", "Pole jest wymagane.", ContextType.UserMessage);

	/**
	 * Custom drawable states, merged in onCreateDrawableState and matched by the background's
	 * state list.
	 */
	private static final int[] STATE_INVALID = {R.attr.state_invalid};
	private static final int[] STATE_VALID = {R.attr.state_valid};

	private static final float NormalTextSize = 16f;
	private static final float MiniTextSize = 14f;
	/**
	 * Pixel sizes are scaled once, at class load, through DisplayMeasure; the text sizes above are
	 * in sp, the unit setTextSize(float) uses.
	 */
	private static final int NormalPadding = DisplayMeasure.getInstance().scalePixelLength(10);
	private static final int MiniPadding = DisplayMeasure.getInstance().scalePixelLength(5);
	private static final int MinimumNormalControlHeight = DisplayMeasure.getInstance().scalePixelLength(43);
	private static final int MinimumMiniControlHeight = DisplayMeasure.getInstance().scalePixelLength(32);

	private final ControlExtension _controlExtension;
	private final ControlCore _core;

	/**
	 * Null means the required flag comes from isRequired(); true or false overrides it.
	 */
	protected Boolean _hardRequired = null;

	private OnTextChanged _onTextChanged;
	private OnControlValidation _onControlValidation;

	private final TextWatcher _textWatcher = new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Every edit, including setText from code, arrives here; only afterTextChanged is
			// used, when the new text is in place.
			handleTextChanged();
		}
	};

	public TextBox(Context context)
	{
		super(context);

		// The extension is created after super returns, so overrides called during the super
		// constructor see it as null and must check for that.
		_controlExtension = new ControlExtension(context, this);
		// super::setEnabled lets the core change the view's enabled state without going through
		// the setEnabled override below, which itself delegates to the core.
		_core = new ControlCore(this, super::setEnabled, _controlExtension);
		// Shown with its label when added to a panel.
		_controlExtension.setDialogMode(true);

		setTypeface(FontManager.getInstance().getFont());
		setTextColor(Color.BLACK);
		setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		setBackground(createBackground(context));
		// Applies the Normal text size, padding and minimum height.
		setStyle(Style.Normal);
		addTextChangedListener(_textWatcher);
	}

	/**
	 * Backgrounds by state; the first matching entry wins, so the custom validation states come
	 * before focus and the plain enabled state.
	 */
	private static StateListDrawable createBackground(Context context)
	{
		StateListDrawable drawable = new StateListDrawable();
		// With this order, an invalid field keeps its invalid background while focused, a valid
		// field shows the focused background while it has focus, and a disabled field always shows
		// the disabled one.
		drawable.addState(new int[]{-android.R.attr.state_enabled}, BackgroundFactory.getCustomBackgroundDrawable(context, ControlState.Disabled, null, null));
		drawable.addState(new int[]{R.attr.state_invalid}, BackgroundFactory.getCustomBackgroundDrawable(context, ControlState.Invalid, null, null));
		drawable.addState(new int[]{android.R.attr.state_focused}, BackgroundFactory.getCustomBackgroundDrawable(context, ControlState.Selected, null, null));
		drawable.addState(new int[]{R.attr.state_valid}, BackgroundFactory.getCustomBackgroundDrawable(context, ControlState.Valid, null, null));
		// The empty state set matches anything, so it is the fallback and must stay last.
		drawable.addState(new int[]{}, BackgroundFactory.getCustomBackgroundDrawable(context, null, null, null));
		return drawable;
	}

	protected void handleTextChanged()
	{
		String text = getTextValue();

		// Bindings are told first, then the single OnTextChanged listener; the listener's
		// exceptions go to ExceptionHandler, so they do not escape the TextWatcher.
		onPropertyChange("TextValue", text);

		if (_onTextChanged != null)
		{
			try
			{
				_onTextChanged.changed(text);
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
	}

	public String getTextValue()
	{
		// getText may be null, and then null is passed on rather than an empty string.
		return getText() != null ? getText().toString() : null;
	}

	public void setTextValue(String value)
	{
		setText(value);
	}

	public void setOnTextChanged(OnTextChanged onTextChanged)
	{
		_onTextChanged = onTextChanged;
	}

	public void setKeyboardType(KeyboardType keyboardType)
	{
		// KeyboardType supplies the InputType flags; this replaces the current input type.
		setInputType(keyboardType.getInputType());
	}

	/**
	 * Longest text that can be typed.
	 */
	public void setMaxLength(int length)
	{
		// setFilters replaces any filters set before, so afterwards the length filter is the only
		// one.
		setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
	}

	/**
	 * Fixed number of text lines; one line makes the box single-line.
	 */
	public void setTextLines(int lines)
	{
		// setLines comes after setSingleLine, so the requested count is the final line limit.
		setSingleLine(lines == 1);
		setLines(lines);
	}

	public void setStyle(Style style)
	{
		boolean mini = style == Style.Mini;
		int padding = mini ? MiniPadding : NormalPadding;

		setTextSize(mini ? MiniTextSize : NormalTextSize);
		// Vertical padding is 0; the text is centred by the gravity within the minimum height.
		setPadding(padding, 0, padding, 0);
		setMinimumHeight(mini ? MinimumMiniControlHeight : MinimumNormalControlHeight);
	}

	//<editor-fold desc="Validation">
	@Override
	public List<PropertyValidation> getValidationInfo() throws Exception
	{
		List<PropertyValidation> list = new ArrayList<>();

		// With validation disabled, the list stays empty and the extension's stored validation is
		// left as it was.
		if (_controlExtension.isValidationEnabled())
		{
			// The control's own entry is never null here unless a subclass override returns null.
			PropertyValidation controlValidation = getControlValidationInfo();
			if (controlValidation != null)
				list.add(controlValidation);

			PropertyValidation propertyValidation = getControlPropertyValidation();
			if (propertyValidation != null)
				list.add(propertyValidation);

			addBindingValidation(list);

			// After the list is stored, refreshDrawableState makes onCreateDrawableState run
			// again, and it reads the extension's validation state for the background.
			_controlExtension.setValidationInfoCollection(list);
			refreshDrawableState();
		}

		return list;
	}

	/**
	 * An empty required box gives an error. The collection is never empty: without an error it
	 * holds one default (Ok) entry.
	 */
	protected PropertyValidation getControlValidationInfo()
	{
		PropertyValidation propertyValidation = new PropertyValidation();
		propertyValidation.setPropertyName(ControlValidationName);
		List<ValidationInfo> validationInfoCollection = propertyValidation.getValidationInfoCollection();

		boolean required = _hardRequired != null ? _hardRequired : isRequired();
		String text = getTextValue();

		// Whitespace-only text counts as empty for the required check.
		if (required && (text == null || text.trim().length() == 0))
		{
			validationInfoCollection.add(createError(ControlRequirementErrorMessage));
		}

		// Value errors come after the required error; NumericTextBox adds nothing for empty text,
		// so an empty required number box shows only the required error.
		addValueErrors(validationInfoCollection);

		if (validationInfoCollection.isEmpty())
			validationInfoCollection.add(new ValidationInfo());

		return propertyValidation;
	}

	/**
	 * Adds the errors of the value itself; a plain text box accepts any text.
	 */
	protected void addValueErrors(List<ValidationInfo> errors)
	{
	}

	protected static ValidationInfo createError(String message)
	{
		ValidationInfo validationInfo = new ValidationInfo();
		validationInfo.setValidationType(ValidationType.Error);
		validationInfo.setMessage(message);
		return validationInfo;
	}

	/**
	 * The validation of the bound entity properties (e.g. a value the entity does not accept).
	 */
	private void addBindingValidation(List<PropertyValidation> list) throws Exception
	{
		for (Binding binding : _core.getBindings())
		{
			// A binding with nothing to report returns null and is skipped.
			PropertyValidation validation = binding.getValidationInfo();
			if (validation != null)
				list.add(validation);
		}
	}

	protected PropertyValidation getControlPropertyValidation() throws Exception
	{
		// Passes the current text, under the property name TextValue, to the custom validation;
		// without one there is no entry.
		if (_onControlValidation != null)
			return _onControlValidation.validateControlProperty(this, "TextValue", getTextValue());

		return null;
	}

	@Override
	public void setOnControlValidation(OnControlValidation onControlValidation)
	{
		_onControlValidation = onControlValidation;
	}

	/**
	 * Moves the focus to the box, so the error popup shows next to it.
	 */
	@Override
	public void onError()
	{
		// Gaining focus also shows the error through onFocusChanged; the direct showError call
		// covers a box that already had focus.
		requestFocus();
		_controlExtension.showError();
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

		// Any validation state other than Valid or Invalid adds nothing, so the background falls
		// back to focus or the default.
		ValidationState validationState = _controlExtension.getValidationState();

		// extraSpace + 1 reserves room for the one state that is merged in.
		if (validationState == ValidationState.Valid)
			return mergeDrawableStates(super.onCreateDrawableState(extraSpace + 1), STATE_VALID);
		else if (validationState == ValidationState.Invalid)
			return mergeDrawableStates(super.onCreateDrawableState(extraSpace + 1), STATE_INVALID);

		return super.onCreateDrawableState(extraSpace);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
	{
		super.onFocusChanged(focused, direction, previouslyFocusedRect);

		// Focus can change while the super constructor runs, before the extension exists.
		if (_controlExtension == null)
			return;

		// The error display follows focus: it is shown when the box gains focus and hidden when it
		// loses it.
		if (focused)
			_controlExtension.showError();
		else
			_controlExtension.hideError();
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

	@Override
	public Object getValue()
	{
		return getTextValue();
	}

	@Override
	public void setValue(Object value)
	{
		// Any value is stored as its toString text; null clears the box.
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
