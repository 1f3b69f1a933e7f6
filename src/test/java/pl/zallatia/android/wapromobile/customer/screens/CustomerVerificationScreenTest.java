/*
 * Tests the VIES VAT check and the GUS registry look-up against a SoapServicesStandIn server
 * started for each test on the local machine. setUp starts the app and the server, then writes the
 * server's base address into the app's ViesServiceUrl and GusServiceUrl settings. tearDown stops
 * the server, and tests that want the service down stop it early. Card checks run on the ADD_DATA
 * tab through the card's private click listener. Wizard checks tick CustomerEditActivity's private
 * check boxes, then wait for the worker thread kept in its _thread field before reading the
 * customer.
 */
package pl.zallatia.android.wapromobile.customer.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.Tab.Tab;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.customer.CustomerCardActivity;
import pl.zallatia.android.wapromobile.activity.customer.CustomerEditActivity;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;
import standin.SoapServicesStandIn;

/**
 * The VAT check (VIES) on the card and in the wizard, and the registry look-up (GUS) in the
 * wizard, against the stand-ins that the app's ViesServiceUrl / GusServiceUrl settings point at.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerVerificationScreenTest
{
	private SoapServicesStandIn _standIn;
	private WaproMobileApplication _app;

	@Before
	public void setUp() throws Exception
	{
		_app = ScreenTestSupport.start();
		_standIn = new SoapServicesStandIn();
		// start(0) returns the port the server is listening on, and that port builds the one base
		// address shared by both service paths.
		pointAt("http://127.0.0.1:" + _standIn.start(0));
	}

	@After
	public void tearDown()
	{
		// This runs after every test, so each test's server is stopped even when an assertion has
		// already failed.
		_standIn.stop();
	}

	private void pointAt(String base)
	{
		AppConfigurationPref prefs = _app.getAppConfigurationPrefs();
		prefs.setValue("ViesServiceUrl", base + "/vies");
		prefs.setValue("GusServiceUrl", base + "/gus");
		// Save() stores the settings, so the app's next VIES or GUS call uses the new addresses.
		prefs.Save();
	}

	private CustomerCardActivity openCard(int customerId) throws Exception
	{
		CustomerCardActivity card = ScreenTestSupport.openCard(_app, customerId);
		Tab tab = ScreenTestSupport.field(card, "_tab");
		List<String> names = ScreenTestSupport.field(tab, "_names");
		// The ADD_DATA tab is selected by its index in _names, so that tab is built before the
		// check runs.
		tab.setCurrentTab(names.indexOf("ADD_DATA"));
		return card;
	}

	private static void checkOnCard(CustomerCardActivity card) throws Exception
	{
		((View.OnClickListener) ScreenTestSupport.field(card, "_checkVIESOnClickListener")).onClick(null);
	}

	@Test
	public void cardCheckSetsValidOrInvalidAndTheDate() throws Exception
	{
		ScreenTestSupport.customer(21, "Znany", "526-025-02-74", "PL");
		ScreenTestSupport.customer(22, "Nieznany", "111-111-11-11", "PL");

		// The first NIP is expected to come back as status 1 and the second as status 0, and both
		// customers get a check date either way.
		checkOnCard(openCard(21));
		Customer known = Customer.find(21);
		assertEquals(Integer.valueOf(1), known.getViesStatus());
		assertNotNull(known.getViesCheckDate());
		assertEquals("Dane zostały zaktualizowane", ShadowToast.getTextOfLatestToast());

		checkOnCard(openCard(22));
		Customer unknown = Customer.find(22);
		assertEquals(Integer.valueOf(0), unknown.getViesStatus());
		assertNotNull(unknown.getViesCheckDate());
	}

	@Test
	public void cardCheckWithTheServiceDownShowsTheAppsMessage() throws Exception
	{
		ScreenTestSupport.customer(23, "Znany", "526-025-02-74", "PL");
		_standIn.stop();
		checkOnCard(openCard(23));
		// With the server down the app shows its VIES not-found message, and the check date stays
		// null because no answer was recorded.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("W bazie VIES nie znaleziono danych kontrahenta"));
		assertEquals(null, Customer.find(23).getViesCheckDate());
	}

	private CustomerEditActivity openWizard() throws Exception
	{
		return ScreenTestSupport.open(_app, WindowType.CustomerEdit);
	}

	private static Thread waitFor(CustomerEditActivity wizard, String threadField) throws Exception
	{
		Thread thread = ScreenTestSupport.field(wizard, threadField);
		if (thread != null)
			thread.join(5000);
		ScreenTestSupport.idle();
		return thread;
	}

	/**
	 * The registry's calls run one after another on worker threads, and their result reaches the
	 * form through the UI thread once the last call has ended.
	 */
	private static void waitForRegistryLookup(CustomerEditActivity wizard) throws Exception
	{
		Thread call;
		// This makes at most 10 rounds. Each round waits for the worker if _thread still holds a
		// live one, and the field is read again each time because every call puts its own thread
		// there.
		for (int calls = 0; calls < 10 && (call = ScreenTestSupport.field(wizard, "_thread")).isAlive(); calls++)
			call.join(5000);
		// The loop then waits up to 50 × 100 ms = 5 s for the last result to be posted to the main
		// looper, which stops being idle once work arrives; idle() runs that work.
		for (int wait = 0; wait < 50 && shadowOf(Looper.getMainLooper()).isIdle(); wait++)
			Thread.sleep(100);
		ScreenTestSupport.idle();
	}

	@Test
	public void wizardEuBoxChecksTheNumber() throws Exception
	{
		CustomerEditActivity wizard = openWizard();
		Customer customer = ScreenTestSupport.field(wizard, "_customer");
		customer.setNip("526-025-02-74");
		((ComboBox) ScreenTestSupport.field(wizard, "countryCodeComboBox")).setSelectedValue(0);
		// Choosing entry 0 of the country box sets PL on the customer, so the check has a country
		// to go with the NIP.
		assertEquals("PL", customer.getCountryCode());
		((CheckBox) ScreenTestSupport.field(wizard, "_checkBoxViesCheck")).setChecked(true);
		// Ticking the box starts the check on a worker thread, which is why the status is read
		// only after waitFor.
		waitFor(wizard, "_thread");
		assertEquals(Integer.valueOf(1), customer.getViesStatus());

		customer.setNip("111-111-11-11");
		((CheckBox) ScreenTestSupport.field(wizard, "_checkBoxViesCheck")).setChecked(false);
		((CheckBox) ScreenTestSupport.field(wizard, "_checkBoxViesCheck")).setChecked(true);
		// The box is unticked and ticked again so that a fresh check runs on the changed NIP.
		waitFor(wizard, "_thread");
		assertEquals(Integer.valueOf(0), customer.getViesStatus());
	}

	@Test
	public void registryLookUpFillsTheFormAndUntickingClearsIt() throws Exception
	{
		CustomerEditActivity wizard = openWizard();
		Customer customer = ScreenTestSupport.field(wizard, "_customer");
		CheckBox gus = ScreenTestSupport.field(wizard, "_checkBoxDownloadGUSData");

		customer.setNip("526-025-02-74");
		gus.setChecked(true);
		// The look-up ends with a post to the UI thread, so the form is read only after both waits
		// in waitForRegistryLookup.
		waitForRegistryLookup(wizard);
		assertEquals("012345675", customer.getRegon());
		assertEquals("Przykładowa Hurtownia Sp. z o.o.", customer.getFullName());
		assertEquals("Warszawa", customer.getCity());
		assertEquals(Integer.valueOf(1), customer.getGusStatus());
		assertEquals("U", customer.getGusAction());

		// Unticking clears REGON to an empty string and resets GusAction to A right away, since
		// the asserts follow with no wait.
		gus.setChecked(false);
		assertEquals("", customer.getRegon());
		assertEquals("A", customer.getGusAction());

		// Two live units of one NIP: the chooser appears.
		customer.setNip("774-000-14-54");
		gus.setChecked(true);
		waitForRegistryLookup(wizard);
		assertTrue(((Panel) ScreenTestSupport.field(wizard, "baseGUSChoosePanel")).getVisibility() == View.VISIBLE);
		// With two units the chooser panel becomes visible, and REGON already holds one unit's
		// value, so the form is filled before the user chooses.
		assertEquals("610188201", customer.getRegon());
	}

	@Test
	public void registryRefusesAWrongLengthAndReportsTheServiceDown() throws Exception
	{
		CustomerEditActivity wizard = openWizard();
		Customer customer = ScreenTestSupport.field(wizard, "_customer");
		CheckBox gus = ScreenTestSupport.field(wizard, "_checkBoxDownloadGUSData");

		customer.setNip("526-025-02");
		gus.setChecked(true);
		// A NIP of the wrong length is refused before any call: the length toast appears and the
		// box is unticked again at once.
		assertEquals("Niepoprawna długość NIP", ShadowToast.getTextOfLatestToast());
		assertFalse(gus.isChecked());

		_standIn.stop();
		customer.setNip("526-025-02-74");
		gus.setChecked(true);
		// With the server down the look-up fails on the worker. The toast must differ from the
		// length error, and REGON stays null or empty.
		waitFor(wizard, "_thread");
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertFalse("Niepoprawna długość NIP".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(customer.getRegon() == null || customer.getRegon().isEmpty());
	}
}
