/*
 * Builds a small product schema through the app's own database connector and checks price, unit
 * and barcode lookups against it. setUp creates the tables if they are missing, empties them, and
 * inserts the fixture: product 1 with warehouse row 100 at 23 % VAT and a promotion from 2000 to
 * 2099, plus retail and wholesale price lists, a pack unit of 6, one barcode and two individual
 * prices. customer builds a Customer from only an id and a group. calculate prices a sale of
 * warehouse row 100 for that customer at a given unit rate. Amounts are compared with compareTo,
 * so a difference in scale alone does not fail a test.
 */
package pl.zallatia.android.wapromobile.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.IDbConnector;

import pl.asscecobs.android.wapromobile.entity.barcode.Barcode;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.dictionary.IndividualPrice;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductPriceInfo;
import pl.zallatia.android.wapromobile.entity.product.ProductUnit;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPrice;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPriceType;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.entity.sku.TradeOperationType;
import pl.zallatia.android.wapromobile.repository.product.BarcodeRepository;

/**
 * Prices, units and barcodes of a product read from the database: price lists, individual prices
 * of a customer and of its group, and the conversion into a unit of 6 pieces.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WaproMobileApplication.class)
public class ProductPricingTest
{
	private IDbConnector _connector;

	@Before
	public void setUp()
	{
		// Opens the database named by Configuration through the app's DataBaseManager; all fixture
		// statements run on this connector.
		_connector = DataBaseManager.getInstance(RuntimeEnvironment.getApplication()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
		// "create if not exists" keeps setUp repeatable, and the deletes drop rows left by an
		// earlier test before the inserts. Warehouse row 100 names price list 1 (retail, 10.00
		// net) as its default and has 24 in stock.
		String[] statements = {
				"create table if not exists dbo_Product (ProductId INTEGER, CategoryId INTEGER, TaxSale TEXT, TaxSaleValue REAL, TaxPurchase TEXT, TaxPurchaseValue REAL, " +
						"ProductType INTEGER, Name TEXT, Name2 TEXT, OriginalName TEXT, CatalogIndex TEXT, TradeIndex TEXT, SWWKU TEXT, PKWIU TEXT, Localisation TEXT, " +
						"StockChange INTEGER, Discountable INTEGER, PromoDateBeg TEXT, PromoDateEnd TEXT, PromoNetPrice REAL, PromoGrossPrice REAL, " +
						"PromoPriceDiscountable INTEGER, Warning TEXT, ShowWarning INTEGER, Description TEXT, Remarks TEXT, WarehouseLock INTEGER, BarCode TEXT, " +
						"PromoDiscountPercent REAL, FullName TEXT, IndexProducer TEXT, CN_Code TEXT, Country TEXT, Producer TEXT)",
				"create table if not exists dbo_ProductWarehouse (ProductUniqueId INTEGER, ProductId INTEGER, WarehouseId INTEGER, LocalStock REAL, LocalReserved REAL, " +
						"UnitId INTEGER, SaleUnitId INTEGER, PurchaseUnitId INTEGER, DefaultPriceId INTEGER, PurchaseNetPrice REAL, PurchaseGrossPrice REAL, MinMarkUp REAL)",
				"create table if not exists dbo_ProductUnit (ProductUniqueId INTEGER, UnitId INTEGER, ConversionRate REAL, Divisible INTEGER)",
				"create table if not exists dbo_Unit (UnitId INTEGER, Name TEXT, Divisible INTEGER)",
				"create table if not exists dbo_Barcode (BarcodeId INTEGER, WarId TEXT, BarCode TEXT, ProductId INTEGER, UnitId INTEGER, DefQuantity REAL, Description TEXT)",
				"create table if not exists dbo_Price (PriceId INTEGER, Name TEXT, Description TEXT)",
				"create table if not exists dbo_ProductPrice (ProductUniqueId INTEGER, PriceId INTEGER, NetPrice REAL, GrossPrice REAL, Discount REAL)",
				"create table if not exists dbo_IndividualPrice (SourceType INTEGER, SourceId INTEGER, ProductUniqueId INTEGER, IndividualIndex TEXT, " +
						"IndividualName TEXT, PriceMode INTEGER, PriceId INTEGER, Discount REAL, NetPrice REAL, GrossPrice REAL)",
				"delete from dbo_Product", "delete from dbo_ProductWarehouse", "delete from dbo_ProductUnit", "delete from dbo_Unit",
				"delete from dbo_Barcode", "delete from dbo_Price", "delete from dbo_ProductPrice", "delete from dbo_IndividualPrice",
				"insert into dbo_Product (ProductId, TaxSaleValue, TaxPurchaseValue, ProductType, Name, CatalogIndex, TradeIndex, StockChange, Discountable, " +
						"PromoDateBeg, PromoDateEnd, PromoNetPrice, PromoGrossPrice, WarehouseLock, BarCode) values " +
						"(1, 23, 23, 0, 'Woda', 'W1', 'W1', 1, 1, '2000-01-01 00:00:00.000', '2099-12-31 00:00:00.000', 9.50, 11.69, 0, '590001')",
				"insert into dbo_ProductWarehouse values (100, 1, 1, 24, 0, 1, 1, 1, 1, 6.00, 7.38, 0)",
				"insert into dbo_Unit values (1, 'szt.', 0), (2, 'op6', 0)",
				"insert into dbo_ProductUnit values (100, 2, 6, 0)",
				"insert into dbo_Barcode values (1, '1', '590001', 1, 2, 2, 'Zgrzewka')",
				"insert into dbo_Price values (1, 'Detaliczna', null), (2, 'Hurtowa', null)",
				"insert into dbo_ProductPrice values (100, 1, 10.00, 12.30, 0), (100, 2, 8.00, 9.84, 0)",
				// the customer's group 7 buys from the wholesale list with 5% off; customer 3 has a fixed price
				"insert into dbo_IndividualPrice values (4, 7, 100, null, null, 0, 2, -5, null, null)",
				"insert into dbo_IndividualPrice values (1, 3, 100, null, null, 2, null, 0, 7.00, 8.61)"};
		// The statements run in array order: tables first, then deletes, then inserts.
		for (String statement : statements)
			_connector.executeNonQuery(statement);
	}

	private static Customer customer(Integer customerId, Integer groupId) throws Exception
	{
		Customer customer = new Customer();
		customer.setCustomerId(customerId);
		customer.setGroupId(groupId);
		return customer;
	}

	private static CalculatedPrice calculate(Customer customer, BigDecimal rate) throws Exception
	{
		// The rate multiplies the unit price, so a rate of 6 turns a 7.00 base price into 42.00;
		// the price is then computed for the current date.
		CalculatedPrice price = new CalculatedPrice(customer, TradeOperationType.Sale, ProductWarehouse.find(100), 1, rate);
		price.calculate(new Date(), true);
		return price;
	}

	@Test
	public void individualPriceOfTheCustomerThenOfItsGroupThenTheDefaultOrPromotion() throws Exception
	{
		// Customer 3 has its own row (source type 1) with a fixed 7.00, and it wins over the row
		// of its group 7.
		CalculatedPrice own = calculate(customer(3, 7), BigDecimal.ONE);
		assertEquals(CalculatedPriceType.PriceIndividual, own.getPriceType());
		assertEquals(0, new BigDecimal("7.00").compareTo(own.getNetPrice()));

		// Customer 4 has no row of its own, so group 7's row applies: the wholesale list at 8.00,
		// with the -5 kept as a separate discount rather than taken off the net price.
		CalculatedPrice group = calculate(customer(4, 7), BigDecimal.ONE);
		assertEquals(CalculatedPriceType.PriceIndividual, group.getPriceType());
		assertEquals(0, new BigDecimal("8.00").compareTo(group.getNetPrice()));
		assertEquals(0, new BigDecimal("-5").compareTo(group.getDiscount()));

		// no individual price: the default list (10.00) loses to the running promotion (9.50)
		CalculatedPrice other = calculate(customer(5, null), BigDecimal.ONE);
		assertEquals(CalculatedPriceType.PricePromotional, other.getPriceType());
		assertEquals(0, new BigDecimal("9.50").compareTo(other.getNetPrice()));
	}

	@Test
	public void individualPriceKeepsNetAndGrossInStepInWholeGrosze() throws Exception
	{
		// The arguments match the customer row's SourceType 1, SourceId 3 and ProductUniqueId 100.
		IndividualPrice price = IndividualPrice.find(1, 3, 100);
		// With no product, and so no tax, the typed net price stays and the gross is cleared.
		price.setNetPrice(new BigDecimal("5.00"));
		assertEquals(new BigDecimal("5.00"), price.getNetPrice());
		assertNull(price.getGrossPrice());

		// With the product's 23 % VAT attached, setting one price recomputes the other in whole
		// grosze: 10.10 x 1.23 = 12.423 gives 12.42, and 12.30 / 1.23 gives 10.00.
		price.setProduct(ProductWarehouse.find(100).getProduct());
		price.setNetPrice(new BigDecimal("10.10"));
		assertEquals(new BigDecimal("12.42"), price.getGrossPrice());
		price.setGrossPrice(new BigDecimal("12.30"));
		assertEquals(new BigDecimal("10.00"), price.getNetPrice());
	}

	@Test
	public void pricesAndUnitsOfAPackOfSix() throws Exception
	{
		// The row for unit 2 (op6) of warehouse row 100 holds 6 base pieces.
		ProductUnit pack = ProductUnit.find(100, 2);
		assertEquals(0, new BigDecimal("6").compareTo(pack.getConversionRate()));
		// the base unit has no row of its own
		assertNull(ProductUnit.find(100, 1));
		// createFakeProductUnit gives the base unit with rate 1, where find returns null.
		assertEquals(0, BigDecimal.ONE.compareTo(ProductUnit.createFakeProductUnit(100, 1).getConversionRate()));

		// Customer 3's fixed 7.00 times the pack rate 6 gives 42.00.
		CalculatedPrice price = calculate(customer(3, 7), pack.getConversionRate());
		assertEquals(0, new BigDecimal("42.00").compareTo(price.getNetPrice()));

		// Customer 5 has no individual price; the list is asked for in net form for the current
		// date at the pack rate, with 2 and false passed as given.
		List<ProductPriceInfo> list = CalculatedPrice.getPriceList(customer(5, null), ProductWarehouse.find(100), TradeOperationType.Sale, 2,
				PriceForm.KNetto, new Date(), false, pack.getConversionRate());
		assertEquals(3, list.size());
		assertEquals(CalculatedPriceType.PriceDefault, list.get(0).getPriceType());
		// The default entry is the retail list scaled to the pack: 10.00 x 6 = 60.00 net and 12.30
		// x 6 = 73.80 gross.
		assertEquals(0, new BigDecimal("60.00").compareTo(list.get(0).getNetPrice()));
		assertEquals(0, new BigDecimal("73.80").compareTo(list.get(0).getGrossPrice()));
		assertEquals(CalculatedPriceType.PriceList, list.get(1).getPriceType());
		// The three entries come in this order: the default price, a price-list entry, then the
		// promotion.
		assertEquals(CalculatedPriceType.PricePromotional, list.get(2).getPriceType());
	}

	@Test
	public void barcodeIsFoundByCodeAndWarehouse() throws Exception
	{
		BarcodeRepository repository = new BarcodeRepository(null);
		// The barcode text is the identity's main value and WarId narrows it; the only barcode row
		// has WarId "1", so "2" below finds nothing.
		EntityIdentity identity = new EntityIdentity("Barcode", "590001");
		identity.addValue("WarId", "1");
		Barcode barcode = (Barcode) repository.find(identity);
		// The barcode points to unit 2, the pack of 6, with a default quantity of 2.
		assertEquals(Integer.valueOf(2), barcode.getUnitId());
		assertEquals(2.0, barcode.getDefQuantity(), 0);
		identity = new EntityIdentity("Barcode", "590001");
		identity.addValue("WarId", "2");
		assertNull(repository.find(identity));
	}
}
