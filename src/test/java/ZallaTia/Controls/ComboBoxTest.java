/*
 * Exercises the combo box control under Robolectric over the three-row source from
 * createDataSource, whose Name column gives the shown text and whose Value column gives the
 * selected value. The first test drives selection through setSelectedValue, setSelectedObject and
 * setText, and counts how often the change listener fires. The second opens the list dialog with a
 * click and taps a row. Both tests set the column and value mappings on the manager before the
 * data source arrives, so rows are matched through those columns from the start.
 */
package ZallaTia.Controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.ComboBox.ComboBoxManager;
import ZallaTia.Controls.Dialog.DialogTestActivity;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataTable;
import ZallaTia.DataSource.DataSource;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComboBoxTest
{
	/**
	 * Builds a table with Name and Value columns and three rows whose values 0, 1 and 2 follow row
	 * order, then puts it into the data source with setItems. The constructor gets null where
	 * DataSourceTest passes a loading lambda, so the rows come only from setItems.
	 */
	private static DataSource createDataSource()
	{
		DataColumnCollection columns = new DataColumnCollection();
		columns.add(new DataColumn("Name"));
		columns.add(new DataColumn("Value"));
		DataTable table = new DataTable();
		table.loadColumns(columns);
		table.loadDataRow(new Object[]{"PL - Polska", 0});
		table.loadDataRow(new Object[]{"AT - Austria", 1});
		table.loadDataRow(new Object[]{"BE - Belgia", 2});

		DataSource dataSource = new DataSource(new RepositoryIdentity(0), 0, null, null, null);
		dataSource.setItems(new Data(table));
		return dataSource;
	}

	@Test
	public void selectsByValueShowsItsTextAndReportsChangesOnce()
	{
		// AppCompat views need an AppCompat theme in their context, and wrapping the application
		// context gives one without an activity.
		Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light);
		ComboBox comboBox = new ComboBox(context);
		ComboBoxManager manager = comboBox.getManager();
		manager.setColumnMapping("Name");
		manager.setValueMapping("Value");

		// A value set before the data is there shows as soon as the data source is set.
		comboBox.setSelectedValue(1);
		manager.setDataSource(createDataSource());
		assertEquals("AT - Austria", comboBox.getText().toString());

		// A one-element array lets the lambda count calls, because a captured local must be
		// effectively final.
		final int[] changes = {0};
		comboBox.addOnSelectedChanged(() -> changes[0]++);

		// Value 2 is selected twice, and the listener must fire only once because the second call
		// names the value that is already selected.
		comboBox.setSelectedObject(2);
		comboBox.setSelectedObject(2);
		assertEquals(Integer.valueOf(2), comboBox.getSelectedValue());
		assertEquals("BE - Belgia", comboBox.getSelectedText());
		assertEquals(1, changes[0]);

		// A stored code selects its entry, and clearing the dialog's marks keeps the selection.
		comboBox.setText("PL");
		// After setText("PL") selects the row with value 0, showing the full text counts as the
		// second change, and clear() must leave that selection in place.
		comboBox.clear();
		assertEquals(Integer.valueOf(0), comboBox.getSelectedValue());
		assertEquals("PL - Polska", comboBox.getText().toString());
		assertEquals(2, changes[0]);

		// A text that is no entry's code is only shown.
		comboBox.setText("Cennik");
		// The unmatched text changes only what is shown; the selected value stays 0.
		assertEquals(Integer.valueOf(0), comboBox.getSelectedValue());
		assertEquals("Cennik", comboBox.getText().toString());
	}

	/**
	 * Searches the view tree depth-first for the first ListView and returns null when there is
	 * none. The loop condition skips the child walk for views that are not groups.
	 */
	private static ListView findList(View view)
	{
		if (view instanceof ListView)
			return (ListView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			ListView list = findList(((ViewGroup) view).getChildAt(i));
			if (list != null)
				return list;
		}
		return null;
	}

	@Test
	public void tapOnARowOfTheOpenedListSelectsItAndClosesTheDialog()
	{
		DialogTestActivity activity = Robolectric.buildActivity(DialogTestActivity.class).setup().get();
		ComboBox comboBox = new ComboBox(activity);
		ComboBoxManager manager = comboBox.getManager();
		manager.setColumnMapping("Name");
		manager.setValueMapping("Value");
		// Choice-in-dialog is turned off before the data arrives, and this test then relies on a
		// row tap alone to select the row and close the dialog.
		manager.setChoiceInDialog(false);
		manager.setDataSource(createDataSource());
		// Setting the box as content attaches it to the activity's window, so the click can show a
		// dialog owned by that activity.
		activity.setContentView(comboBox);

		comboBox.performClick();
		// Idling the main looper runs the posted work, so the dialog is showing before it is read
		// back.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		ListView list = findList(dialog.getWindow().getDecorView());
		// getView builds row 2's view from the adapter and clicks that view directly, not through
		// the ListView's item click. The assertions below therefore rely on the row view carrying
		// its own click handling.
		list.getAdapter().getView(2, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Integer.valueOf(2), comboBox.getSelectedValue());
		assertEquals("BE - Belgia", comboBox.getText().toString());
		assertFalse(dialog.isShowing());
	}
}
