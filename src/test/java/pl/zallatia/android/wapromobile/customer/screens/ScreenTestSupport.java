/*
 * Static helpers shared by the customer screen tests. start must run first in every test: it
 * accepts the licence, lifts the replication block, builds the database, sets user 1 and its row,
 * and loads the data cache. It then rewrites the rights and regions and empties the customers.
 * customer adds rows that tests then open. open starts a window through the application and builds
 * the activity Robolectric recorded, and field reads private state by reflection.
 */
package pl.zallatia.android.wapromobile.customer.screens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import pl.zallatia.android.wapromobile.InitializeLevel;
import pl.zallatia.android.wapromobile.Initializer;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.customer.CustomerCardActivity;
import pl.zallatia.android.wapromobile.activity.document.DocumentScreens;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * Shared start of the customer screen tests: the app's own database, a user with every right,
 * the licence accepted, and opening a window the way the app does it.
 */
public final class ScreenTestSupport
{
	/**
	 * Only static helpers; no instance is made.
	 */
	private ScreenTestSupport()
	{
	}

	/**
	 * The user row is written between the Database and DataCache levels, so it is already in place
	 * when the data cache is loaded.
	 */
	static WaproMobileApplication start() throws Exception
	{
		WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
		app.setAcceptLicence();
		// As after a synchronisation: the access definitions are in force.
		WaproMobileApplication.isReplicationBlocked().setValue(false);
		Initializer.getInstance().initializeElements(InitializeLevel.Database);
		ApplicationContext.getInstance().getApplicationInfo().setUserId(1);
		DatabaseQueryHelper.ExecuteUpdate("insert or replace into dbo_User (UserId, Login, Name, GlobalAutoincrement) values (1, 'jan', 'Jan', 3)");
		Initializer.getInstance().initializeElements(InitializeLevel.DataCache);
		DatabaseQueryHelper.ExecuteUpdate("delete from dbo_AccessDefinition");
		// The recursive query counts x from 1 to 200. Cross-joined with ranges 1 to 4, that gives
		// 800 rows: every right id from 1 to 200, at level 0, in each of the four ranges, all
		// allowed.
		DatabaseQueryHelper.ExecuteUpdate("with recursive n(x) as (select 1 union all select x + 1 from n where x < 200) "
				+ "insert into dbo_AccessDefinition (AppRightId, RightLevel, Range, Allow) select n.x, 0, r.x, 1 from n, (select 1 as x union select 2 union select 3 union select 4) r");
		DatabaseQueryHelper.ExecuteUpdate("insert or replace into dbo_CountryRegion (RegionId, Name) values (1, 'Niezdefiniowany'), (7, 'mazowieckie')");
		// Customers are deleted so the plain insert in customer cannot clash with rows left by an
		// earlier test.
		DatabaseQueryHelper.ExecuteUpdate("delete from dbo_Customer");
		return app;
	}

	/**
	 * The SQL is built by concatenation, so name, nip and countryCode must not contain a single
	 * quote. NIPL is nip without its dashes, so "12-34" becomes "1234". Every customer gets the
	 * same city, street and postal code, and the address tests rely on that.
	 */
	static void customer(int id, String name, String nip, String countryCode) throws Exception
	{
		DatabaseQueryHelper.ExecuteUpdate("insert into dbo_Customer (CustomerId, PayerId, Name, FullName, NIP, NIPL, CountryCode, City, Street, PostalCode, "
				+ "Recipient, Supplier, WarehouseLock, RouteKindId, DeleteProposal, SynchState, CustomerStatus) values (" + id + ", " + id + ", '" + name + "', '" + name
				+ "', '" + nip + "', '" + nip.replace("-", "") + "', '" + countryCode + "', 'Lublin', 'Lipowa', '20-001', 1, 0, 0, 1, 0, 0, 1)");
	}

	/** Opens the window through the application and builds the activity it started. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(WaproMobileApplication app, WindowType type) throws Exception
	{
		// Under Robolectric startActivity only records the intent, and getNextStartedActivity
		// takes it off the queue. The activity class is then resolved from the intent's component,
		// and setup takes the activity through create, start and resume.
		app.startActivity(type);
		Intent intent = shadowOf(app).getNextStartedActivity();
		// The cast is unchecked, so a caller expecting the wrong activity type fails with
		// ClassCastException at its own assignment.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens the customer's card in review mode, as the customer list does. */
	static CustomerCardActivity openCard(WaproMobileApplication app, int customerId) throws Exception
	{
		// The customer must already be stored, since Customer.find supplies the element put into
		// the EntityData.
		EntityData data = new EntityData();
		Entity entity = new Entity(EntityType.Customer.getValue());
		data.addEntityElement(entity, Customer.find(customerId));
		data.setValue(entity, "IsReview", true);
		data.setValue(entity, "Title", "Kontrahent");
		data.setValue(entity, "StepsCount", 4);
		data.setValue(entity, "CurrentStepIndex", 3);
		app.addContainerData(WindowType.CustomerCard.getValue(), data);
		return open(app, WindowType.CustomerCard);
	}

	/** Taps the wizard's "Zapisz". */
	static void tapSave(Activity wizard)
	{
		// The search covers the whole view tree of the window, so the button is found wherever the
		// wizard lays it out.
		DocumentScreens.find(wizard.getWindow().getDecorView(), Button.class, "Zapisz").performClick();
	}

	static void idle()
	{
		// Runs the tasks queued on the main looper, so work the screens posted is done before a
		// test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object target, String name) throws Exception
	{
		// The search goes from the runtime class up through every superclass, so fields declared
		// in a base screen are found. The first class that declares the name wins.
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(target);
			}
			catch (NoSuchFieldException e)
			{
				// look in the superclass
			}
		}
		// Reached only when no class in the chain declares the field.
		throw new NoSuchFieldException(name);
	}
}
