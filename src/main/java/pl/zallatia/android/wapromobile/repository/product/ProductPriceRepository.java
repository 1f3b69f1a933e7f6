package pl.zallatia.android.wapromobile.repository.product;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductPrice;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * The prices of the products in the price lists (dbo_ProductPrice, with the list names of
 * dbo_Price), as the pricing of document lines reads them.
 */
public class ProductPriceRepository extends BaseDbEntityRepository<EntityElement>
{
	private final static String SelectQuery = "select ProductUniqueId, PriceId, NetPrice, GrossPrice, Discount, " +
			"(select p.Name from dbo_Price p where p.PriceId = dbo_ProductPrice.PriceId) as PriceName from dbo_ProductPrice";

	private final static String SelectByProductQuery = SelectQuery + " where ProductUniqueId = @ProductUniqueId order by PriceId";

	private IDbConnector _connector = null;

	public ProductPriceRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception
	{
		super(repositoryIdentity);
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	/**
	 * The price matching the identity (ProductUniqueId and PriceId), or null.
	 */
	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception
	{
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		ArrayList<DbParameter> parameters = new ArrayList<DbParameter>();
		query.setQueryTemplate(bindParameters(SelectQuery, entityIdentity, parameters));
		query.setParameterList(parameters);
		IDataReader reader = _connector.executeReader(query);
		ProductPrice result = null;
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

	/**
	 * Every price list price of the product, by price list id.
	 */
	public List<ProductPrice> getProductPrices(Integer productUniqueId) throws Exception
	{
		List<ProductPrice> result = new ArrayList<ProductPrice>();
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		parameters.add(createParameter("@ProductUniqueId", DbType.Integer, productUniqueId));
		query.setQueryTemplate(SelectByProductQuery);
		query.setParameterList(parameters);
		IDataReader reader = _connector.executeReader(query);
		while (reader.nextResult())
			result.add(createEntity(reader));
		reader.close();
		return result;
	}

	private ProductPrice createEntity(IDataReader reader) throws Exception
	{
		int productUniqueId = reader.getOrdinal("ProductUniqueId");
		int priceId = reader.getOrdinal("PriceId");
		int netPrice = reader.getOrdinal("NetPrice");
		int grossPrice = reader.getOrdinal("GrossPrice");
		int discount = reader.getOrdinal("Discount");
		int priceName = reader.getOrdinal("PriceName");
		return new ProductPrice(reader.getInt32(productUniqueId),
				reader.getInt32(priceId),
				reader.isDBNull(priceName) ? null : reader.getString(priceName),
				reader.isDBNull(netPrice) ? null : reader.getReal(netPrice),
				reader.isDBNull(grossPrice) ? null : reader.getReal(grossPrice),
				reader.isDBNull(discount) ? BigDecimal.ZERO : reader.getReal(discount));
	}
}
