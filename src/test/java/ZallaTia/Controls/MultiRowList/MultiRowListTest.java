/*
 * Builds a multi-row list over a three-row customer source and walks it through refresh, sort,
 * filter, an item click and clearing the filter. After each step the test reads row names from the
 * custom adapter. The adapter is fetched once and reused, so the test expects sorting and
 * filtering to change that adapter's contents in place.
 */
package ZallaTia.Controls.MultiRowList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.SortDirection;
import ZallaTia.Controls.Columns.TextColumn;
import ZallaTia.Controls.List.ListType;
import ZallaTia.Controls.MultiRowList.Sort.SortParameters;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataTable;
import ZallaTia.DataSource.DataSource;

import android.app.Application;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A multi-row list over a small data source shows its rows, sorts and filters them,
 * and reports a click with the clicked row selected.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiRowListTest
{
	private static DataSource customers()
	{
		DataColumnCollection columns = new DataColumnCollection();
		columns.add(new DataColumn("CustomerId"));
		columns.add(new DataColumn("Name"));
		columns.add(new DataColumn("City"));
		DataTable table = new DataTable();
		table.loadColumns(columns);
		table.loadDataRow(new Object[]{1, "Bąk", "Kraków"});
		table.loadDataRow(new Object[]{2, "Żak", "Gdańsk"});
		table.loadDataRow(new Object[]{3, "Adamski", "Kraków"});
		// The provider lambda ignores its arguments and returns the same table on every call, so
		// each load sees the rows in insertion order.
		return new DataSource(null, 1, (identity, contextData, specification) -> new Data(table), null, null);
	}

	/**
	 * Collects the Name value of every adapter item, casting each item to DataRow.
	 */
	private static List<Object> names(ListAdapter adapter)
	{
		List<Object> names = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			names.add(((DataRow) adapter.getItem(i)).getValue("Name"));
		}
		return names;
	}

	@Test
	public void listSortsFiltersSearchesAndReportsClick() throws Exception
	{
		MultiRowList list = new MultiRowList(RuntimeEnvironment.getApplication(), null, ListType.Normal, false);
		ColumnsData columnsData = new ColumnsData();
		TextColumn name = new TextColumn("Name", "Nazwa", 1);
		name.setCanUserSort(true);
		columnsData.addColumn(name);
		columnsData.addColumn(new TextColumn("City", "Miasto", 2));
		list.addColumnCollection(columnsData);
		list.setDataSource(customers());
		// Refreshing with a null argument loads the rows in provider order: Bąk, Żak, Adamski.
		list.refresh(null);
		ListAdapter adapter = list.getCustomAdapter();
		assertEquals(List.of("Bąk", "Żak", "Adamski"), names(adapter));

		// Polish alphabetical order: "Ż" after "B".
		list.setSortParameters(new SortParameters("Name", SortDirection.Descending));
		// sort applies the parameters set just before it, and descending order gives Żak, Bąk,
		// Adamski.
		list.sort();
		assertEquals(List.of("Żak", "Bąk", "Adamski"), names(adapter));

		list.setFilterValue("City", FilterOperation.IsEqualTo, new FilterValue("Kraków"));
		// The equality filter keeps only the Kraków rows, and the earlier sort order is kept, so
		// Bąk stays ahead of Adamski.
		list.filter();
		assertEquals(List.of("Bąk", "Adamski"), names(adapter));

		int[] clicked = {-1};
		list.setOnItemClicked(index -> clicked[0] = index);
		((android.widget.ListView) list.getListView()).performItemClick(null, 1, 1);
		// The click was at filtered position 1 (Adamski), yet the listener gets 2. The reported
		// index is therefore Adamski's place outside the filter, which is third both in load order
		// and in the sorted order.
		assertEquals(2, clicked[0]);
		assertEquals(1, list.getSelectedItems().size());
		assertSame(adapter.getItem(1), list.getSelectedItems().get(0));

		list.clearFilters();
		// Clearing the filters needs another filter() call before the adapter shows all three rows
		// again.
		list.filter();
		assertEquals(3, adapter.getCount());
	}
}
