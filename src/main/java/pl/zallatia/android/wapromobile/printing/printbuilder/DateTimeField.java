/*
 * A print element holding a date as text; the Builder formats the date when build() runs and
 * passes only the resulting string on to the element.
 */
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
		// The tag is replaced before SimpleDateFormat sees the pattern, so "dd<date_sep>MM"
		// becomes "dd-MM"; the default locale applies to month and day names.
		String pattern = format.replace(DATE_SEPARATOR_TAG, DATE_SEPARATOR);
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	public static class Builder extends FieldBuilder<Builder> {
		private Date mDate = null;
		private String mFormat = DEFAULT_FORMAT;

		public Builder(PrintRow row) {
			super(row);
		}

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
			// A date overrides any text set with value(String); text given without a date is kept;
			// with neither, the value becomes the empty string.
			if (mDate != null || mValue == null)
				mValue = formatDateTime(mDate, mFormat);
			return new DateTimeField(this);
		}
	}
}
