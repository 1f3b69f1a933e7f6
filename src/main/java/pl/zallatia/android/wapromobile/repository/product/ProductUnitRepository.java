/*
 * Maps dbo_ProductUnit rows into ProductUnit entities on top of ReadOnlyDbEntityRepository. That
 * base class receives the select and ProductUnit::getUnitId and calls the overridden createEntity
 * for each row.
 */
package pl.zallatia.android.wapromobile.repository.product;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;

import java.math.BigDecimal;

import pl.zallatia.android.wapromobile.repository.datarepository.ReadOnlyDbEntityRepository;
import pl.zallatia.android.wapromobile.entity.product.ProductUnit;

/**
 * The units of the products (dbo_ProductUnit), found by ProductUniqueId and UnitId.
 */
public class ProductUnitRepository extends ReadOnlyDbEntityRepository<ProductUnit>
{
	private final static String SelectQuery = "select ProductUniqueId, UnitId, ConversionRate, Divisible from dbo_ProductUnit";

	public ProductUnitRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception
	{
		super(repositoryIdentity, SelectQuery, "", ProductUnit::getUnitId);
	}

	/**
	 * A null ConversionRate becomes BigDecimal.ONE, so a unit without a rate converts with factor
	 * 1, and a null Divisible becomes false. For example, a row with rate 12 and Divisible null
	 * gives rate 12 and not divisible.
	 */
	@Override
	protected ProductUnit createEntity(IDataReader reader) throws Exception
	{
		int productUniqueId = reader.getOrdinal("ProductUniqueId");
		int unitId = reader.getOrdinal("UnitId");
		int conversionRate = reader.getOrdinal("ConversionRate");
		int divisible = reader.getOrdinal("Divisible");
		return new ProductUnit(reader.getInt32(productUniqueId),
				reader.getInt32(unitId),
				reader.isDBNull(conversionRate) ? BigDecimal.ONE : reader.getReal(conversionRate),
				reader.isDBNull(divisible) ? false : reader.getBoolean(divisible));
	}
}
