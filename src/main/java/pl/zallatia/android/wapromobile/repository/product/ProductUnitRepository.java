package pl.zallatia.android.wapromobile.repository.product;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;

import android.util.SparseArray;

import java.math.BigDecimal;
import java.util.List;

import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.entity.product.ProductUnit;

/**
 * The units of the products (dbo_ProductUnit), found by ProductUniqueId and UnitId.
 */
public class ProductUnitRepository extends BaseDbEntityRepository<EntityElement>
{
	private final static String SelectQuery = "select ProductUniqueId, UnitId, ConversionRate, Divisible from dbo_ProductUnit";

	public ProductUnitRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception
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

	@Override
	public List<IEntityElement> getEntityList() throws Exception
	{
		return readList(SelectQuery, null, this::createEntity);
	}

	/**
	 * Keyed by UnitId.
	 */
	@Override
	public SparseArray<IEntityElement> getEntityCollection() throws Exception
	{
		return readCollection(SelectQuery, null, this::createEntity, ProductUnit::getUnitId);
	}

	private ProductUnit createEntity(IDataReader reader) throws Exception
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
