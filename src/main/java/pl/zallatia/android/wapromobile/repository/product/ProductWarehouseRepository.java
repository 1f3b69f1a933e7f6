package pl.zallatia.android.wapromobile.repository.product;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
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

	private IDbConnector _connector = null;

	public ProductWarehouseRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception
	{
		super(repositoryIdentity);
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	/**
	 * The first row matching the identity, or null.
	 */
	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception
	{
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		ArrayList<DbParameter> parameters = new ArrayList<DbParameter>();
		query.setQueryTemplate(bindParameters(SelectQuery, entityIdentity, parameters));
		query.setParameterList(parameters);
		IDataReader reader = _connector.executeReader(query);
		EntityElement result = null;
		if (reader.nextResult())
			result = createEntity(reader);
		reader.close();
		return result;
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
		int warehouseId = reader.getOrdinal("WarehouseId");
		int localStock = reader.getOrdinal("LocalStock");
		int localReserved = reader.getOrdinal("LocalReserved");
		int unitId = reader.getOrdinal("UnitId");
		int saleUnitId = reader.getOrdinal("SaleUnitId");
		int purchaseUnitId = reader.getOrdinal("PurchaseUnitId");
		int defaultPriceId = reader.getOrdinal("DefaultPriceId");
		int purchaseNetPrice = reader.getOrdinal("PurchaseNetPrice");
		int purchaseGrossPrice = reader.getOrdinal("PurchaseGrossPrice");
		int minMarkUp = reader.getOrdinal("MinMarkUp");

		Integer product = reader.getInt32(productId);
		Product productCard = (Product) new ProductRepository(null).find(new EntityIdentity("ProductId", product));

		return new ProductWarehouse(reader.getInt32(productUniqueId),
				product,
				reader.isDBNull(warehouseId) ? null : reader.getInt32(warehouseId),
				reader.isDBNull(localStock) ? null : reader.getReal(localStock),
				reader.isDBNull(localReserved) ? null : reader.getReal(localReserved),
				reader.isDBNull(unitId) ? null : reader.getInt32(unitId),
				reader.isDBNull(saleUnitId) ? null : reader.getInt32(saleUnitId),
				reader.isDBNull(purchaseUnitId) ? null : reader.getInt32(purchaseUnitId),
				reader.isDBNull(defaultPriceId) ? null : reader.getInt32(defaultPriceId),
				reader.isDBNull(purchaseNetPrice) ? null : reader.getReal(purchaseNetPrice),
				reader.isDBNull(purchaseGrossPrice) ? null : reader.getReal(purchaseGrossPrice),
				reader.isDBNull(minMarkUp) ? null : reader.getReal(minMarkUp),
				productCard);
	}
}
