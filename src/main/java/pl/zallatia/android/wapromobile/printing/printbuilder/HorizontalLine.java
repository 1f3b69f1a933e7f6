/*
 * A ruling element whose text is made by getLine only once the layout knows the width.
 */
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
		// A null or empty value draws with '-'; the pattern is repeated and then cut, so "=-" over
		// 5 columns gives "=-=-=", and a width of 0 gives "".
		String pattern = (mValue == null || mValue.length() == 0) ? "-" : mValue;
		StringBuilder sb = new StringBuilder(width);
		while (sb.length() < width)
			sb.append(pattern);
		sb.setLength(Math.max(width, 0));
		return sb.toString();
	}

	public static class Builder extends FieldBuilder<Builder> {
		public Builder(PrintRow row) {
			super(row);
		}

		@Override
		public HorizontalLine build() {
			return new HorizontalLine(this);
		}
	}
}
