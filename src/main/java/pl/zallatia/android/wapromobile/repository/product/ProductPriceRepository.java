/*
 * Reads product prices of dbo_ProductPrice, each with its price list name taken from dbo_Price by
 * a correlated subselect. find passes the unfiltered select and the identity to the inherited
 * findFirst. getProductPrices binds one product id and reads every matching row through readList.
 * Both map rows with createEntity, and modify writes nothing and returns null.
 */
package pl.zallatia.android.wapromobile.repository.product;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DbParameter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.dictionary.ProductPrice;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * The prices of the products in the price lists (dbo_ProductPrice, with the list names of
 * dbo_Price), as the pricing of document lines reads them.
 */
public class ProductPriceRepository extends BaseDbEntityRepository<EntityElement>
{
	/**
	 * PriceName comes from a scalar subselect, so a price whose PriceId has no dbo_Price row is
	 * still returned, with a null name.
	 */
	private final static String SelectQuery = "select ProductUniqueId, PriceId, NetPrice, GrossPrice, Discount, " +
			"(select p.Name from dbo_Price p where p.PriceId = dbo_ProductPrice.PriceId) as PriceName from dbo_ProductPrice";

	/**
	 * The where clause is appended to SelectQuery, so both queries return the same columns and
	 * createEntity maps either. Sorting by PriceId returns the prices in price list order.
	 */
	private final static String SelectByProductQuery = SelectQuery + " where ProductUniqueId = @ProductUniqueId order by PriceId";

	public ProductPriceRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception
	{
		super(repositoryIdentity, openDbConnector());
	}

	/**
	 * The price matching the identity (ProductUniqueId and PriceId), or null.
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

	/**
	 * Every price list price of the product, by price list id.
	 */
	public List<ProductPrice> getProductPrices(Integer productUniqueId) throws Exception
	{
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		// The name must match the @ProductUniqueId placeholder in SelectByProductQuery.
		parameters.add(createParameter("@ProductUniqueId", DbType.Integer, productUniqueId));
		return readList(SelectByProductQuery, parameters, this::createEntity);
	}

	/**
	 * ProductUniqueId and PriceId are read with getInt32, and the prices go through readReal. A
	 * null Discount becomes BigDecimal.ZERO, so the entity always carries a discount value; for
	 * example, a row with net 10.00 and no discount gives net 10.00 and discount 0.
	 */
	private ProductPrice createEntity(IDataReader reader) throws Exception
	{
		int productUniqueId = reader.getOrdinal("ProductUniqueId");
		int priceId = reader.getOrdinal("PriceId");
		int discount = reader.getOrdinal("Discount");
		return new ProductPrice(reader.getInt32(productUniqueId),
				reader.getInt32(priceId),
				readText(reader, "PriceName"),
				readReal(reader, "NetPrice"),
				readReal(reader, "GrossPrice"),
				reader.isDBNull(discount) ? BigDecimal.ZERO : reader.getReal(discount));
	}
}
