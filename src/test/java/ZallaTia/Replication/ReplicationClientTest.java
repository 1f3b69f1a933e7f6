package ZallaTia.Replication;

import static org.junit.Assert.assertEquals;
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
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.DatabaseInitializer;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.utils.crypto.ValueEncoder;
import standin.ReplicationServerStandIn;

/**
 * The client against the replication server stand-in: the branches the service tests do not take.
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
		_port = _server.start(0);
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
		settings.setPassword(ValueEncoder.encryptPassword(password, "3000002"));
		settings.setDataTransferProtocolVersion("01");
		settings.setCommunicationProtocolVersion("05");
		return settings;
	}

	private ReplicationInfo run(ReplicationSettings settings) throws Exception
	{
		ReplicationClient client = new ReplicationClient(_context);
		client.start(settings, UUID.randomUUID());
		return client.getInfo();
	}

	@Test
	public void unknownUserOrUnreachableServerEndsWithoutData() throws Exception
	{
		assertEquals(ReplicationState.UserNotRegistered, run(settings("nieznany", "haslo123", _port)).getState());

		int closedPort;
		try (ServerSocket socket = new ServerSocket(0))
		{
			closedPort = socket.getLocalPort();
		}
		ReplicationInfo info = run(settings("jan.kowalski", "haslo123", closedPort));
		assertEquals(ReplicationState.ConnectionError, info.getState());
		assertEquals(0, info.getBytesSent());

		assertEquals(0, ((Number) _connector.executeScalar("select count(1) from dbo_User")).intValue());
	}

	@Test
	public void documentMarkedForDeletionIsRemovedOnBothSides() throws Exception
	{
		assertEquals(ReplicationState.Ok, run(settings("jan.kowalski", "haslo123", _port)).getState());
		_connector.executeNonQuery("insert into dbo_Document( DocumentId, Type, Status, CustomerId, RemoteDelFlag ) values( 500, 1, "
				+ DocumentStatus.KApproved.getValue() + ", 101, 1 )");

		assertEquals(ReplicationState.Ok, run(settings("jan.kowalski", "haslo123", _port)).getState());

		List<Map<String, Object>> received = _server.getReceived("dbo_Document");
		assertEquals(1, received.size());
		assertEquals(500L, received.get(0).get("DocumentId"));
		assertNull(_connector.executeScalar("select DocumentId from dbo_Document where DocumentId = 500"));
		assertTrue(_server.getEndStates().contains(ReplicationState.Ok.getValue()));
	}
}
