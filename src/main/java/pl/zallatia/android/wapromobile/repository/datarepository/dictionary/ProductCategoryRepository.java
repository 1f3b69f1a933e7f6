package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;

import android.util.SparseArray;

import java.util.List;

import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductCategory;

/**
 * The dictionary of product categories (dbo_ProductCategory), found by CategoryId.
 */
public class ProductCategoryRepository extends BaseDbEntityRepository<EntityElement>
{
	private final static String SelectQuery = "select CategoryId, Name from dbo_ProductCategory";

	public ProductCategoryRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception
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
	 * Keyed by CategoryId.
	 */
	@Override
	public SparseArray<IEntityElement> getEntityCollection() throws Exception
	{
		return readCollection(SelectQuery, null, this::createEntity, ProductCategory::getCategoryId);
	}

	private ProductCategory createEntity(IDataReader reader) throws Exception
	{
		int categoryId = reader.getOrdinal("CategoryId");
		return new ProductCategory(reader.getInt32(categoryId), readText(reader, "Name"));
	}
}
