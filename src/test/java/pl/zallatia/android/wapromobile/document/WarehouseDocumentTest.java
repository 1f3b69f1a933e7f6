/*
 * Builds a WZ with DocumentWarehouseBL from a saved customer order, and checks validateBelowStock
 * against the product's stock less its reservations. newWz gives both tests a fresh WZ. The first
 * test keeps the editor's order of steps: add the WZ to the order, connect the order, mark it as a
 * WZ without a trade document, set the source number, calculate, validate, then save and persist.
 * The stored line is then read with raw queries filtered by WarehouseDocumentId.
 */
package pl.zallatia.android.wapromobile.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pl.zallatia.android.wapromobile.document.DocumentFixture.scalar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentOrderBL;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.DocumentWarehouseBL;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * A WZ issued from a customer's order as the order list and the editor make it, and the stock
 * check of the lines step.
 */
@RunWith(RobolectricTestRunner.class)
public class WarehouseDocumentTest
{
	@Before
	public void setUp() throws Exception
	{
		DocumentFixture.seed();
	}

	private static DocumentWarehouseBL newWz() throws Exception
	{
		// Visit creation is off, and createNewDocument is asserted so that a failed start shows
		// the document's message.
		DocumentWarehouseBL wz = new DocumentWarehouseBL(Application.getInstance().getApplication().getCurrentDateTime());
		wz.setIsCreateVisit(false);
		assertTrue(wz.getMessage(), wz.createNewDocument(DocumentType.Wz.getValue(), 101, true));
		return wz;
	}

	@Test
	public void wzFromOrderTakesItsLinesAndMovesStock() throws Exception
	{
		Date now = Application.getInstance().getApplication().getCurrentDateTime();
		DocumentOrderBL order = new DocumentOrderBL(now);
		order.setIsCreateVisit(false);
		// The order's creation and save results are not asserted here; the WZ assertions fail if
		// the order was not stored.
		order.createNewDocument(DocumentType.ZamowienieOdb.getValue(), 101, true);
		order.setWarehouseId(1);
		order.createNewDocumentDetail(1, null).setUserQuantity(new BigDecimal(2));
		order.calculateValue();
		order.saveDocument();
		order.persist();

		// As DocumentEditActivity builds a WZ from the one order chosen in the order list.
		List<Document> related = new ArrayList<Document>();
		related.add(Document.find(order.getDocumentId(), DocumentContextType.OrderDocument));
		DocumentWarehouseBL wz = newWz();
		// initAndAddWarehouseDocument is called on the reloaded order, with its own warehouse id
		// and itself as the source. Only after that are the order's lines connected.
		related.get(0).initAndAddWarehouseDocument(wz, related.get(0).getWarehouseId(), false, related.get(0));
		wz.connectOrderDocuments(related, null);
		wz.setWzWithoutTradeDocument(true);
		wz.setSourceDocNumber(related.get(0).getNumber());
		wz.calculateValue();
		// The two units ordered must pass the stock check, and the header must validate, before
		// saving.
		assertTrue(wz.validateBelowStock());
		assertTrue(wz.validateDocHeader());
		assertTrue(wz.saveDocument());
		wz.persist();

		Document stored = Document.find(wz.getDocumentId(), DocumentContextType.WarehouseDocument);
		// Only the 'WZ 1/' start of the number is checked.
		assertTrue(stored.getNumber(), stored.getNumber().startsWith("WZ 1/"));
		assertEquals(order.getNumber(), stored.getSourceDocNumber());
		assertEquals(1, stored.getDocumentDetailsListCount());
		DocumentDetail line = stored.getDocumentDetailsList().get(0);
		// The WZ line keeps the id of the order it was taken from.
		assertEquals(order.getDocumentId(), line.getOrderDocumentId());
		// The WZ line issues the goods: it is flagged as changing the stock.
		assertEquals(1.0, scalar("select StockChange from dbo_DocumentDetail where WarehouseDocumentId = " + wz.getDocumentId()), 0);
		assertEquals(2.0, scalar("select Quantity from dbo_DocumentDetail where WarehouseDocumentId = " + wz.getDocumentId()), 0.001);
	}

	@Test
	public void quantityAboveStockIsRefused() throws Exception
	{
		// 120 on stock, 20 of them reserved: 101 cannot be issued, 100 can.
		DatabaseQueryHelper.ExecuteUpdate("update dbo_ProductWarehouse set LocalReserved = 20");
		DocumentWarehouseBL wz = newWz();
		// The WZ is never saved; the stock check runs on the line's quantity as it is set.
		DocumentDetail line = wz.createNewDocumentDetail(1, null);
		line.setUserQuantity(new BigDecimal(101));
		assertFalse(wz.validateBelowStock());
		// isFlag marks the line that failed the check. Lowering the same line to 100 then passes.
		assertTrue(line.isFlag());
		line.setUserQuantity(new BigDecimal(100));
		assertTrue(wz.validateBelowStock());
	}
}
