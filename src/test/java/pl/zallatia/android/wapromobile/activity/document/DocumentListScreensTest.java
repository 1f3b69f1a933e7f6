/*
 * Exercises the document lists opened in the context of customer 101. Each list is opened through
 * the application, after its window's data is filed. The filter and sort dialogs are driven by the
 * text of their buttons. The counts after each step show what the filters leave. The trade test
 * opens the list three times: the drawer's date and status choices and the chosen sort must
 * survive each new opening until the choices are cleared.
 */
package pl.zallatia.android.wapromobile.activity.document;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Data.DataRow;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * The warehouse list opened from the customer card: it shows the customer's warehouse documents,
 * the type filter narrows them, and a tap opens the document's editor; the trade list's drawer
 * filters are kept for its next opening.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentListScreensTest
{
	@Test
	public void warehouseListShowsFiltersAndOpensItsDocuments() throws Exception
	{
		WaproMobileApplication app = DocumentScreens.start();
		document(1, DocumentType.Wz, "WZ 1/2026");
		document(2, DocumentType.PZ, "PZ 1/2026");
		// The order is one of three documents for the customer, but the warehouse list counts 2 of
		// them. The order is therefore not among its rows.
		document(3, DocumentType.ZamowienieOdb, "ZO 1/2026");
		MultiRowList warehouse = open(app, WindowType.WarehouseDocument);
		assertEquals(2, warehouse.getCustomAdapter().getCount());
		filter(warehouse, DocumentType.PZ);
		// The PZ is the only document left, so the tap below opens document 2.
		assertEquals(1, warehouse.getCustomAdapter().getCount());
		((ListView) warehouse.getListView()).performItemClick(null, 0, 0);
		Intent editor = shadowOf(app).getNextStartedActivity();
		assertEquals(DocumentEditActivity.class.getName(), editor.getComponent().getClassName());
		// The list opens the editor by filing DocumentId 2 for the DocumentEdit window before
		// starting it.
		assertEquals(2, ((EntityData) app.getContainerData(WindowType.DocumentEdit.getValue()))
				.getValue(new Entity(EntityType.DocumentEdit.getValue()), "DocumentId"));
	}

	/**
	 * The trade list's drawer: a range on "Data wystawienia" and a chosen status narrow the list; a
	 * new opening of the list shows them applied, and once they are cleared in the drawer a new
	 * opening shows all, in the sort chosen at the start.
	 */
	@Test
	public void tradeListFiltersByIssueDateAndStatusAndKeepsTheChoices() throws Exception
	{
		WaproMobileApplication app = DocumentScreens.start();
		invoice(1, DocumentStatus.KApproved, "2026-11-04");
		invoice(2, DocumentStatus.KNew, "2026-12-03");
		// Invoice 1 was issued in November and invoices 2 and 3 in December. Invoice 2 is new;
		// invoices 1 and 3 are approved.
		invoice(3, DocumentStatus.KApproved, "2026-12-04");
		MultiRowList trade = open(app, WindowType.TradeDocument);
		assertEquals(3, trade.getCustomAdapter().getCount());
		// Sorted by "Data utworzenia" ascending (newest first before).
		DocumentScreens.tapMenuItem(trade, "Sortuj");
		View sort = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		DocumentScreens.find(sort, RadioButton.class, "Data utworzenia").performClick();
		DocumentScreens.find(sort, RadioButton.class, "Rosnąco").performClick();
		DocumentScreens.find(sort, Button.class, "Sortuj").performClick();

		DocumentScreens.tapMenuItem(trade, "Filtruj");
		chooseDate(trade, "od", 2026, 12, 1);
		chooseDate(trade, "do", 2026, 12, 4);
		// The second tap closes the drawer and applies the dates. Invoice 1, issued on 4 November,
		// falls outside 1–4 December, which leaves 2 rows.
		DocumentScreens.tapMenuItem(trade, "Filtruj");
		assertEquals(2, trade.getCustomAdapter().getCount());
		toggleStatus(trade, "Status dokumentu");
		// Of invoices 2 and 3, only invoice 3 is approved, which leaves 1 row.
		assertEquals(1, trade.getCustomAdapter().getCount());

		trade = open(app, WindowType.TradeDocument);
		// A new opening shows 1 row, so the date range and the status were kept.
		assertEquals(1, trade.getCustomAdapter().getCount());
		// The drawer's buttons show their chosen value after the label, so the button text now
		// includes the status and each date.
		toggleStatus(trade, "Status dokumentu: Zatwierdzony");
		DocumentScreens.tapMenuItem(trade, "Filtruj");
		clearDate(trade, "od: 2026-12-01");
		clearDate(trade, "do: 2026-12-04");
		DocumentScreens.tapMenuItem(trade, "Filtruj");
		// With the status unticked and both dates cleared, all 3 invoices show again.
		assertEquals(3, trade.getCustomAdapter().getCount());

		trade = open(app, WindowType.TradeDocument);
		assertEquals(3, trade.getCustomAdapter().getCount());
		// Create dates match issue dates, so ascending order puts invoice 1, from November, first.
		// This shows the sort survived.
		assertEquals("FV 1/2026", ((DataRow) trade.getCustomAdapter().getItem(0)).getValue("Number"));
	}

	/** Taps the drawer's date button and sets the day in its dialog. */
	private static void chooseDate(MultiRowList list, String button, int year, int month, int day) throws Exception
	{
		DatePickerDialog dialog = openDateDialog(list, button);
		// The dialog counts months from 0, so December, passed as 12, becomes 11.
		dialog.updateDate(year, month - 1, day);
		// The positive button sets the date on the drawer's button.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Taps the drawer's date button and "Wyczyść" in its dialog. */
	private static void clearDate(MultiRowList list, String button) throws Exception
	{
		// The neutral button is the dialog's "Wyczyść", which empties the date.
		openDateDialog(list, button).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
	}

	private static DatePickerDialog openDateDialog(MultiRowList list, String button) throws Exception
	{
		// The button is found by its full label in the drawer's view, so a label that already
		// carries a chosen value must be passed in that form.
		DocumentScreens.find(DocumentScreens.field(list, "_columnFilterView"), Button.class, button).performClick();
		// Clicking the button opens the date dialog as the latest dialog, which is why the cast
		// holds.
		return (DatePickerDialog) ShadowDialog.getLatestDialog();
	}

	/** Opens the drawer, ticks or unticks "Zatwierdzony" among the statuses, and applies it. */
	private static void toggleStatus(MultiRowList list, String button) throws Exception
	{
		DocumentScreens.tapMenuItem(list, "Filtruj");
		DocumentScreens.find(DocumentScreens.field(list, "_columnFilterView"), Button.class, button).performClick();
		AlertDialog statuses = ShadowAlertDialog.getLatestAlertDialog();
		DocumentScreens.idle();
		// Checks that index 1 of the list is "Zatwierdzony" before clicking it, so that the click
		// below hits that status and not another.
		assertEquals("Zatwierdzony", statuses.getListView().getAdapter().getItem(1));
		// Each call flips the tick on "Zatwierdzony", ticking it the first time and unticking it
		// the next.
		shadowOf(statuses).clickOnItem(1);
		statuses.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The second "Filtruj" tap closes the drawer and applies the status.
		DocumentScreens.tapMenuItem(list, "Filtruj");
	}

	private static void invoice(int id, DocumentStatus status, String issueDate)
	{
		// An invoice for customer 101, with its create date equal to its issue date and fixed
		// worths of 10 net and 12.3 gross.
		DatabaseQueryHelper.ExecuteUpdate("insert into dbo_Document (DocumentId, Type, Status, Number, CustomerId, PayerId, IssueDate, CreateDate, "
				+ "WorthNet, WorthGross, WorthPayments, PrintCount, RemoteDelFlag) values (" + id + ", " + DocumentType.Faktura.getValue() + ", "
				+ status.getValue() + ", 'FV " + id + "/2026', 101, 101, '" + issueDate + " 10:00:00.000', '" + issueDate + " 10:00:00.000', 10, 12.3, 0, 0, 0)");
	}

	private static MultiRowList open(WaproMobileApplication app, WindowType type) throws Exception
	{
		EntityData data = new EntityData();
		Entity list = new Entity(EntityType.DocumentList.getValue());
		data.setValue(list, "CustomerId", 101);
		data.setValue(list, "HasCustomerContext", true);
		// The data is filed under the window type's value and must be in place before the window
		// opens, because the list reads it then.
		app.addContainerData(type.getValue(), data);
		// The list view is read from the activity's "_listView" field.
		return DocumentScreens.field(DocumentScreens.open(app, type), "_listView");
	}

	/** The type chosen in the list's filter panel, then applied. */
	private static void filter(MultiRowList list, DocumentType type) throws Exception
	{
		// The type combo is matched by its label, "Typ dokumentu".
		ComboBox types = (ComboBox) DocumentScreens.find(list, ComboBox.class, "Typ dokumentu");
		types.getManager().setSelectedValue(type.getValue());
		// Selecting a value alone does not narrow the list; applyFilters runs the query, and the
		// idle that follows delivers its rows.
		list.applyFilters();
		DocumentScreens.idle();
	}

	private static void document(int id, DocumentType type, String number)
	{
		// Every document is new, in warehouse 1, for customer 101, and dated 1 December 2026.
		DatabaseQueryHelper.ExecuteUpdate("insert into dbo_Document (DocumentId, Type, Status, Number, CustomerId, PayerId, WarehouseId, IssueDate, "
				+ "CreateDate, WorthNet, WorthGross, WorthPayments, PrintCount, RemoteDelFlag) values (" + id + ", " + type.getValue() + ", "
				+ DocumentStatus.KNew.getValue() + ", '" + number + "', 101, 101, 1, '2026-12-01 10:00:00.000', '2026-12-01 10:00:00.000', 10, 12.3, 0, 0, 0)");
	}
}
