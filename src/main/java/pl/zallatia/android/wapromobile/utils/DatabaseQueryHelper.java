/*
 * Each call looks up the connector of the configured database through DataBaseManager and hands it
 * the SQL text unchanged, so nothing is cached or opened here.
 */
package pl.zallatia.android.wapromobile.utils;

import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.IDbConnector;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;

/**
 * Runs plain SQL text (no parameters) on the application's database, through the same connector
 * as the repositories, so it takes part in their open transaction.
 */
public class DatabaseQueryHelper
{
	private static IDbConnector getConnector()
	{
		// Resolved on every call from the application context and Configuration.getDatabaseName,
		// so a changed database name is picked up by the next query.
		return DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName())
				.getDbConnector();
	}

	/**
	 * First column of the first row (Integer, Double or String as stored), null when there is none.
	 */
	public static Object ExecuteScalar(String sql)
	{
		return getConnector().executeScalar(sql);
	}

	public static void ExecuteUpdate(String sql)
	{
		getConnector().executeNonQuery(sql);
	}
}
