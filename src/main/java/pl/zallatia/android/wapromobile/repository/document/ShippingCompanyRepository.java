/*
 * Gives read access to shipping companies. find maps the row picked by the identity into a
 * ShippingCompany marked Unchanged, and modify refuses every change.
 */
package pl.zallatia.android.wapromobile.repository.document;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;

import pl.zallatia.android.wapromobile.entity.document.ShippingCompany;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Shipping companies (dbo_ShippingCompany), read only on the device.
 */
public class ShippingCompanyRepository extends BaseDbEntityRepository<EntityElement>
{
	/**
	 * The select has no where clause; findFirst receives the identity separately and uses it to
	 * choose the row.
	 */
	private final static String SelectQuery = "select ShippingCompanyId, Name, UrlTracking from dbo_ShippingCompany";

	public ShippingCompanyRepository(RepositoryIdentity repositoryIdentity) throws Exception
	{
		super(repositoryIdentity, openDbConnector());
	}

	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception
	{
		return findFirst(SelectQuery, entityIdentity, reader ->
		{
			ShippingCompany company = new ShippingCompany(readInteger(reader, "ShippingCompanyId"), readText(reader, "Name"),
					readText(reader, "UrlTracking"));
			company.setState(EntityState.Unchanged);
			return company;
		});
	}

	@Override
	public EntityElement modify(EntityElement element) throws Exception
	{
		// Every call throws LibraryException, whatever the entity's state. Callers must therefore
		// not route shipping companies through a save.
		throw new LibraryException("Firmy spedycyjne są tylko do odczytu");
	}
}
