/*
 * Reads the single dbo_DatabaseInfo row with plain SQL through the application's database
 * connector and writes back only its ScriptVersion. find always returns an object, and isEmpty
 * tells the two cases apart by a null id. To change the script version, call setScriptVersion and
 * then save; save does nothing for an empty instance.
 */
package pl.zallatia.android.wapromobile.entity.databaseInfo;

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

/**
 * The row of dbo_DatabaseInfo, written by the first replication (or by the demo data). A database
 * without that row holds no data yet: it is "empty", and the first login starts replication.
 */
public class DatabaseInfo
{
	/**
	 * Ordering by DatabaseInfoId with limit 1 picks the row with the lowest id if there are
	 * several.
	 */
	private static final String SelectQuery = "select DatabaseInfoId, ScriptVersion, SystemId from dbo_DatabaseInfo order by DatabaseInfoId limit 1";
	private static final String UpdateQuery = "update dbo_DatabaseInfo set ScriptVersion = @ScriptVersion where DatabaseInfoId = @DatabaseInfoId";

	/**
	 * Null only in the empty instance, which is exactly what isEmpty tests.
	 */
	private final Integer _databaseInfoId;
	private String _scriptVersion;
	private final String _systemId;

	private DatabaseInfo(Integer databaseInfoId, String scriptVersion, String systemId)
	{
		_databaseInfoId = databaseInfoId;
		_scriptVersion = scriptVersion;
		_systemId = systemId;
	}

	private static IDbConnector getConnector()
	{
		// The connector is looked up on every call from Configuration.getDatabaseName, so find and
		// save use whichever database is configured at that moment.
		return DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName())
				.getDbConnector();
	}

	/**
	 * Never null: without a row the result is empty.
	 */
	public static DatabaseInfo find() throws Exception
	{
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(SelectQuery);
		IDataReader reader = getConnector().executeReader(query);
		try
		{
			// Only the first row is read; with no row the reader is closed and the empty instance
			// is returned.
			if (reader.nextResult())
			{
				int scriptVersionOrdinal = reader.getOrdinal("ScriptVersion");
				int systemIdOrdinal = reader.getOrdinal("SystemId");
				// ScriptVersion and SystemId may be NULL, so each is checked with isDBNull before
				// it is read; the id is read directly.
				return new DatabaseInfo(reader.getInt32(reader.getOrdinal("DatabaseInfoId")),
						reader.isDBNull(scriptVersionOrdinal) ? null : reader.getString(scriptVersionOrdinal),
						reader.isDBNull(systemIdOrdinal) ? null : reader.getString(systemIdOrdinal));
			}
		}
		finally
		{
			// Runs on both paths, including when reading throws.
			reader.close();
		}
		return new DatabaseInfo(null, null, null);
	}

	public boolean isEmpty()
	{
		return _databaseInfoId == null;
	}

	public String getScriptVersion()
	{
		return _scriptVersion;
	}

	public void setScriptVersion(String scriptVersion)
	{
		_scriptVersion = scriptVersion;
	}

	public String getSystemId()
	{
		return _systemId;
	}

	/**
	 * Writes the script version back; an empty database has no row to write.
	 */
	public void save() throws Exception
	{
		if (isEmpty())
			return;
		List<DbParameter> parameterList = new ArrayList<DbParameter>();
		// Bound by name to @ScriptVersion and @DatabaseInfoId in UpdateQuery; a null script
		// version is passed through unchanged.
		parameterList.add(new DbParameterSingleValue("@ScriptVersion", DbType.Text, _scriptVersion));
		parameterList.add(new DbParameterSingleValue("@DatabaseInfoId", DbType.Integer, _databaseInfoId));
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(UpdateQuery);
		query.setParameterList(parameterList);
		getConnector().executeNonQuery(query);
	}
}
