/*
 * Reads rows of dbo_ProductWarehouse into ProductWarehouse entities, each carrying the Product
 * found for its ProductId. find passes the unfiltered select and the identity to the inherited
 * findFirst, with createEntity as the row mapper. createEntity in turn builds a ProductRepository
 * and calls its find, so each mapped row costs one more product lookup. modify writes nothing and
 * returns null.
 */
package pl.zallatia.android.wapromobile.repository.product;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;

import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;

/**
 * The products in the warehouses (dbo_ProductWarehouse), found by ProductUniqueId; each comes with
 * its product card.
 */
public class ProductWarehouseRepository extends BaseDbEntityRepository<EntityElement>
{
	private final static String SelectQuery = "select ProductUniqueId, ProductId, WarehouseId, LocalStock, LocalReserved, UnitId, SaleUnitId, PurchaseUnitId, " +
			"DefaultPriceId, PurchaseNetPrice, PurchaseGrossPrice, MinMarkUp from dbo_ProductWarehouse";

	public ProductWarehouseRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception
	{
		super(repositoryIdentity, openDbConnector());
	}

	/**
	 * The first row matching the identity, or null.
	 */
	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception
	{
		return findFirst(SelectQuery, entityIdentity, this::createEntity);
	}

	/**
	 * Read-only here: nothing is written.
	 */
	@Override
	public EntityElement modify(EntityElement entity) throws Exception
	{
		return null;
	}

	private ProductWarehouse createEntity(IDataReader reader) throws Exception
	{
		int productUniqueId = reader.getOrdinal("ProductUniqueId");
		int productId = reader.getOrdinal("ProductId");

		// ProductId is read with getInt32 without a null check, and the same value is both the
		// lookup key and the entity's product id.
		Integer product = reader.getInt32(productId);
		// A new ProductRepository is made for each row and searched by ProductId. Whatever its
		// find returns is cast to Product and stored in the entity beside the stock and price
		// columns.
		Product productCard = (Product) new ProductRepository(null).find(new EntityIdentity("ProductId", product));

		return new ProductWarehouse(reader.getInt32(productUniqueId),
				product,
				readInteger(reader, "WarehouseId"),
				readReal(reader, "LocalStock"),
				readReal(reader, "LocalReserved"),
				readInteger(reader, "UnitId"),
				readInteger(reader, "SaleUnitId"),
				readInteger(reader, "PurchaseUnitId"),
				readInteger(reader, "DefaultPriceId"),
				readReal(reader, "PurchaseNetPrice"),
				readReal(reader, "PurchaseGrossPrice"),
				readReal(reader, "MinMarkUp"),
				productCard);
	}
}
