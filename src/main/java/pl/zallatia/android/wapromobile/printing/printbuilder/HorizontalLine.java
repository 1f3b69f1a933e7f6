package pl.zallatia.android.wapromobile.printing.printbuilder;

/**
 * A line made of the value's character repeated over the element's width (-1: to the end of the
 * line).
 */
public class HorizontalLine extends PrintElement {

	protected HorizontalLine(Init<?> init) {
		super(init);
	}

	/**
	 * The text of the line for the given width.
	 */
	public String getLine(int width) {
		String pattern = (mValue == null || mValue.length() == 0) ? "-" : mValue;
		StringBuilder sb = new StringBuilder(width);
		while (sb.length() < width)
			sb.append(pattern);
		sb.setLength(Math.max(width, 0));
		return sb.toString();
	}

	public static class Builder extends PrintElement.Builder {
		public Builder(PrintRow row) {
			super(row);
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

		@Override
		public HorizontalLine build() {
			return new HorizontalLine(this);
		}
	}
}
