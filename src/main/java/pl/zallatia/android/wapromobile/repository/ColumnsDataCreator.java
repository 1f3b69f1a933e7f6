/*
 * Creates list columns, configures them and passes each to one ColumnsData in call order;
 * getColumnsData returns that ColumnsData. The addTextColumn overloads form a chain: each fills
 * one more default (filtering allowed, no format, Text type, read-only) and calls the next. Every
 * column kind goes through the shared setUp before it is added. Text colour, text style and image
 * gravity are kept as ColumnAttribute entries rather than plain properties.
 */
package pl.zallatia.android.wapromobile.repository;

import ZallaTia.Common.ColumnAttribute;
import ZallaTia.Common.ColumnType;
import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.FieldType;
import ZallaTia.Controls.ColumnAttributeType;
import ZallaTia.Controls.Columns.CheckColumn;
import ZallaTia.Controls.Columns.TextColumn;

/**
 * Builds a list's ColumnsData column by column. The arguments common to all columns are: field
 * name, header, the line of the list item the column is shown on, the field's type, the width (-1
 * fill, -2 wrap, else fixed), the column it is laid out after (null for the first), whether the
 * header is shown before the value, and whether the column is disabled.
 */
public class ColumnsDataCreator
{
	/**
	 * One instance collects every column added through this creator. getColumnsData hands out this
	 * same object, so columns added after the call still appear in it.
	 */
	private final ColumnsData _columnsData = new ColumnsData();

	public ColumnsData getColumnsData()
	{
		return _columnsData;
	}

	//<editor-fold desc="Text columns">
	public TextColumn addTextColumn(String name, String caption, int rowIndex, FieldType fieldType, int width, String afterColumn,
			boolean showCaption, boolean disabled, Integer textColor, Float textSize, Integer textStyle, boolean canUserSort)
	{
		// The shortest overload: user filtering on and no format.
		return addTextColumn(name, caption, rowIndex, fieldType, width, afterColumn, showCaption, disabled, textColor, textSize, textStyle,
				canUserSort, true, null);
	}

	public TextColumn addTextColumn(String name, String caption, int rowIndex, FieldType fieldType, int width, String afterColumn,
			boolean showCaption, boolean disabled, Integer textColor, Float textSize, Integer textStyle, boolean canUserSort,
			boolean canUserFilter, String format)
	{
		// Defaults the column type to Text.
		return addTextColumn(name, caption, rowIndex, fieldType, width, afterColumn, showCaption, disabled, textColor, textSize, textStyle,
				canUserSort, canUserFilter, format, ColumnType.Text);
	}

	public TextColumn addTextColumn(String name, String caption, int rowIndex, FieldType fieldType, int width, String afterColumn,
			boolean showCaption, boolean disabled, Integer textColor, Float textSize, Integer textStyle, boolean canUserSort,
			boolean canUserFilter, String format, ColumnType columnType)
	{
		// Columns made through the shorter overloads are read-only.
		return addTextColumn(name, caption, rowIndex, fieldType, width, afterColumn, showCaption, disabled, textColor, textSize, textStyle,
				canUserSort, canUserFilter, format, columnType, Boolean.TRUE);
	}

	/**
	 * @param readOnly whether the value cannot be edited in the list
	 */
	public TextColumn addTextColumn(String name, String caption, int rowIndex, FieldType fieldType, int width, String afterColumn,
			boolean showCaption, boolean disabled, Integer textColor, Float textSize, Integer textStyle, boolean canUserSort,
			boolean canUserFilter, String format, ColumnType columnType, Boolean readOnly)
	{
		TextColumn column = new TextColumn(name, caption, rowIndex);
		setUp(column, fieldType, width, afterColumn, showCaption, disabled, textColor, textSize, textStyle, canUserSort, canUserFilter,
				format, columnType);
		// Only text columns set read-only; check, image and progress columns leave it unset here.
		column.setIsReadOnly(readOnly);
		// The column is fully configured before it is handed over. Columns reach ColumnsData in
		// the order the add methods are called.
		_columnsData.addColumn(column);
		return column;
	}
	//</editor-fold>

	public CheckColumn addCheckColumn(String name, String caption, int rowIndex, FieldType fieldType, int width, String afterColumn,
			boolean showCaption, boolean disabled, Integer textColor, Float textSize, Integer textStyle, boolean canUserSort,
			boolean canUserFilter, String format)
	{
		CheckColumn column = new CheckColumn(name, caption, rowIndex);
		// CheckColumn is accepted by setUp, whose parameter is a TextColumn, so CheckColumn is a
		// TextColumn subtype.
		setUp(column, fieldType, width, afterColumn, showCaption, disabled, textColor, textSize, textStyle, canUserSort, canUserFilter,
				format, ColumnType.CheckBox);
		_columnsData.addColumn(column);
		return column;
	}

	/**
	 * An icon column: the field holds the image id, shown size x size with the given gravity.
	 */
	public TextColumn addImageColumn(String name, String caption, int rowIndex, FieldType fieldType, int width, String afterColumn,
			boolean showCaption, boolean disabled, boolean canUserSort, int gravity, int size)
	{
		TextColumn column = new TextColumn(name, caption, rowIndex);
		// No colour, text size, style or format is passed, and user filtering is switched off, for
		// an image column.
		setUp(column, fieldType, width, afterColumn, showCaption, disabled, null, null, null, canUserSort, false, null, ColumnType.Image);
		// The size argument becomes the column's height, while width stays as passed to setUp.
		column.setHeight(size);
		// Gravity is stored as a decimal-string attribute keyed by HorizontalGravity's value, in
		// the same way setUp stores colour and style.
		column.getColumnAttributes().add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(gravity)));
		_columnsData.addColumn(column);
		return column;
	}

	/**
	 * A progress bar column: the field holds the percent shown.
	 */
	public TextColumn addProgressColumn(String name, String caption, int rowIndex, FieldType fieldType, int width, String afterColumn,
			boolean showCaption, boolean disabled, Integer textColor, Float textSize, Integer textStyle, boolean canUserSort,
			boolean canUserFilter, String format)
	{
		TextColumn column = new TextColumn(name, caption, rowIndex);
		// Differs from addTextColumn called with the same arguments only in the Progress column
		// type and in not setting read-only.
		setUp(column, fieldType, width, afterColumn, showCaption, disabled, textColor, textSize, textStyle, canUserSort, canUserFilter,
				format, ColumnType.Progress);
		_columnsData.addColumn(column);
		return column;
	}

	/**
	 * Applies the settings common to every column kind. textSize and format are set directly, even
	 * when null.
	 */
	private static void setUp(TextColumn column, FieldType fieldType, int width, String afterColumn, boolean showCaption, boolean disabled,
			Integer textColor, Float textSize, Integer textStyle, boolean canUserSort, boolean canUserFilter, String format,
			ColumnType columnType)
	{
		column.setFieldType(fieldType);
		column.setColumnType(columnType);
		column.setWidth(width);
		column.setAfterColumn(afterColumn);
		column.setShowCaption(showCaption);
		column.setDisabled(disabled);
		column.setTextSize(textSize);
		column.setCanUserSort(canUserSort);
		column.setCanUserFilter(canUserFilter);
		column.setFormat(format);
		// Colour and style become decimal-string attributes only when they are given. For example,
		// textColor 0xFF0000 adds an attribute with value "16711680", and a null colour adds
		// nothing.
		if (textColor != null)
		{
			column.getColumnAttributes().add(new ColumnAttribute(ColumnAttributeType.TextColor.getValue(), Integer.toString(textColor)));
		}
		if (textStyle != null)
		{
			column.getColumnAttributes().add(new ColumnAttribute(ColumnAttributeType.TextStyle.getValue(), Integer.toString(textStyle)));
		}
	}
}
