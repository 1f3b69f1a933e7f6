/*
 * Checks the product list repository and the product card repository against a small product set
 * written in setUp. The set holds three products, four warehouse rows, a pack unit of six and one
 * barcode. The list test counts which warehouse rows the repository keeps and reads stock
 * converted to the stored unit. The card test flattens each card row to label=value@group and
 * looks for the expected rows.
 */
package pl.zallatia.android.wapromobile.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.DataRow;
import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.repository.ProductRepository;
import pl.zallatia.android.wapromobile.InitializeLevel;
import pl.zallatia.android.wapromobile.Initializer;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.repository.datarepository.product.ProductWarehouseCardInfoListRepository;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * The product picker's list with stock in the product's unit, and the product card's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductListTest
{
	@Before
	public void setUp() throws Exception
	{
		// The database is initialised before the rows are written and the data cache after them,
		// so the cache is built from these rows.
		Initializer.getInstance().initializeElements(InitializeLevel.Database);
		ApplicationContext.getInstance().getApplicationInfo().setUserId(1);
		String[] statements = {
				"delete from dbo_Product", "delete from dbo_ProductWarehouse", "delete from dbo_ProductUnit", "delete from dbo_Unit",
				"delete from dbo_Barcode", "delete from dbo_ResourceAssignment",
				"insert into dbo_Product (ProductId, TaxSale, TaxSaleValue, TaxPurchaseValue, ProductType, Name, CatalogIndex, TradeIndex, StockChange, Discountable, WarehouseLock, BarCode) values "
						+ "(1, '23', 23, 23, 0, 'Woda', 'W1', 'W1', 1, 1, 0, '590001'), (2, '8', 8, 8, 0, 'Sok', 'S1', 'S1', 1, 1, 0, null), (3, '23', 23, 23, 0, 'Zablokowany', 'Z1', 'Z1', 1, 1, 1, null)",
				// Woda is kept in packs of six: 24 pieces are 4 packs
				"insert into dbo_ProductWarehouse (ProductUniqueId, ProductId, WarehouseId, LocalStock, LocalReserved, UnitId, SaleUnitId, PurchaseUnitId, DefaultPriceId) values "
						+ "(100, 1, 1, 24, 6, 2, 2, 2, 1), (200, 2, 1, 5, 0, 1, 1, 1, 1), (201, 2, 9, 7, 0, 1, 1, 1, 1), (300, 3, 1, 1, 0, 1, 1, 1, 1)",
				"insert into dbo_Unit (UnitId, Name, Divisible) values (1, 'szt.', 0), (2, 'op6', 0)",
				"insert into dbo_ProductUnit (ProductUniqueId, UnitId, ConversionRate, Divisible) values (100, 2, 6, 0)",
				"insert into dbo_Barcode (BarcodeId, WarId, BarCode, ProductId, UnitId, DefQuantity, Description) values (1, '1', '590001', 1, 2, 2, 'Zgrzewka')",
				// warehouse 9 is not the user's
				"insert into dbo_ResourceAssignment (AppCardId, ReadOnly, SourceId) values (3, 0, 1)"};
		// The tables are emptied first, so the counts below see only these rows.
		for (String statement : statements)
			DatabaseQueryHelper.ExecuteUpdate(statement);
		Initializer.getInstance().initializeElements(InitializeLevel.DataCache);
	}

	@Test
	public void listHoldsTheUnlockedProductsOfTheAssignedWarehouseWithStockInTheirUnit()
	{
		// Of the four warehouse rows, product 3 drops out by its warehouse lock and product 2's
		// row in warehouse 9 by the missing assignment, leaving Woda and Sok.
		List<Product> products = new ProductRepository(null, null, null, null, false).getData();
		assertEquals(2, products.size());
		// The list's order is not relied upon.
		Product water = products.get(0).getProductId() == 1 ? products.get(0) : products.get(1);
		assertEquals(4.0, water.getLocalStock(), 0.001);
		// The 6 reserved pieces ÷ 6 = 1 pack, converted like the stock.
		assertEquals(1.0, water.getLocalReserved(), 0.001);
		assertEquals("op6", water.getUnit().getName());

		// available stock (stock less reserved, 18 and 5) above 10
		assertEquals(1, new ProductRepository(1, null, null, 10.0, false).getData().size());
	}

	@Test
	public void productCardListsPropertiesThenEachBarcodeInItsGroup() throws Exception
	{
		EntityData data = new EntityData();
		// The card is built from warehouse row 100, held in an EntityData under the
		// ProductWarehouse entity type.
		data.addEntityElement(new Entity(EntityType.ProductWarehouse.getValue()), ProductWarehouse.find(100));
		List<String> rows = new ArrayList<String>();
		for (DataRow row : new ProductWarehouseCardInfoListRepository(null).getData(null, data, null).getData().getRows())
			rows.add(row.getValue(0) + "=" + row.getValue(1) + "@" + row.getValue(2));
		// Group 1 holds the product's properties, including its stock unit op6.
		assertTrue(rows.toString(), rows.contains("Indeks katalogowy=W1@1"));
		assertTrue(rows.toString(), rows.contains("Jednostka magazynowa=op6@1"));
		// The barcode's rows form group 2: its code, unit 2 shown by name, and its description.
		assertTrue(rows.toString(), rows.contains("Kod kreskowy=590001@2"));
		assertTrue(rows.toString(), rows.contains("Jednostka=op6@2"));
		assertTrue(rows.toString(), rows.contains("Opis=Zgrzewka@2"));
	}
}
