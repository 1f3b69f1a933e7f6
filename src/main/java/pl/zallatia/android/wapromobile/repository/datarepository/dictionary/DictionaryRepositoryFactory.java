/*
 * Maps an entity type to a new repository that loads that dictionary. Each call builds a fresh
 * instance with a null identity. Only the types listed in the switch are supported.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Exception.LibraryException;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.parameter.ParameterRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductUnitRepository;
import pl.zallatia.android.wapromobile.repository.user.UserRepository;

/**
 * Gives the repository whose getEntityCollection fills a cached dictionary of the given type.
 */
public class DictionaryRepositoryFactory
{
	/**
	 * A type without a dictionary repository raises a LibraryException naming it.
	 */
	public static BaseDbEntityRepository<EntityElement> getRepository(EntityType type) throws Exception
	{
		// The switch on the enum covers only the listed types. Any other EntityType reaches the
		// default branch and throws.
		switch (type)
		{
			case User:
				// Every repository is created with a null identity. Callers therefore get a
				// repository that is not tied to any RepositoryIdentity.
				return new UserRepository(null);
			case Parameter:
				return new ParameterRepository(null);
			case CustomerClassification:
				return new CustomerClassificationRepository(null);
			case CustomerGroup:
				return new CustomerGroupRepository(null);
			case PaymentForm:
				return new PaymentFormRepository(null);
			case CountryRegion:
				return new CountryRegionRepository(null);
			case Warehouse:
				return new WarehouseRepository(null);
			case MeasureUnit:
				return new MeasureUnitRepository(null);
			case Company:
				return new CompanyRepository(null);
			case ProductUnit:
				return new ProductUnitRepository(null);
			case ProductCategory:
				return new ProductCategoryRepository(null);
			default:
				throw new LibraryException("Brak repozytorium słownika " + type.name());
		}
	}
}
