/*
 * Checks AccessDefinitionRepository.CheckAccessDefinition against rows written straight into
 * dbo_AccessDefinition through the app database's connector. setUp creates the table when it is
 * missing and empties it, so each test starts with no rights. right() then adds one row per call.
 * The single test adds rows step by step, so every later assertion also sees the rows added before
 * it, and each step uses a code and range pair that no earlier step touched, which keeps the cases
 * apart.
 */
package pl.zallatia.android.wapromobile.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.IDbConnector;

import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessMsg;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;

/**
 * The access rules: a level 0 denial wins, otherwise a level 1 row decides, otherwise level 0;
 * no row at all denies. A denial appends the message unless told not to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WaproMobileApplication.class)
public class AccessDefinitionRepositoryTest
{
	private IDbConnector _connector;

	@Before
	public void setUp()
	{
		WaproMobileApplication.isReplicationBlocked().setValue(false);
		_connector = DataBaseManager.getInstance(RuntimeEnvironment.getApplication())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
		// The four columns are in the order right() fills them, because its insert names no
		// columns and relies on position.
		_connector.executeNonQuery("create table if not exists dbo_AccessDefinition( AppRightId INTEGER, RightLevel INTEGER, Range INTEGER, Allow INTEGER )");
		// Emptying the table means the first check sees no row at all, whatever an earlier test
		// left behind.
		_connector.executeNonQuery("delete from dbo_AccessDefinition");
	}

	private void right(AccessCode code, int level, AccessRange range, int allow)
	{
		// The SQL is built by concatenation. Code and range go in as their getValue() numbers and
		// allow as 1 or 0, so (KKontrahenci, 0, KOdczyt, 1) is a level 0 read grant.
		_connector.executeNonQuery("insert into dbo_AccessDefinition values( " + code.getValue() + ", " + level + ", " + range.getValue() + ", " + allow + " )");
	}

	@Test
	public void levelsDecideInOrder() throws Exception
	{
		// The null constructor argument is enough here, because the repository is only used
		// through CheckAccessDefinition.
		AccessDefinitionRepository repository = new AccessDefinitionRepository(null);

		// No row: denied, with the message.
		StringBuffer message = new StringBuffer();
		// The third argument is null, so the message is not suppressed, and the fourth is the
		// buffer a denial appends to.
		assertFalse(repository.CheckAccessDefinition(AccessCode.KKontrahenci, AccessRange.KUsuwanie, null, message));
		assertTrue(message.length() > 0);

		// Level 0 allows and no level 1 row: allowed, nothing appended.
		right(AccessCode.KKontrahenci, 0, AccessRange.KOdczyt, 1);
		message = new StringBuffer();
		assertTrue(repository.CheckAccessDefinition(AccessCode.KKontrahenci, AccessRange.KOdczyt, null, message));
		assertEquals(0, message.length());

		// Level 0 allows, level 1 denies: denied.
		right(AccessCode.KKontrahenci, 0, AccessRange.KModyfikacja, 1);
		right(AccessCode.KKontrahenci, 1, AccessRange.KModyfikacja, 0);
		// A null buffer checks the denial without collecting any message.
		assertFalse(repository.CheckAccessDefinition(AccessCode.KKontrahenci, AccessRange.KModyfikacja, null, null));

		// Level 0 denies: denied whatever level 1 says, and the message can be suppressed.
		right(AccessCode.KKontrahenciDaneHandlowe, 0, AccessRange.KOdczyt, 0);
		right(AccessCode.KKontrahenciDaneHandlowe, 1, AccessRange.KOdczyt, 1);
		message = new StringBuffer();
		// KAccessMsgDontShow stops the append, so the buffer stays empty even though access is
		// denied.
		assertFalse(repository.CheckAccessDefinition(AccessCode.KKontrahenciDaneHandlowe, AccessRange.KOdczyt, AccessMsg.KAccessMsgDontShow, message));
		assertEquals(0, message.length());

		// Only a level 1 grant: allowed. Attribute codes are 100 + sequence.
		right(AccessCode.getType(103), 1, AccessRange.KOdczyt, 1);
		// getType resolves code 103, which has only this level 1 row, so the level 1 grant alone
		// decides.
		assertTrue(repository.CheckAccessDefinition(AccessCode.getType(103), AccessRange.KOdczyt, null, null));
	}
}
