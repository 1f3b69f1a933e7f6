/*
 * A KP cash document built with FinancialDocumentBL on top of the shared fixture. It is created
 * and given customer 101 and till 1, and is refused while it has no amount. It is then built from
 * two stored income bills of payer 101, validated, saved, persisted and read back by id. The
 * read-back checks the number, total, till and both detail lines.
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.entity.document.Bill;
import pl.zallatia.android.wapromobile.entity.document.BillType;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentBL;
import pl.zallatia.android.wapromobile.repository.document.BillRepository;

/**
 * A KP paying two settlements of the customer, as the cash document wizard makes it.
 */
@RunWith(RobolectricTestRunner.class)
public class CashDocumentTest
{
	/**
	 * The fixture is seeded before every test, so customer 101 and till 1 exist.
	 */
	@Before
	public void setUp() throws Exception
	{
		DocumentFixture.seed();
	}

	/**
	 * Stores an income bill of payer 101 whose document id equals its bill id, then reads it back,
	 * so the KP is built from stored bills.
	 */
	private static Bill bill(int id, String gross) throws Exception
	{
		Bill bill = new Bill();
		bill.setBillId(id);
		bill.setType(BillType.KBillTypeIncome.getValue());
		bill.setPayerId(101);
		bill.setDocumentId(id);
		bill.setWorthGross(new BigDecimal(gross));
		new BillRepository(null).modify(bill);
		return Bill.find(id, null);
	}

	@Test
	public void kpPayingBillsIsNumberedTotalledStoredAndReadBack() throws Exception
	{
		FinancialDocumentBL kp = new FinancialDocumentBL(Application.getInstance().getApplication().getCurrentDateTime());
		kp.setIsCreateVisit(false);
		assertTrue(kp.getMessage(), kp.createNewDocument(DocumentType.Kp.getValue()));
		kp.setCustomerId(101);
		kp.setTillId(1);
		// Without lines nor amount the header is refused with the app's message.
		assertFalse(kp.validateDocPosition());
		assertFalse(kp.validateDocHeader());
		assertEquals("Kwota dokumentu kasowego musi być większa od zera.", kp.getMessage());

		List<Bill> bills = new ArrayList<Bill>();
		bills.add(bill(1, "100.00"));
		bills.add(bill(2, "23.45"));
		// The KP is built from the two bills, and its amount is their sum: 100.00 + 23.45 =
		// 123.45.
		kp.createFinancialDocument(bills, true);
		assertEquals("123.45", amount(kp.getAmount()));
		assertTrue(kp.validateDocPosition());
		assertTrue(kp.validateDocHeader());
		// The document is saved first and then persisted, and only after that is it read back
		// through its id.
		kp.saveDocument();
		kp.persist();

		// The document is dated by the app's current time, so the expected month and year come
		// from the clock. %02d pads the month, so March gives "03". The counter is 1 because this
		// is the first KP in a fresh database.
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		int year = Calendar.getInstance().get(Calendar.YEAR);
		FinancialDocument stored = FinancialDocument.find(kp.getFinDocId());
		assertEquals(String.format("KP 1/%02d/%d", month, year), stored.getNumber());
		assertEquals("123.45", amount(stored.getAmount()));
		assertEquals(Integer.valueOf(1), stored.getTillId());
		assertEquals(2, stored.getDocumentDetailsListCount());
		// Index 1 is the second line, and it holds bill 2, so the lines follow the order of the
		// bill list.
		assertEquals(Integer.valueOf(2), stored.getDocumentDetailsList().get(1).getBillId());
	}
}
