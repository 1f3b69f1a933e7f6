package pl.zallatia.android.wapromobile.customer.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;

import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.customer.CustomerEditActivity;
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

	@Test
	public void existingCustomerIsSavedInPlace() throws Exception
	{
		WaproMobileApplication app = ScreenTestSupport.start();
		ScreenTestSupport.customer(61, "Iota", "526-025-02-74", "PL");
		EntityData data = new EntityData();
		data.setValue(new Entity(EntityType.Customer.getValue()), "CustomerId", 61);
		app.addContainerData(WindowType.CustomerEdit.getValue(), data);
		CustomerEditActivity wizard = ScreenTestSupport.open(app, WindowType.CustomerEdit);
		Customer customer = ScreenTestSupport.field(wizard, "_customer");
		customer.setName("Iota Nowa");
		customer.setCity("Chełm");

		save(wizard);

		assertEquals(1, ((Number) DatabaseQueryHelper.ExecuteScalar("select count(*) from dbo_Customer")).intValue());
		assertEquals("Iota Nowa", Customer.find(61).getName());
		assertEquals("Chełm", Customer.find(61).getCity());
	}
}
