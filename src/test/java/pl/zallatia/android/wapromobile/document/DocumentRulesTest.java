/*
 * Rules a new trade or warehouse document enforces, on top of the shared fixture. Customers with a
 * sale lock or a warehouse lock are refused at createNewDocument, with the reason in getMessage.
 * An invoice line with its own discount is then recalculated under each HdrDiscountMode, and the
 * net total is checked each time.
 */
package pl.zallatia.android.wapromobile.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pl.zallatia.android.wapromobile.document.DocumentFixture.amount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Date;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.InitializeLevel;
import pl.zallatia.android.wapromobile.Initializer;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentTradeBL;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.DocumentWarehouseBL;
import pl.zallatia.android.wapromobile.entity.document.HdrDiscountMode;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * Rules of a new document: the customer's blockades, and how the header discount joins the
 * discount of a line in each HdrDiscountMode.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentRulesTest
{
	/**
	 * Read after seeding, so every document in a test carries the app's current time.
	 */
	private Date _now;

	@Before
	public void setUp() throws Exception
	{
		DocumentFixture.seed();
		_now = Application.getInstance().getApplication().getCurrentDateTime();
	}

	@Test
	public void blockedCustomerIsRefusedWithTheReason() throws Exception
	{
		// Customer 102 has SaleLock set and customer 103 has WarehouseLock set. The invoice is
		// refused for the first and the WZ for the second, each with its own message.
		DatabaseQueryHelper.ExecuteUpdate("insert into dbo_Customer (CustomerId, PayerId, CustomerStatus, Name, SaleLock, WarehouseLock, ShowWarning) "
				+ "values (102, 102, 1, 'Zablokowany', 1, 0, 0), (103, 103, 1, 'Bez obrotu', 0, 1, 0)");
		DocumentTradeBL invoice = new DocumentTradeBL(_now);
		invoice.setIsCreateVisit(false);
		assertFalse(invoice.createNewDocument(DocumentType.Faktura.getValue(), 102, true));
		assertEquals("Tego dokumentu nie można wystawić ponieważ sprzedaż dla kontrahenta została zablokowana.", invoice.getMessage());

		DocumentWarehouseBL wz = new DocumentWarehouseBL(_now);
		wz.setIsCreateVisit(false);
		assertFalse(wz.createNewDocument(DocumentType.Wz.getValue(), 103, true));
		assertEquals("Tego dokumentu nie można wystawić z powodu istniejącej blokady obrotu magazynowego kontrahenta.", wz.getMessage());
	}

	@Test
	public void headerDiscountReplacesOrJoinsTheLineDiscountByMode() throws Exception
	{
		// The parameter was seeded as 0 and already cached, so the data cache is reloaded for the
		// new value to take effect.
		DatabaseQueryHelper.ExecuteUpdate("update dbo_Parameter set Value = '1' where Name = 'DiscountHeader'");
		Initializer.getInstance().initializeElements(InitializeLevel.DataCache);
		DocumentTradeBL invoice = new DocumentTradeBL(_now);
		invoice.setIsCreateVisit(false);
		assertTrue(invoice.getMessage(), invoice.createNewDocument(DocumentType.Faktura.getValue(), 101, true));
		// The net price form makes the worth compared below net, built from the price of 10.01.
		invoice.setPriceForm(PriceForm.KNetto.getValue());
		DocumentDetail line = invoice.createNewDocumentDetail(1, null);
		line.setUserQuantity(new BigDecimal(3));
		line.setDiscount(new BigDecimal(-5));
		invoice.setDiscount(new BigDecimal(-10));

		// 3 x 10.01 net: the line's own -5 % is kept (9.51 a piece), both cumulate to -14.5 %
		// (8.56), or the header's -10 % replaces the line's, which is then cleared (9.01).
		String[][] expected = { { "KZmienGdyObecnyZerowy", "28.53" }, { "KKumulujZObecnym", "25.68" },
				{ "KZmienNaWszystkichPozycjach", "27.03" } };
		// The cumulated rate is 0.95 × 0.90 = 0.855. The totals are three pieces each: 3 × 9.51 =
		// 28.53, 3 × 8.56 = 25.68 and 3 × 9.01 = 27.03. The replacing mode runs last because it
		// clears the line's discount, which would change the other two results.
		for (String[] mode : expected)
		{
			invoice.setDiscountMode(HdrDiscountMode.valueOf(mode[0]).getValue());
			invoice.calculateValue();
			// calculateValue is run after each mode change, and the mode name is the assertion
			// message, so a failure names its mode.
			assertEquals(mode[0], mode[1], amount(invoice.getWorthNet()));
		}
		assertEquals(0, line.saveDiscount().signum());
	}
}
