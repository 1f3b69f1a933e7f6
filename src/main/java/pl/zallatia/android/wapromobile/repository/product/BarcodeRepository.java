package pl.zallatia.android.wapromobile.repository.product;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.asscecobs.android.wapromobile.entity.barcode.Barcode;

/**
 * The product barcodes (dbo_Barcode), found by any of their columns, e.g. Barcode with WarId or
 * with ProductId.
 */
public class BarcodeRepository extends BaseDbEntityRepository<EntityElement>
{
	private final static String SelectQuery = "select BarcodeId, WarId, BarCode, ProductId, UnitId, DefQuantity, Description from dbo_Barcode";

	private IDbConnector _connector = null;

	public BarcodeRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception
	{
		super(repositoryIdentity);
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	/**
	 * The first row matching the identity, or null.
	 */
	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception
	{
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		ArrayList<DbParameter> parameters = new ArrayList<DbParameter>();
		query.setQueryTemplate(bindParameters(SelectQuery, entityIdentity, parameters));
		query.setParameterList(parameters);
		IDataReader reader = _connector.executeReader(query);
		EntityElement result = null;
		if (reader.nextResult())
			result = createEntity(reader);
		reader.close();
		return result;
	}

	/**
	 * Read-only here: nothing is written.
	 */
	@Override
	public EntityElement modify(EntityElement entity) throws Exception
	{
		return null;
	}

	private Barcode createEntity(IDataReader reader) throws Exception
	{
		int barcodeId = reader.getOrdinal("BarcodeId");
		int warId = reader.getOrdinal("WarId");
		int barcode = reader.getOrdinal("BarCode");
		int productId = reader.getOrdinal("ProductId");
		int unitId = reader.getOrdinal("UnitId");
		int defQuantity = reader.getOrdinal("DefQuantity");
		int description = reader.getOrdinal("Description");
		return new Barcode(reader.getInt32(barcodeId),
				reader.isDBNull(warId) ? null : reader.getString(warId),
				reader.getString(barcode),
				reader.isDBNull(productId) ? null : reader.getInt32(productId),
				reader.isDBNull(unitId) ? null : reader.getInt32(unitId),
				reader.isDBNull(defQuantity) ? 1.0 : reader.getReal(defQuantity).doubleValue(),
				reader.isDBNull(description) ? null : reader.getString(description));
	}
}
