/*
 * Answers one question per call: IsReadOnly gets the application's database connector, runs a
 * parameterised single-value query on the card and source ids, and turns the returned ReadOnly
 * column into a boolean. No state is kept between calls.
 */
package pl.zallatia.android.wapromobile.entity.dictionary;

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
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;

/**
 * The resources (warehouses, tills, ...) assigned to this device (dbo_ResourceAssignment), each
 * under its application card, possibly read-only.
 */
public class ResourceAssignment
{
	private static final String SelectReadOnlyQuery = "select ReadOnly from dbo_ResourceAssignment where AppCardId = @AppCardId and SourceId = @SourceId";

	/**
	 * True when the resource is assigned read-only; false when it is assigned for writing or not
	 * assigned at all.
	 */
	public static boolean IsReadOnly(AppCardIdentifier appCard, Integer sourceId) throws Exception
	{
		IDbConnector connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();

		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		// The card enum is stored as its number, e.g. Warehouse is passed as 3.
		parameters.add(new DbParameterSingleValue("@AppCardId", DbType.Integer, appCard.getValue()));
		parameters.add(new DbParameterSingleValue("@SourceId", DbType.Integer, sourceId));
		query.setQueryTemplate(SelectReadOnlyQuery);
		query.setParameterList(parameters);

		Object readOnly = connector.executeScalar(query);
		// A missing row yields null and so false; only the stored value 1 counts as read-only, so
		// 0 or 2 give false. The cast expects the driver to return the column as an Integer.
		return readOnly != null && ((Integer) readOnly) == 1;
	}
}
