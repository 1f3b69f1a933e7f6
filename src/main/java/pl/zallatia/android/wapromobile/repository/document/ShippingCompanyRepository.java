package pl.zallatia.android.wapromobile.repository.document;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.document.ShippingCompany;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Shipping companies (dbo_ShippingCompany), read only on the device.
 */
public class ShippingCompanyRepository extends BaseDbEntityRepository<EntityElement>
{
	private final static String SelectQuery = "select ShippingCompanyId, Name, UrlTracking from dbo_ShippingCompany";

	private final IDbConnector _connector;

	public ShippingCompanyRepository(RepositoryIdentity repositoryIdentity) throws Exception
	{
		super(repositoryIdentity);
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception
	{
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(bindParameters(SelectQuery, entityIdentity, parameters));
		query.setParameterList(parameters);
		IDataReader reader = _connector.executeReader(query);
		ShippingCompany result = null;
		if (reader.nextResult())
		{
			int name = reader.getOrdinal("Name");
			int urlTracking = reader.getOrdinal("UrlTracking");
			result = new ShippingCompany(reader.getInt32(reader.getOrdinal("ShippingCompanyId")), reader.isDBNull(name) ? null : reader.getString(name),
					reader.isDBNull(urlTracking) ? null : reader.getString(urlTracking));
			result.setState(EntityState.Unchanged);
		}
		reader.close();
		return result;
	}

	@Override
	public EntityElement modify(EntityElement element) throws Exception
	{
		throw new LibraryException("Firmy spedycyjne są tylko do odczytu");
	}
}
