/*
 * Runs ReplicationClient against a ReplicationServerStandIn on a loopback port, then checks both
 * the local database and what the server recorded. setUp starts the server and creates the
 * database before each test. The connector it fetches is shared with the tests for direct SQL.
 * tearDown stops the server, so every test begins with its own server. Each run builds a new
 * client from settings(...), so runs share state only through the database and the server's
 * recorded data.
 */
package ZallaTia.Replication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.IDbConnector;
import pl.zallatia.android.opt.repository.CustomerRepository;
import pl.zallatia.android.opt.repository.ProductRepository;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.DatabaseInitializer;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.user.User;
import pl.zallatia.android.wapromobile.utils.crypto.ValueEncoder;
import standin.ReplicationServerStandIn;

/**
 * The client against the replication server stand-in: filling the database, sending the device's
 * changes, and the runs that end early.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplicationClientTest
{
	private final Context _context = RuntimeEnvironment.getApplication();
	private ReplicationServerStandIn _server;
	private int _port;
	private IDbConnector _connector;

	@Before
	public void setUp() throws Exception
	{
		_server = new ReplicationServerStandIn();
		// Port 0 lets the system choose a free port; the port that start returns is the one every
		// settings(...) call in the tests connects to.
		_port = _server.start(0);
		// The database is created before the connector is looked up, so the connector the tests
		// use points at a database that already exists.
		new DatabaseInitializer(_context).createDatabase(false);
		_connector = DataBaseManager.getInstance(_context).getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	@After
	public void tearDown() throws Exception
	{
		_server.stop();
	}

	private ReplicationSettings settings(String login, String password, int port)
	{
		ReplicationSettings settings = new ReplicationSettings();
		settings.setAddress("127.0.0.1");
		settings.setPort(port);
		settings.setSendTimeout(5000);
		settings.setReceiveTimeout(5000);
		settings.setLogin(login);
		// The password goes in already encoded, with the same second argument the first test
		// passes to User.find, so the stored user and the lookup agree.
		settings.setPassword(ValueEncoder.encryptPassword(password, "3000002"));
		settings.setDataTransferProtocolVersion("01");
		settings.setCommunicationProtocolVersion("05");
		return settings;
	}

	/**
	 * A new client and a random UUID are used for every run. getInfo is read right after start, so
	 * the asserts count on start having finished the whole replication before it returns.
	 */
	private ReplicationInfo run(ReplicationSettings settings) throws Exception
	{
		ReplicationClient client = new ReplicationClient(_context);
		client.start(settings, UUID.randomUUID());
		return client.getInfo();
	}

	@Test
	public void synchronizationFillsDatabaseAndSendsDeviceChanges() throws Exception
	{
		// The first run starts from an empty database and must bring down the user, three
		// customers and three products.
		ReplicationInfo first = run(settings("jan.kowalski", "haslo123", _port));
		assertEquals(ReplicationState.Ok, first.getState());
		assertTrue(first.getBytesReceived() > 0);
		assertNotNull(User.find("jan.kowalski", ValueEncoder.encryptPassword("haslo123", "3000002")));
		assertEquals(3, new CustomerRepository(null, null).getData().size());
		assertEquals(3, new ProductRepository().getData().size());

		// A document saved on the device, and a server document the user asked to delete.
		_connector.executeNonQuery("insert into dbo_Document( DocumentId, Type, Status, CustomerId, Number, RemoteDelFlag ) values( 1000001, 1, "
				+ DocumentStatus.KNew.getValue() + ", 101, 'ZO 1/2026', 0 )");
		// Document 500 carries RemoteDelFlag 1 and the new document 1000001 carries 0, so the
		// second run has one new document and one delete request to send.
		_connector.executeNonQuery("insert into dbo_Document( DocumentId, Type, Status, CustomerId, Number, RemoteDelFlag ) values( 500, 1, "
				+ DocumentStatus.KApproved.getValue() + ", 102, 'ZO 7/2025', 1 )");

		assertEquals(ReplicationState.Ok, run(settings("jan.kowalski", "haslo123", _port)).getState());

		List<Map<String, Object>> received = _server.getReceived("dbo_Document");
		// Both local documents reach the server: the new one and the one marked for deletion.
		assertEquals(2, received.size());
		// The new document's status is expected to come back as KApproved, so the server's answer
		// is written back to the local row.
		assertEquals(DocumentStatus.KApproved.getValue(), ((Number) _connector.executeScalar("select Status from dbo_Document where DocumentId = 1000001")).intValue());
		// The document marked for deletion must be gone locally after its delete request was sent.
		assertNull(_connector.executeScalar("select DocumentId from dbo_Document where DocumentId = 500"));
		// The server records one end state per run, and two runs were made.
		assertEquals(2, _server.getEndStates().size());
	}

	@Test
	public void rejectedOrUnreachableRunsWriteNothing() throws Exception
	{
		// A wrong password and an unknown login must end in different states.
		assertEquals(ReplicationState.AuthenticationError, run(settings("jan.kowalski", "zlehaslo", _port)).getState());
		assertEquals(ReplicationState.UserNotRegistered, run(settings("nieznany", "haslo123", _port)).getState());

		// The socket gets a free port and try-with-resources closes it at once, so nothing listens
		// there and the run fails at the connection.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0))
		{
			closedPort = socket.getLocalPort();
		}
		ReplicationInfo info = run(settings("jan.kowalski", "haslo123", closedPort));
		assertEquals(ReplicationState.ConnectionError, info.getState());
		// The connection never opened, so not a byte was sent.
		assertEquals(0, info.getBytesSent());

		// None of the three failed runs may leave a user row behind.
		assertEquals(0, ((Number) _connector.executeScalar("select count(1) from dbo_User")).intValue());
	}
}
