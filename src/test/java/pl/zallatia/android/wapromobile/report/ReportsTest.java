/*
 * Runs against the application's own database, initialized to the Database level. setUp seeds two
 * reports, their value rows, one request and one target before each test. The first test reads
 * these through the list queries the reports screens use and through the entity finders. The
 * second test orders a report through ReportRequest.persist and then deletes the request. The
 * dbo_ReportRequest table is emptied in setUp so that the order placed by the second test does not
 * carry over.
 */
package pl.zallatia.android.wapromobile.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.IDbConnector;
import ZallaTia.Data.SqlClient.DataBaseManager;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.InitializeLevel;
import pl.zallatia.android.wapromobile.Initializer;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.report.Report;
import pl.zallatia.android.wapromobile.entity.report.ReportRequest;
import pl.zallatia.android.wapromobile.repository.report.RepRequestStatus;
import pl.zallatia.android.wapromobile.repository.report.ReportDetailListQuery;
import pl.zallatia.android.wapromobile.repository.report.ReportListQuery;
import pl.zallatia.android.wapromobile.repository.report.TargetListQuery;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * Reports and targets as the reports screens read them from the database, and a report's order.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest
{
	/**
	 * The connector for the same database that DatabaseQueryHelper writes to, so the seeded rows
	 * are what the queries read.
	 */
	private IDbConnector _connector;

	@Before
	public void setUp() throws Exception
	{
		// Database-level initialization must come first, so that the tables the inserts below use
		// exist.
		Initializer.getInstance().initializeElements(InitializeLevel.Database);
		ApplicationContext.getInstance().getApplicationInfo().setUserId(1);
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
		// insert or replace lets the seed run again over rows that are already there without key
		// conflicts.
		DatabaseQueryHelper.ExecuteUpdate("insert or replace into dbo_Report values (1, 'Sprzedaż wg grup', 'Wartość', null), (2, 'Należności', 'Kwota', null)");
		DatabaseQueryHelper.ExecuteUpdate("insert or replace into dbo_ReportValues values (1, 1, 'Napoje', 1200.5, null, 60.0), (2, 1, 'Słodycze', 800, null, 40.0), (3, 2, 'Inne', 1, null, 100)");
		DatabaseQueryHelper.ExecuteUpdate("delete from dbo_ReportRequest");
		// Report 1's request has status 2, which is expected back as KReady and shown as Gotowy.
		// Report 2 has no request and is expected as Niezamówiony.
		DatabaseQueryHelper.ExecuteUpdate("insert into dbo_ReportRequest values (1, 1, '2026-01-01 00:00:00.000', '2026-01-31 00:00:00.000', 2)");
		// The target's period lies long in the past and 250 of 1000 is reached, which is the case
		// the comment in the first test describes.
		DatabaseQueryHelper.ExecuteUpdate("insert or replace into dbo_Target values (5, 'Obrót Q1', 1000, 250, '2020-01-01 00:00:00.000', '2020-03-31 00:00:00.000')");
	}

	private IDataReader read(DbExecuteSingleQuery query)
	{
		return _connector.executeReader(query);
	}

	@Test
	public void listsReportsWithTheirRequestAndTargetsAndTheRowsOfAReport() throws Exception
	{
		// A null EntityData applies no filter, so both reports come back.
		IDataReader reports = read(new ReportListQuery(null));
		assertTrue(reports.nextResult());
		assertEquals("Należności", reports.getString(reports.getOrdinal("Name")));
		assertEquals("Niezamówiony", reports.getString(reports.getOrdinal("Status")));
		assertTrue(reports.nextResult());
		assertEquals("Gotowy", reports.getString(reports.getOrdinal("Status")));
		assertFalse(reports.nextResult());
		reports.close();

		// the period is over with a quarter reached: behind time, shown red
		IDataReader targets = read(new TargetListQuery(null));
		assertTrue(targets.nextResult());
		// 250 / 1000 × 100 = 25.0 percent.
		assertEquals(25.0, targets.getReal(targets.getOrdinal("CurrentValueInPercent")).doubleValue(), 0.001);
		assertEquals("250.00 / 1000.00", targets.getString(targets.getOrdinal("TargetValueAndCurrentValueString")));
		// -65536 is 0xFFFF0000 as a signed int, which is opaque red as an Android color.
		assertEquals(-65536, (int) targets.getInt32(targets.getOrdinal("Color")));
		targets.close();

		EntityData data = new EntityData();
		// ReportId 1 is passed under the ReportValues entity; row 3 belongs to report 2 and must
		// not be listed.
		data.setValue(new Entity(EntityType.ReportValues.getValue()), "ReportId", 1);
		IDataReader rows = read(new ReportDetailListQuery(data));
		assertTrue(rows.nextResult());
		assertEquals("Napoje", rows.getString(rows.getOrdinal("Name")));
		assertTrue(rows.nextResult());
		assertEquals("Słodycze", rows.getString(rows.getOrdinal("Name")));
		assertFalse(rows.nextResult());
		rows.close();

		// These two checks read through the entity finders instead of the list queries, using the
		// same seeded rows.
		assertEquals("Wartość", Report.find(1).getNameValue1());
		assertEquals(RepRequestStatus.KReady.getValue(), ReportRequest.find(1).getStatus().intValue());
	}

	@Test
	public void orderingStoresARequestForSynchronisationAndCancellingRemovesIt() throws Exception
	{
		// setUp left only report 1's request, so nothing is found for 2 before the order is
		// placed.
		assertNull(ReportRequest.find(2));
		Date now = new Date();
		ReportRequest request = new ReportRequest(1, 2, now, now, RepRequestStatus.KRequested.getValue());
		request.persist();

		// Checks the stored row directly: KRequested must be written as Status 1.
		assertEquals(1, ((Number) DatabaseQueryHelper.ExecuteScalar("select count(1) from dbo_ReportRequest where ReportId = 2 and Status = 1")).intValue());
		ReportRequest stored = ReportRequest.find(2);
		assertEquals(RepRequestStatus.KRequested.getValue(), stored.getStatus().intValue());

		// Marking the entity Deleted makes the next persist remove its row, after which find
		// returns null.
		stored.setState(EntityState.Deleted);
		stored.persist();
		assertNull(ReportRequest.find(2));
	}
}
