/*
 * Runs trade documents through their business-layer objects against a seeded database. setUp seeds
 * the fixture and adds one invoice numbering definition, so new invoices are numbered "FV 0001/"
 * plus the current year. Each document is made with setIsCreateVisit(false) and createNewDocument,
 * written by saveDocument and then persist, and read back with Document.find in a document
 * context. nextNumber creates a throwaway invoice only to read the number it receives.
 */
package pl.zallatia.android.wapromobile.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentOrderBL;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentTax;
import pl.zallatia.android.wapromobile.entity.document.DocumentTradeBL;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentCategory;
import pl.zallatia.android.wapromobile.repository.document.DocumentRepository;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * Documents made, saved, read back and deleted through their own rules: the number, totals and VAT
 * rows of an invoice, and an invoice made from an order.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeDocumentTest
{
	@Before
	public void setUp() throws Exception
	{
		DocumentFixture.seed();
		// As the assertions below bear out, this mask gives a four-digit counter and a four-digit
		// year, so the first invoice is "FV 0001/" plus the year.
		DatabaseQueryHelper.ExecuteUpdate("insert into dbo_DocNumerationDef (DocNumerationDefId, Category, DocType, SourceId, TemplateMask, NumberEditable) values (1, "
				+ DocumentCategory.TradeDocument.getValue() + ", " + DocumentType.Faktura.getValue() + ", 0, 'FV &&&&/RRRR', 0)");
	}

	@Test
	public void invoiceIsNumberedTotalledStoredReadBackAndDeleted() throws Exception
	{
		DocumentTradeBL invoice = new DocumentTradeBL(Application.getInstance().getApplication().getCurrentDateTime());
		invoice.setIsCreateVisit(false);
		// getMessage is the failure text, so a refused creation reports its reason; 101 and true
		// are passed unchanged to every createNewDocument call in this class.
		assertTrue(invoice.getMessage(), invoice.createNewDocument(DocumentType.Faktura.getValue(), 101, true));
		// Taken from the calendar, so the expected number tracks the year the test runs in.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		assertEquals("FV 0001/" + year, invoice.getNumber());

		// 3 x 10.01 net (price set by hand) at 23 %, header discount -10 %: 30.03 less 3.00 gives
		// 27.03, VAT 6.22.
		invoice.setPriceForm(pl.zallatia.android.wapromobile.entity.sku.PriceForm.KNetto.getValue());
		DocumentDetail line = invoice.createNewDocumentDetail(1, null);
		line.setUserQuantity(new BigDecimal(3));
		line.setNetPrice(new BigDecimal("10.01"));
		invoice.setDiscount(new BigDecimal(-10));
		// Must run after the quantity, price and discount are set, since every total asserted next
		// comes from this calculation.
		invoice.calculateValue();
		// The line keeps its undiscounted 3 x 10.01 = 30.03; only the document totals carry the
		// -10 % header discount.
		assertEquals("30.03", amount(line.getWorthNet()));
		assertEquals("27.03", amount(invoice.getWorthNet()));
		// Gross is net plus the VAT row: 27.03 + 6.22 = 33.25.
		assertEquals("33.25", amount(invoice.getWorthGross()));

		// Both steps run in this order; the id is only asserted after persist, and the read-back
		// below relies on the stored rows.
		assertTrue(invoice.saveDocument());
		invoice.persist();
		Integer id = invoice.getDocumentId();
		assertNotNull(id);

		Document stored = Document.find(id, DocumentContextType.TradeDocument);
		// A freshly saved invoice is stored with status KNew.
		assertEquals(DocumentStatus.KNew.getValue(), stored.getStatus().intValue());
		assertEquals("FV 0001/" + year, stored.getNumber());
		assertEquals(1, stored.getDocumentDetailsListCount());
		assertEquals("33.25", amount(stored.getWorthGross()));
		// One line at one rate gives a single tax row, with code "23".
		DocumentTax tax = stored.getDocumentTaxList().get(0);
		assertEquals("23", tax.getTaxCode());
		assertEquals("6.22", amount(tax.getWorthTax()));

		// The KSeF number the server sent stays when the document is changed and saved again.
		DatabaseQueryHelper.ExecuteUpdate("update dbo_Document set KsefId = 'KSEF-1' where DocumentId = " + id);
		Document edited = Document.find(id, DocumentContextType.TradeDocument);
		edited.setRemarks("Po zmianie");
		edited.persist();
		assertEquals("KSEF-1", DatabaseQueryHelper.ExecuteScalar("select KsefId from dbo_Document where DocumentId = " + id));

		// The next invoice takes the next number; deleting the last one hands its number back.
		assertEquals("FV 0002/" + year, nextNumber());
		// deleteDocument followed by persist removes the header, and the counts below show its
		// detail and tax rows go with it.
		stored.deleteDocument();
		stored.persist();
		assertNull(Document.find(id, DocumentContextType.TradeDocument));
		assertEquals(0, ((Number) DatabaseQueryHelper.ExecuteScalar("select count(1) from dbo_DocumentDetail")).intValue());
		assertEquals(0, ((Number) DatabaseQueryHelper.ExecuteScalar("select count(1) from dbo_DocumentTax")).intValue());
		// With the only invoice gone, 0001 is handed out again.
		assertEquals("FV 0001/" + year, nextNumber());
	}

	@Test
	public void invoiceFromOrderTakesItsLinesAndRealisesIt() throws Exception
	{
		DocumentOrderBL order = new DocumentOrderBL(Application.getInstance().getApplication().getCurrentDateTime());
		order.setIsCreateVisit(false);
		// The order is saved first, so it has an id the invoice can link its lines to; it has one
		// line of 2 x 10.01 net.
		assertTrue(order.getMessage(), order.createNewDocument(DocumentType.ZamowienieOdb.getValue(), 101, true));
		DocumentDetail orderLine = order.createNewDocumentDetail(1, null);
		orderLine.setUserQuantity(new BigDecimal(2));
		orderLine.setNetPrice(new BigDecimal("10.01"));
		assertTrue(order.saveDocument());
		order.persist();
		Integer orderId = order.getDocumentId();

		DocumentTradeBL invoice = new DocumentTradeBL(Application.getInstance().getApplication().getCurrentDateTime());
		invoice.setIsCreateVisit(false);
		assertTrue(invoice.getMessage(), invoice.createNewDocument(DocumentType.Faktura.getValue(), 101, true));
		List<Document> orders = new ArrayList<Document>();
		orders.add(Document.find(orderId, DocumentContextType.OrderDocument));
		// The invoice takes over the order's lines before it is saved; the second argument is
		// passed as null.
		invoice.connectOrderDocuments(orders, null);
		assertTrue(invoice.saveDocument());
		invoice.persist();

		Document stored = Document.find(invoice.getDocumentId(), DocumentContextType.TradeDocument);
		assertEquals(1, stored.getDocumentDetailsListCount());
		// The copied line keeps the id of its source order, and its net worth is 2 x 10.01 =
		// 20.02.
		assertEquals(orderId, stored.getDocumentDetailsList().get(0).getOrderDocumentId());
		assertEquals("20.02", amount(stored.getWorthNet()));
		// The order counts as realised: the repository finds a trade document made from it, and
		// its extended status becomes RealizedExtStatus.
		assertTrue(new DocumentRepository(null).ifExistsTradeDocument(orderId));
		assertEquals(Integer.valueOf(Document.RealizedExtStatus), Document.find(orderId, DocumentContextType.OrderDocument).getDocStatusExtId());
	}

	/**
	 * Returns the number a newly created invoice receives; the document is never saved.
	 */
	private static String nextNumber() throws Exception
	{
		DocumentTradeBL document = new DocumentTradeBL(Application.getInstance().getApplication().getCurrentDateTime());
		document.setIsCreateVisit(false);
		document.createNewDocument(DocumentType.Faktura.getValue(), 101, true);
		return document.getNumber();
	}
}
