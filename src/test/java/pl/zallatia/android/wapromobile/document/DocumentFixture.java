/*
 * Seeds the data the document tests share. It builds the database, lifts the replication block and
 * sets user 1, then runs the fixed inserts and the caller's extra statements. After those it
 * grants every AccessCode in every AccessRange at level 1, and only then loads the data cache, so
 * the cache sees every row. amount and scalar format and read values for the assertions.
 */
package pl.zallatia.android.wapromobile.document;

import java.math.BigDecimal;
import java.math.RoundingMode;

import ZallaTia.Common.ApplicationContext;

import pl.zallatia.android.wapromobile.InitializeLevel;
import pl.zallatia.android.wapromobile.Initializer;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * The data the document tests share: parameters, all rights, a warehouse holding 120 of one product (goods) (10.01 net
 * at 23 %), a till and customer 101 paying by transfer. The printing tests share it too.
 */
public final class DocumentFixture
{
	/**
	 * Only static helpers; no instance is made.
	 */
	private DocumentFixture()
	{
	}

	/**
	 * With the statements given run after the shared data, before the data cache is loaded.
	 */
	public static void seed(String... more) throws Exception
	{
		// The Database level comes first so the tables exist before any insert runs.
		Initializer.getInstance().initializeElements(InitializeLevel.Database);
		WaproMobileApplication.isReplicationBlocked().setValue(false);
		ApplicationContext.getInstance().getApplicationInfo().setUserId(1);
		// The parameters include DiscountHeader at 0, which DocumentRulesTest switches to 1.
		// Customer 101 pays by form 2 with 14 days and has a trade credit of 5000.
		String[] data = {
				"insert or replace into dbo_Parameter (ParameterId, Name, Value) values (7, 'BlockOrderFromBlockedCustomer', '0'), (16, 'CashPaymentId', '1'), (25, 'DefaultInvoicePlaceFromCustomer', '-1'), "
						+ "(26, 'DetailSaveMode', '0'), (27, 'DiscountHeader', '0'), (29, 'DocumentDetailSortMode', '0'), "
						+ "(31, 'MaximumCounterPartyDiscountOffset', '-1'), (32, 'MaximumDocumentPositionDiscountOffset', '-1'), (42, 'QuantityDecPlaces', '2')",
				"insert into dbo_Currency (CurrencyId, Symbol, Rate) values (1, 'PLN', 1)",
				"insert into dbo_Warehouse (WarehouseId, Name, Symbol) values (1, 'Magazyn główny', 'MAG')",
				"insert into dbo_Till (TillId, Name) values (1, 'Kasa główna')",
				"insert into dbo_Unit (UnitId, Name, Divisible) values (1, 'szt.', 0)",
				"insert into dbo_ProductUnit (ProductUniqueId, UnitId, ConversionRate, Divisible) values (1, 1, 1, 0)",
				"insert into dbo_Product (ProductId, Name, FullName, CatalogIndex, TradeIndex, ProductType, Discountable, TaxSale, TaxSaleValue, "
						+ "TaxPurchase, TaxPurchaseValue, WarehouseLock, ShowWarning, StockChange) values (1, 'Kawa', 'Kawa ziarnista', 'KAW-001', "
						+ "'KAW-001', 0, 1, '23', 23, '23', 23, 0, 0, 1)",
				"insert into dbo_ProductWarehouse (ProductUniqueId, ProductId, WarehouseId, UnitId, SaleUnitId, PurchaseUnitId, DefaultPriceId, "
						+ "LocalStock, LocalReserved, PurchaseNetPrice, PurchaseGrossPrice) values (1, 1, 1, 1, 1, 1, 1, 120, 0, 45, 55.35)",
				"insert into dbo_ProductPrice (ProductUniqueId, PriceId, NetPrice, GrossPrice, Discount) values (1, 1, 10.01, 12.31, 0)",
				"insert into dbo_PaymentForm (PaymentFormId, Name, TermReceivables, IsActive) values (1, 'Gotówka', 0, 1), (2, 'Przelew', 14, 1)",
				"insert into dbo_Customer (CustomerId, PayerId, CustomerStatus, Name, FullName, City, DefDiscount, DefPaymentForm, "
						+ "TermReceivables, SaleLock, WarehouseLock, ShowWarning, TradeCredit, DaysDelay) values (101, 101, 1, 'Sklep', "
						+ "'Sklep Pod Lipą', 'Płock', 0, 2, 14, 0, 0, 0, 5000, 14)" };
		for (String sql : data)
			DatabaseQueryHelper.ExecuteUpdate(sql);
		// The extra statements run after the shared rows, so they can refer to them, and before
		// the cache is loaded, so the cache reflects them.
		for (String sql : more)
			DatabaseQueryHelper.ExecuteUpdate(sql);
		// The user may read, add, change and delete every kind of document.
		for (AccessCode code : AccessCode.values())
			for (AccessRange range : AccessRange.values())
				DatabaseQueryHelper.ExecuteUpdate("insert into dbo_AccessDefinition (AppRightId, RightLevel, Range, Allow) values ("
						+ code.getValue() + ", 1, " + range.getValue() + ", 1)");
		// Loaded last, after every row and right is written.
		Initializer.getInstance().initializeElements(InitializeLevel.DataCache);
	}

	/**
	 * Rounds half up to two places and prints without exponent: 25.675 gives "25.68", and 9.5
	 * gives "9.50".
	 */
	static String amount(BigDecimal value)
	{
		return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * Reads a single SQL value as a double through Number, so integer and decimal columns both
	 * work.
	 */
	static double scalar(String sql) throws Exception
	{
		return ((Number) DatabaseQueryHelper.ExecuteScalar(sql)).doubleValue();
	}
}
