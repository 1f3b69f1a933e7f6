/*
 * Exercises UserPoolRepository.getNextId and setNextId against tables set up directly with the app
 * database's connector. setUp creates dbo_User, dbo_UserPool and the two id-bearing tables when
 * they are missing. It then adds user 7 with GlobalAutoincrement 3 and makes 7 the current user,
 * so every expected id lies in the block from 3 000 001 upward. The steps of the first test build
 * on each other: the pool row created by the first getNextId is the one setNextId later moves.
 */
package pl.zallatia.android.wapromobile.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.IDbConnector;

import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

/**
 * The id pool of a user: ids come from the user's block (GlobalAutoincrement x 1 000 000), a new
 * pool starts at the block's first id, a stored pool value is used, ids already in the table push
 * it past them, and other users' blocks do not count.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WaproMobileApplication.class)
public class UserPoolRepositoryTest
{
	private IDbConnector _connector;

	@Before
	public void setUp()
	{
		_connector = DataBaseManager.getInstance(RuntimeEnvironment.getApplication())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
		_connector.executeNonQuery("create table if not exists dbo_User( UserId INTEGER, Login TEXT, Password TEXT, Name TEXT, GlobalAutoincrement INTEGER )");
		_connector.executeNonQuery("create table if not exists dbo_UserPool( UserId INTEGER, Type INTEGER, FromDate TEXT, NextValue INTEGER )");
		_connector.executeNonQuery("create table if not exists dbo_Customer( CustomerId INTEGER )");
		_connector.executeNonQuery("create table if not exists dbo_CustomerContact( ContactId INTEGER )");
		// User 7's GlobalAutoincrement of 3 sets the block; the login, password and name columns
		// are never checked.
		_connector.executeNonQuery("insert into dbo_User values( 7, 'jan', 'x', 'Jan', 3 )");
		// Makes user 7, whose row above sets the block, the current user of the application.
		ApplicationContext.getInstance().getApplicationInfo().setUserId(7);
	}

	@Test
	public void nextIdFollowsTheUsersBlock() throws Exception
	{
		// The null constructor argument is enough here, because the repository is only used
		// through getNextId and setNextId.
		UserPoolRepository repository = new UserPoolRepository(null);

		// Empty pool and table: the block's first id, and the pool row is created.
		assertEquals(Integer.valueOf(3000001), repository.getNextId(UserPoolType.Customer));

		// The stored value is used once it is moved on.
		repository.setNextId(UserPoolType.Customer, 3000002);
		assertEquals(Integer.valueOf(3000002), repository.getNextId(UserPoolType.Customer));

		// An id already in the table moves the next one past it.
		_connector.executeNonQuery("insert into dbo_Customer values( 3000010 )");
		// 3 000 010 is in dbo_Customer and above the stored 3 000 002, so the next id becomes 3
		// 000 010 + 1 = 3 000 011.
		assertEquals(Integer.valueOf(3000011), repository.getNextId(UserPoolType.Customer));

		// Ids of another user's block do not count.
		_connector.executeNonQuery("insert into dbo_CustomerContact values( 4000005 )");
		// 4 000 005 lies in the block of GlobalAutoincrement 4, not 3, so the Contact pool still
		// starts at 3 000 001.
		assertEquals(Integer.valueOf(3000001), repository.getNextId(UserPoolType.Contact));
	}

	@Test
	public void movingAPoolThatDoesNotExistFails() throws Exception
	{
		try
		{
			// Nothing in this test creates a BankAccount pool row, so moving it must throw
			// LibraryException; fail() is reached only if it does not.
			new UserPoolRepository(null).setNextId(UserPoolType.BankAccount, 3000005);
			fail();
		}
		catch (LibraryException expected)
		{
		}
	}
}
