/*
 * Exercises sorting and filtering of rows held as maps from column to value. SortManager compares
 * by each specification in turn and moves to the next one only on a tie. FilterManager requires
 * every column's operations to match. FilterValue compares dates by day when its format is Date.
 */
package ZallaTia.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SortFilterTest
{
	private static Map<String, Object> row(String city, Integer amount)
	{
		// HashMap equality compares contents, so expected rows built the same way equal the sorted
		// ones.
		Map<String, Object> row = new HashMap<>();
		row.put("City", city);
		row.put("Amount", amount);
		return row;
	}

	@Test
	public void sortAppliesSpecificationsInTurn()
	{
		SortManager sortManager = new SortManager(Arrays.asList(
				new SortSpecification(new ElementDescription("City"), SortDirection.Ascending),
				new SortSpecification(new ElementDescription("Amount"), SortDirection.Descending)));

		List<Map<String, Object>> rows = new ArrayList<>(Arrays.asList(
				row("Łódź", 5), row("Kraków", 1), row("Łódź", 9), row(null, 3), row("Kraków", 7)));
		// City decides first. Within the two Kraków rows, Amount descending puts 7 before 1, and
		// likewise 9 before 5 for Łódź.
		Collections.sort(rows, sortManager::compare);

		// Nulls first, Polish alphabetical order, then amounts from the largest.
		assertEquals(Arrays.asList(row(null, 3), row("Kraków", 7), row("Kraków", 1), row("Łódź", 9), row("Łódź", 5)), rows);
		// getType maps 2 to Descending, and -1 (the default that SharedPreferencesManager returns
		// for an unstored direction) to Ascending.
		assertEquals(SortDirection.Descending, SortDirection.getType(2));
		assertEquals(SortDirection.Ascending, SortDirection.getType(-1));
	}

	@Test
	public void filtersMatchEveryColumnAndDatesByDay()
	{
		FilterValue period = new FilterValue(new Object[] {
				new GregorianCalendar(2024, 0, 10, 15, 0).getTime(), new GregorianCalendar(2024, 0, 12, 8, 0).getTime() });
		period.setTimeDateFormat(TimeDateFormat.Date);
		// Compared by day, both ends are whole days.
		assertTrue(period.matches(FilterOperation.Between, new GregorianCalendar(2024, 0, 10, 9, 30).getTime()));
		assertTrue(period.matches(FilterOperation.Between, new GregorianCalendar(2024, 0, 12, 23, 59).getTime()));
		assertFalse(period.matches(FilterOperation.Between, new GregorianCalendar(2024, 0, 13, 0, 0).getTime()));

		Map<FilterOperation, FilterValue> statusFilter = new LinkedHashMap<>();
		statusFilter.put(FilterOperation.IsContainedIn, new FilterValue(Arrays.asList(10, 20)));
		Map<FilterOperation, FilterValue> nameFilter = new LinkedHashMap<>();
		nameFilter.put(FilterOperation.Contains, new FilterValue("kow"));
		Map<String, Map<FilterOperation, FilterValue>> filters = new LinkedHashMap<>();
		filters.put("Status", statusFilter);
		filters.put("Name", nameFilter);
		FilterManager filterManager = new FilterManager(filters);

		Map<String, Object> row = new HashMap<>();
		row.put("Status", 20);
		row.put("Name", "Jan KOWALSKI");
		// Status 20 is in the list, and "kow" is found in "Jan KOWALSKI" ignoring case, so every
		// column matches.
		assertTrue(filterManager.matches(row));
		row.put("Status", 30);
		assertFalse(filterManager.matches(row));
		row.put("Status", 10);
		row.put("Name", "Nowak");
		// Status passes, but "Nowak" lacks "kow", and one failing column is enough to reject the
		// row.
		assertFalse(filterManager.matches(row));
	}
}
