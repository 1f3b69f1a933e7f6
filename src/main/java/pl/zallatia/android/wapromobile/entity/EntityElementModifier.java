package pl.zallatia.android.wapromobile.entity;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Stores an entity element through the repository of its entity type; the repository inserts,
 * updates or deletes it according to its state and then marks it Unchanged (a deleted element
 * gives null). The repositories are named here and loaded by name, so the entities do not depend
 * on the data layer at build time.
 */
public class EntityElementModifier
{
	private static final String RepositoryPackage = "pl.zallatia.android.wapromobile.repository.";

	private static final Map<EntityType, String> Repositories = new HashMap<>();

	static
	{
		Repositories.put(EntityType.Customer, "customer.CustomerRepository");
		Repositories.put(EntityType.CustomerContact, "customer.CustomerContactRepository");
		Repositories.put(EntityType.DeliveryAddress, "customer.DeliveryAddressRepository");
		Repositories.put(EntityType.CustomerBankAccount, "customer.CustomerBankAccountRepository");
		Repositories.put(EntityType.UserCustomer, "customer.UserCustomerRepository");
		Repositories.put(EntityType.Company, "datarepository.dictionary.CompanyRepository");
		Repositories.put(EntityType.IndividualPrice, "datarepository.dictionary.IndividualPriceRepository");
		Repositories.put(EntityType.Document, "document.DocumentRepository");
		Repositories.put(EntityType.FinancialDocument, "document.FinancialDocumentRepository");
		Repositories.put(EntityType.DocumentDetail, "document.DocumentDetailRepository");
		Repositories.put(EntityType.DocumentTax, "document.DocumentTaxRepository");
		Repositories.put(EntityType.Bill, "document.BillRepository");
		Repositories.put(EntityType.FinancialDocDetail, "document.FinancialDocDetailRepository");
		Repositories.put(EntityType.DocOrderProducer, "document.DocumentOrderProducerRepository");
		Repositories.put(EntityType.Signature, "signature.SignatureRepository");
		Repositories.put(EntityType.SignatureAssignment, "signature.SignatureAssignmentRepository");
		Repositories.put(EntityType.AttributeValueBinarySignature, "attributes.AttributeValueBinarySignatureRepository");
		Repositories.put(EntityType.AttributeValue, "attributes.AttributeValueRepository");
		Repositories.put(EntityType.UserMessage, "usermessage.UserMessageRepository");
		Repositories.put(EntityType.PriceHistory, "priceHistory.PriceHistoryRepository");
	}

	public static EntityElement modify(BasePersistanceEntityElement element, Entity entity) throws Exception
	{
		BaseDbEntityRepository<EntityElement> repository = getRepository(EntityType.getType(entity.getType()));

		// Reported while the state still tells what the save does.
		element.updateRefreshState();

		return repository.modify(element);
	}

	@SuppressWarnings("unchecked")
	private static BaseDbEntityRepository<EntityElement> getRepository(EntityType type) throws Exception
	{
		String name = Repositories.get(type);
		if (name == null)
			throw new LibraryException("Brak repozytorium zapisu encji " + type.name());

		try
		{
			return (BaseDbEntityRepository<EntityElement>) Class.forName(RepositoryPackage + name)
					.getConstructor(RepositoryIdentity.class).newInstance((RepositoryIdentity) null);
		}
		catch (InvocationTargetException e)
		{
			Throwable cause = e.getCause();
			throw cause instanceof Exception ? (Exception) cause : e;
		}
		catch (ReflectiveOperationException e)
		{
			throw new LibraryException("Brak repozytorium zapisu encji " + type.name(), e.toString());
		}
	}
}
