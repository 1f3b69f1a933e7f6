package pl.zallatia.android.wapromobile.printing.printbuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A date printed with a pattern; "&lt;date_sep&gt;" in the pattern stands for the date separator.
 */
public class DateTimeField extends PrintElement {

	public static final String DATE_SEPARATOR = "-";
	private static final String DATE_SEPARATOR_TAG = "<date_sep>";
	private static final String DEFAULT_FORMAT = "yyyy<date_sep>MM<date_sep>dd";

	protected DateTimeField(Init<?> init) {
		super(init);
	}

	/**
	 * The date as yyyy-MM-dd; empty for null.
	 */
	public static String formatDateTime(Date date) {
		return formatDateTime(date, DEFAULT_FORMAT);
	}

	public static String formatDateTime(Date date, String format) {
		if (date == null)
			return "";
		String pattern = format.replace(DATE_SEPARATOR_TAG, DATE_SEPARATOR);
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	public static class Builder extends PrintElement.Builder {
		private Date mDate = null;
		private String mFormat = DEFAULT_FORMAT;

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

		public Builder value(Date date) {
			mDate = date;
			return this;
		}

		public Builder format(String format) {
			mFormat = format;
			return this;
		}

		@Override
		public DateTimeField build() {
			if (mDate != null || mValue == null)
				mValue = formatDateTime(mDate, mFormat);
			return new DateTimeField(this);
		}
	}
}
