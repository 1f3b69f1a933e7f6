/*
 * Saves an entity element by picking a repository class from a fixed entity-type table and
 * creating a new instance of it by reflection on each call. modify resolves the type from the
 * entity, builds the repository, has the element record its refresh state, then hands the write to
 * the repository's modify. A type missing from the table, or a repository without a public
 * RepositoryIdentity constructor, fails with a LibraryException. An exception thrown inside a
 * repository constructor is rethrown unwrapped.
 */
package pl.zallatia.android.wapromobile.entity;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueBinarySignatureRepository;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueRepository;
import pl.zallatia.android.wapromobile.repository.customer.CustomerBankAccountRepository;
import pl.zallatia.android.wapromobile.repository.customer.CustomerContactRepository;
import pl.zallatia.android.wapromobile.repository.customer.CustomerRepository;
import pl.zallatia.android.wapromobile.repository.customer.DeliveryAddressRepository;
import pl.zallatia.android.wapromobile.repository.customer.UserCustomerRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.CompanyRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.IndividualPriceRepository;
import pl.zallatia.android.wapromobile.repository.document.BillRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentDetailRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentOrderProducerRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentTaxRepository;
import pl.zallatia.android.wapromobile.repository.document.FinancialDocDetailRepository;
import pl.zallatia.android.wapromobile.repository.document.FinancialDocumentRepository;
import pl.zallatia.android.wapromobile.repository.priceHistory.PriceHistoryRepository;
import pl.zallatia.android.wapromobile.repository.signature.SignatureAssignmentRepository;
import pl.zallatia.android.wapromobile.repository.signature.SignatureRepository;
import pl.zallatia.android.wapromobile.repository.usermessage.UserMessageRepository;

/**
 * Stores an entity element through the repository of its entity type; the repository inserts,
 * updates or deletes it according to its state and then marks it Unchanged (a deleted element
 * gives null).
 */
public class EntityElementModifier
{
	/**
	 * Written only in the static block; each type maps to one repository class, and a type absent
	 * here cannot be saved.
	 */
	private static final Map<EntityType, Class<?>> Repositories = new HashMap<>();

	static
	{
		Repositories.put(EntityType.Customer, CustomerRepository.class);
		Repositories.put(EntityType.CustomerContact, CustomerContactRepository.class);
		Repositories.put(EntityType.DeliveryAddress, DeliveryAddressRepository.class);
		Repositories.put(EntityType.CustomerBankAccount, CustomerBankAccountRepository.class);
		Repositories.put(EntityType.UserCustomer, UserCustomerRepository.class);
		Repositories.put(EntityType.Company, CompanyRepository.class);
		Repositories.put(EntityType.IndividualPrice, IndividualPriceRepository.class);
		Repositories.put(EntityType.Document, DocumentRepository.class);
		Repositories.put(EntityType.FinancialDocument, FinancialDocumentRepository.class);
		Repositories.put(EntityType.DocumentDetail, DocumentDetailRepository.class);
		Repositories.put(EntityType.DocumentTax, DocumentTaxRepository.class);
		Repositories.put(EntityType.Bill, BillRepository.class);
		Repositories.put(EntityType.FinancialDocDetail, FinancialDocDetailRepository.class);
		Repositories.put(EntityType.DocOrderProducer, DocumentOrderProducerRepository.class);
		Repositories.put(EntityType.Signature, SignatureRepository.class);
		Repositories.put(EntityType.SignatureAssignment, SignatureAssignmentRepository.class);
		Repositories.put(EntityType.AttributeValueBinarySignature, AttributeValueBinarySignatureRepository.class);
		Repositories.put(EntityType.AttributeValue, AttributeValueRepository.class);
		Repositories.put(EntityType.UserMessage, UserMessageRepository.class);
		Repositories.put(EntityType.PriceHistory, PriceHistoryRepository.class);
	}

	/**
	 * The entity's type chooses the repository, while element is what gets stored.
	 */
	public static EntityElement modify(BasePersistanceEntityElement element, Entity entity) throws Exception
	{
		// The repository is resolved first, so an unknown type fails before the element's state is
		// touched.
		BaseDbEntityRepository<EntityElement> repository = getRepository(EntityType.getType(entity.getType()));

		// Reported while the state still tells what the save does.
		element.updateRefreshState();

		// Returns whatever the repository hands back after storing.
		return repository.modify(element);
	}

	@SuppressWarnings("unchecked")
	private static BaseDbEntityRepository<EntityElement> getRepository(EntityType type) throws Exception
	{
		// Null for any type not put in the static block.
		Class<?> repositoryClass = Repositories.get(type);
		if (repositoryClass == null)
			throw new LibraryException("Brak repozytorium zapisu encji " + type.name());

		try
		{
			// Needs a public constructor taking a RepositoryIdentity, and passes null as the
			// identity. The cast checks that the class is a BaseDbEntityRepository; only its
			// element type goes unchecked.
			return (BaseDbEntityRepository<EntityElement>) repositoryClass.getConstructor(RepositoryIdentity.class).newInstance((RepositoryIdentity) null);
		}
		catch (InvocationTargetException e)
		{
			// Unwraps the constructor's own failure so callers see the real exception; a cause
			// that is an Error stays wrapped in the InvocationTargetException.
			Throwable cause = e.getCause();
			throw cause instanceof Exception ? (Exception) cause : e;
		}
		catch (ReflectiveOperationException e)
		{
			// Any other reflection failure, such as a missing constructor, an abstract class or no
			// access, gets the same message, with the original exception's text passed along.
			throw new LibraryException("Brak repozytorium zapisu encji " + type.name(), e.toString());
		}
	}
}
