/*
 * Reads the whole currency table on each call and returns a new list of Currency entities marked
 * Unchanged. It looks up its own connector instead of using the BaseDbEntityRepository helpers.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.currency;

import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.currency.Currency;
import pl.zallatia.android.wapromobile.repository.GenericDataDbRepository;

/**
 * The currencies of documents (dbo_Currency) with their rate to PLN, in id order.
 */
public class CurrencyListRepository extends GenericDataDbRepository
{
	private final static String SelectQuery = "select CurrencyId, Symbol, Rate from dbo_Currency order by CurrencyId";

	private final IDbConnector _connector;

	public CurrencyListRepository(RepositoryIdentity identity) throws Exception
	{
		super(identity);
		// The connector is fetched once, when the repository is constructed, and every call reuses
		// it.
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	public List<Currency> getCurrencyList() throws Exception
	{
		List<Currency> result = new ArrayList<Currency>();
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(SelectQuery);
		IDataReader reader = _connector.executeReader(query);
		while (reader.nextResult())
		{
			// Each row looks up the ordinals by column name again.
			Currency currency = new Currency(reader.getInt32(reader.getOrdinal("CurrencyId")), reader.getString(reader.getOrdinal("Symbol")),
					reader.getReal(reader.getOrdinal("Rate")));
			// Marked Unchanged, as a row just read from the database.
			currency.setState(EntityState.Unchanged);
			result.add(currency);
		}
		// The reader is closed once the loop has consumed every row.
		reader.close();
		return result;
	}
}
