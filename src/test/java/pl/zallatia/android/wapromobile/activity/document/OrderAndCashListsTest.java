/*
 * Seeds the database with documents and opens OrderDocumentListActivity and
 * FinancialDocumentListActivity through DocumentScreens. It checks the drawn rows, the text of
 * summarize(), and what a row tap starts. A tap records an Intent on the application shadow and
 * writes the chosen id into the target window's container data. For the cash list, the captured
 * Intent is then used to build the editor. That editor's lines step is checked the same way down
 * to the detail a tap opens.
 */
package pl.zallatia.android.wapromobile.activity.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Controls.Wizard.Wizard;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.component.FinDocDetailListControl;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentDetail;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * The order list and the cash list: their rows are drawn with their amounts, the summary adds
 * them up by kind, and a tap opens the document's editor; a cash document opened so shows its
 * line, and a tap on the line opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderAndCashListsTest
{
	@Test
	public void orderListShowsItsDocumentsWithTotalsAndOpensOne() throws Exception
	{
		WaproMobileApplication app = DocumentScreens.start();
		// Three documents go in, an order, an offer and an invoice, each with a different issue
		// date; only the first two belong on this list.
		DatabaseQueryHelper.ExecuteUpdate("insert into dbo_Document (DocumentId, Type, Status, Number, CustomerId, PayerId, WarehouseId, IssueDate, "
				+ "CreateDate, PriceForm, WorthNet, WorthGross, WorthPayments, PrintCount, RemoteDelFlag) values "
				+ "(1, " + DocumentType.ZamowienieOdb.getValue() + ", " + DocumentStatus.KNew.getValue() + ", 'ZO 1/2026', 101, 101, 1, "
				+ "'2026-12-01 10:00:00.000', '2026-12-01 10:00:00.000', 0, 100, 123, 20, 0, 0), "
				+ "(2, " + DocumentType.Offer.getValue() + ", " + DocumentStatus.KNew.getValue() + ", 'OF 1/2026', 102, 102, 1, "
				+ "'2026-12-02 10:00:00.000', '2026-12-02 10:00:00.000', 0, 10, 12.3, 0, 0, 0), "
				+ "(3, " + DocumentType.Faktura.getValue() + ", " + DocumentStatus.KNew.getValue() + ", 'FV 1/2026', 101, 101, 1, "
				+ "'2026-12-03 10:00:00.000', '2026-12-03 10:00:00.000', 0, 50, 61.5, 0, 0, 0)");
		// Attaches a named extended status to the order, so the row can show it in the status
		// column.
		DatabaseQueryHelper.ExecuteUpdate("insert into dbo_DocStatusExt (DocStatusExtId, Name) values (4, 'W kompletacji')");
		DatabaseQueryHelper.ExecuteUpdate("update dbo_Document set DocStatusExtId = 4 where DocumentId = 1");
		// The list opens with empty start data, so no customer filter limits the rows.
		app.addContainerData(WindowType.OrderDocument.getValue(), new EntityData());
		OrderDocumentListActivity screen = DocumentScreens.open(app, WindowType.OrderDocument);
		MultiRowList list = DocumentScreens.field(screen, "_listView");

		// Two of the three seeded documents are listed; the invoice is left out.
		assertEquals(2, list.getCustomAdapter().getCount());
		// Newest first: the offer, then the order with its down payment.
		assertNotNull(DocumentScreens.find(row(list, 0), TextView.class, "OF 1/2026"));
		// Row 1 is the order, whose WorthPayments of 20 is drawn as the down payment line.
		assertNotNull(DocumentScreens.find(row(list, 1), TextView.class, "Zaliczka:: 20,00"));
		// The system status column is disabled: shown, greyed.
		assertFalse(DocumentScreens.find(row(list, 1), TextView.class, "W kompletacji").isEnabled());
		// summarize() groups the listed documents by kind. The order's net 100 and gross 123 are
		// reported under customer orders, and the offer's net 10 under offers.
		String summary = screen.summarize().toString();
		assertTrue(summary, summary.startsWith("Od odbiorców:\n\t\tnetto: 100.00 zł\n\t\tbrutto: 123.00 zł"));
		assertTrue(summary, summary.contains("Oferty:\n\t\tnetto: 10.00 zł"));

		((ListView) list.getListView()).performItemClick(null, 1, 1);
		// Robolectric records the started activity rather than launching it, so the Intent can be
		// checked here.
		Intent editor = shadowOf(app).getNextStartedActivity();
		assertEquals(DocumentEditActivity.class.getName(), editor.getComponent().getClassName());
		// The tap on row 1 put the order's DocumentId 1 into the editor window's start data.
		assertEquals(1, ((EntityData) app.getContainerData(WindowType.DocumentEdit.getValue()))
				.getValue(new Entity(EntityType.DocumentEdit.getValue()), "DocumentId"));
	}

	@Test
	public void cashListShowsItsDocumentsWithTotalsAndOpensOneWithItsLine() throws Exception
	{
		WaproMobileApplication app = DocumentScreens.start();
		// A till, a currency and a bill are seeded because the documents and their line refer to
		// them by id.
		DatabaseQueryHelper.ExecuteUpdate("insert into dbo_Till (TillId, Name) values (1, 'Kasa główna')");
		DatabaseQueryHelper.ExecuteUpdate("insert into dbo_Currency (CurrencyId, Symbol, Rate) values (2, 'EUR', 4.322)");
		DatabaseQueryHelper.ExecuteUpdate("insert into dbo_Bill (BillId, DocumentId, Number, Paid, PayerId, Type, WorthGross, WorthPayments, IssueDate, "
				+ "PaymentDate) values (7, 0, 'FV 12/2026', 0, 101, 1, 80, 0, '2026-12-01 00:00:00.000', '2026-12-15 00:00:00.000')");
		// A receipt in EUR and a payout in PLN; the receipt's 43.22 equals 10 × 4.322.
		DatabaseQueryHelper.ExecuteUpdate("insert into dbo_FinancialDocument (FinDocId, Type, Status, Number, CustomerId, PayerId, TillId, IssueDate, "
				+ "CreateDate, Amount, CurrencyAmount, CurrencySymbol, CurrencyConverter, PrintCount, RemoteDelFlag, UserId) values "
				+ "(1, " + DocumentType.Kp.getValue() + ", " + DocumentStatus.KNew.getValue() + ", 'KP 1/2026', 101, 101, 1, '2026-12-01 10:00:00.000', "
				+ "'2026-12-01 10:00:00.000', 43.22, 10, 'EUR', 4.322, 0, 0, 1), "
				+ "(2, " + DocumentType.Kw.getValue() + ", " + DocumentStatus.KNew.getValue() + ", 'KW 1/2026', 101, 101, 1, '2026-12-02 10:00:00.000', "
				+ "'2026-12-02 10:00:00.000', 20, 0, 'PLN', 1, 0, 0, 1)");
		// The line pays bill 7, which is how the lines step can show that bill's number.
		DatabaseQueryHelper.ExecuteUpdate("insert into dbo_FinancialDocDetail (FinDocDetailId, BillId, DocumentId, FinDocId, Amount, CurrencyAmount, "
				+ "CurrencySymbol, CurrencyConverter) values (1, 7, 0, 1, 43.22, 10, 'EUR', 4.322)");
		// Empty start data again, so the cash list shows every seeded cash document.
		app.addContainerData(WindowType.FinanceDocument.getValue(), new EntityData());
		FinancialDocumentListActivity screen = DocumentScreens.open(app, WindowType.FinanceDocument);
		MultiRowList list = DocumentScreens.field(screen, "_listView");

		assertEquals(2, list.getCustomAdapter().getCount());
		// Row 1 is the receipt, because the newer payout is listed first.
		View receipt = row(list, 1);
		assertNotNull(DocumentScreens.find(receipt, TextView.class, "Sklep"));
		// The currency amount 10 in EUR is shown next to its value in złoty, 10 × 4.322 = 43.22.
		assertNotNull(DocumentScreens.find(receipt, TextView.class, "Kwota: € 10.00 43.22 zł"));
		// A PLN document shows only the złoty amount.
		assertNotNull(DocumentScreens.find(row(list, 0), TextView.class, "Kwota: 20.00 zł"));
		String summary = screen.summarize().toString();
		assertTrue(summary, summary.contains("Kasa przyjmie\nOgółem:  43.22 zł"));
		// The balance is the receipt minus the payout: 43.22 − 20 = 23.22.
		assertTrue(summary, summary.contains("Bilans\nOgółem:  23.22 zł"));

		((ListView) list.getListView()).performItemClick(null, 1, 1);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(FinancialDocumentEditActivity.class.getName(), intent.getComponent().getClassName());
		// The editor is built from the captured Intent, so it opens exactly as the list asked.
		FinancialDocumentEditActivity editor = Robolectric.buildActivity(FinancialDocumentEditActivity.class, intent).setup().get();
		DocumentScreens.idle();
		Wizard wizard = DocumentScreens.field(editor, "_wizard");
		// One Next leaves the header step; the lines step is index 1.
		wizard.handleNextClicked();
		DocumentScreens.idle();
		assertEquals(1, wizard.getCurrentStepIndex());

		// The lines step lists the line by the bill it pays, and a tap opens the line.
		FinDocDetailListControl lines = DocumentScreens.field(editor, "_financialListExt");
		MultiRowList linesList = lines.getProductsList();
		assertEquals(1, linesList.getCustomAdapter().getCount());
		View line = row(linesList, 0);
		// The line shows the number of the bill it pays, looked up through BillId 7.
		assertNotNull(DocumentScreens.find(line, TextView.class, "FV 12/2026"));
		// The line shows the same currency amount and its złoty value as the list row.
		assertNotNull(DocumentScreens.find(line, TextView.class, "€ 10.00 43.22 zł"));
		((ListView) linesList.getListView()).performItemClick(null, 0, 0);
		// The tap on the line stores the FinancialDocumentDetail as the first element of the
		// detail editor window's start data.
		FinancialDocumentDetail opened = (FinancialDocumentDetail) ((EntityData) app.getContainerData(WindowType.FinDetailDocumentEdit.getValue()))
				.getFirstElement(new Entity(EntityType.FinancialDocDetail.getValue()));
		assertEquals(Integer.valueOf(7), opened.getBillId());
	}

	/** The row as the list draws it. */
	private static View row(MultiRowList list, int position)
	{
		// The list view is cast because MultiRowList returns it under a more general type.
		ListView listView = (ListView) list.getListView();
		// With no convertView the adapter builds a fresh row, so the text found in it is what the
		// adapter writes for that position.
		return list.getCustomAdapter().getView(position, null, (ViewGroup) listView);
	}
}
