/*
 * Opens a new order on its lines step, then feeds it one code through a broadcast, the
 * BarcodeReader class and the picker menu's camera entry. Each test reads the quantity of product
 * 1's line. openLinesStep writes the numbering definition and the barcode with DefQuantity 2,
 * fakes the camera, passes customer 101 and the document kind through container data, and moves
 * the wizard to step 1. Reader settings are saved before openLinesStep, so the editor opens with
 * them already stored. document and quantity read the private state of the editor.
 */
package pl.zallatia.android.wapromobile.activity.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import com.honeywell.aidc.BarcodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.Wizard.Wizard;
import pl.zallatia.android.opt.presentation.activity.BarcodeListActivity;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.barcodeScanner.BarcodeScannerActivity;
import pl.zallatia.android.wapromobile.activity.customer.BarcodeChooseListener;
import pl.zallatia.android.wapromobile.barcodescanner.BarcodeScannerConfiguration;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentCategory;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;

/**
 * Codes scanned on the lines step of a new order: the product with the scanned code gets a line,
 * and each scan adds the code's default quantity (2) to it; from a scanner sending broadcasts (the
 * action and extra set on the scanner tab), from the Honeywell reader and from the camera scanner
 * of the picker's menu; an unknown code is reported, or its alike codes are listed to choose from.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScanTest
{
	private static final String CODE = "5901234123457";

	@Test
	public void broadcastOfTheConfiguredActionAddsTheProduct() throws Exception
	{
		WaproMobileApplication app = DocumentScreens.start();
		BarcodeScannerConfiguration scanner = new BarcodeScannerConfiguration(app);
		scanner.setUseReader(BarcodeScannerConfiguration.CustomBroadcastReader);
		scanner.setBroadcastAction("com.example.scanner.DECODED");
		scanner.setBroadcastExtra("barcode_string");
		// Saved before the editor is created, so whatever it reads at start-up already holds the
		// action and the extra.
		scanner.save();
		DocumentEditActivity editor = openLinesStep(app);

		// Another action is not the scanner's.
		app.sendBroadcast(new Intent("com.example.other.DECODED").putExtra("barcode_string", CODE));
		DocumentScreens.idle();
		// A broadcast with another action must add no line.
		assertEquals(0, document(editor).getDocumentDetailsListCount());

		app.sendBroadcast(new Intent("com.example.scanner.DECODED").putExtra("barcode_string", CODE));
		DocumentScreens.idle();
		// One matching broadcast adds the code's DefQuantity of 2.
		assertEquals("2", quantity(editor));
	}

	@Test
	public void honeywellReadEventsAddTheProduct() throws Exception
	{
		WaproMobileApplication app = DocumentScreens.start();
		BarcodeScannerConfiguration scanner = new BarcodeScannerConfiguration(app);
		// Unlike the broadcast test, the reader choice here is a raw number, not a named constant.
		scanner.setUseReader(-6);
		scanner.save();
		DocumentEditActivity editor = openLinesStep(app);

		assertTrue(BarcodeReader.scan(CODE));
		DocumentScreens.idle();
		assertEquals("2", quantity(editor));
		// The next scan adds to the same line.
		assertTrue(BarcodeReader.scan(CODE));
		DocumentScreens.idle();
		// 2 + 2 = 4, still on the single line counted below.
		assertEquals("4", quantity(editor));
		assertEquals(1, document(editor).getDocumentDetailsListCount());
	}

	@Test
	public void cameraScansAddTheProductAndAnUnknownCodeIsReported() throws Exception
	{
		DocumentEditActivity editor = openLinesStep(DocumentScreens.start());

		cameraScan(editor, CODE);
		assertEquals("2", quantity(editor));
		cameraScan(editor, CODE);
		assertEquals("4", quantity(editor));
		// "000" matches no barcode, so the only effect is the message; the line count stays 1.
		cameraScan(editor, "000");
		assertEquals("Brak kodu kreskowego 000 w bazie danych.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, document(editor).getDocumentDetailsListCount());
	}

	@Test
	public void yesToTheAlikeCodesQuestionListsThemAndTheChosenCodeAddsTheProduct() throws Exception
	{
		WaproMobileApplication app = DocumentScreens.start();
		AppConfigurationPref config = app.getAppConfigurationPrefs();
		// With alike barcodes on, the partial code "590" raises a question dialog, and the test
		// answers "Tak".
		config.setValue("preferences_alike_barcodes", true);
		config.Save();
		DocumentEditActivity editor = openLinesStep(app);

		cameraScan(editor, "590");
		DocumentScreens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "Tak").performClick();
		// Yes must start BarcodeListActivity for a result, under BarcodeChooseListener's request
		// code.
		ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(BarcodeChooseListener.BARCODE_CHOOSE_REQUEST_CODE, started.requestCode);
		assertEquals(BarcodeListActivity.class.getName(), started.intent.getComponent().getClassName());
		BarcodeListActivity list = Robolectric.buildActivity(BarcodeListActivity.class, started.intent).setup().get();
		DocumentScreens.idle();
		ListView codes = list.findViewById(R.id.listViewProducts);
		codes.performItemClick(null, 0, 0);
		// Clicking the first row sets the list's result, and the test passes that result to the
		// editor itself with receiveResult.
		shadowOf(editor).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		DocumentScreens.idle();
		assertEquals("2", quantity(editor));
	}

	/** "Skanuj aparatem" of the picker's menu, and the scanner it opened closing with the decoded code. */
	private static void cameraScan(DocumentEditActivity editor, String code) throws Exception
	{
		// The menu is reached through the private _docWizard field, and every item named "Skanuj
		// aparatem" is clicked.
		for (MenuItem item : ((BaseDocumentEditWizard) DocumentScreens.field(editor, "_docWizard")).mDetailListComponent.getMenuItems())
			if ("Skanuj aparatem".equals(item.getName()))
				item.getOnClickListener().onClick(null);
		// The click must have started BarcodeScannerActivity for a result.
		ShadowActivity.IntentForResult scanner = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(BarcodeScannerActivity.class.getName(), scanner.intent.getComponent().getClassName());
		// The decoded code goes back under the "BarcodeId" extra with result code 1, just as the
		// scanner would close.
		shadowOf(editor).receiveResult(scanner.intent, 1, new Intent().putExtra("BarcodeId", code));
		DocumentScreens.idle();
	}

	/**
	 * A new order for the customer of the list, on the lines step; the fixture's product has the code.
	 * The device has a camera, and the app its permission.
	 */
	private static DocumentEditActivity openLinesStep(WaproMobileApplication app) throws Exception
	{
		// The rows are: numbering definition 2 for orders of type ZamowienieOdb, the code on
		// product 1, and barcode 1 with DefQuantity 2 for product 1, unit 1 and warehouse 1.
		// DefQuantity 2 is the step each scan adds.
		String[] data = {
				"insert into dbo_DocNumerationDef (DocNumerationDefId, Category, DocType, SourceId, TemplateMask, NumberEditable) values (2, "
						+ DocumentCategory.Order.getValue() + ", " + DocumentType.ZamowienieOdb.getValue() + ", 0, 'ZO &&&&/RRRR', 0)",
				"update dbo_Product set BarCode = '" + CODE + "' where ProductId = 1",
				"insert into dbo_Barcode (BarcodeId, BarCode, DefQuantity, ProductId, UnitId, WarId) values (1, '" + CODE + "', 2, 1, 1, 1)" };
		for (String sql : data)
			DatabaseQueryHelper.ExecuteUpdate(sql);
		// The camera feature and permission let the camera entry open the scanner without a
		// prompt.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		EntityData container = new EntityData();
		container.setValue(new Entity(EntityType.Customer.getValue()), "CustomerId", 101);
		Entity create = new Entity(EntityType.DocumentCreate.getValue());
		container.setValue(create, "DocumentCreate", new String[]{String.valueOf(DocumentType.ZamowienieOdb.getValue()), "Zamówienie od odbiorcy"});
		container.setValue(create, "OnlyHeader", false);
		container.setValue(create, "HasCustomerContext", true);
		// The container is registered under the DocumentEdit window before the screen opens, so
		// the editor starts with customer 101 and the order kind.
		app.addContainerData(WindowType.DocumentEdit.getValue(), container);
		DocumentEditActivity editor = DocumentScreens.open(app, WindowType.DocumentEdit);
		Wizard wizard = DocumentScreens.field(editor, "_wizard");
		// One Next from the header must land on index 1, the lines step; the assert stops the test
		// here if the header step does not advance.
		wizard.handleNextClicked();
		DocumentScreens.idle();
		assertEquals(1, wizard.getCurrentStepIndex());
		return editor;
	}

	private static Document document(DocumentEditActivity editor) throws Exception
	{
		return DocumentScreens.field(editor, "_documentEntity");
	}

	/** The quantity of the product's line, as typed (plain number). */
	private static String quantity(DocumentEditActivity editor) throws Exception
	{
		DocumentDetail line = document(editor).getDocumentDetail(1, -1);
		// stripTrailingZeros followed by toPlainString prints 2.0000 as "2". toPlainString also
		// keeps 20 as "20" instead of the "2E+1" that toString would give after stripping.
		return line.getUserQuantity().stripTrailingZeros().toPlainString();
	}
}
