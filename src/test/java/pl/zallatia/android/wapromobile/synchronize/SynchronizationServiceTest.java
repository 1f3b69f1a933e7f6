/*
 * Each test starts ReplicationServerStandIn on a free port, writes that port, the login and the
 * encrypted password into ReplicationPref, and initializes the Database and Application levels, so
 * every synchronize() call talks to a live local server. synchronize() runs the service's
 * handleIntent on the test thread and then drains the main looper, so by the time it returns the
 * results are in the database, on the server and in notifications. Tests then check three sides:
 * local rows, what the server recorded through getReceived and getEndStates, and what the user
 * would see.
 */
package pl.zallatia.android.wapromobile.synchronize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import ZallaTia.Data.DataRow;
import pl.zallatia.android.opt.repository.CustomerRepository;
import pl.zallatia.android.opt.repository.ProductRepository;
import pl.zallatia.android.wapromobile.InitializeLevel;
import pl.zallatia.android.wapromobile.Initializer;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.ConfigurationActivity;
import pl.zallatia.android.wapromobile.control.LastReplicationInfo;
import pl.zallatia.android.wapromobile.customer.screens.ScreenTestSupport;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.DeliveryAddress;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.report.ReportRequest;
import pl.zallatia.android.wapromobile.entity.user.User;
import pl.zallatia.android.wapromobile.repository.SynchInfoRepository;
import pl.zallatia.android.wapromobile.repository.report.RepRequestStatus;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;
import pl.zallatia.android.wapromobile.utils.crypto.ValueEncoder;
import pl.zallatia.android.wapromobile.utils.preferences.ReplicationPref;
import standin.ReplicationServerStandIn;

/**
 * Synchronisation as a registered user starts it: the service through an Intent, against the
 * replication server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SynchronizationServiceTest
{
	private static final String SystemId = "3000002";
	private static final String Login = "jan.kowalski";
	private static final String Password = "haslo123";

	private WaproMobileApplication _application;
	private ReplicationServerStandIn _server;

	@Before
	public void setUp() throws Exception
	{
		_application = (WaproMobileApplication) RuntimeEnvironment.getApplication();
		_server = new ReplicationServerStandIn();
		// Port 0 lets the server pick a free port, and the port returned is the one the
		// preferences point to.
		int port = _server.start(0);

		// As registration leaves it: no demo, replication unblocked, system id and server set.
		_application.setDemoVersion(false);
		// The blocked flag follows the demo flag, so with demo off synchronisation is allowed;
		// demoVersionKeepsSynchronizationBlocked sets both to true in the same way.
		WaproMobileApplication.isReplicationBlocked().setValue(_application.isDemoVersion());
		setReplicationPreferences(port, Password);
		Initializer.getInstance().initializeElements(InitializeLevel.Database);
		Initializer.getInstance().initializeElements(InitializeLevel.Application);
	}

	@After
	public void tearDown() throws Exception
	{
		_server.stop();
	}

	private void setReplicationPreferences(int port, String password)
	{
		ReplicationPref pref = new ReplicationPref(_application);
		pref.setSystemId(SystemId);
		pref.setSerwerAdress("127.0.0.1");
		pref.setPort(port);
		pref.setTimeout(10);
		pref.setLogin(Login);
		// Only the encrypted form is stored; passing another password here, as the wrong-password
		// test does, changes nothing else.
		pref.setPassword(pref.encryptValue(password));
		// Save persists the values, so a later new ReplicationPref, as the port tests create,
		// reads them back.
		pref.Save();
	}

	/**
	 * Starts the service by the component name the manifest declares, as the app's intents do.
	 */
	@SuppressWarnings("unchecked")
	private void synchronize() throws Exception
	{
		Intent intent = new Intent().setClassName(_application, "pl.zallatia.android.wapromobile.synchronize.SynchronizationService");
		// Loading the class from the intent's component ties the test to the name string, so a
		// renamed service class fails here.
		Class<? extends IntentService> service = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
		// handleIntent runs the whole synchronisation on the calling thread, so the run has
		// finished when this returns.
		Robolectric.buildIntentService(service, intent).create().handleIntent();
		// Work posted to the main thread runs only once the paused looper is drained here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int count(String table)
	{
		return ((Number) DatabaseQueryHelper.ExecuteScalar("select count(1) from " + table)).intValue();
	}

	@Test
	public void synchronizationFillsDatabaseAndShowsLastReplication() throws Exception
	{
		synchronize();

		// The user is looked up by login and by the password encrypted with the system id, so both
		// must match what the preferences set.
		assertNotNull(User.find(Login, ValueEncoder.encryptPassword(Password, SystemId)));
		// The test expects the server's download to yield exactly three customers and three
		// products.
		assertEquals(3, new CustomerRepository(null, null).getData().size());
		assertEquals(3, new ProductRepository().getData().size());
		assertEquals(Boolean.FALSE, WaproMobileApplication.isReplicationBlocked().getValue());

		DataRow info = new SynchInfoRepository(null).getLastReplicationInfo();
		assertNotNull(info);
		assertTrue(info.getValueAsInt("LastDownloadBytes") > 0);
		// Child 1 is taken to be the date label; any text other than "Brak danych" passes.
		TextView date = (TextView) new LastReplicationInfo(_application).getChildAt(1);
		assertTrue(!"Brak danych".equals(date.getText().toString()));
	}

	@Test
	public void savedDocumentReachesServerAtNextSynchronization() throws Exception
	{
		synchronize();
		// The first synchronisation brings customer 101, whom the document names; the row goes in
		// as KNew with RemoteDelFlag 0.
		DatabaseQueryHelper.ExecuteUpdate("insert into dbo_Document( DocumentId, Type, Status, CustomerId, Number, RemoteDelFlag ) values( 1000001, 1, "
				+ DocumentStatus.KNew.getValue() + ", 101, 'ZO 1/2026', 0 )");

		synchronize();

		// Only the second synchronisation may send the document, and it must send it exactly once.
		List<Map<String, Object>> received = _server.getReceived("dbo_Document");
		assertEquals(1, received.size());
		assertEquals("ZO 1/2026", received.get(0).get("Number"));
		// After the send, the local document has moved from KNew to KApproved.
		assertEquals(DocumentStatus.KApproved.getValue(), ((Number) DatabaseQueryHelper.ExecuteScalar("select Status from dbo_Document where DocumentId = 1000001")).intValue());
	}

	/**
	 * An ordered report, a new delivery address, an edited accepted customer and a contact from
	 * the user's id block reach the server once; the next synchronisation sends none of them again.
	 */
	@Test
	public void deviceChangesReachServerOnlyOnce() throws Exception
	{
		synchronize();
		Customer customer = Customer.find(101);
		customer.setCity("Gostynin");
		customer.persist();
		new DeliveryAddress(null, 102, 0, null, null, "Smak magazyn", null, "Okopowa", "7", "01-001", "Warszawa", "PL", null, null, 0).persist();
		Date today = new Date();
		new ReportRequest(1, 4, today, today, RepRequestStatus.KRequested.getValue()).persist();
		DatabaseQueryHelper.ExecuteUpdate("insert into dbo_CustomerContact( ContactId, CustomerId, LastName ) values( 1000001, 101, 'Nowak' )");

		// Two runs after the changes: the first must send each row and the second must send
		// nothing, so getReceived stays at one per table.
		synchronize();
		synchronize();

		String[] tables = { "dbo_Customer", "dbo_DeliveryAddress", "dbo_ReportRequest", "dbo_CustomerContact" };
		for (String table : tables)
		{
			assertEquals(table, 1, _server.getReceived(table).size());
		}
		assertEquals("Gostynin", _server.getReceived("dbo_Customer").get(0).get("City"));
		assertEquals("Okopowa", _server.getReceived("dbo_DeliveryAddress").get(0).get("Street"));
		// The requested report 4 ends as KReady locally after the runs.
		assertEquals(RepRequestStatus.KReady.getValue(), ((Number) DatabaseQueryHelper.ExecuteScalar("select Status from dbo_ReportRequest where ReportId = 4")).intValue());
		// One end state per synchronisation, three runs in all, each ending with 0.
		assertEquals(Arrays.asList(0, 0, 0), _server.getEndStates());
	}

	@Test
	public void wrongPasswordEndsWithErrorNotification() throws Exception
	{
		// The port is the same as in setUp and only the password differs, so authentication is the
		// only step that can fail.
		setReplicationPreferences(new ReplicationPref(_application).getPort(), "zlehaslo");

		synchronize();

		NotificationManager manager = (NotificationManager) _application.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(0);
		// The code in brackets, 3, matches the SynchResult stored for this run below.
		assertEquals(_application.getString(R.string.AuthenticationError) + " (3)", shadowOf(notification).getContentText().toString());
		assertEquals(0, count("dbo_User"));
		assertEquals(3, ((Number) DatabaseQueryHelper.ExecuteScalar("select SynchResult from SynchInfo order by SynchInfoId desc limit 1")).intValue());
	}

	/**
	 * The port saved on the settings screen is the one the next synchronisation connects to,
	 * without a restart: a closed port fails, the stand-in's port fills the database.
	 */
	@Test
	public void portSavedInSettingsTakesEffectAtOnce() throws Exception
	{
		int port = new ReplicationPref(_application).getPort();
		int closedPort;
		// Binding port 0 and closing the socket at once yields a port on which nothing listens, at
		// least for a while.
		try (ServerSocket socket = new ServerSocket(0))
		{
			closedPort = socket.getLocalPort();
		}
		_application.setAcceptLicence();
		_application.setInitialized(true);

		saveServerPortOnSettingsScreen(closedPort);
		synchronize();

		NotificationManager manager = (NotificationManager) _application.getSystemService(Context.NOTIFICATION_SERVICE);
		// Here the code is 1, a connection error, unlike 3 for a wrong password.
		assertEquals(_application.getString(R.string.ConnectionError) + " (1)", shadowOf(shadowOf(manager).getNotification(0)).getContentText().toString());
		assertEquals(0, count("dbo_User"));

		// The server's own port, saved the same way, must work on the very next run with nothing
		// restarted.
		saveServerPortOnSettingsScreen(port);
		synchronize();

		assertEquals(3, new CustomerRepository(null, null).getData().size());
	}

	private void saveServerPortOnSettingsScreen(int port) throws Exception
	{
		// Under Robolectric, startActivity only records the intent; the screen is then built from
		// getNextStartedActivity so that it gets the same extras.
		_application.startActivity(WindowType.Configuration);
		ConfigurationActivity screen = Robolectric.buildActivity(ConfigurationActivity.class, shadowOf(_application).getNextStartedActivity()).setup().get();
		((TextView) ScreenTestSupport.field(screen, "_replPortTextBox")).setText(String.valueOf(port));
		((View.OnClickListener) ScreenTestSupport.field(screen, "_onSaveBtnClickListener")).onClick(null);
		// Drains whatever saving posted to the main thread before the next synchronisation reads
		// the preferences.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void demoVersionKeepsSynchronizationBlocked() throws Exception
	{
		_application.setDemoVersion(true);
		WaproMobileApplication.isReplicationBlocked().setValue(_application.isDemoVersion());

		synchronize();

		// No run reached the server and no SynchInfo row was written, so the service stopped
		// before connecting.
		assertTrue(_server.getEndStates().isEmpty());
		assertNull(new SynchInfoRepository(null).getLastReplicationInfo());
	}
}
