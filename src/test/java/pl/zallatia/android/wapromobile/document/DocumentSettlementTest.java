/*
 * How bills and VAT rows are stored, changed and deleted through their repositories. Each test
 * only builds the database level and writes its own rows. Payments on a bill set its paid flag
 * once they reach the gross worth, and a bill is found again through its document id. A VAT row
 * adds up its nets, takes rounded tax from DocumentMath, and goes through insert, update and
 * delete in turn.
 */
package pl.zallatia.android.wapromobile.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.List;

import ZallaTia.Common.Entity.EntityState;

import pl.zallatia.android.wapromobile.InitializeLevel;
import pl.zallatia.android.wapromobile.Initializer;
import pl.zallatia.android.wapromobile.entity.document.Bill;
import pl.zallatia.android.wapromobile.entity.document.BillType;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.entity.document.DocumentTax;
import pl.zallatia.android.wapromobile.repository.document.BillRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentTaxRepository;

/**
 * Settlements (payments on a bill) and VAT rows as they are stored and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentSettlementTest
{
	@Before
	public void setUp() throws Exception
	{
		// Only the database level is needed, since these rows do not refer to fixture data.
		Initializer.getInstance().initializeElements(InitializeLevel.Database);
	}

	@Test
	public void paymentsSettleBillWhichIsStoredAndReadBack() throws Exception
	{
		Bill bill = new Bill();
		bill.setBillId(500);
		bill.setType(BillType.KBillTypeIncome.getValue());
		bill.setDocumentId(77);
		bill.setWorthGross(new BigDecimal("123.00"));
		bill.AddPayment(new BigDecimal("100.00"));
		// 123.00 − 100.00 leaves 23.0 to pay, so the bill is not yet marked paid.
		assertEquals(23.0, bill.WorthToPay(), 0.001);
		assertEquals(Integer.valueOf(0), bill.getPaid());
		new BillRepository(null).modify(bill);

		// The bill is looked up by document 77, which gives bill 500, and a freshly read bill is
		// Unchanged.
		Bill stored = Bill.find(Bill.getBillId(77), null);
		assertEquals(EntityState.Unchanged, stored.getState());
		assertEquals(0, new BigDecimal("100.00").compareTo(stored.getWorthPayments()));
		stored.AddPayment(new BigDecimal("23.00"));
		// The second payment brings the total to 123.00, the gross worth, so the paid flag becomes
		// 1 and stays 1 after storing and reading again.
		assertEquals(Integer.valueOf(1), stored.getPaid());
		new BillRepository(null).modify(stored);
		assertEquals(Integer.valueOf(1), Bill.find(500, null).getPaid());

		// In the Deleted state, modify removes the bill, so document 77 no longer leads to any
		// bill.
		stored.setState(EntityState.Deleted);
		new BillRepository(null).modify(stored);
		assertNull(Bill.getBillId(77));
	}

	@Test
	public void vatRowsAreRoundedStoredUpdatedAndDeleted() throws Exception
	{
		// 3 x 3.33 net at 23 %: tax 2.2977 is stored as 2.30, gross as net + tax.
		BigDecimal net = new BigDecimal("9.99");
		// addWorthNet adds up, so three lines of 3.33 make 9.99.
		DocumentTax tax = new DocumentTax();
		tax.setDocumentId(9);
		tax.setTaxCode("23");
		tax.setTaxValue(new BigDecimal(23));
		tax.addWorthNet(new BigDecimal("3.33"));
		tax.addWorthNet(new BigDecimal("3.33"));
		tax.addWorthNet(new BigDecimal("3.33"));
		assertEquals(0, net.compareTo(tax.getWorthNet()));
		tax.setWorthTax(DocumentMath.vatN(tax.getWorthNet(), tax.getTaxValue()));
		tax.setWorthGross(tax.getWorthNet().add(tax.getWorthTax()));
		// BigDecimal.equals also compares scale, so the tax must come back with exactly two
		// decimals.
		assertEquals(new BigDecimal("2.30"), tax.getWorthTax());
		// The tax contained in a gross amount: 12.29 at 23 % holds 2.30.
		assertEquals(new BigDecimal("2.30"), DocumentMath.vatB(new BigDecimal("12.29"), new BigDecimal(23)));

		DocumentTaxRepository repository = new DocumentTaxRepository(null);
		repository.modify(tax);
		// The row is found by document id; document 9 has only this row.
		DocumentTax row = (DocumentTax) repository.find(new ZallaTia.Common.Entity.EntityIdentity("DocumentId", 9));
		// The gross read back is 9.99 + 2.30 = 12.29.
		assertEquals(0, new BigDecimal("12.29").compareTo(row.getWorthGross()));

		row.setWorthNet(new BigDecimal("10.00"));
		// The state is set explicitly before modify, which then stores the new net.
		row.setState(EntityState.Changed);
		repository.modify(row);
		row = (DocumentTax) repository.find(new ZallaTia.Common.Entity.EntityIdentity("DocumentId", 9));
		assertEquals(0, new BigDecimal("10.00").compareTo(row.getWorthNet()));

		row.setState(EntityState.Deleted);
		// In the Deleted state, modify removes the row, so the lookup finds nothing.
		repository.modify(row);
		assertNull(repository.find(new ZallaTia.Common.Entity.EntityIdentity("DocumentId", 9)));
	}
}
