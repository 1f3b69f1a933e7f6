/*
 * Checks two things. First, refresh hands the provider the context it was given and sorts the
 * loaded rows by the set specifications. Second, a row collection's filter limits only its
 * filtered iterator, not its size.
 */
package ZallaTia.Data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ZallaTia.Common.ElementDescription;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.SortSpecification;
import ZallaTia.DataSource.DataSource;

public class DataSourceTest
{
	@Test
	public void refreshLoadsFromTheProviderWithTheContextAndSortsBySpecifications() throws Exception
	{
		final List<EntityData> contexts = new ArrayList<EntityData>();
		DataSource dataSource = new DataSource(new RepositoryIdentity(7), 1, (identity, contextData, specification) ->
		{
			contexts.add(contextData);
			DataTable table = new DataTable();
			DataColumnCollection columns = new DataColumnCollection();
			columns.add(new DataColumn("Name"));
			columns.add(new DataColumn("Worth"));
			table.loadColumns(columns);
			table.loadDataRow(new Object[] { "Łódź", 1 });
			table.loadDataRow(new Object[] { "Lublin", 2 });
			table.loadDataRow(new Object[] { "Lublin", 10 });
			return new Data(table);
		}, Arrays.asList("Name"), null);
		// Rows sort by Name ascending, and by Worth descending among equal names. The two Lublin
		// rows therefore come first as 10 then 2, and Łódź sorts after them.
		dataSource.setSortSpecification(Arrays.asList(
				new SortSpecification(new ElementDescription("Name"), SortDirection.Ascending),
				new SortSpecification(new ElementDescription("Worth"), SortDirection.Descending)));

		EntityData context = new EntityData();
		dataSource.refresh(context);
		// The second refresh passes null, yet the provider again receives the first context, as
		// the expected list of two identical contexts shows; a null argument keeps the context
		// given earlier.
		dataSource.refresh(null);

		assertEquals(Arrays.asList(context, context), contexts);
		DataRowCollection rows = dataSource.getDataRowCollection();
		assertEquals(Integer.valueOf(10), rows.get(0).getValueAsInt("Worth"));
		assertEquals(Integer.valueOf(2), rows.get(1).getValueAsInt("Worth"));
		assertEquals("Łódź", rows.get(2).getValueAsString("Name"));

		// A list's filter limits filteredIterator, not the rows.
		rows.setFilter(row -> row.getValueAsDouble("Worth") > 1.5);
		int filtered = 0;
		for (DataRow row : rows.filteredIterator())
		{
			filtered++;
		}
		assertEquals(2, filtered);
		assertEquals(3, rows.size());
	}
}
