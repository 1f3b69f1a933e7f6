/*
 * Holds one column's settings for a multi-row list and formats raw field values for display. Most
 * members are plain properties read back by the list; only formatValue uses the format, choosing a
 * currency, date or plain text form, with toDate turning a Date or database date text into a Date.
 * setLeftPadding and setShowSeparator return the column, so those calls can be chained.
 */
package ZallaTia.Controls.Columns;

import ZallaTia.Common.ColumnAttributes;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.ColumnType;
import ZallaTia.Common.FieldType;
import ZallaTia.Common.SqlDateFormatter;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Kolumna tekstowa listy wielowierszowej: pole danych (mapowanie), nagłówek, numer wiersza
 * w pozycji listy i sposób formatowania wartości.
 */
public class TextColumn implements IColumnInfo
{

	/**
	 * Name, caption and row index are fixed at construction; every other setting can change later.
	 */
	private final String _name;
	private final String _caption;
	private final int _rowIndex;
	private String _format;
	private FieldType _fieldType;
	private ColumnType _columnType = ColumnType.Text;
	private String _afterColumn;
	private boolean _showCaption = false;
	private boolean _disabled = false;
	/**
	 * -1 until setWidth is called.
	 */
	private int _width = -1;
	private int _height = 0;
	private int _rightPadding = 0;
	private int _leftPadding = 0;
	private boolean _showSeparator = false;
	private Float _textSize;
	private boolean _canUserSort = false;
	private boolean _canUserFilter = false;
	private boolean _isEditable = false;
	/**
	 * Columns start read-only.
	 */
	private boolean _isReadOnly = true;
	private boolean _hiddenIfEmpty = false;
	/**
	 * One instance per column; getColumnAttributes returns this same object, so callers change it
	 * in place.
	 */
	private final ColumnAttributes _columnAttributes = new ColumnAttributes();

	/**
	 * @param name nazwa pola danych.
	 * @param caption nagłówek kolumny.
	 * @param rowIndex numer wiersza pozycji listy, w którym kolumna jest pokazana.
	 */
	public TextColumn(String name, String caption, int rowIndex)
	{
		_name = name;
		_caption = caption;
		_rowIndex = rowIndex;
	}

	//<editor-fold desc="Properties">
	@Override
	public String getName()
	{
		return _name;
	}

	@Override
	public String getCaption()
	{
		return _caption;
	}

	public int getRowIndex()
	{
		return _rowIndex;
	}

	public void setFieldType(FieldType fieldType)
	{
		_fieldType = fieldType;
	}

	public ColumnType getColumnType()
	{
		return _columnType;
	}

	public void setColumnType(ColumnType columnType)
	{
		_columnType = columnType;
	}

	public void setAfterColumn(String afterColumn)
	{
		_afterColumn = afterColumn;
	}

	/**
	 * Czy przed wartością jest pokazany nagłówek kolumny.
	 */
	public boolean getShowCaption()
	{
		return _showCaption;
	}

	public void setShowCaption(boolean showCaption)
	{
		_showCaption = showCaption;
	}

	public boolean getDisabled()
	{
		return _disabled;
	}

	public void setDisabled(boolean disabled)
	{
		_disabled = disabled;
	}

	/**
	 * Format wartości: "C" kwota z dwoma miejscami po przecinku, "DS" data bez czasu, "DT" data
	 * z czasem.
	 */
	public void setFormat(String format)
	{
		_format = format;
	}

	public int getWidth()
	{
		return _width;
	}

	public void setWidth(int width)
	{
		_width = width;
	}

	public int getHeight()
	{
		return _height;
	}

	public void setHeight(int height)
	{
		_height = height;
	}

	public int getRightPadding()
	{
		return _rightPadding;
	}

	public void setRightPadding(int rightPadding)
	{
		_rightPadding = rightPadding;
	}

	public int getLeftPadding()
	{
		return _leftPadding;
	}

	public TextColumn setLeftPadding(int leftPadding)
	{
		_leftPadding = leftPadding;
		return this;
	}

	/**
	 * Czy pod wierszem pozycji z tą kolumną jest linia oddzielająca.
	 */
	public boolean getShowSeparator()
	{
		return _showSeparator;
	}

	public TextColumn setShowSeparator(boolean showSeparator)
	{
		_showSeparator = showSeparator;
		return this;
	}

	public Float getTextSize()
	{
		return _textSize;
	}

	public void setTextSize(Float textSize)
	{
		_textSize = textSize;
	}

	public boolean getCanUserSort()
	{
		return _canUserSort;
	}

	public void setCanUserSort(boolean canUserSort)
	{
		_canUserSort = canUserSort;
	}

	public boolean getCanUserFilter()
	{
		return _canUserFilter;
	}

	public void setCanUserFilter(boolean canUserFilter)
	{
		_canUserFilter = canUserFilter;
	}

	public void setIsEditable(boolean isEditable)
	{
		_isEditable = isEditable;
	}

	public void setIsReadOnly(boolean isReadOnly)
	{
		_isReadOnly = isReadOnly;
	}

	public boolean getHiddenIfEmpty()
	{
		return _hiddenIfEmpty;
	}

	public void setHiddenIfEmpty(boolean hiddenIfEmpty)
	{
		_hiddenIfEmpty = hiddenIfEmpty;
	}

	public ColumnAttributes getColumnAttributes()
	{
		return _columnAttributes;
	}
	//</editor-fold>

	/**
	 * Zamienia wartość pola na tekst pokazywany w liście, według formatu kolumny.
	 */
	public String formatValue(Object value)
	{
		// A null value is shown as empty text whatever the format.
		if (value == null)
		{
			return "";
		}
		// Only numbers get the currency form: 1234.5 becomes "1 234,50" with Polish separators,
		// while a String "12.5" with format "C" falls through and is shown as it is.
		if ("C".equals(_format) && (value instanceof Number || value instanceof BigDecimal))
		{
			DecimalFormat decimalFormat = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(new Locale("pl", "PL")));
			// The value is converted to double before formatting.
			return decimalFormat.format(((Number) value).doubleValue());
		}
		// Any format starting with "D" is a date: "DS" shows only the day, and every other such
		// format also shows hours and minutes.
		if (_format != null && _format.startsWith("D"))
		{
			Date date = toDate(value);
			// Values that are not dates, and text that does not parse, fall through to toString.
			if (date != null)
			{
				// A new formatter is made on each call and uses the device's default locale.
				return new SimpleDateFormat("DS".equals(_format) ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
			}
		}
		return value.toString();
	}

	/**
	 * Wartość daty z pola: Date albo tekst w formacie bazy danych.
	 */
	public static Date toDate(Object value)
	{
		if (value instanceof Date)
		{
			return (Date) value;
		}
		if (value instanceof String)
		{
			try
			{
				// Text is parsed by SqlDateFormatter; a ParseException is swallowed, and the
				// result is then null.
				return SqlDateFormatter.parse((String) value);
			}
			catch (ParseException ignored)
			{
				// not a date
			}
		}
		// Any other type, numbers included, gives null.
		return null;
	}
}
