package pl.zallatia.android.wapromobile.customer.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.customer.CustomerEditActivity;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * A new customer goes through the wizard's save checks into the database; a second one with the
 * same name is stopped with the app's dialog and not saved.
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
		Method validate = CustomerEditActivity.class.getDeclaredMethod("validateCustomer");
		validate.setAccessible(true);
		validate.invoke(wizard);
		ScreenTestSupport.idle();
		return wizard;
	}

	private static int count(String name) throws Exception
	{
		return ((Number) DatabaseQueryHelper.ExecuteScalar("select count(*) from dbo_Customer where Name = '" + name + "'")).intValue();
	}

	@Test
	public void newCustomerIsSavedAndADuplicateNameIsStopped() throws Exception
	{
		WaproMobileApplication app = ScreenTestSupport.start();

		fill(app, "Gamma", "526-025-02-74");
		assertEquals(1, count("Gamma"));

		CustomerEditActivity second = fill(app, "Gamma", "774-000-14-54");
		assertNotNull(ScreenTestSupport.field(second, "_dialogCustomerInvalid"));
		assertEquals(1, count("Gamma"));
	}
}
