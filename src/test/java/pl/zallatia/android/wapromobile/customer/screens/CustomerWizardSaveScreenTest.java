/*
 * Saves customers through CustomerEditActivity and reads the results back from dbo_Customer. fill
 * opens a new wizard and sets the name and NIP on its private _customer. save then calls the
 * private validateCustomer by reflection and drains the UI queue, so queued save work has run
 * before the database is read. The last test instead walks the wizard's own buttons: it builds the
 * summary CustomerCardActivity from the intent the wizard started, taps its save and feeds the
 * card's result back to the wizard.
 */
package pl.zallatia.android.wapromobile.customer.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.TextBox.TextBox;

import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.customer.CustomerCardActivity;
import pl.zallatia.android.wapromobile.activity.customer.CustomerEditActivity;
import pl.zallatia.android.wapromobile.activity.document.DocumentScreens;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * A new customer goes through the wizard's save checks into the database; a second one with the
 * same name is stopped with the app's dialog and not saved; an existing customer opened in the wizard
 * is saved in place.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerWizardSaveScreenTest
{
	private static CustomerEditActivity fill(WaproMobileApplication app, String name, String nip) throws Exception
	{
		CustomerEditActivity wizard = ScreenTestSupport.open(app, WindowType.CustomerEdit);
		Customer customer = ScreenTestSupport.field(wizard, "_customer");
		customer.setName(name);
		customer.setFullName(name);
		customer.setNip(nip);
		return save(wizard);
	}

	private static CustomerEditActivity save(CustomerEditActivity wizard) throws Exception
	{
		// validateCustomer is private, so it is reached by reflection with setAccessible(true) and
		// runs the same checks that precede a save.
		Method validate = CustomerEditActivity.class.getDeclaredMethod("validateCustomer");
		validate.setAccessible(true);
		validate.invoke(wizard);
		ScreenTestSupport.idle();
		return wizard;
	}

	private static int count(String name) throws Exception
	{
		// The name is placed between quotes in the SQL, so the names passed here must contain no
		// quote character.
		return ((Number) DatabaseQueryHelper.ExecuteScalar("select count(*) from dbo_Customer where Name = '" + name + "'")).intValue();
	}

	@Test
	public void newCustomerIsSavedAndADuplicateNameIsStopped() throws Exception
	{
		WaproMobileApplication app = ScreenTestSupport.start();

		fill(app, "Gamma", "526-025-02-74");
		assertEquals(1, count("Gamma"));

		// The second customer has the same name but a different NIP. The name alone must stop it,
		// shown by _dialogCustomerInvalid being set and the count staying at 1.
		CustomerEditActivity second = fill(app, "Gamma", "774-000-14-54");
		assertNotNull(ScreenTestSupport.field(second, "_dialogCustomerInvalid"));
		assertEquals(1, count("Gamma"));
	}

	@Test
	public void existingCustomerIsSavedInPlace() throws Exception
	{
		WaproMobileApplication app = ScreenTestSupport.start();
		ScreenTestSupport.customer(61, "Iota", "526-025-02-74", "PL");
		EntityData data = new EntityData();
		data.setValue(new Entity(EntityType.Customer.getValue()), "CustomerId", 61);
		// Handing CustomerId 61 to the wizard's window before it opens makes the wizard edit that
		// customer instead of starting a new one.
		app.addContainerData(WindowType.CustomerEdit.getValue(), data);
		CustomerEditActivity wizard = ScreenTestSupport.open(app, WindowType.CustomerEdit);
		Customer customer = ScreenTestSupport.field(wizard, "_customer");
		customer.setName("Iota Nowa");
		customer.setCity("Chełm");

		save(wizard);

		// A single row in the whole table shows the save updated customer 61 rather than inserting
		// a second customer.
		assertEquals(1, ((Number) DatabaseQueryHelper.ExecuteScalar("select count(*) from dbo_Customer")).intValue());
		assertEquals("Iota Nowa", Customer.find(61).getName());
		assertEquals("Chełm", Customer.find(61).getCity());
	}

	/** The editor shows a DE customer's country as its entry, and a save of a changed city keeps DE. */
	@Test
	public void foreignCustomerShowsAndKeepsItsCountry() throws Exception
	{
		WaproMobileApplication app = ScreenTestSupport.start();
		ScreenTestSupport.customer(62, "Kappa", "526-025-02-74", "DE");
		// insert or replace leaves exactly one row with these ids even if one already exists, so
		// customer 62 refers to classification, group and payment form rows that are present.
		DatabaseQueryHelper.ExecuteUpdate("insert or replace into dbo_CustomerClassification (ClassificationId, Name) values (1, 'Hurt')");
		DatabaseQueryHelper.ExecuteUpdate("insert or replace into dbo_CustomerGroup (GroupId, Name) values (1, 'Stali')");
		DatabaseQueryHelper.ExecuteUpdate("update dbo_Customer set ClassificationId = 1, GroupId = 1, RegionId = 7, DefPaymentForm = 1 where CustomerId = 62");
		DatabaseQueryHelper.ExecuteUpdate("insert or replace into dbo_PaymentForm (PaymentFormId, Name, TermReceivables, IsActive) values (1, 'Gotówka', 0, 1)");
		EntityData data = new EntityData();
		data.setValue(new Entity(EntityType.Customer.getValue()), "CustomerId", 62);
		app.addContainerData(WindowType.CustomerEdit.getValue(), data);
		CustomerEditActivity wizard = ScreenTestSupport.open(app, WindowType.CustomerEdit);
		// The country box shows the code together with the country's name, not the bare code DE
		// stored on the customer.
		assertEquals("DE - Niemcy", ((ComboBox) ScreenTestSupport.field(wizard, "countryCodeComboBox")).getText().toString());
		((TextBox) ScreenTestSupport.field(wizard, "_cityTextBox")).setText("Berlin");

		// "Dalej" through the steps; the last one opens the summary card, whose "Zapisz" saves.
		View root = wizard.getWindow().getDecorView();
		// Three taps of Dalej move through the steps, and the third starts the summary card for a
		// result instead of saving.
		for (int i = 0; i < 3; i++)
			DocumentScreens.find(root, Button.class, "Dalej").performClick();
		// Robolectric only records the started intent, so the summary card is built here from it
		// and set up like a real launch.
		Intent summary = shadowOf(wizard).getNextStartedActivityForResult().intent;
		CustomerCardActivity card = Robolectric.buildActivity(CustomerCardActivity.class, summary).setup().get();
		ScreenTestSupport.tapSave(card);
		// The card's result code and intent are handed back to the wizard, completing the round
		// trip that performs the save.
		shadowOf(wizard).receiveResult(summary, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
		ScreenTestSupport.idle();

		// City and CountryCode are read as one joined string, so Berlin|DE proves the new city was
		// saved and the country was kept.
		assertEquals("Berlin|DE", DatabaseQueryHelper.ExecuteScalar("select City || '|' || CountryCode from dbo_Customer where CustomerId = 62"));
	}
}
