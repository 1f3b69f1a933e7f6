/*
 * Builds a SQLite database with unit and product-warehouse tables and runs ProductUnitSaleQuery
 * against it twice. The first run filters on product 11 from the EntityData, and the second run
 * passes null and expects every product. The expected rows show that the query joins the product's
 * SaleUnitId to dbo_Unit for the unit name and divisibility text.
 */
package pl.zallatia.android.wapromobile.repository;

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
import pl.zallatia.android.wapromobile.repository.query.ProductUnitSaleQuery;

/**
 * A list query of the first commit, built from its EntityData and run on a real database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProductUnitSaleQueryTest
{
	@Test
	public void listsTheSaleUnitOfTheProductGivenInTheEntityData()
	{
		IDbConnector connector = DataBaseManager.getInstance(RuntimeEnvironment.getApplication()).getDbManager("query.db").getDbConnector();
		connector.executeNonQuery("create table dbo_Unit( UnitId INTEGER, Name TEXT, Divisible INTEGER )");
		// Each product has a separate sale unit and purchase unit, so the check can tell which
		// column the query joins on.
		connector.executeNonQuery("create table dbo_ProductWarehouse( ProductUniqueId INTEGER, SaleUnitId INTEGER, PurchaseUnitId INTEGER )");
		connector.executeNonQuery("insert into dbo_Unit values( 1, 'szt', 0 ), ( 2, 'kg', 1 )");
		// Product 11 sells in unit 2 (kg) but buys in unit 1, so a join on PurchaseUnitId would
		// return szt here.
		connector.executeNonQuery("insert into dbo_ProductWarehouse values( 10, 1, 2 ), ( 11, 2, 1 )");

		EntityData entityData = new EntityData();
		// The product id is read from the ProductWarehouse entity's ProductUniqueId.
		entityData.setValue(new Entity(EntityType.ProductWarehouse.getValue()), "ProductUniqueId", 11);

		IDataReader reader = connector.executeReader(new ProductUnitSaleQuery(entityData));
		assertTrue(reader.nextResult());
		assertEquals(Integer.valueOf(11), reader.getInt32(reader.getOrdinal("ProductUniqueId")));
		assertEquals("kg", reader.getString(reader.getOrdinal("UnitName")));
		// Unit 2 has Divisible 1, which is expected to read Tak.
		assertEquals("Tak", reader.getString(reader.getOrdinal("DivisibleText")));
		assertFalse(reader.nextResult());
		reader.close();

		// Without a product in the entity data every product is listed.
		reader = connector.executeReader(new ProductUnitSaleQuery(null));
		// Every row is counted, and the count must equal the two products inserted.
		int rows = 0;
		while (reader.nextResult())
		{
			rows++;
		}
		reader.close();
		assertEquals(2, rows);
	}
}
