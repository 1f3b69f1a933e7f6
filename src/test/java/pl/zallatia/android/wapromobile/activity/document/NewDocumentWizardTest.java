/*
 * Drives DocumentEditActivity through its Wizard, first for an invoice and then for a customer
 * order. Each test seeds settings and start data, opens the editor and walks the steps with
 * handleNextClicked. It picks a product with pickFirstProduct, saves through the summary card, and
 * then reads the saved rows back with SQL. DocumentScreens does the setup, reflection access to
 * fields, idling and the summary save. The start data has to be registered with the application
 * before the editor is opened.
 */
package pl.zallatia.android.wapromobile.activity.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.Wizard.Wizard;
import pl.zallatia.android.opt.presentation.control.DocumentDetailListComponent;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentCategory;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;

/**
 * New documents through the wizard: for an invoice the customer is required and an empty document
 * does not pass the lines step; a line picked with its quantity on the on-screen keyboard is saved
 * with the header into the database once the summary card says OK (an invoice, and an order for
 * the customer of the list).
 */
@RunWith(RobolectricTestRunner.class)
public class NewDocumentWizardTest
{
	@Test
	public void invoiceNeedsACustomerAndALineAndIsSaved() throws Exception
	{
		WaproMobileApplication app = DocumentScreens.start();
		// Invoices priced gross (the app's setting of the default price form).
		AppConfigurationPref settings = app.getAppConfigurationPrefs();
		// The price form setting is saved before the editor opens, so it is already in place when
		// the new invoice is created.
		settings.setValue("FV_DefPriceForm", PriceForm.KBrutto.getValue());
		settings.Save();
		EntityData data = new EntityData();
		// A null CustomerId leaves the customer combo empty, which is what keeps the first step
		// from passing.
		data.setValue(new Entity(EntityType.Customer.getValue()), "CustomerId", null);
		Entity create = new Entity(EntityType.DocumentCreate.getValue());
		// The create entity carries the document type's value together with its display name, as a
		// two-string array.
		data.setValue(create, "DocumentCreate", new String[]{String.valueOf(DocumentType.Faktura.getValue()), "Faktura"});
		data.setValue(create, "OnlyHeader", false);
		// The editor is handed its start data under its own window's key; the data has to be there
		// before the open call.
		app.addContainerData(WindowType.DocumentEdit.getValue(), data);
		DocumentEditActivity editor = DocumentScreens.open(app, WindowType.DocumentEdit);
		Wizard wizard = DocumentScreens.field(editor, "_wizard");
		// The Wizard does the step navigation, while BaseDocumentEditWizard holds the step
		// controls that are read by field name.
		BaseDocumentEditWizard docWizard = DocumentScreens.field(editor, "_docWizard");

		// No customer: the wizard stays on the first step.
		wizard.handleNextClicked();
		assertEquals(0, wizard.getCurrentStepIndex());

		ComboBox customers = DocumentScreens.field(docWizard, "_customerCombo");
		// Selecting by value 101 picks the customer whose id the saved header is expected to
		// carry.
		customers.getManager().setSelectedValue(101);
		wizard.handleNextClicked();
		// Idling lets the work posted by the step change finish before the step index is checked.
		DocumentScreens.idle();
		assertEquals(1, wizard.getCurrentStepIndex());

		// No line: refused.
		wizard.handleNextClicked();
		assertEquals(1, wizard.getCurrentStepIndex());

		// The first product row, 3 on the on-screen keyboard.
		pickFirstProduct(docWizard, KeyEvent.KEYCODE_3);
		wizard.handleNextClicked();
		DocumentScreens.idle();
		assertEquals(2, wizard.getCurrentStepIndex());
		// The customer pays cash, so the amount paid can't be typed.
		assertFalse(((View) DocumentScreens.field(docWizard, "currentPayAmountTextBox")).isEnabled());
		// The summary card says OK: the document is saved.
		DocumentScreens.saveThroughSummary(editor, wizard);

		// The invoice, 3 x 12.30 gross, with the SU the invoice issues for it.
		assertEquals("1|101|36.9,14|101|36.9", String.valueOf(DocumentScreens.scalar(
				"select group_concat(Type || '|' || CustomerId || '|' || WorthGross) from (select * from dbo_Document order by Type)")));
		// Key 3 became quantity 3.0; at 12.30 gross that gives the 36.9 checked above. Ordering by
		// Type keeps the two concatenated rows in a fixed order.
		assertEquals("3.0", String.valueOf(DocumentScreens.scalar(
				"select Quantity from dbo_DocumentDetail d join dbo_Document h on h.DocumentId = d.TradeDocumentId where h.Type = 1")));
	}

	@Test
	public void orderForTheCustomerOfTheListIsSaved() throws Exception
	{
		WaproMobileApplication app = DocumentScreens.start();
		AppConfigurationPref settings = app.getAppConfigurationPrefs();
		settings.setValue("ZO_DefPriceForm", PriceForm.KBrutto.getValue());
		settings.Save();
		// Registers a numbering definition for customer orders before the editor opens, so a
		// number can be given when the order is created.
		DatabaseQueryHelper.ExecuteUpdate("insert into dbo_DocNumerationDef (DocNumerationDefId, Category, DocType, SourceId, TemplateMask, NumberEditable) "
				+ "values (2, " + DocumentCategory.Order.getValue() + ", " + DocumentType.ZamowienieOdb.getValue() + ", 0, 'ZO &&&&/RRRR', 0)");
		// As the order list of the customer's card starts it.
		EntityData data = new EntityData();
		data.setValue(new Entity(EntityType.Customer.getValue()), "CustomerId", 101);
		Entity create = new Entity(EntityType.DocumentCreate.getValue());
		data.setValue(create, "DocumentCreate", new String[]{String.valueOf(DocumentType.ZamowienieOdb.getValue()), "Zamówienie od odbiorcy"});
		data.setValue(create, "OnlyHeader", false);
		// With a customer context and CustomerId 101 the customer is preset, so the first Next
		// passes without a selection.
		data.setValue(create, "HasCustomerContext", true);
		app.addContainerData(WindowType.DocumentEdit.getValue(), data);
		DocumentEditActivity editor = DocumentScreens.open(app, WindowType.DocumentEdit);
		Wizard wizard = DocumentScreens.field(editor, "_wizard");
		BaseDocumentEditWizard docWizard = DocumentScreens.field(editor, "_docWizard");

		// This single Next leaves the header step directly, unlike the invoice test, which had to
		// choose a customer first.
		wizard.handleNextClicked();
		DocumentScreens.idle();
		pickFirstProduct(docWizard, KeyEvent.KEYCODE_2);
		wizard.handleNextClicked();
		DocumentScreens.idle();
		DocumentScreens.saveThroughSummary(editor, wizard);

		// 2 pieces at 12.30 gross give 24.6. A single row is expected, so only the order is saved
		// here.
		assertEquals("3|101|24.6", String.valueOf(DocumentScreens.scalar(
				"select group_concat(Type || '|' || CustomerId || '|' || WorthGross) from dbo_Document")));
		assertEquals("2.0", String.valueOf(DocumentScreens.scalar("select group_concat(Quantity) from dbo_DocumentDetail")));
	}

	/** A tap on the picker's first product row and the quantity key on the on-screen keyboard. */
	private static void pickFirstProduct(BaseDocumentEditWizard docWizard, int quantityKey) throws Exception
	{
		// The picker is the lines step's product list, reached through the wizard's getter.
		DocumentDetailListComponent picker = docWizard.getmDetailListComponent();
		ListView rows = picker.getListView();
		// Passing no convertView makes the adapter build a fresh row view for position 0.
		View row = rows.getAdapter().getView(0, null, rows);
		// The click passes the row's view, position and item id, as a real tap would, so the
		// picker can open quantity entry for that product.
		rows.performItemClick(row, 0, rows.getAdapter().getItemId(0));
		// The on-screen keyboard is reached by field name on the picker, after the row click.
		ViewGroup keyboard = DocumentScreens.field(picker, "mKeyboard");
		// The key's first child is the clickable view; clicking it sends the digit as the
		// quantity.
		DocumentScreens.findKey(keyboard, quantityKey).getChildAt(0).performClick();
		// Idling lets the line the quantity creates be added before the wizard is asked to move
		// on.
		DocumentScreens.idle();
	}
}
