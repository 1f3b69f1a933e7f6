/*
 * Saves a customer order through DocumentOrderBL and opens the order list in selection mode with
 * that order ticked. It then triggers either the invoice menu action or the WZ context action. The
 * editor each action starts is rebuilt from the captured Intent, stepped to the summary and saved.
 * The SQL checks confirm that the new document's line carries the order's quantity and points back
 * to the order's id.
 */
package pl.zallatia.android.wapromobile.activity.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Controls.ContextMenu.ContextMenuItem;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Controls.Wizard.Wizard;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.document.DocumentOrderBL;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentCategory;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * Realising an order from the order list: the order selected, the invoice action saves an invoice
 * with the order's lines and worth, and the WZ action a WZ with its lines.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderRealisationTest
{
	@Test
	public void invoiceIsMadeFromTheSelectedOrder() throws Exception
	{
		WaproMobileApplication app = DocumentScreens.start();
		// The order is saved before the list opens, so the list loads it as its only row.
		int orderId = saveOrder();
		OrderDocumentListActivity screen = openAndSelectTheOrder(app);

		((MenuItem) DocumentScreens.field(screen, "_createTradeDocumentMenuItem")).getOnClickListener().onClick(null);
		saveTheNewDocument(app);

		// 2 pieces at 12.30 gross give 24.6 on the invoice made from the order.
		assertEquals("1|101|24.6", String.valueOf(DocumentScreens.scalar("select group_concat(Type || '|' || CustomerId || '|' || WorthGross) "
				+ "from dbo_Document where Type = " + DocumentType.Faktura.getValue())));
		// The invoice line keeps the order's quantity, and its OrderDocumentId links it back to
		// the saved order.
		assertEquals("2.0|" + orderId, String.valueOf(DocumentScreens.scalar("select d.Quantity || '|' || d.OrderDocumentId from dbo_DocumentDetail d "
				+ "join dbo_Document h on h.DocumentId = d.TradeDocumentId where h.Type = " + DocumentType.Faktura.getValue())));
	}

	@Test
	public void wzIsMadeFromTheSelectedOrder() throws Exception
	{
		WaproMobileApplication app = DocumentScreens.start();
		// WZ documents get their own numbering definition, so the new WZ can be numbered.
		DatabaseQueryHelper.ExecuteUpdate("insert into dbo_DocNumerationDef (DocNumerationDefId, Category, DocType, SourceId, TemplateMask, NumberEditable) "
				+ "values (3, " + DocumentCategory.WarehouseDocument.getValue() + ", " + DocumentType.Wz.getValue() + ", 1, 'WZ &&&&/RRRR', 0)");
		int orderId = saveOrder();
		OrderDocumentListActivity screen = openAndSelectTheOrder(app);

		// The WZ action is found by its label among the context menu items, then clicked.
		for (ContextMenuItem item : screen.getContextMenu().getContextMenuItems())
			if ("Utwórz dokument WZ".equals(String.valueOf(item.getText())))
				item.getOnItemClicked().itemClicked(0);
		saveTheNewDocument(app);

		String wz = String.valueOf(DocumentScreens.scalar("select group_concat(Number || '|' || CustomerId || '|' || SourceDocNumber) from dbo_Document "
				+ "where Type = " + DocumentType.Wz.getValue()));
		// Only the start of the WZ number and the customer and source order are fixed; the middle
		// of the number is not asserted.
		assertTrue(wz, wz.startsWith("WZ ") && wz.endsWith("|101|ZO 0001/2026"));
		// WZ lines hang off WarehouseDocumentId rather than TradeDocumentId, which is why this
		// join differs from the invoice check.
		assertEquals("2.0|" + orderId, String.valueOf(DocumentScreens.scalar("select d.Quantity || '|' || d.OrderDocumentId from dbo_DocumentDetail d "
				+ "join dbo_Document h on h.DocumentId = d.WarehouseDocumentId where h.Type = " + DocumentType.Wz.getValue())));
	}

	/** An order of the first customer for 2 pieces at 12.30 gross, saved as the order screen saves it. */
	private static int saveOrder() throws Exception
	{
		// Orders need a numbering definition before createNewDocument can number the order.
		DatabaseQueryHelper.ExecuteUpdate("insert into dbo_DocNumerationDef (DocNumerationDefId, Category, DocType, SourceId, TemplateMask, NumberEditable) "
				+ "values (2, " + DocumentCategory.Order.getValue() + ", " + DocumentType.ZamowienieOdb.getValue() + ", 0, 'ZO &&&&/RRRR', 0)");
		// The order is created at the application's current date and time.
		DocumentOrderBL order = new DocumentOrderBL(Application.getInstance().getApplication().getCurrentDateTime());
		// setIsCreateVisit(false) keeps the save to the order alone.
		order.setIsCreateVisit(false);
		// The business object's message is passed to the assertion, so a refused creation shows
		// its reason.
		assertTrue(order.getMessage(), order.createNewDocument(DocumentType.ZamowienieOdb.getValue(), 101, true));
		order.setWarehouseId(1);
		// The warehouse is set before the detail is created. Product 1 is then given a user
		// quantity of 2.
		order.createNewDocumentDetail(1, null).setUserQuantity(new BigDecimal(2));
		// The worth is computed before saveDocument, so the header total is in place when the
		// order is saved.
		order.calculateValue();
		assertTrue(order.saveDocument());
		// persist follows a successful saveDocument; only after it is the document id returned for
		// the checks.
		order.persist();
		return order.getDocumentId();
	}

	/** The order list in selection mode with its one order ticked. */
	private static OrderDocumentListActivity openAndSelectTheOrder(WaproMobileApplication app) throws Exception
	{
		app.addContainerData(WindowType.OrderDocument.getValue(), new EntityData());
		OrderDocumentListActivity screen = DocumentScreens.open(app, WindowType.OrderDocument);
		MultiRowList list = DocumentScreens.field(screen, "_listView");
		((MenuItem) DocumentScreens.field(screen, "_selectionModeItem")).getOnClickListener().onClick(null);
		((ListView) list.getListView()).performItemClick(null, 0, 0);
		// Exactly one ticked row is required, so each action works on this order alone.
		assertEquals(1, list.getSelectedItems().size());
		return screen;
	}

	/** The editor the action started, through its steps to the summary that says OK. */
	private static void saveTheNewDocument(WaproMobileApplication app) throws Exception
	{
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(DocumentEditActivity.class.getName(), intent.getComponent().getClassName());
		// Building the activity from the Intent gives the editor the start data the action
		// prepared.
		DocumentEditActivity editor = Robolectric.buildActivity(DocumentEditActivity.class, intent).setup().get();
		DocumentScreens.idle();
		Wizard wizard = DocumentScreens.field(editor, "_wizard");
		// Two Next clicks pass the header and lines steps, which come prefilled from the order.
		wizard.handleNextClicked();
		DocumentScreens.idle();
		wizard.handleNextClicked();
		DocumentScreens.idle();
		DocumentScreens.saveThroughSummary(editor, wizard);
	}
}
