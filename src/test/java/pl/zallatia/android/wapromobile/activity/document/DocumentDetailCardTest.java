/*
 * Opens the line card of an invoice the way the line list opens it, and edits the line through the
 * card's own widgets. After each edit the test reads the card's working copy of the line, found by
 * its field name. The steps run in one order: quantity, then the price list choice, then the
 * discount, then the unit. Each value builds on the one before. Saving must write everything back
 * into the invoice's own line object and return the line's position.
 */
package pl.zallatia.android.wapromobile.activity.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.math.RoundingMode;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.TextBox.NumericTextBox;
import ZallaTia.Data.DataRow;
import ZallaTia.DataSource.DataSource;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.InitializeLevel;
import pl.zallatia.android.wapromobile.Initializer;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentTradeBL;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * The line card of a net-priced invoice, opened as the document's line list opens it: the
 * quantity, a price from the line's price list, the discount and the unit change the line's
 * values, and saving hands them back to the document's line.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentDetailCardTest
{
	@Test
	public void editedLineIsRecalculatedAndReturned() throws Exception
	{
		WaproMobileApplication app = DocumentScreens.start();
		// A second price list, "Hurtowa", with a net price of 8 and a discount of -5 for product
		// 1.
		DatabaseQueryHelper.ExecuteUpdate("insert into dbo_Price (PriceId, Name) values (2, 'Hurtowa')");
		DatabaseQueryHelper.ExecuteUpdate("insert into dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice, Discount) values (1, 2, 8, 9.84, -5)");
		// A carton unit converting at 10 pieces, which lets the unit change scale the price and
		// the quantity.
		DatabaseQueryHelper.ExecuteUpdate("insert into dbo_Unit (UnitId, Name, Divisible) values (2, 'kart.', 0)");
		DatabaseQueryHelper.ExecuteUpdate("insert into dbo_ProductUnit (ProductUniqueId, UnitId, ConversionRate, Divisible) values (1, 2, 10, 0)");
		// Insert or replace overwrites this parameter if the shared start already set it.
		DatabaseQueryHelper.ExecuteUpdate("insert or replace into dbo_Parameter (ParameterId, Name, Value) values (20, 'ChangePriceFromPriceList', '1')");
		// The data cache was loaded in start before these rows existed. It is loaded again so that
		// the card sees the new price list, unit and parameter.
		Initializer.getInstance().initializeElements(InitializeLevel.DataCache);

		DocumentTradeBL invoice = new DocumentTradeBL(Application.getInstance().getApplication().getCurrentDateTime());
		invoice.setIsCreateVisit(false);
		// A new invoice for customer 101.
		invoice.createNewDocument(DocumentType.Faktura.getValue(), 101, true);
		// Net pricing is set, so the worths below are computed from net prices.
		invoice.setPriceForm(PriceForm.KNetto.getValue());
		// The line for product 1 starts at the retail price of 10 net.
		DocumentDetail line = invoice.createNewDocumentDetail(1, null);

		// Position 4 is checked again on the result intent after saving.
		Activity card = openCard(app, invoice, line, 4);
		DocumentDetail edited = DocumentScreens.field(card, "_documentDetail");

		// 3 at 10.00 net.
		((NumericTextBox) DocumentScreens.field(card, "_quantityEdit")).setText("3");
		// 3 × 10.00 = 30.00.
		assertEquals("30.00", amount(edited.getWorthNet()));

		// The price list holds the line's prices by position; the button keeps its caption.
		ComboBox prices = DocumentScreens.field(card, "_priceTypeCombo");
		DataSource source = DocumentScreens.field(prices.getManager(), "_dataSource");
		// Index 1 is the second of the two rows: the Hurtowa list, with the Detaliczna row at
		// index 0.
		DataRow wholesale = source.getDataRowCollection().get(1);
		assertEquals(2, source.getDataRowCollection().size());
		assertEquals("Hurtowa", wholesale.getValue("PriceName"));
		assertEquals("8.00", amount((BigDecimal) wholesale.getValue("NetPrice")));
		// Only the first row carries a colour value; the Hurtowa row has none.
		assertEquals(-16744448, source.getDataRowCollection().get(0).getValue("Color"));
		assertNull(wholesale.getValue("Color"));
		// A row is selected by its PriceIndex value, not by its position in the collection.
		prices.getManager().setSelectedValue(wholesale.getValue("PriceIndex"));
		assertEquals("Cennik", prices.getText().toString());
		// 8.00 less its 5 %: 7.60 a piece.
		assertEquals("8.00", amount(edited.getNetPrice()));
		assertEquals("-5.00", amount(edited.getDiscount()));
		// The net price stays 8.00 and the discount is kept apart from it. 8.00 × 0.95 = 7.60, and
		// 3 × 7.60 = 22.80.
		assertEquals("22.80", amount(edited.getWorthNet()));

		// A discount of 10 % typed: 7.20 a piece.
		((NumericTextBox) DocumentScreens.field(card, "_discountEdit")).setText("-10");
		// 8.00 × 0.90 = 7.20, and 3 × 7.20 = 21.60.
		assertEquals("21.60", amount(edited.getWorthNet()));
		// At the product's 23 % tax, 21.60 × 1.23 = 26.568, which rounds to 26.57.
		assertEquals("26.57", amount(edited.getWorthGross()));

		// A carton of 10: the price follows the unit, the quantity counts in pieces.
		((ComboBox) DocumentScreens.find(card.getWindow().getDecorView(), ComboBox.class, "J.m.")).getManager().setSelectedValue(2);
		assertEquals(Integer.valueOf(2), edited.getUnitId());
		// The price scales by the conversion rate of 10: 8.00 × 10 = 80.00.
		assertEquals("80.00", amount(edited.getNetPrice()));
		// The quantity is held in base pieces: 3 cartons × 10 = 30.
		assertEquals("30.00", amount(edited.getQuantity()));
		// 3 cartons at 72.00
		assertEquals("216.00", amount(edited.getWorthNet()));

		// Saved: the document's own line takes the values and the card returns its position.
		((DocumentDetailEditActivity) card).saveDocumentDetail();
		assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
		assertEquals(4, shadowOf(card).getResultIntent().getIntExtra("Position", -1));
		// The invoice's list still holds the same object that was passed to the card. The card
		// wrote into it rather than replacing it.
		assertSame(line, invoice.getDocumentDetailsList().get(0));
		assertEquals(Integer.valueOf(2), line.getUnitId());
		assertEquals("80.00", amount(line.getNetPrice()));
		assertEquals("-10.00", amount(line.getDiscount()));
		// The user quantity stays at 3 cartons, while the base quantity asserted above was 30.
		assertEquals("3", line.getUserQuantity().stripTrailingZeros().toPlainString());
	}

	/** As DocumentDetailListComponent.showDocumentDetailCard opens the card of a line. */
	private static Activity openCard(WaproMobileApplication app, DocumentTradeBL document, DocumentDetail line, int position) throws Exception
	{
		EntityData data = new EntityData();
		Entity documentDetailEntity = new Entity(EntityType.DocumentDetail.getValue());
		// The line and its document are filed under separate entities, and the card reads both.
		// ProductUniqueId is added to the line's entity.
		data.addEntityElement(documentDetailEntity, line);
		data.addEntityElement(new Entity(EntityType.Document.getValue()), document);
		data.setValue(documentDetailEntity, "ProductUniqueId", 1);
		// Must be filed before the activity is built, because the card reads the data while it is
		// set up.
		app.addContainerData(WindowType.DocumentDetailEdit.getValue(), data);
		Intent intent = new Intent(app, DocumentDetailEditActivity.class);
		intent.putExtra("notDialog", true);
		intent.putExtra("Position", position);
		// Setup runs the card's creation and resume; the following idle then runs what its data
		// tasks posted.
		Activity card = Robolectric.buildActivity(DocumentDetailEditActivity.class, intent).setup().get();
		DocumentScreens.idle();
		return card;
	}

	private static String amount(BigDecimal value)
	{
		// HALF_UP rounding to two places makes each assertion compare a fixed string, whatever the
		// value's scale. For example, 26.568 gives "26.57" and 3 gives "3.00".
		return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
