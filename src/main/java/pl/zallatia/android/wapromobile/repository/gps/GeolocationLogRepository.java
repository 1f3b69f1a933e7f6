/*
 * Stores device positions and updates a customer's coordinates, using the connector of the
 * configured database taken from DataBaseManager when the repository is built. insertLog draws the
 * next GeolocationLog id from the user pool, advances the pool and inserts the row, all between
 * beginTransaction and commitTransaction. updateCustomerPosition runs a single update without
 * starting a transaction of its own.
 */
package pl.zallatia.android.wapromobile.repository.gps;

import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

/**
 * Positions taken by the device (dbo_GeolocationLog, ids from the user's GeolocationLog pool;
 * the next synchronisation sends them) and the customer's stored coordinates.
 */
public class GeolocationLogRepository
{
	private static final String InsertQuery = "insert into dbo_GeolocationLog (GeolocationLogId, UserId, EntityId, EntityElementId, ExecutionPointId, Latitude, Longitude, Accuracy, LogDate) "
			+ "values (@GeolocationLogId, @UserId, @EntityId, @EntityElementId, @ExecutionPointId, @Latitude, @Longitude, @Accuracy, @LogDate)";
	private static final String UpdateCustomerQuery = "update dbo_Customer set Latitude = @Latitude, Longitude = @Longitude where CustomerId = @CustomerId";

	private final IDbConnector _connector;

	public GeolocationLogRepository()
	{
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	public void insertLog(int userId, int entityId, Integer entityElementId, int executionPointId, double latitude, double longitude, Double accuracy, Date logDate) throws Exception
	{
		// Any exception thrown after this point rolls the transaction back and is rethrown
		// unchanged.
		_connector.beginTransaction("GeolocationLogRepository/insertLog");
		try
		{
			UserPoolRepository userPoolRepository = new UserPoolRepository(null);
			// The stored value is the id to use now, and the pool is advanced by exactly one. For
			// example, a pool at 57 gives this row id 57 and then holds 58. A null from getNextId
			// fails on id + 1 before anything is inserted.
			Integer id = userPoolRepository.getNextId(UserPoolType.GeolocationLog);
			userPoolRepository.setNextId(UserPoolType.GeolocationLog, id + 1);

			List<DbParameter> params = new ArrayList<DbParameter>();
			params.add(new DbParameterSingleValue("@GeolocationLogId", DbType.Integer, id));
			params.add(new DbParameterSingleValue("@UserId", DbType.Integer, userId));
			params.add(new DbParameterSingleValue("@EntityId", DbType.Integer, entityId));
			params.add(new DbParameterSingleValue("@EntityElementId", DbType.Integer, entityElementId));
			params.add(new DbParameterSingleValue("@ExecutionPointId", DbType.Integer, executionPointId));
			// Coordinates are bound as text from String.valueOf. So 52.2297 is stored as
			// "52.2297", while a very small value such as 0.00001 appears in exponent form as
			// "1.0E-5".
			params.add(new DbParameterSingleValue("@Latitude", DbType.Text, String.valueOf(latitude)));
			params.add(new DbParameterSingleValue("@Longitude", DbType.Text, String.valueOf(longitude)));
			// A missing accuracy is bound as null, not as the text "null" that String.valueOf
			// would produce for a null Double.
			params.add(new DbParameterSingleValue("@Accuracy", DbType.Text, accuracy == null ? null : String.valueOf(accuracy)));
			params.add(new DbParameterSingleValue("@LogDate", DbType.DateTime, logDate));
			DbExecuteSingleQuery query = new DbExecuteSingleQuery();
			query.setQueryTemplate(InsertQuery);
			query.setParameterList(params);
			_connector.executeNonQuery(query);
			_connector.commitTransaction();
		}
		catch (Exception e)
		{
			_connector.rollbackTransaction();
			throw e;
		}
	}

	/**
	 * Overwrites both coordinates of the given customer with the text of the two doubles, in the
	 * same text form insertLog uses.
	 */
	public void updateCustomerPosition(Integer customerId, double latitude, double longitude)
	{
		List<DbParameter> params = new ArrayList<DbParameter>();
		params.add(new DbParameterSingleValue("@Latitude", DbType.Text, String.valueOf(latitude)));
		params.add(new DbParameterSingleValue("@Longitude", DbType.Text, String.valueOf(longitude)));
		params.add(new DbParameterSingleValue("@CustomerId", DbType.Integer, customerId));
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(UpdateCustomerQuery);
		query.setParameterList(params);
		_connector.executeNonQuery(query);
	}
}
