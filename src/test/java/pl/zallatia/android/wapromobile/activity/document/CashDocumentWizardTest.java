/*
 * Drives the KP (cash receipt) wizard of the financial document editor from the till step to the
 * saved document. The editor reads its start data from container data filed under its window type.
 * Each wizard step is advanced by calling handleNextClicked directly. The returned line is handed
 * in through the container data of the line window. The final queries read the saved header and
 * detail rows back from the database.
 */
package pl.zallatia.android.wapromobile.activity.document;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.Wizard.Wizard;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.FakeStepType;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentDetail;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * The cash document wizard: a KP without lines stays on the lines step; with a line for the
 * customer's bill it asks to confirm the cash and is saved after the summary.
 */
@RunWith(RobolectricTestRunner.class)
public class CashDocumentWizardTest
{
	@Test
	public void cashReceiptWithALineIsConfirmedAndSaved() throws Exception
	{
		// Gives a database with customer 101 and the shared data; the till and bill below are
		// added to it.
		WaproMobileApplication app = DocumentScreens.start();
		// TillId 1 is the value the till combo selects below. Without this row the combo has
		// nothing to pick.
		DatabaseQueryHelper.ExecuteUpdate("insert into dbo_Till (TillId, Name) values (1, 'Kasa główna')");
		// An unpaid bill of customer 101 for 80 gross, with nothing paid yet. The line below pays
		// 50 of it, so the amount stays below the bill's worth.
		DatabaseQueryHelper.ExecuteUpdate("insert into dbo_Bill (BillId, DocumentId, Number, Paid, PayerId, Type, WorthGross, WorthPayments, IssueDate, "
				+ "PaymentDate) values (7, 0, 'FV 12/2026', 0, 101, 1, 80, 0, '2026-12-01 00:00:00.000', '2026-12-15 00:00:00.000')");
		EntityData data = new EntityData();
		// The editor takes its customer and the document type to create from this data. That data
		// must be filed before the window opens.
		data.setValue(new Entity(EntityType.Customer.getValue()), "CustomerId", 101);
		data.setValue(new Entity(EntityType.DocumentCreate.getValue()), "DocumentCreate", new String[]{String.valueOf(DocumentType.Kp.getValue()), "KP"});
		app.addContainerData(WindowType.FinDocumentEdit.getValue(), data);
		// The controller is kept so that the activity can be paused and resumed once the line is
		// handed in.
		ActivityController<FinancialDocumentEditActivity> controller = DocumentScreens.openController(app, WindowType.FinDocumentEdit);
		FinancialDocumentEditActivity editor = controller.get();
		// Step indexes count from 0: step 0 holds the till, and step 1 is the lines step asserted
		// below.
		Wizard wizard = DocumentScreens.field(editor, "_wizard");

		// The till chosen.
		((ComboBox) DocumentScreens.find(editor.getWindow().getDecorView(), ComboBox.class, "Kasa")).getManager().setSelectedValue(1);
		// The step moves only once a till is selected; the assertion shows it reached index 1.
		wizard.handleNextClicked();
		assertEquals(1, wizard.getCurrentStepIndex());
		// No line: refused.
		wizard.handleNextClicked();
		// The index stays 1 after a second "Dalej", so a document with no lines cannot leave the
		// lines step.
		assertEquals(1, wizard.getCurrentStepIndex());

		// The line window hands back a payment of 50.00 for the bill.
		FinancialDocumentDetail line = new FinancialDocumentDetail();
		// BillId 7 ties the line to the bill inserted above. The 50.00 amount is what appears in
		// both saved rows.
		line.setBillId(7);
		line.setAmount(new BigDecimal("50.00"));
		EntityData lines = new EntityData();
		lines.addEntityElement(new Entity(EntityType.RefreshDocument.getValue()), line);
		app.addContainerData(WindowType.FinDetailDocumentEdit.getValue(), lines);
		// The pause and resume make the editor take up the data just filed under
		// FinDetailDocumentEdit. Without them the wizard would still see no line.
		controller.pause().resume();
		DocumentScreens.idle();

		// The cash question, answered "Tak".
		wizard.handleNextClicked();
		DocumentScreens.idle();
		// The dialog opened by "Dalej" is searched for the TextView reading "Tak". If it is not
		// found, find returns null and performClick fails.
		View yes = DocumentScreens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "Tak");
		yes.performClick();
		DocumentScreens.idle();
		assertEquals(2, wizard.getCurrentStepIndex());
		wizard.handleNextClicked();
		DocumentScreens.idle();
		// The summary card's OK arrives as its activity result, and this is what writes the
		// document.
		editor.onActivityResult(FakeStepType.DOCUMENT_SUMMARY.getValue(), Activity.RESULT_OK, null);
		DocumentScreens.idle();

		// One header row is expected, with type 5, customer 101, till 1 and amount 50.0. If two
		// documents were saved, group_concat would join them with commas and the string would
		// differ.
		assertEquals("5|101|1|50.0", String.valueOf(DocumentScreens.scalar(
				"select group_concat(Type || '|' || CustomerId || '|' || TillId || '|' || Amount) from dbo_FinancialDocument")));
		// One detail row is expected, for bill 7 and amount 50.
		assertEquals("7|50.0", String.valueOf(DocumentScreens.scalar("select group_concat(BillId || '|' || Amount) from dbo_FinancialDocDetail")));
	}
}
