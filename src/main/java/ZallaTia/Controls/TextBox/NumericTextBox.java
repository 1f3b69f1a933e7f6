/*
 * Extends TextBox with number handling built on BigDecimal. parse turns the trimmed text into a
 * number, and getErrorMessage checks it against the settings (integer or decimal, precision, sign,
 * bounds). getBigDecimalValue returns the number only when both steps succeed, and the integer and
 * float accessors build on it. The setters go the other way through format, which rounds to the
 * settings before the text is set. Validation reuses the same two steps through the addValueErrors
 * hook, and each text change reports the numeric value after the inherited TextValue report.
 */
package ZallaTia.Controls.TextBox;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Validation.ValidationInfo;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * A text box for numbers. The text is read with a comma or a dot as the decimal separator and
 * shown with a comma. Decimal boxes bind "BigDecimalValue", integer boxes "IntegerValue"; text
 * that is not a number, has more decimal places than the precision, is negative in a natural-only
 * box or lies outside the minimum and maximum gives no value and a validation error.
 */
public class NumericTextBox extends TextBox
{
	/**
	 * Messages are translated once, when the class loads; the bound messages get the limit
	 * appended as plain text.
	 */
	private static final String InvalidNumberMessage = Dictionary.getInstance().translate("9c3f1b8e-6a2d-4c57-8e0b-2f4d7a1c5e93", "Niepoprawna wartość liczbowa.", ContextType.UserMessage);
	private static final String NegativeNumberMessage = Dictionary.getInstance().translate("4e7a2c91-0b3d-4f68-9a15-6c8e2d7b3f40", "Wartość nie może być ujemna.", ContextType.UserMessage);
	private static final String TooManyDecimalsMessage = Dictionary.getInstance().translate("b1d5e8a3-7c2f-4a96-8e04-3f6a9c1b2d57", "Zbyt wiele miejsc po przecinku.", ContextType.UserMessage);
	private static final String BelowMinimumMessage = Dictionary.getInstance().translate("6a2f9d4c-1e8b-4b37-a5c0-8d3e7f2a1b64", "Wartość jest mniejsza niż dopuszczalna: ", ContextType.UserMessage);
	private static final String AboveMaximumMessage = Dictionary.getInstance().translate("d8c3a7e1-5f4b-4e29-b6a8-0c1f9e3d7a25", "Wartość jest większa niż dopuszczalna: ", ContextType.UserMessage);

	/**
	 * Defaults: a signed decimal box with two decimal places and no bounds.
	 */
	private boolean _isDecimal = true;
	private int _precision = 2;
	private boolean _onlyNatural = false;
	private boolean _trimTrailingZeros = false;
	private BigDecimal _minValue = null;
	private BigDecimal _maxValue = null;

	public NumericTextBox(Context context)
	{
		super(context);

		setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		// Sets the keyboard for the defaults; each setter that changes the number kind or the sign
		// rule calls it again.
		updateInputType();
	}

	public void setIsDecimal(boolean isDecimal)
	{
		_isDecimal = isDecimal;
		updateInputType();
	}

	/**
	 * Number of decimal places allowed and shown.
	 */
	public void setPrecision(int precision)
	{
		// Changing the precision does not reformat the text already shown; it affects the next
		// format and validation.
		_precision = precision;
	}

	/**
	 * True rejects negative numbers.
	 */
	public void setOnlyNatural(boolean onlyNatural)
	{
		_onlyNatural = onlyNatural;
		updateInputType();
	}

	/**
	 * True shows 2,500 as 2,5 and 3,00 as 3.
	 */
	public void setTrimTrailingZeros(boolean trimTrailingZeros)
	{
		_trimTrailingZeros = trimTrailingZeros;
	}

	public void setMinValue(BigDecimal minValue)
	{
		_minValue = minValue;
	}

	public void setMaxValue(BigDecimal maxValue)
	{
		_maxValue = maxValue;
	}

	private void updateInputType()
	{
		// A number keyboard, plus the decimal flag for decimal boxes and the sign flag unless
		// negatives are rejected.
		int inputType = InputType.TYPE_CLASS_NUMBER;
		if (_isDecimal)
			inputType |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
		if (!_onlyNatural)
			inputType |= InputType.TYPE_NUMBER_FLAG_SIGNED;
		setInputType(inputType);
	}

	@Override
	protected void handleTextChanged()
	{
		super.handleTextChanged();

		// Runs after the TextValue report and the listener in super. Text that parses but is
		// rejected is reported as null, the same as an empty box.
		onPropertyChange(_isDecimal ? "BigDecimalValue" : "IntegerValue", _isDecimal ? getBigDecimalValue() : getIntegerValue());
	}

	/**
	 * The text as typed, trimmed; an empty box gives "".
	 */
	public String getStringValue()
	{
		String text = getTextValue();
		return text != null ? text.trim() : "";
	}

	/**
	 * The number in the box, or null when it is empty or rejected.
	 */
	public BigDecimal getBigDecimalValue()
	{
		BigDecimal value = parse(getStringValue());
		// A number that parses but breaks a rule gives null here, so bindings never receive an
		// invalid value.
		return value != null && getErrorMessage(value) == null ? value : null;
	}

	/**
	 * Shows the number with the box's precision and a comma; null empties the box.
	 */
	public void setBigDecimalValue(BigDecimal value)
	{
		// Null becomes an empty text; otherwise, for example, 2.345 with precision 2 becomes
		// "2,35".
		String text = format(value);

		// Re-setting the same text would report a change that did not happen.
		if (!text.equals(getStringValue()))
			setText(text);
	}

	/**
	 * The number as an integer (decimal places cut off), or null when there is none.
	 */
	public Integer getIntegerValue()
	{
		BigDecimal value = getBigDecimalValue();
		// intValue drops the fraction towards zero, so -2.7 becomes -2; values beyond the int
		// range keep only the low 32 bits.
		return value != null ? value.intValue() : null;
	}

	public void setIntegerValue(Integer value)
	{
		setBigDecimalValue(value != null ? new BigDecimal(value) : null);
	}

	/**
	 * The number as a float; an empty or rejected box gives 0.
	 */
	public float getFloatValue()
	{
		BigDecimal value = getBigDecimalValue();
		// 0 is also returned for a box that holds 0, so callers cannot tell an empty box from zero
		// here.
		return value != null ? value.floatValue() : 0f;
	}

	public void setFloatValue(float value)
	{
		// Float.toString keeps the short decimal form, so 0.1f becomes 0.1 rather than the long
		// binary expansion that new BigDecimal(double) would give.
		setBigDecimalValue(new BigDecimal(Float.toString(value)));
	}

	/**
	 * Reads "12,5", "12.5", "-3" or " 7 "; anything else (including "1,2,3" or "abc") gives null.
	 */
	protected static BigDecimal parse(String text)
	{
		if (text == null)
			return null;

		// Commas become dots and every space is removed, so " 1 000,5 " becomes "1000.5".
		String normalized = text.trim().replace(',', '.').replace(" ", "");

		// The pattern allows one optional sign and at most one dot, with digits on at least one
		// side. "12." and ".5" pass; "1.2.3", "-" and "abc" do not. BigDecimal then reads whatever
		// passed.
		if (normalized.length() == 0 || !normalized.matches("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)"))
			return null;

		return new BigDecimal(normalized);
	}

	private String format(BigDecimal value)
	{
		if (value == null)
			return "";

		// Integer boxes cut off the fraction, so 7.9 becomes 7; decimal boxes round half up to the
		// precision, so 1.005 becomes 1.01 with precision 2.
		BigDecimal scaled = _isDecimal ? value.setScale(_precision, RoundingMode.HALF_UP) : value.setScale(0, RoundingMode.DOWN);

		if (_trimTrailingZeros && scaled.scale() > 0)
		{
			// stripTrailingZeros can give a negative scale: 100.00 strips to scale -2, and
			// setScale(0) brings it back to 100 with scale 0.
			scaled = scaled.stripTrailingZeros();
			if (scaled.scale() < 0)
				scaled = scaled.setScale(0);
		}

		// The dot of the plain string becomes a comma; no thousands separators are added.
		return scaled.toPlainString().replace('.', ',');
	}

	/**
	 * Why a parsed number is rejected, or null when it is accepted.
	 */
	private String getErrorMessage(BigDecimal value)
	{
		// Checks run in this order, and the first failure wins. An integer box accepts 3.0 (its
		// stripped scale is 0) but not 3.5. A decimal box with precision 2 accepts 1.230 but not
		// 1.234. With only-natural set and a minimum of 5, -2 gets the negative message, not the
		// minimum one.
		if (!_isDecimal && value.stripTrailingZeros().scale() > 0)
			return InvalidNumberMessage;
		if (_isDecimal && value.stripTrailingZeros().scale() > _precision)
			return TooManyDecimalsMessage;
		if (_onlyNatural && value.signum() < 0)
			return NegativeNumberMessage;
		// Both bounds are inclusive: a value equal to the minimum or the maximum passes.
		if (_minValue != null && value.compareTo(_minValue) < 0)
			return BelowMinimumMessage + _minValue.toPlainString();
		if (_maxValue != null && value.compareTo(_maxValue) > 0)
			return AboveMaximumMessage + _maxValue.toPlainString();

		return null;
	}

	/**
	 * Text that is not a number, or a number that is rejected, gives an error.
	 */
	@Override
	protected void addValueErrors(List<ValidationInfo> errors)
	{
		String text = getStringValue();

		// An empty box gives no value error; whether empty is allowed is decided by the required
		// check in TextBox.
		if (text.length() > 0)
		{
			BigDecimal value = parse(text);
			String message = value == null ? InvalidNumberMessage : getErrorMessage(value);

			if (message != null)
				errors.add(createError(message));
		}
	}
}
