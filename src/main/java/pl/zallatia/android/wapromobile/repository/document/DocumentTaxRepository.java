package pl.zallatia.android.wapromobile.repository.document;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.entity.document.DocumentTax;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * The VAT rows of documents (dbo_DocumentTax), one per document and tax code.
 */
public class DocumentTaxRepository extends BaseDbEntityRepository<EntityElement>
{
	private final static String SelectQuery = "select DocumentId, TaxCode, TaxValue, WorthNet, WorthGross, WorthTax from dbo_DocumentTax";
	private final static String SelectByDocumentQuery = SelectQuery + " where DocumentId = @DocumentId order by TaxCode";
	private final static String InsertQuery = "insert into dbo_DocumentTax (DocumentId, TaxCode, TaxValue, WorthNet, WorthGross, WorthTax) "
			+ "values (@DocumentId, @TaxCode, @TaxValue, @WorthNet, @WorthGross, @WorthTax)";
	private final static String UpdateQuery = "update dbo_DocumentTax set TaxValue = @TaxValue, WorthNet = @WorthNet, WorthGross = @WorthGross, "
			+ "WorthTax = @WorthTax where DocumentId = @DocumentId and TaxCode = @TaxCode";
	private final static String DeleteQuery = "delete from dbo_DocumentTax where DocumentId = @DocumentId and TaxCode = @TaxCode";

	private final IDbConnector _connector;

	public DocumentTaxRepository(RepositoryIdentity repositoryIdentity) throws Exception
	{
		super(repositoryIdentity);
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	public List<DocumentTax> loadDocumentTaxCollection(Document document) throws Exception
	{
		List<DocumentTax> result = new ArrayList<DocumentTax>();
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		parameters.add(createParameter("@DocumentId", DbType.Integer, document.getDocumentId()));
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(SelectByDocumentQuery);
		query.setParameterList(parameters);
		IDataReader reader = _connector.executeReader(query);
		while (reader.nextResult())
			result.add(createEntity(reader));
		reader.close();
		return result;
	}

	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception
	{
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(bindParameters(SelectQuery, entityIdentity, parameters));
		query.setParameterList(parameters);
		IDataReader reader = _connector.executeReader(query);
		DocumentTax result = null;
		if (reader.nextResult())
			result = createEntity(reader);
		reader.close();
		return result;
	}

	@Override
	public EntityElement modify(EntityElement element) throws Exception
	{
		DocumentTax tax = (DocumentTax) element;
		EntityState state = tax.getState();
		try
		{
			_connector.beginTransaction("DocumentTaxRepository/modify");
			DbExecuteSingleQuery query = new DbExecuteSingleQuery();
			switch (state)
			{
				case New:
					query.setQueryTemplate(InsertQuery);
					break;
				case Changed:
					query.setQueryTemplate(UpdateQuery);
					break;
				case Deleted:
					query.setQueryTemplate(DeleteQuery);
					break;
				case Unchanged:
					break;
				default:
					throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658",
							"Nieobsługiwany stan encji.", ContextType.Error));
			}
			if (state != EntityState.Unchanged)
			{
				query.setParameterList(createParams(tax));
				_connector.executeNonQuery(query);
			}
			_connector.commitTransaction();
		}
		catch (Exception e)
		{
			_connector.rollbackTransaction();
			throw e;
		}
		if (state == EntityState.Deleted)
			return null;
		tax.setState(EntityState.Unchanged);
		return tax;
	}

	private List<DbParameter> createParams(DocumentTax tax)
	{
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		parameters.add(createParameter("@DocumentId", DbType.Integer, tax.getDocumentId()));
		parameters.add(createParameter("@TaxCode", DbType.Text, tax.getTaxCode()));
		parameters.add(createParameter("@TaxValue", DbType.Text, tax.getTaxValue() == null ? null : tax.getTaxValue().toPlainString()));
		parameters.add(createParameter("@WorthNet", DbType.Text, DocumentMath.roundToText(tax.getWorthNet())));
		parameters.add(createParameter("@WorthGross", DbType.Text, DocumentMath.roundToText(tax.getWorthGross())));
		parameters.add(createParameter("@WorthTax", DbType.Text, DocumentMath.roundToText(tax.getWorthTax())));
		return parameters;
	}

	private DocumentTax createEntity(IDataReader reader) throws Exception
	{
		int taxValue = reader.getOrdinal("TaxValue");
		DocumentTax tax = new DocumentTax(reader.getInt32(reader.getOrdinal("DocumentId")), reader.getString(reader.getOrdinal("TaxCode")),
				reader.isDBNull(taxValue) ? null : reader.getReal(taxValue), reader.getReal(reader.getOrdinal("WorthNet")),
				reader.getReal(reader.getOrdinal("WorthGross")), reader.getReal(reader.getOrdinal("WorthTax")));
		tax.setState(EntityState.Unchanged);
		return tax;
	}
}
