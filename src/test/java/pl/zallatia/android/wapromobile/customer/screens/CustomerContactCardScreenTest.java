/*
 * Writes customer 51 and contact 7 to the database and passes the contact's ids to
 * CustomerContactCardActivity as container data. It then checks that the card loaded its
 * _customerContact before calling the card's delete yes-handler. The delete is confirmed by
 * counting the rows with ContactId 7 afterwards.
 */
package pl.zallatia.android.wapromobile.customer.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.customer.CustomerContactCardActivity;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * The contact card shows the contact its caller names and deletes it when the user says yes.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerContactCardScreenTest
{
	@Test
	public void contactCardShowsAndDeletesTheContact() throws Exception
	{
		WaproMobileApplication app = ScreenTestSupport.start();
		ScreenTestSupport.customer(51, "Epsilon", "526-025-02-74", "PL");
		// Emptying the table makes contact 7 the only row, so the insert cannot clash with a
		// leftover and the count after the delete is exact.
		DatabaseQueryHelper.ExecuteUpdate("delete from dbo_CustomerContact");
		DatabaseQueryHelper.ExecuteUpdate("insert into dbo_CustomerContact (ContactId, CustomerId, IsDefault, FirstName, LastName, PhoneNo) values (7, 51, 1, 'Anna', 'Nowak', '600100200')");

		EntityData data = new EntityData();
		Entity entity = new Entity(EntityType.CustomerContact.getValue());
		data.setValue(entity, "ContactId", 7);
		data.setValue(entity, "CustomerId", 51);
		// The data is stored under the card's WindowType value before the card opens, so the card
		// can find which contact to load.
		app.addContainerData(WindowType.CustomerContactCard.getValue(), data);
		CustomerContactCardActivity card = ScreenTestSupport.open(app, WindowType.CustomerContactCard);
		assertNotNull(ScreenTestSupport.field(card, "_customerContact"));

		((ZallaTia.Controls.Dialog.OnClickListener) ScreenTestSupport.field(card, "_deleteCustomerContactYesClick")).onClick(null);
		// Calling the yes-handler directly stands in for confirming the dialog, and a count of 0
		// shows the contact row was removed.
		assertEquals(0, ((Number) DatabaseQueryHelper.ExecuteScalar("select count(*) from dbo_CustomerContact where ContactId = 7")).intValue());
	}
}
