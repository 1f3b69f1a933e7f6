/*
 * Robolectric tests that drive the delivery address edit and card screens against the app's own
 * database. Each test starts with ScreenTestSupport.start, adds one customer and empties
 * dbo_DeliveryAddress. Before a window is opened, the address's EntityData is registered in the
 * application container under that window's value. The tests reach private checkboxes, text boxes,
 * dialogs and listeners through ScreenTestSupport.field. They check results through the activity's
 * result code and intent, the toasts shown, and direct SQL on the tables.
 */
package pl.zallatia.android.wapromobile.customer.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.TextBox.TextBox;
import ZallaTia.Controls.Wizard.OnSaveClicked;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.customer.DeliveryAddressCardActivity;
import pl.zallatia.android.wapromobile.activity.customer.DeliveryAddressEditActivity;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.DeliveryAddress;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * A delivery address added from the customer's address is saved and shown on its card; a second
 * default one takes the flag after the question; one with an empty required field is refused;
 * delete is refused while a document uses the address.
 */
@RunWith(RobolectricTestRunner.class)
public class DeliveryAddressScreenTest
{
	/**
	 * Builds the EntityData that both screens are opened with. addDefault and openNew pass a null
	 * id when a new address is to be added, and the card tests pass the id of a stored row.
	 */
	private static EntityData address(Integer deliveryAddressId, int customerId) throws Exception
	{
		EntityData data = new EntityData();
		Entity entity = new Entity(EntityType.DeliveryAddress.getValue());
		data.setValue(entity, "DeliveryAddressId", deliveryAddressId);
		data.setValue(entity, "CustomerId", customerId);
		return data;
	}

	/** Opens the edit screen for a new default address of the customer and presses save. */
	private static DeliveryAddressEditActivity addDefault(WaproMobileApplication app, int customerId, boolean fromCustomer, String city) throws Exception
	{
		// The data must be in the container before open, because open starts the window and builds
		// the activity in one go.
		app.addContainerData(WindowType.DeliveryAddressEdit.getValue(), address(null, customerId));
		// With fromCustomer the address is copied from the customer through the checkbox.
		// Otherwise only the city is set, straight on the screen's entity rather than through its
		// text box. In both cases the save listener is called directly instead of tapping the
		// button.
		DeliveryAddressEditActivity edit = ScreenTestSupport.open(app, WindowType.DeliveryAddressEdit);
		if (fromCustomer)
			((CheckBox) ScreenTestSupport.field(edit, "_checkBoxGetDataFromCustomer")).setChecked(true);
		else
			((DeliveryAddress) ScreenTestSupport.field(edit, "_deliveryAddress")).setCity(city);
		((CheckBox) ScreenTestSupport.field(edit, "_checkBoxIsDef")).setChecked(true);
		((OnSaveClicked) ScreenTestSupport.field(edit, "_saveClicked")).saveClicked();
		// The activity is returned so callers can read its result or the question dialog a save
		// left open.
		return edit;
	}

	/**
	 * ExecuteScalar returns an Object, so the flag is read as a Number; the id is pasted into the
	 * SQL text.
	 */
	private static int defaultOf(int deliveryAddressId) throws Exception
	{
		return ((Number) DatabaseQueryHelper.ExecuteScalar("select IsDefault from dbo_DeliveryAddress where DeliveryAddressId = " + deliveryAddressId)).intValue();
	}

	/**
	 * The first default address is copied from customer 71. Its stored fields and card label are
	 * checked, then a second default is saved, and confirming the question moves the flag to it.
	 */
	@Test
	public void addressIsAddedShownAndASecondDefaultTakesTheFlag() throws Exception
	{
		WaproMobileApplication app = ScreenTestSupport.start();
		ScreenTestSupport.customer(71, "Zeta", "526-025-02-74", "PL");
		// The table is emptied so the first address saved is the only row and the only default.
		DatabaseQueryHelper.ExecuteUpdate("delete from dbo_DeliveryAddress");

		DeliveryAddressEditActivity edit = addDefault(app, 71, true, null);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// The saved id comes back as the "deliveryAddressId" extra of the result intent; 0 is only
		// the fallback when the extra is missing.
		int first = shadowOf(edit).getResultIntent().getIntExtra("deliveryAddressId", 0);
		DeliveryAddress saved = DeliveryAddress.find(first);
		assertEquals(Integer.valueOf(71), saved.getCustomerId());
		// The city is the one ScreenTestSupport.customer writes for every customer, which shows
		// the data was copied from the customer.
		assertEquals("Lublin", saved.getCity());
		assertEquals(1, defaultOf(first));

		app.addContainerData(WindowType.DeliveryAddressCard.getValue(), address(first, 71));
		DeliveryAddressCardActivity card = ScreenTestSupport.open(app, WindowType.DeliveryAddressCard);
		// The label joins country, city and street with commas, all taken from the copied customer
		// data; trim drops the padding around the label text.
		assertEquals("PL, Lublin, Lipowa", ((TextView) card.findViewById(R.id.deliveryAddressNameLabel)).getText().toString().trim());

		// Because customer 71 already has a default address, the save stops at the question dialog
		// instead of finishing, so the dialog field is set.
		DeliveryAddressEditActivity second = addDefault(app, 71, false, "Zamość");
		MessageDialog question = ScreenTestSupport.field(second, "_dialogAskToChangeDefaultDeliveryAddress");
		assertNotNull(question);
		((ZallaTia.Controls.Dialog.OnClickListener) ScreenTestSupport.field(ScreenTestSupport.field(question, "_dialog"), "_actionClickListener")).onClick(null);
		// The new id is read only after the dialog's action listener has run; it is reached
		// through the dialog's inner _dialog field and called with a null view. Afterwards the new
		// address holds IsDefault 1 and the first one 0.
		int other = shadowOf(second).getResultIntent().getIntExtra("deliveryAddressId", 0);
		assertEquals(1, defaultOf(other));
		assertEquals(0, defaultOf(first));
	}

	/**
	 * A new address opens with "PL - Polska"; with only the town typed "Zapisz" is refused, with
	 * the postal code and street typed too it stores PL.
	 */
	@Test
	public void newAddressOpensWithPolandAndNeedsItsRequiredFields() throws Exception
	{
		// openNew gives a fresh PL customer and an empty address table, and the country box shows
		// code and name together.
		DeliveryAddressEditActivity edit = openNew(73, "PL");
		assertEquals("PL - Polska", country(edit));
		((TextBox) ScreenTestSupport.field(edit, "_cityTextBox")).setText("Zamość");

		// tapSave clicks the real button, so the screen's own validation runs. With the postal
		// code and street still empty, the save is refused.
		ScreenTestSupport.tapSave(edit);
		assertEquals("Popraw wprowadzone dane.", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
		// No row was written by the refused save.
		assertEquals(0, ((Number) DatabaseQueryHelper.ExecuteScalar("select count(*) from dbo_DeliveryAddress")).intValue());

		((TextBox) ScreenTestSupport.field(edit, "_postalCodeTextBox")).setText("22-400");
		((TextBox) ScreenTestSupport.field(edit, "_streetTextBox")).setText("Polna");
		// The same activity is saved again once the missing fields are filled in. The country code
		// comes from the box's starting entry, because the test never sets it.
		ScreenTestSupport.tapSave(edit);
		assertEquals("PL", DatabaseQueryHelper.ExecuteScalar("select CountryCode from dbo_DeliveryAddress where City = 'Zamość'"));
	}

	/** On the card of a PL address, "Edytuj" shows the country's entry, and a changed street is saved. */
	@Test
	public void editedAddressKeepsItsCountryAndIsSaved() throws Exception
	{
		WaproMobileApplication app = ScreenTestSupport.start();
		ScreenTestSupport.customer(74, "Lambda", "526-025-02-74", "PL");
		DatabaseQueryHelper.ExecuteUpdate("delete from dbo_DeliveryAddress");
		// A fixed id of 9 lets the card, DeliveryAddress.find and the SQL all address the same
		// row.
		DatabaseQueryHelper.ExecuteUpdate("insert into dbo_DeliveryAddress (DeliveryAddressId, CustomerId, IsDefault, Street, PostalCode, City, CountryCode) values (9, 74, 0, 'Polna', '22-400', 'Zamość', 'PL')");
		app.addContainerData(WindowType.DeliveryAddressCard.getValue(), address(9, 74));
		// Menu item 201 on the card starts the edit window. Its intent is taken from the
		// application's started activities and built by hand, because it was not opened through
		// ScreenTestSupport.open.
		shadowOf((Activity) ScreenTestSupport.open(app, WindowType.DeliveryAddressCard)).clickMenuItem(201);
		DeliveryAddressEditActivity edit = Robolectric.buildActivity(DeliveryAddressEditActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals("PL - Polska", country(edit));

		((TextBox) ScreenTestSupport.field(edit, "_streetTextBox")).setText("Łąkowa");
		ScreenTestSupport.tapSave(edit);

		// Both values are read back through find, so the street change and the unchanged country
		// are checked in the store.
		assertEquals("Łąkowa", DeliveryAddress.find(9).getStreet());
		assertEquals("PL", DeliveryAddress.find(9).getCountryCode());
	}

	/** "Pobierz adres z kontrahenta" takes a DE customer's country, and "Zapisz" stores it. */
	@Test
	public void addressTakenFromTheCustomerKeepsItsCountry() throws Exception
	{
		// openNew gives a customer whose country is DE.
		DeliveryAddressEditActivity edit = openNew(75, "DE");

		((CheckBox) ScreenTestSupport.field(edit, "_checkBoxGetDataFromCustomer")).setChecked(true);
		// Ticking the checkbox switches the country box to the customer's country before anything
		// is saved.
		assertEquals("DE - Niemcy", country(edit));
		ScreenTestSupport.tapSave(edit);

		// openNew emptied the table, so the customer id picks out the only row.
		assertEquals("DE", DatabaseQueryHelper.ExecuteScalar("select CountryCode from dbo_DeliveryAddress where CustomerId = 75"));
	}

	/** The edit screen of a new address of a new customer of the country. */
	private static DeliveryAddressEditActivity openNew(int customerId, String countryCode) throws Exception
	{
		WaproMobileApplication app = ScreenTestSupport.start();
		ScreenTestSupport.customer(customerId, "Kappa", "526-025-02-74", countryCode);
		// Emptying the table here makes the count and city lookups in callers see only rows the
		// screen wrote.
		DatabaseQueryHelper.ExecuteUpdate("delete from dbo_DeliveryAddress");
		app.addContainerData(WindowType.DeliveryAddressEdit.getValue(), address(null, customerId));
		return ScreenTestSupport.open(app, WindowType.DeliveryAddressEdit);
	}

	/**
	 * Returns the text shown in the country box, which has the form "code - name".
	 */
	private static String country(DeliveryAddressEditActivity edit) throws Exception
	{
		return ((ComboBox) ScreenTestSupport.field(edit, "_countryCodeComboBox")).getText().toString();
	}

	/**
	 * Address 9 is used by document 900, so deleting it is refused with a toast. Once the document
	 * is gone, the same call asks the question and confirming it removes the row.
	 */
	@Test
	public void deleteIsRefusedWhileADocumentUsesTheAddress() throws Exception
	{
		WaproMobileApplication app = ScreenTestSupport.start();
		ScreenTestSupport.customer(72, "Theta", "526-025-02-74", "PL");
		DatabaseQueryHelper.ExecuteUpdate("delete from dbo_DeliveryAddress");
		DatabaseQueryHelper.ExecuteUpdate("insert into dbo_DeliveryAddress (DeliveryAddressId, CustomerId, IsDefault, Street, PostalCode, City, CountryCode) values (9, 72, 0, 'Polna', '22-400', 'Zamość', 'PL')");
		// "insert or replace" keeps the document row from clashing with a row of the same id that
		// is already there.
		DatabaseQueryHelper.ExecuteUpdate("insert or replace into dbo_Document (DocumentId, DeliveryAddressId) values (900, 9)");
		app.addContainerData(WindowType.DeliveryAddressCard.getValue(), address(9, 72));
		DeliveryAddressCardActivity card = ScreenTestSupport.open(app, WindowType.DeliveryAddressCard);
		// askForDelete is private, so it is called by reflection on the card already built.
		Method askForDelete = DeliveryAddressCardActivity.class.getDeclaredMethod("askForDelete");
		askForDelete.setAccessible(true);

		// The first call is refused with the message shown, because document 900 still points at
		// address 9.
		askForDelete.invoke(card);
		assertEquals("Nie można usunąć adresu dostawy, ponieważ został on użyty w dokumencie.", ShadowToast.getTextOfLatestToast());

		DatabaseQueryHelper.ExecuteUpdate("delete from dbo_Document where DocumentId = 900");
		// With the document row deleted, the call gets past the check. The yes listener is then
		// called directly with a null view, and the row is gone.
		askForDelete.invoke(card);
		((ZallaTia.Controls.Dialog.OnClickListener) ScreenTestSupport.field(card, "_deleteDeliveryAddressYesClick")).onClick(null);
		assertEquals(0, ((Number) DatabaseQueryHelper.ExecuteScalar("select count(*) from dbo_DeliveryAddress where DeliveryAddressId = 9")).intValue());
	}
}
