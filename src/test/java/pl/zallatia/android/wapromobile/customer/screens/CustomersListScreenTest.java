package pl.zallatia.android.wapromobile.customer.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.customer.CustomerCardActivity;
import pl.zallatia.android.wapromobile.activity.customer.CustomersListActivity;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;

/**
 * The customer list shows the customers from the database and a tap opens the card of the
 * tapped customer in review mode.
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
		assertEquals(2, listView.getCustomAdapter().getCount());

		((ListView) listView.getListView()).performItemClick(null, 1, 1);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(CustomerCardActivity.class.getName(), intent.getComponent().getClassName());
		EntityData card = (EntityData) app.getContainerData(WindowType.CustomerCard.getValue());
		Entity entity = new Entity(EntityType.Customer.getValue());
		assertEquals("Beta", ((Customer) card.getFirstElement(entity)).getName());
		assertTrue((Boolean) card.getValue(entity, "IsReview"));
	}
}
