/*
 * Adapts SimpleFilterView to barcodes: it always offers exactly two list columns, Barcode then
 * Description, reads their values from each Barcode item, and passes no business filters.
 */
package pl.zallatia.android.opt.presentation.control;

import ZallaTia.Common.ColumnType;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Controls.Columns.TextColumn;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.opt.domain.model.Barcode;

/**
 * The filter panel of the barcode list: the codes and the descriptions of the listed barcodes, to
 * choose from (BarcodeListActivity.filterDataSource reads "Barcode" and "Description" as lists).
 * Of the given columns only those two are used; they are offered also when the column set lacks
 * them.
 */
public class SimpleBarcodeFilterView extends SimpleFilterView
{
	public SimpleBarcodeFilterView(Context context, List<IColumnInfo> columns, List<Barcode> barcodes, SlidingDrawer slidingDrawer)
	{
		super(context, createColumns(columns), barcodes, slidingDrawer, null);
	}

	private static List<IColumnInfo> createColumns(List<IColumnInfo> columns)
	{
		List<IColumnInfo> result = new ArrayList<>();
		result.add(findOrCreate(columns, "Barcode", "Kod kreskowy"));
		result.add(findOrCreate(columns, "Description", "Opis"));
		return result;
	}

	private static IColumnInfo findOrCreate(List<IColumnInfo> columns, String name, String caption)
	{
		if (columns != null)
		{
			for (IColumnInfo column : columns)
			{
				// The last given column with the name supplies the caption; otherwise the default
				// caption stays.
				if (name.equals(column.getName()))
					caption = column.getCaption();
			}
		}
		TextColumn column = new TextColumn(name, caption, 1);
		// Forcing the list type and user filtering makes onOpenView build a value list for each
		// column, whatever the given column was.
		column.setColumnType(ColumnType.ChooseFromTheList);
		column.setCanUserFilter(true);
		return column;
	}

	@Override
	protected String getColumnValue(Object item, String columnName)
	{
		Barcode barcode = (Barcode) item;
		// Any column name other than "Barcode" yields the description.
		return "Barcode".equals(columnName) ? barcode.getBarcode() : barcode.getDescription();
	}
}
