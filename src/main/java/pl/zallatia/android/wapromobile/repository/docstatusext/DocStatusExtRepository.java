/*
 * Looks up the id of an extra document status by its name in dbo_DocStatusExt, using a connector
 * taken from the application's database manager when the repository is built.
 */
package pl.zallatia.android.wapromobile.repository.docstatusext;

import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.repository.GenericDataDbRepository;

/**
 * The extra statuses of documents set in the central system (dbo_DocStatusExt).
 */
public class DocStatusExtRepository extends GenericDataDbRepository
{
	/**
	 * With duplicate names, limit 1 returns just one of them, and no order is given to say which.
	 */
	private final static String SelectIdByNameQuery = "select DocStatusExtId from dbo_DocStatusExt where Name = @Name limit 1";

	private final IDbConnector _connector;

	public DocStatusExtRepository(RepositoryIdentity identity) throws Exception
	{
		super(identity);
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	/**
	 * The id of the status with the name, or null when there is none.
	 */
	public Integer getIdByName(String name) throws Exception
	{
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		// The name is bound as a parameter rather than joined into the query text.
		parameters.add(new DbParameterSingleValue("@Name", DbType.Text, name));
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(SelectIdByNameQuery);
		query.setParameterList(parameters);
		DataRow row = _connector.executeOneRow(query);
		// When no row matches, the null from executeOneRow is passed straight to the caller.
		return row == null ? null : row.getValueAsInt("DocStatusExtId");
	}
}
