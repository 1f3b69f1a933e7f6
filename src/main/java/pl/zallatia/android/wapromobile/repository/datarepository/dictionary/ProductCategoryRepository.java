/*
 * Maps rows of dbo_ProductCategory to ProductCategory entities: the base repository gets the
 * select text, an empty second text and ProductCategory::getCategoryId as the key, and
 * createEntity builds one category per reader row.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;

import pl.zallatia.android.wapromobile.repository.datarepository.ReadOnlyDbEntityRepository;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductCategory;

/**
 * The dictionary of product categories (dbo_ProductCategory), found by CategoryId.
 */
public class ProductCategoryRepository extends ReadOnlyDbEntityRepository<ProductCategory>
{
	/**
	 * createEntity reads CategoryId and Name by name, so both must stay in the select.
	 */
	private final static String SelectQuery = "select CategoryId, Name from dbo_ProductCategory";

	public ProductCategoryRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception
	{
		super(repositoryIdentity, SelectQuery, "", ProductCategory::getCategoryId);
	}

	@Override
	protected ProductCategory createEntity(IDataReader reader) throws Exception
	{
		int categoryId = reader.getOrdinal("CategoryId");
		return new ProductCategory(reader.getInt32(categoryId), readText(reader, "Name"));
	}
}
