/*
 * Builds the trade document list over a database of its own: user 1, customer 5 and three
 * documents. It then checks two things: the list's summary text, and which documents its server
 * delete marks. The data cache is loaded again after the user row is written, before the documents
 * are inserted.
 */
package pl.zallatia.android.wapromobile.activity.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ZallaTia.Common.ApplicationContext;
import pl.zallatia.android.wapromobile.InitializeLevel;
import pl.zallatia.android.wapromobile.Initializer;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * The trade document list: its documents with their totals, and the server documents marked for
 * deletion.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentListsTest
{
	@Before
	public void setUp() throws Exception
	{
		// The database has to exist before the user id and the rows below are written.
		Initializer.getInstance().initializeElements(InitializeLevel.Database);
		ApplicationContext.getInstance().getApplicationInfo().setUserId(1);
		DatabaseQueryHelper.ExecuteUpdate("insert or replace into dbo_User (UserId, Login, Name, GlobalAutoincrement) values (1, 'jan', 'Jan', 3)");
		// The cache is loaded after the user row exists.
		Initializer.getInstance().initializeElements(InitializeLevel.DataCache);
		DatabaseQueryHelper.ExecuteUpdate("insert into dbo_Customer (CustomerId, PayerId, Name, SynchState) values (5, 5, 'Hurtownia', 0)");
		// An approved invoice worth 100 net and 123 gross, a new receipt, and an approved order.
		// Only the order's gross total contains "61".
		insertDocument(1, DocumentType.Faktura, DocumentStatus.KApproved, "FV 1/2026", 100, 123);
		insertDocument(2, DocumentType.Paragon, DocumentStatus.KNew, "PA 1/2026", 10, 12.3);
		insertDocument(3, DocumentType.ZamowienieOdb, DocumentStatus.KApproved, "ZO 1/2026", 50, 61.5);
	}

	@Test
	public void tradeListShowsItsDocumentsWithTotals() throws Exception
	{
		TradeDocumentListActivity list = Robolectric.buildActivity(TradeDocumentListActivity.class).setup().get();
		// The list loads its rows through tasks that post to the main thread, so the summary is
		// taken only after idling.
		shadowOf(Looper.getMainLooper()).idle();

		String summary = list.summarize().toString();
		assertTrue(summary, summary.startsWith("Faktury:"));
		assertTrue(summary, summary.contains("Paragony:"));
		// The invoice's gross 123 appears in the summary.
		assertTrue(summary, summary.contains("123"));
		// The order's 61.5 does not appear in the summary, so the trade summary leaves the order
		// out.
		assertTrue(summary, !summary.contains("61"));
	}

	@Test
	public void serverDocumentsMarkedForDeletionAreTheApprovedTradeOnes() throws Exception
	{
		TradeDocumentListActivity list = Robolectric.buildActivity(TradeDocumentListActivity.class).setup().get();

		// DeleteAll marks rows rather than deleting them.
		list.deleteServerDocuments(SrvDocDelMode.DeleteAll);

		// Only document 1 gets RemoteDelFlag 1. The new receipt and the approved order stay
		// unmarked.
		assertEquals("1", DatabaseQueryHelper.ExecuteScalar("select group_concat(DocumentId) from dbo_Document where RemoteDelFlag = 1").toString());
	}

	private static void insertDocument(int id, DocumentType type, DocumentStatus status, String number, double net, double gross)
	{
		// No PayerId is given, unlike the screen tests. Each net and gross double is written into
		// the SQL as Java prints it, for example 12.3.
		DatabaseQueryHelper.ExecuteUpdate("insert into dbo_Document (DocumentId, Type, Status, Number, CustomerId, IssueDate, CreateDate, "
				+ "WorthNet, WorthGross, WorthPayments, PrintCount, RemoteDelFlag) values (" + id + ", " + type.getValue() + ", "
				+ status.getValue() + ", '" + number + "', 5, '2026-12-01 10:00:00.000', '2026-12-01 10:00:00.000', " + net + ", "
				+ gross + ", 0, 0, 0)");
	}
}
