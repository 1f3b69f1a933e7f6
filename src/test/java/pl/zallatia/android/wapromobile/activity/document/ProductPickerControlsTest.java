/*
 * Checks three product picker parts on their own. The Keyboard sends its keys to the view set as
 * current. SimpleProductFilterView turns its column controls into a filter map of operations and
 * values. BarcodeListAdapter filters barcodes by a specification and sorts them. Each test builds
 * its part directly on the Robolectric application context and reads the result back.
 */
package pl.zallatia.android.wapromobile.activity.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ZallaTia.Common.ColumnType;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Controls.Columns.CheckColumn;
import ZallaTia.Controls.Columns.TextColumn;
import pl.zallatia.android.opt.domain.model.Barcode;
import pl.zallatia.android.opt.domain.specifications.BarcodeDescriptionSpecification;
import pl.zallatia.android.opt.presentation.adapter.BarcodeListAdapter;
import pl.zallatia.android.opt.presentation.control.Keyboard;
import pl.zallatia.android.opt.presentation.control.SimpleProductFilterView;

/**
 * The product picker's parts: the on-screen keyboard, the filter panel, the barcode list.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductPickerControlsTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void keyboardKeysReachTheCurrentViewAsKeyPresses()
	{
		final List<Integer> pressed = new ArrayList<>();
		// The target view records only ACTION_DOWN events, so each key click counts once even if
		// an up event follows. Returning true marks every event as handled.
		View target = new View(context)
		{
			@Override
			public boolean dispatchKeyEvent(KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN)
					pressed.add(event.getKeyCode());
				return true;
			}
		};
		Keyboard keyboard = new Keyboard(context);
		// The keyboard sends its presses to whichever view is current, so the target must be set
		// before any key is clicked.
		keyboard.setCurrentView(target);

		// The clickable view is the key's first child, the same way pickFirstProduct presses keys.
		DocumentScreens.findKey(keyboard, KeyEvent.KEYCODE_7).getChildAt(0).performClick();
		DocumentScreens.findKey(keyboard, KeyEvent.KEYCODE_NUMPAD_ADD).getChildAt(0).performClick();

		// Both the digit and the plus key arrive in click order, as their own key codes.
		assertEquals(Arrays.asList(KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_NUMPAD_ADD), pressed);
	}

	@Test
	public void filterPanelTurnsTheChosenValuesIntoTheFilterMap()
	{
		TextColumn name = new TextColumn("Name", "Nazwa", 1);
		name.setColumnType(ColumnType.Text);
		name.setCanUserFilter(true);
		CheckColumn inStock = new CheckColumn("InStock", "Na stanie", 5);
		inStock.setColumnType(ColumnType.CheckBox);
		inStock.setCanUserFilter(true);
		List<IColumnInfo> columns = Arrays.<IColumnInfo>asList(name, inStock);
		// Only columns that allow user filtering become filter controls.
		SimpleProductFilterView filterView = new SimpleProductFilterView(context, columns, null, null, null);

		// onOpenView builds the controls; the child indices used next depend on it having run.
		filterView.onOpenView();
		((EditText) filterView.getChildAt(1)).setText("mleko");
		((CheckBox) filterView.getChildAt(2)).setChecked(true);

		assertTrue(filterView.isFilterChanged());
		// Text typed into a text column is filtered with Contains, keyed by the column name.
		assertEquals("mleko", filterView.getFilterMap().get("Name").get(FilterOperation.Contains).getValue());
		// A ticked checkbox column becomes an IsEqualTo filter with the value "1".
		assertEquals("1", filterView.getFilterMap().get("InStock").get(FilterOperation.IsEqualTo).getValue());
		// One active filter per column with a value gives the count of 2.
		assertEquals(2, filterView.getActriveFilterCount());

		filterView.removeAllViews();
		// Removing the views does not by itself count as a filter change.
		assertFalse(filterView.isFilterChanged());
		filterView.clearAllFilters();
		// clearAllFilters empties the map and marks the filter as changed.
		assertTrue(filterView.getFilterMap().isEmpty());
		assertTrue(filterView.isFilterChanged());
	}

	@Test
	public void barcodeListShowsTheMatchingCodesInTheSortedOrder()
	{
		List<Barcode> barcodes = Arrays.asList(
				Barcode.Build(1, "1", "5901", 10, 1, 1, "Mleko 1L"),
				Barcode.Build(2, "1", "5900", 11, 1, 6, "Mleko zgrzewka"),
				Barcode.Build(3, "1", "4000", 12, 1, 1, "Chleb"));
		BarcodeListAdapter adapter = new BarcodeListAdapter(context, barcodes);

		// The specification "mleko" matches the two descriptions that begin with "Mleko", so the
		// match ignores case.
		adapter.setSpecification(new BarcodeDescriptionSpecification("mleko"));
		adapter.sortByBarcode(true);

		// Only the two matching barcodes remain; the third is filtered out.
		assertEquals(2, adapter.getCount());
		// Sorting by barcode ascending puts "5900" before "5901".
		assertEquals("5900", ((Barcode) adapter.getItem(0)).getBarcode());
		// After filtering and sorting, this lookup resolves to display position 0.
		assertEquals(Integer.valueOf(0), adapter.findDisplayItemPositionByName("0123456789", "5"));
	}
}
