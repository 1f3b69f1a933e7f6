/*
 * Reads the customer classification dictionary. The base class is given the select, an
 * order-by-name suffix and the id getter used to key entries. createEntity maps each row to a
 * CustomerClassification.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;

import pl.zallatia.android.wapromobile.entity.dictionary.CustomerClassification;
import pl.zallatia.android.wapromobile.repository.datarepository.ReadOnlyDbEntityRepository;

/**
 * Reads customer classifications (dbo_CustomerClassification).
 */
public class CustomerClassificationRepository extends ReadOnlyDbEntityRepository<CustomerClassification>
{
	private static final String SelectQuery = "select ClassificationId, Name from dbo_CustomerClassification";

	public CustomerClassificationRepository(RepositoryIdentity identity) throws Exception
	{
		super(identity, SelectQuery, " order by Name", CustomerClassification::getClassificationId);
	}

	@Override
	protected CustomerClassification createEntity(IDataReader reader) throws Exception
	{
		// The id is read as a required int, and the name goes through readText. The entity is then
		// marked Unchanged because it comes straight from storage.
		CustomerClassification entity = new CustomerClassification(reader.getInt32(reader.getOrdinal("ClassificationId")),
				readText(reader, "Name"));
		entity.setState(EntityState.Unchanged);
		return entity;
	}
}
