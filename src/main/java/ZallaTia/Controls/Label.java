/*
 * An AppCompatTextView that applies the application font and a default size and colour, and keeps
 * its IControl state in a ControlCore. Its generic value is its text: getValue returns the text
 * and setValue shows toString of any object. setBigDecimalValue stores the exact number for
 * getBigDecimalValue and displays a rounded form. Setting the text any other way leaves that
 * stored number unchanged.
 */
package ZallaTia.Controls;

import ZallaTia.Common.FontManager;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A read-only text control in the application font. Its value is its text; it can be bound as
 * "TextValue" or, showing a number with two decimal places, as "BigDecimalValue".
 */
public class Label extends AppCompatTextView implements ICoreBindingControl
{
	/**
	 * Number of digits shown after the decimal separator.
	 */
	private static final int NumberScale = 2;

	/**
	 * The last number passed to setBigDecimalValue, unrounded; setText and setValue do not touch
	 * it.
	 */
	private BigDecimal _bigDecimalValue;

	private static final float DefaultTextSize = 14f;
	private static final int DefaultTextColor = Color.rgb(18, 29, 48);

	/**
	 * Passing super::setEnabled lets the core reach the TextView's own enabled state without
	 * re-entering the override below.
	 */
	private final ControlCore _core = new ControlCore(this, super::setEnabled);

	public Label(Context context)
	{
		this(context, null);
	}

	/**
	 * The constructor a layout inflates the label with.
	 */
	public Label(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setTypeface(FontManager.getInstance().getFont());
		setTextSize(DefaultTextSize);
		setTextColor(DefaultTextColor);
	}

	public String getTextValue()
	{
		CharSequence text = getText();
		return text != null ? text.toString() : null;
	}

	public void setTextValue(CharSequence value)
	{
		setText(value);
	}

	public BigDecimal getBigDecimalValue()
	{
		return _bigDecimalValue;
	}

	/**
	 * Shows the number with two decimal places and a comma (12,50); null empties the label.
	 */
	public void setBigDecimalValue(BigDecimal value)
	{
		_bigDecimalValue = value;
		// HALF_UP to two places: 12.345 becomes 12.35 and 7 becomes 7.00, and replacing the dot
		// gives 12,35 and 7,00. toPlainString avoids exponent notation for very large or very
		// small values.
		setText(value != null ? value.setScale(NumberScale, RoundingMode.HALF_UP).toPlainString().replace('.', ',') : null);
	}

	/**
	 * Keeps the current font and applies the style (Typeface.NORMAL, BOLD, ITALIC, BOLD_ITALIC).
	 */
	public void setTypeface(int style)
	{
		// If no typeface is set yet, TextView's setTypeface with a null typeface falls back to the
		// default family in the given style.
		setTypeface(getTypeface(), style);
	}

	//<editor-fold desc="IBindingSupport">
	/**
	 * A label only shows a value; it is not validated.
	 */
	@Override
	public void setHardRequired(Boolean value)
	{
	}

	/**
	 * Validation is not turned on for a label, so the flag is ignored.
	 */
	@Override
	public void setEnableValidation(boolean value)
	{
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
		// Only the shown text changes; the number stored by setBigDecimalValue stays as it was.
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
