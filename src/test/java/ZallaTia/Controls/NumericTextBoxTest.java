/*
 * Checks how numeric text boxes parse, round and range-check their text, and how a required text
 * box validates. The validate helper asks the box for its validation info and then reads the state
 * that call leaves on the control extension. The two calls must run in that order, or the state
 * read is stale.
 */
package ZallaTia.Controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ZallaTia.Common.Validation.ValidationState;
import ZallaTia.Controls.TextBox.NumericTextBox;
import ZallaTia.Controls.TextBox.TextBox;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NumericTextBoxTest
{
	private Context _context;

	@Before
	public void setUp()
	{
		_context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light);
	}

	/**
	 * getValidationInfo is called only for its effect of updating the extension's state; its
	 * return value is ignored.
	 */
	private static ValidationState validate(TextBox box) throws Exception
	{
		box.getValidationInfo();
		return box.getControlExtension().getValidationState();
	}

	@Test
	public void decimalBoxParsesCommaOrDotAndRejectsTextNegativesAndExtraDecimals() throws Exception
	{
		NumericTextBox box = new NumericTextBox(_context);
		box.setIsDecimal(true);
		box.setPrecision(2);
		box.setOnlyNatural(true);

		// A comma is accepted as the decimal separator, so "12,5" reads as 12.5.
		box.setText("12,5");
		assertEquals(new BigDecimal("12.5"), box.getBigDecimalValue());
		assertEquals(12.5f, box.getFloatValue(), 0f);
		assertEquals(ValidationState.Valid, validate(box));

		box.setText("12.25");
		assertEquals(new BigDecimal("12.25"), box.getBigDecimalValue());

		// Each of these texts is rejected: letters, two separators, a negative while only-natural
		// is set, and three decimals where precision is 2. A rejected text reads as a null
		// BigDecimal, a 0 float and Invalid.
		for (String rejected : new String[]{"abc", "1,2,3", "-3", "1,234"})
		{
			box.setText(rejected);
			assertNull(rejected, box.getBigDecimalValue());
			assertEquals(rejected, 0f, box.getFloatValue(), 0f);
			assertEquals(rejected, ValidationState.Invalid, validate(box));
		}

		// With precision 2, the value 3.456 rounds to two places and is formatted with a comma:
		// "3,46".
		box.setBigDecimalValue(new BigDecimal("3.456"));
		assertEquals("3,46", box.getStringValue());
	}

	@Test
	public void integerBoxKeepsItsRangeAndTrimsTrailingZeros() throws Exception
	{
		NumericTextBox box = new NumericTextBox(_context);
		box.setIsDecimal(false);
		box.setMinValue(new BigDecimal(1));
		box.setMaxValue(new BigDecimal(10));

		box.setText("7");
		assertEquals(Integer.valueOf(7), box.getIntegerValue());

		// 11 is above the maximum of 10, so the integer value reads as null and validation fails.
		box.setText("11");
		assertNull(box.getIntegerValue());
		assertEquals(ValidationState.Invalid, validate(box));

		// A decimal text in an integer box yields no integer value.
		box.setText("2,5");
		assertNull(box.getIntegerValue());

		NumericTextBox quantity = new NumericTextBox(_context);
		quantity.setIsDecimal(true);
		quantity.setPrecision(3);
		// Trimming trailing zeros turns 2.5 at precision 3 into "2,5" rather than "2,500".
		quantity.setTrimTrailingZeros(true);
		quantity.setFloatValue(2.5f);
		assertEquals("2,5", quantity.getStringValue());
	}

	@Test
	public void requiredEmptyBoxIsInvalidUntilFilled() throws Exception
	{
		// A plain TextBox marked required fails validation while it is empty.
		TextBox box = new TextBox(_context);
		box.setRequired(true);

		assertEquals(ValidationState.Invalid, validate(box));

		box.setTextValue("Kowalski");
		assertEquals(ValidationState.Valid, validate(box));
	}
}
