/*
 * Drives CustomersListActivity over customers written through ScreenTestSupport, reaching the list
 * through its private _listView MultiRowList. The first test taps a row, then checks the intent
 * that was started and the container data prepared for CustomerCardActivity. The second test
 * renders rows from the adapter and uses the filter drawer. toggleZamosc performs the drawer steps
 * in order: open the drawer, open a column's value dialog, pick an entry, confirm, and close the
 * drawer.
 */
package pl.zallatia.android.wapromobile.customer.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.customer.CustomerCardActivity;
import pl.zallatia.android.wapromobile.activity.customer.CustomersListActivity;
import pl.zallatia.android.wapromobile.activity.document.DocumentScreens;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * The customer list shows the customers from the database and a tap opens the card of the
 * tapped customer in review mode; its filter drawer narrows it by a column's value.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomersListScreenTest
{
	@Test
	public void listShowsCustomersAndOpensTheCard() throws Exception
	{
		WaproMobileApplication app = ScreenTestSupport.start();
		ScreenTestSupport.customer(11, "Alfa", "526-025-02-74", "PL");
		ScreenTestSupport.customer(12, "Beta", "774-000-14-54", "PL");

		CustomersListActivity list = ScreenTestSupport.open(app, WindowType.CustomersList);
		MultiRowList listView = ScreenTestSupport.field(list, "_listView");
		// Two customers were written, so the adapter must hold exactly two rows.
		assertEquals(2, listView.getCustomAdapter().getCount());

		((ListView) listView.getListView()).performItemClick(null, 1, 1);
		// Position 1 holds Beta. The started intent must name the card class, and the card's data
		// is read back from the app under the card's WindowType.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(CustomerCardActivity.class.getName(), intent.getComponent().getClassName());
		EntityData card = (EntityData) app.getContainerData(WindowType.CustomerCard.getValue());
		Entity entity = new Entity(EntityType.Customer.getValue());
		assertEquals("Beta", ((Customer) card.getFirstElement(entity)).getName());
		assertTrue((Boolean) card.getValue(entity, "IsReview"));
	}

	/**
	 * The address column, which the list marks disabled, is shown greyed; "Filtruj" offers the
	 * cities of the list, narrows the list to the chosen one, and unchoosing it brings all rows back.
	 */
	@Test
	public void listShowsTheAddressAndFiltersByTheChosenCity() throws Exception
	{
		WaproMobileApplication app = ScreenTestSupport.start();
		ScreenTestSupport.customer(11, "Alfa", "526-025-02-74", "PL");
		ScreenTestSupport.customer(12, "Beta", "774-000-14-54", "PL");
		// Only Beta's city is changed, so choosing Zamość must pick out exactly one row.
		DatabaseQueryHelper.ExecuteUpdate("update dbo_Customer set City = 'Zamość' where CustomerId = 12");
		MultiRowList listView = ScreenTestSupport.field(ScreenTestSupport.open(app, WindowType.CustomersList), "_listView");

		// Row 0 is rendered into a fresh view and searched for the TextView with the address text
		// Lipowa.
		View address = DocumentScreens.find(listView.getCustomAdapter().getView(0, null, listView), TextView.class, "Lipowa");
		assertFalse(address.isEnabled());

		// On the first call the button reads just Miasto. Once a city is chosen, its label carries
		// the choice, hence Miasto: Zamość on the second call.
		toggleZamosc(listView, "Miasto");
		assertEquals(1, listView.getCustomAdapter().getCount());
		// The single remaining row must be the one whose city is Zamość.
		assertNotNull(DocumentScreens.find(listView.getCustomAdapter().getView(0, null, listView), TextView.class, "Zamość"));

		toggleZamosc(listView, "Miasto: Zamość");
		// Unticking the only chosen city removes the filter, so both rows return.
		assertEquals(2, listView.getCustomAdapter().getCount());
	}

	/** Opens the filter drawer, ticks or unticks Zamość among the offered cities, and closes the drawer. */
	private static void toggleZamosc(MultiRowList listView, String button) throws Exception
	{
		DocumentScreens.tapMenuItem(listView, "Filtruj");
		// The drawer is the list's private _columnFilterView, and the column's button is found
		// inside it by its label.
		DocumentScreens.find(ScreenTestSupport.field(listView, "_columnFilterView"), Button.class, button).performClick();
		AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
		// Laid out, the list shows the cities chosen before as ticked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Only index 1 is checked to be Zamość; whatever sits at index 0 is not asserted.
		assertEquals("Zamość", cities.getListView().getAdapter().getItem(1));
		// Clicking the entry toggles its tick, and the positive button then applies the choice to
		// the list.
		shadowOf(cities).clickOnItem(1);
		cities.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Tapping the same menu item again closes the drawer, leaving the list as filtered.
		DocumentScreens.tapMenuItem(listView, "Filtruj");
	}
}
