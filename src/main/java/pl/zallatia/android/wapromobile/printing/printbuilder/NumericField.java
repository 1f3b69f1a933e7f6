/*
 * Right-aligned number cells whose text is rounded once, in value(BigDecimal, int), before build.
 */
package pl.zallatia.android.wapromobile.printing.printbuilder;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A number printed with a fixed number of decimals ("1234.50"), right-aligned by default.
 */
public class NumericField extends PrintElement {

	protected NumericField(Init<?> init) {
		super(init);
	}

	public static String format(BigDecimal value, int decimals) {
		if (value == null)
			return "";
		// Rounds half up and never uses exponent form: 2.345 at 2 decimals gives "2.35", and 1E+3
		// at 0 decimals gives "1000"; null gives "".
		return value.setScale(decimals, RoundingMode.HALF_UP).toPlainString();
	}

	public static class Builder extends FieldBuilder<Builder> {
		public Builder(PrintRow row) {
			super(row);
			// Set before any setter runs, so a later alignText call still overrides it.
			mAlignText = PrintElement.ALIGN_RIGHT;
		}

		public Builder value(BigDecimal value, int decimals) {
			mValue = format(value, decimals);
			return this;
		}

		@Override
		public NumericField build() {
			return new NumericField(this);
		}
	}
}
