/*
 * Sets up a small SQLite database holding only the unit, product-warehouse and product-unit
 * tables, runs ProductUnitListQuery for product 10 and walks the rows in order. The query takes
 * its product from the EntityData value ProductUniqueId of the ProductWarehouse entity. The checks
 * expect the product's base unit first, at rate 1, then its extra units at their own rates.
 */
package pl.zallatia.android.wapromobile.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.IDbConnector;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.query.ProductUnitListQuery;

/**
 * The units a line of a product can be entered in: its base unit at rate 1 and its other units at
 * their conversion rates, of that product only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProductUnitListQueryTest
{
	@Test
	public void listsTheBaseUnitThenTheOtherUnitsOfTheProduct()
	{
		// The database is named here and its tables are created by hand, so the query runs only
		// against the rows inserted below.
		IDbConnector connector = DataBaseManager.getInstance(RuntimeEnvironment.getApplication()).getDbManager("units.db").getDbConnector();
		connector.executeNonQuery("create table dbo_Unit( UnitId INTEGER, Name TEXT, Divisible INTEGER )");
		connector.executeNonQuery("create table dbo_ProductWarehouse( ProductUniqueId INTEGER, UnitId INTEGER )");
		connector.executeNonQuery("create table dbo_ProductUnit( ProductUniqueId INTEGER, UnitId INTEGER, ConversionRate REAL, Divisible INTEGER )");
		// Unit 1 is not divisible, so the base row's DivisibleText is expected to read Nie; unit 3
		// is product 11's base unit and must not show up for product 10.
		connector.executeNonQuery("insert into dbo_Unit values( 1, 'szt', 0 ), ( 2, 'op6', 0 ), ( 3, 'kg', 1 )");
		connector.executeNonQuery("insert into dbo_ProductWarehouse values( 10, 1 ), ( 11, 3 )");
		// the base unit's own row is not listed twice; product 11's units are not listed for 10
		connector.executeNonQuery("insert into dbo_ProductUnit values( 10, 1, 1, 0 ), ( 10, 2, 6, null ), ( 11, 2, 4, 0 )");

		// The product id goes in under the ProductWarehouse entity, which is where the query reads
		// it from.
		EntityData entityData = new EntityData();
		entityData.setValue(new Entity(EntityType.ProductWarehouse.getValue()), "ProductUniqueId", 10);

		IDataReader reader = connector.executeReader(new ProductUnitListQuery(entityData));
		assertTrue(reader.nextResult());
		assertEquals("szt", reader.getString(reader.getOrdinal("UnitName")));
		// Compared with compareTo, so a rate read back as 1 or 1.0 passes either way; equals would
		// also compare the BigDecimal scale.
		assertEquals(0, reader.getReal(reader.getOrdinal("ConversionRate")).compareTo(java.math.BigDecimal.ONE));
		assertEquals("Nie", reader.getString(reader.getOrdinal("DivisibleText")));
		assertTrue(reader.nextResult());
		// The second row is unit 2 with rate 6, taken from dbo_ProductUnit; its null Divisible is
		// not checked.
		assertEquals(Integer.valueOf(2), reader.getInt32(reader.getOrdinal("UnitId")));
		assertEquals(0, reader.getReal(reader.getOrdinal("ConversionRate")).compareTo(new java.math.BigDecimal(6)));
		// Exactly two rows: the (10, 1) product-unit row repeats the base unit and is not listed
		// again, and product 11's row is filtered out.
		assertFalse(reader.nextResult());
		reader.close();
	}
}
