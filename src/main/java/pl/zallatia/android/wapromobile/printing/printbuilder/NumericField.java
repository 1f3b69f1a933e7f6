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
		return value.setScale(decimals, RoundingMode.HALF_UP).toPlainString();
	}

	public static class Builder extends PrintElement.Builder {
		public Builder(PrintRow row) {
			super(row);
			mAlignText = PrintElement.ALIGN_RIGHT;
		}

		//<editor-fold desc="Setters returning this builder">
		@Override
		public Builder value(String value) {
			super.value(value);
			return this;
		}

		@Override
		public Builder xPosChar(int xPosChar) {
			super.xPosChar(xPosChar);
			return this;
		}

		@Override
		public Builder widthChar(int widthChar) {
			super.widthChar(widthChar);
			return this;
		}

		@Override
		public Builder heightChar(int heightChar) {
			super.heightChar(heightChar);
			return this;
		}

		@Override
		public Builder widthPercent(int widthPercent) {
			super.widthPercent(widthPercent);
			return this;
		}

		@Override
		public Builder fontOptions(int fontOptions) {
			super.fontOptions(fontOptions);
			return this;
		}

		@Override
		public Builder fontDensity(int fontDensity) {
			super.fontDensity(fontDensity);
			return this;
		}

		@Override
		public Builder alignText(int alignText) {
			super.alignText(alignText);
			return this;
		}

		@Override
		public Builder separator(String separator) {
			super.separator(separator);
			return this;
		}

		@Override
		public Builder addFontOption(int fontOption) {
			super.addFontOption(fontOption);
			return this;
		}

		@Override
		public Builder removeFontOption(int fontOption) {
			super.removeFontOption(fontOption);
			return this;
		}

		@Override
		public Builder elementType(int elementType) {
			super.elementType(elementType);
			return this;
		}

		@Override
		public Builder colSpan(int colSpan) {
			super.colSpan(colSpan);
			return this;
		}

		@Override
		public Builder color(int red, int green, int blue) {
			super.color(red, green, blue);
			return this;
		}
		//</editor-fold>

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
