package pl.zallatia.android.wapromobile.printing;

import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Date;

import ZallaTia.Common.ApplicationContext;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.InitializeLevel;
import pl.zallatia.android.wapromobile.Initializer;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.DocumentWarehouseBL;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * The data the printing tests share: the company, parameters, a warehouse holding one product
 * (Kawa, 10.01 net at 23 %), customer 101 (Sklep Pod Lipą), and documents saved as the document
 * screens save them.
 */
final class PrintingFixture
{
	private PrintingFixture()
	{
	}

	static void seed() throws Exception
	{
		Initializer.getInstance().initializeElements(InitializeLevel.Database);
		ApplicationContext.getInstance().getApplicationInfo().setUserId(1);
		String[] data = {
				"insert or replace into dbo_Parameter (ParameterId, Name, Value) values (7, 'BlockOrderFromBlockedCustomer', '0'), (16, 'CashPaymentId', '1'), (25, 'DefaultInvoicePlaceFromCustomer', '-1'), "
						+ "(26, 'DetailSaveMode', '0'), (27, 'DiscountHeader', '0'), (29, 'DocumentDetailSortMode', '0'), (30, 'FiscalPrinterTaxRates', '23,A;8,B'), "
						+ "(31, 'MaximumCounterPartyDiscountOffset', '-1'), (32, 'MaximumDocumentPositionDiscountOffset', '-1'), (42, 'QuantityDecPlaces', '2')",
				"insert into dbo_Currency (CurrencyId, Symbol, Rate) values (1, 'PLN', 1)",
				"insert into dbo_Warehouse (WarehouseId, Name, Symbol) values (1, 'Magazyn główny', 'MAG')",
				"insert into dbo_Till (TillId, Name) values (1, 'Kasa główna')",
				"insert into dbo_Unit (UnitId, Name, Divisible) values (1, 'szt.', 0)",
				"insert into dbo_ProductUnit (ProductUniqueId, UnitId, ConversionRate, Divisible) values (1, 1, 1, 0)",
				"insert into dbo_Product (ProductId, Name, FullName, CatalogIndex, TradeIndex, ProductType, Discountable, TaxSale, TaxSaleValue, "
						+ "TaxPurchase, TaxPurchaseValue, WarehouseLock, ShowWarning, StockChange) values (1, 'Kawa', 'Kawa ziarnista', 'KAW-001', "
						+ "'KAW-001', 1, 1, '23', 23, '23', 23, 0, 0, 1)",
				"insert into dbo_ProductWarehouse (ProductUniqueId, ProductId, WarehouseId, UnitId, SaleUnitId, PurchaseUnitId, DefaultPriceId, "
						+ "LocalStock, LocalReserved, PurchaseNetPrice, PurchaseGrossPrice) values (1, 1, 1, 1, 1, 1, 1, 120, 0, 45, 55.35)",
				"insert into dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice, Discount) values (1, 1, 10.01, 12.31, 0)",
				"insert into dbo_PaymentForm (PaymentFormId, Name, TermReceivables, IsActive) values (1, 'Gotówka', 0, 1), (2, 'Przelew', 14, 1)",
				"insert into dbo_Customer (CustomerId, PayerId, CustomerStatus, Name, FullName, City, DefDiscount, DefPaymentForm, "
						+ "TermReceivables, SaleLock, WarehouseLock, ShowWarning, TradeCredit, DaysDelay) values (101, 101, 1, 'Sklep', "
						+ "'Sklep Pod Lipą', 'Płock', 0, 2, 14, 0, 0, 0, 5000, 14)",
				"insert into dbo_Company (CompanyId, Name, FullName, Nip, PostalCode, City, Street, LocumNumber, DefaultTillId) values (1, 'Hurtownia', "
						+ "'Hurtownia Kawy Sp. z o.o.', '7740001454', '09-400', 'Płock', 'Długa', '5', 1)" };
		for (String sql : data)
			DatabaseQueryHelper.ExecuteUpdate(sql);
		Initializer.getInstance().initializeElements(InitializeLevel.DataCache);
	}

	/** Saves a document of the type with 3 x Kawa (10.01 net, 23 %) for customer 101. */
	static Document save(Document document, DocumentType type) throws Exception
	{
		document.setIsCreateVisit(false);
		assertTrue(document.getMessage(), document.createNewDocument(type.getValue(), 101, true));
		// A warehouse document gets its warehouse, and with it its number, on the document screen.
		if (document instanceof DocumentWarehouseBL)
			document.setWarehouseId(1);
		document.createNewDocumentDetail(1, null).setUserQuantity(new BigDecimal(3));
		document.calculateValue();
		assertTrue(document.getMessage(), document.saveDocument());
		document.persist();
		assertTrue(document.getNumber().length() > 0);
		return document;
	}

	static Date now()
	{
		return Application.getInstance().getApplication().getCurrentDateTime();
	}
}
