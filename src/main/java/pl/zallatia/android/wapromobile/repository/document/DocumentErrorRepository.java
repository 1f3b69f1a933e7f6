/*
 * Reads the error messages stored for one document in dbo_DocumentError. The constructor takes the
 * connector of the configured database from DataBaseManager through the application context.
 * getDocumentListError binds the document id and the integer value of its type, runs one select,
 * and copies each Message into a list of texts.
 */
package pl.zallatia.android.wapromobile.repository.document;

import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.repository.GenericDataDbRepository;

/**
 * The errors the central system reported for a rejected document (dbo_DocumentError).
 */
public class DocumentErrorRepository extends GenericDataDbRepository
{
	/**
	 * Rows come back sorted by DocumentErrorId, so the list keeps the order in which the errors
	 * were stored.
	 */
	private final static String SelectQuery = "select Message from dbo_DocumentError where DocumentId = @DocumentId and DocumentType = @DocumentType "
			+ "order by DocumentErrorId";

	private final IDbConnector _connector;

	public DocumentErrorRepository(RepositoryIdentity identity) throws Exception
	{
		super(identity);
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	/**
	 * The messages of the errors of the document, in the order they were reported.
	 */
	public List<String> getDocumentListError(Integer documentId, DocumentType documentType) throws Exception
	{
		List<String> result = new ArrayList<String>();
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		parameters.add(new DbParameterSingleValue("@DocumentId", DbType.Integer, documentId));
		// documentType must not be null, because its getValue() is called before the query runs.
		parameters.add(new DbParameterSingleValue("@DocumentType", DbType.Integer, documentType.getValue()));
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(SelectQuery);
		query.setParameterList(parameters);
		IDataReader reader = _connector.executeReader(query);
		while (reader.nextResult())
		{
			int message = reader.getOrdinal("Message");
			// A null Message becomes an empty text, so the list has exactly one entry per error
			// row. A document with no rows gives an empty list, never null.
			result.add(reader.isDBNull(message) ? "" : reader.getString(message));
		}
		reader.close();
		return result;
	}
}
