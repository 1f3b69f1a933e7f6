/*
 * Builds ComboBox filters that share one setup (label, dialog mode, clear enabled, list content,
 * column and value mappings) and differ only in where their rows come from. That is either a
 * repository data source loaded at creation or a fixed in-memory table. Product types use the
 * repository path, and customer types use the fixed rows.
 */
package pl.zallatia.android.wapromobile.activity.filter;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.ComboBox.ComboBoxContentFactory;
import ZallaTia.Controls.ComboBox.ComboBoxManager;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataTable;
import ZallaTia.DataSource.DataSource;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import pl.zallatia.android.wapromobile.repository.DataSourceProvider;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

/**
 * The filter combos placed in the filter panels of lists and choosers ("business" filters): the
 * chosen row's value (valueMapping) narrows the list, the row's text (columnMapping) is shown.
 */
public class BusinessFilterFactory
{
	/**
	 * Texts shown for the two fixed customer-type rows.
	 */
	private static final String CustomerTypeRecipient = "Odbiorcy";
	private static final String CustomerTypeSupplier = "Dostawcy";

	/**
	 * A combo with the rows of the repository list.
	 */
	public static ComboBox createComboFilter(Context context, RepositoryType repositoryType, String labelText, String columnMapping,
			String valueMapping)
	{
		ComboBox comboBox = createComboBox(context, labelText, columnMapping, valueMapping);
		try
		{
			// A failure to create or load the data source is handled here, so the combo is still
			// returned, possibly with no rows.
			DataSource dataSource = new DataSource(new RepositoryIdentity(repositoryType.getValue()), 1, new DataSourceProvider(), null, null);
			comboBox.getManager().setDataSource(dataSource);
			// refresh(null) loads the rows with no filter data.
			comboBox.getManager().refresh(null);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleException(ex);
		}
		return comboBox;
	}

	/**
	 * Recipients (1) or suppliers (2), as the customer list's CustomerTypeId parameter takes them.
	 */
	public static ComboBox createCustomerTypeFilter(Context context, String labelText, String columnMapping, String valueMapping)
	{
		ComboBox comboBox = createComboBox(context, labelText, columnMapping, valueMapping);
		// Each fixed row is {text, value}, in the column order that setRows sets up.
		setRows(comboBox, columnMapping, valueMapping, new Object[][]{{CustomerTypeRecipient, 1}, {CustomerTypeSupplier, 2}});
		return comboBox;
	}

	/**
	 * The product types (goods, service, package).
	 */
	public static ComboBox createProductTypeFilter(Context context, String labelText, String columnMapping, String valueMapping)
			throws LibraryException
	{
		return createComboFilter(context, RepositoryType.ProductTypeList, labelText, columnMapping, valueMapping);
	}

	private static ComboBox createComboBox(Context context, String labelText, String columnMapping, String valueMapping)
	{
		ComboBox comboBox = new ComboBox(context);
		comboBox.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		comboBox.setLabelText(labelText);
		comboBox.setDialogMode(true);
		comboBox.setEnabled(true);
		// With clear enabled, a chosen filter value can be removed again.
		comboBox.setEnableClear(true);

		ComboBoxManager manager = comboBox.getManager();
		manager.setListType(ComboBoxContentFactory.ListType.List);
		manager.setColumnMapping(columnMapping);
		manager.setValueMapping(valueMapping);
		return comboBox;
	}

	private static void setRows(ComboBox comboBox, String columnMapping, String valueMapping, Object[][] rows)
	{
		DataTable table = new DataTable();
		DataColumnCollection columns = new DataColumnCollection();
		// Column order matters: the first value of each row fills columnMapping and the second
		// fills valueMapping, so {"Odbiorcy", 1} shows "Odbiorcy" and yields 1.
		columns.add(new DataColumn(columnMapping));
		columns.add(new DataColumn(valueMapping));
		table.loadColumns(columns);
		for (Object[] row : rows)
			table.loadDataRow(row);

		// This data source gets identity 0 and no provider; its rows come only from the table set
		// here.
		DataSource dataSource = new DataSource(new RepositoryIdentity(0), 0, null, null, null);
		dataSource.setItems(new Data(table));
		comboBox.getManager().setDataSource(dataSource);
	}
}
