/*
 * Runs the product picker's pricing path against the seeded database. invoice creates a sale
 * invoice for a customer, with net prices and optionally a currency. pickerPrice loads the product
 * list into a DocumentModel and asks DocumentDetailService.prepareData to price its first line.
 * The tests compare the resulting Price with a directly computed CalculatedPrice or with fixed
 * numbers. setUp adds, on top of the document tests' data, a EUR currency, an individual price, a
 * second customer and an invoice numbering definition.
 */
package pl.zallatia.android.wapromobile.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Date;

import pl.zallatia.android.opt.domain.model.DocumentModel;
import pl.zallatia.android.opt.domain.model.Price;
import pl.zallatia.android.opt.domain.service.DocumentDetailService;
import pl.zallatia.android.opt.repository.ProductRepository;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.document.DocumentFixture;
import pl.zallatia.android.wapromobile.entity.document.DocumentTradeBL;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPrice;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPriceType;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.entity.sku.TradeOperationType;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentCategory;

/**
 * The price the product picker gives a new line (DocumentDetailService.prepareData) on an invoice:
 * the customer's own price from CalculatedPrice, and on a EUR invoice the PLN price divided by the
 * document's rate.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentDetailPricingTest
{
	@Before
	public void setUp() throws Exception
	{
		// customer 101 buys product 1 (list price 10.01 net) at its own 8.50 net; customer 102 has no price of its own
		DocumentFixture.seed("insert into dbo_Parameter (ParameterId, Name, Value) values (62, 'ViewPurchasePrices', '0')",
				"insert into dbo_ResourceAssignment (AppCardId, ReadOnly, SourceId) values (3, 0, 1)",
				"insert into dbo_Currency (CurrencyId, Symbol, Rate) values (2, 'EUR', 4.30)",
				"insert into dbo_IndividualPrice (SourceType, SourceId, ProductUniqueId, PriceMode, Discount, NetPrice, GrossPrice) values (1, 101, 1, 2, 0, 8.50, 10.46)",
				"insert into dbo_Customer (CustomerId, PayerId, CustomerStatus, Name, FullName, DefDiscount, DefPaymentForm, TermReceivables, SaleLock, "
						+ "WarehouseLock, ShowWarning) values (102, 102, 1, 'Kiosk', 'Kiosk Na Rogu', 0, 1, 0, 0, 0, 0)",
				"insert into dbo_DocNumerationDef (DocNumerationDefId, Category, DocType, SourceId, TemplateMask, NumberEditable) values (1, "
						+ DocumentCategory.TradeDocument.getValue() + ", " + DocumentType.Faktura.getValue() + ", 0, 'FV &&&&/RRRR', 0)");
	}

	private static DocumentTradeBL invoice(int customerId, Integer currencyId) throws Exception
	{
		// The invoice is dated by the application's clock.
		DocumentTradeBL invoice = new DocumentTradeBL(Application.getInstance().getApplication().getCurrentDateTime());
		invoice.setIsCreateVisit(false);
		// No visit is created with the invoice; creation must succeed, or the document's message
		// is shown.
		assertTrue(invoice.getMessage(), invoice.createNewDocument(DocumentType.Faktura.getValue(), customerId, true));
		// The price form is switched to net after creation, so the picker starts from the net
		// price.
		invoice.setPriceForm(PriceForm.KNetto.getValue());
		if (currencyId != null)
			invoice.setCurrencyId(currencyId);
		return invoice;
	}

	/**
	 * The picker's price of the only product on the invoice, as the list adapter reads it.
	 */
	private static Price pickerPrice(DocumentTradeBL invoice, DocumentDetailService service) throws Exception
	{
		DocumentModel model = new DocumentModel(invoice);
		// The product repository's data become the model's list.
		model.setLists(new ProductRepository(1, null, null, null, false).getData(), null);
		// Exactly one product must be listed, so index 0 below is that product.
		assertEquals(1, model.getCount());
		// prepareData prices that line on the service, and getPrice and getPriceType then read the
		// result.
		service.prepareData(model.getDocumentDetailModel(0), 0);
		return service.getPrice();
	}

	@Test
	public void newLineTakesTheCustomersPriceFromCalculatedPriceElseTheListPrice() throws Exception
	{
		DocumentTradeBL own = invoice(101, null);
		// Computed directly to give the number the picker must match; rate ONE keeps the base
		// unit.
		CalculatedPrice expected = new CalculatedPrice(own.getCustomer(), TradeOperationType.Sale, ProductWarehouse.find(1), 1, BigDecimal.ONE);
		expected.calculate(new Date(), true);
		assertEquals(CalculatedPriceType.PriceIndividual, expected.getPriceType());

		DocumentDetailService service = new DocumentDetailService(own);
		Price price = pickerPrice(own, service);
		assertEquals(CalculatedPriceType.PriceIndividual, service.getPriceType());
		// Price holds doubles, so values are compared within 0.001.
		assertEquals(expected.getNetPrice().doubleValue(), price.getNetPrice(), 0.001);
		// gross derived from the net at 23 %: 8.50 + 1.96; a PLN invoice has no currency prices
		assertEquals(10.46, price.getGrossPrice(), 0.001);
		assertEquals(0, price.getCurrencyNetPrice(), 0);

		DocumentTradeBL other = invoice(102, null);
		service = new DocumentDetailService(other);
		price = pickerPrice(other, service);
		// Customer 102 has no individual price, so the list price applies: 10.01 net and 12.31
		// gross (10.01 × 1.23 = 12.3123).
		assertEquals(CalculatedPriceType.PriceDefault, service.getPriceType());
		assertEquals(10.01, price.getNetPrice(), 0.001);
		assertEquals(12.31, price.getGrossPrice(), 0.001);
	}

	@Test
	public void eurInvoiceKeepsThePlnPriceAndDividesItByTheDocumentRate() throws Exception
	{
		DocumentTradeBL invoice = invoice(102, 2);
		assertEquals("EUR", invoice.getCurrencySymbol());
		// compareTo ignores scale, so 4.30 matches however the rate is scaled.
		assertEquals(0, new BigDecimal("4.30").compareTo(invoice.getCurrencyConverter()));

		Price price = pickerPrice(invoice, new DocumentDetailService(invoice));
		// The PLN net stays unchanged; the currency prices are separate fields.
		assertEquals(10.01, price.getNetPrice(), 0.001);
		// 10.01 / 4.30 and 12.31 / 4.30, stored on the line as 2.33 and 2.86
		assertEquals(2.3279, price.getCurrencyNetPrice(), 0.0001);
		assertEquals(2.8628, price.getCurrencyGrossPrice(), 0.0001);
	}
}
