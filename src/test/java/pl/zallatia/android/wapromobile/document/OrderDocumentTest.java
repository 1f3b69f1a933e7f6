/*
 * Drives DocumentOrderBL the way the order screens do, against the data DocumentFixture.seed
 * prepares before each test. Every document starts in newOrder, gets its lines, is totalled by
 * calculateValue, then is written with saveDocument followed by persist, and only then read back
 * through Document.find. The first test walks one order through status changes, edits, a zero line
 * and deletion. The second builds offers through copyOf and checks numbering and offer grouping
 * through DocumentRepository. Totals are compared as text from DocumentFixture.amount, and raw
 * columns through DocumentFixture.scalar.
 */
package pl.zallatia.android.wapromobile.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static pl.zallatia.android.wapromobile.document.DocumentFixture.amount;
import static pl.zallatia.android.wapromobile.document.DocumentFixture.scalar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentOrderBL;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.document.DocumentRepository;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * Orders and offers as the order screens handle them: an order made, saved, read back, edited and
 * deleted; an offer copied as a new one or continued.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDocumentTest
{
	@Before
	public void setUp() throws Exception
	{
		DocumentFixture.seed();
	}

	/**
	 * Shared start for every order and offer. Visit creation is switched off, and
	 * createNewDocument must succeed, with its message shown if it does not. Warehouse 1 is set
	 * only after the document has been created.
	 */
	private static DocumentOrderBL newOrder(DocumentType type) throws Exception
	{
		DocumentOrderBL order = new DocumentOrderBL(Application.getInstance().getApplication().getCurrentDateTime());
		order.setIsCreateVisit(false);
		assertTrue(order.getMessage(), order.createNewDocument(type.getValue(), 101, true));
		order.setWarehouseId(1);
		return order;
	}

	@Test
	public void orderIsSavedEditedAndDeleted() throws Exception
	{
		// Two units of product 1. The asserted 20.02 net means 10.01 a unit, and 24.62 gross is
		// 20.02 plus 4.6046 VAT at 23 %, rounded.
		DocumentOrderBL order = newOrder(DocumentType.ZamowienieOdb);
		DocumentDetail line = order.createNewDocumentDetail(1, null);
		line.setUserQuantity(new BigDecimal(2));
		order.calculateValue();
		assertTrue(order.validateDocHeader());
		// Each saveDocument is followed by persist before anything is read back with
		// Document.find. The tests never read a document between those two calls.
		assertTrue(order.saveDocument());
		order.persist();
		Integer id = order.getDocumentId();

		// Read back through the order context, the row comes back as a DocumentOrderBL whose
		// number begins with ZO.
		Document stored = Document.find(id, DocumentContextType.OrderDocument);
		assertTrue(stored instanceof DocumentOrderBL);
		assertTrue(stored.getNumber(), stored.getNumber().startsWith("ZO"));
		assertEquals(DocumentStatus.KNew.getValue(), stored.getStatus().intValue());
		assertEquals("20.02", amount(stored.getWorthNet()));
		assertEquals("24.62", amount(stored.getWorthGross()));

		// An order taken for edit from the central system goes back to KNew when it is saved; the
		// edited line changes the totals.
		DatabaseQueryHelper.ExecuteUpdate("update dbo_Document set Status = " + DocumentStatus.KReceivedForEdit.getValue());
		// Reloaded so the edit starts from the stored KReceivedForEdit status, which editDocument
		// must accept.
		stored = Document.find(id, DocumentContextType.OrderDocument);
		assertTrue(stored.editDocument());
		stored.getDocumentDetailsList().get(0).setUserQuantity(new BigDecimal(5));
		stored.calculateValue();
		assertTrue(stored.saveDocument());
		stored.persist();
		stored = Document.find(id, DocumentContextType.OrderDocument);
		assertEquals(DocumentStatus.KNew.getValue(), stored.getStatus().intValue());
		assertEquals(1, stored.getDocumentDetailsListCount());
		// Five units at 10.01 give 50.05 net. The line's quantity is also checked straight in
		// dbo_DocumentDetail.
		assertEquals("50.05", amount(stored.getWorthNet()));
		assertEquals(5.0, scalar("select Quantity from dbo_DocumentDetail"), 0.001);

		// A document the central system rejected (KIncorrect) is new again once changed and saved.
		DatabaseQueryHelper.ExecuteUpdate("update dbo_Document set Status = " + DocumentStatus.KIncorrect.getValue());
		// Only the remarks change here, and the result of saveDocument is not asserted. What
		// matters is that the status comes back as KNew.
		stored = Document.find(id, DocumentContextType.OrderDocument);
		stored.setRemarks("Dostawa rano");
		stored.saveDocument();
		stored.persist();
		stored = Document.find(id, DocumentContextType.OrderDocument);
		assertEquals(DocumentStatus.KNew.getValue(), stored.getStatus().intValue());
		assertEquals("Dostawa rano", stored.getRemarks());

		// A line set to zero stays on an order.
		stored.getDocumentDetailsList().get(0).setUserQuantity(BigDecimal.ZERO);
		stored.calculateValue();
		assertTrue(stored.saveDocument());
		stored.persist();
		// Compared exactly: the zero quantity is stored on the line rather than the line being
		// dropped.
		assertEquals(0.0, scalar("select Quantity from dbo_DocumentDetail"), 0);

		// Deleting and persisting removes the header, so find returns null, and removes the line
		// rows with it.
		stored.deleteDocument();
		stored.persist();
		assertNull(Document.find(id, DocumentContextType.OrderDocument));
		assertEquals(0.0, scalar("select count(1) from dbo_DocumentDetail"), 0);
	}

	@Test
	public void offerIsCopiedAsNewOrContinued() throws Exception
	{
		// Three units at 10.01 give the 30.03 net that both copies are checked against.
		DocumentOrderBL offer = newOrder(DocumentType.Offer);
		offer.createNewDocumentDetail(1, null).setUserQuantity(new BigDecimal(3));
		offer.calculateValue();
		offer.saveDocument();
		offer.persist();

		// As the list's copy opens the editor: a new offer with the lines under the next number.
		DocumentOrderBL copy = copyOf(offer, false);
		// The plain copy is read back to show it got its own number, the source's single line and
		// the same totals.
		Document stored = Document.find(copy.getDocumentId(), DocumentContextType.OrderDocument);
		assertNotEquals(offer.getNumber(), stored.getNumber());
		assertEquals(1, stored.getDocumentDetailsListCount());
		assertEquals("30.03", amount(stored.getWorthNet()));

		// A continued offer joins the group of its source and leaves the numbering alone.
		DocumentRepository repository = new DocumentRepository(null);
		// Before any continued copy exists, offerHaveContinueCopy reports false for the source's
		// number value.
		assertFalse(repository.offerHaveContinueCopy(offer.getNumberValue()));
		copy = copyOf(offer, true);
		// The continued copy keeps the source's number value, so the two share one group, which
		// offerHaveContinueCopy then reports.
		assertEquals(offer.getNumberValue(), Document.find(copy.getDocumentId(), DocumentContextType.OrderDocument).getNumberValue());
		assertTrue(repository.offerHaveContinueCopy(offer.getNumberValue()));
		// The offer counter is expected at 2 after the source, the plain copy and the continued
		// copy have all gone through createNewDocument.
		assertEquals(2.0, scalar("select LastNumber from dbo_DocNumeration where DocType = " + DocumentType.Offer.getValue()), 0);
	}

	/**
	 * Builds an offer from a saved document as the editor does. The continue and copy flags are
	 * set before copyFrom loads the source by its id. A failed copy fails the test with the
	 * document's message. Totals are recalculated before the save and persist.
	 */
	private static DocumentOrderBL copyOf(Document source, boolean continued) throws Exception
	{
		DocumentOrderBL copy = newOrder(DocumentType.Offer);
		copy.setIsOfferContinue(continued);
		copy.setCopyDocument(true);
		boolean copied = copy.copyFrom(source.getDocumentId());
		assertTrue(copy.getMessage(), copied);
		copy.calculateValue();
		copy.saveDocument();
		copy.persist();
		return copy;
	}
}
