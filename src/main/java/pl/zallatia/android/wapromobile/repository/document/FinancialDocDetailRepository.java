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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentDetail;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

/**
 * The lines of cash documents (dbo_FinancialDocDetail).
 */
public class FinancialDocDetailRepository extends BaseDbEntityRepository<EntityElement>
{
	private final static String SelectQuery = "select FinDocDetailId, FinDocId, DocumentId, BillId, Amount, CurrencyAmount, CurrencySymbol, "
			+ "CurrencyConverter from dbo_FinancialDocDetail";
	private final static String SelectByDocumentQuery = SelectQuery + " where FinDocId = @FinDocId order by FinDocDetailId";
	private final static String InsertQuery = "insert into dbo_FinancialDocDetail (FinDocDetailId, FinDocId, DocumentId, BillId, Amount, "
			+ "CurrencyAmount, CurrencySymbol, CurrencyConverter) values (@FinDocDetailId, @FinDocId, @DocumentId, @BillId, @Amount, "
			+ "@CurrencyAmount, @CurrencySymbol, @CurrencyConverter)";
	private final static String UpdateQuery = "update dbo_FinancialDocDetail set FinDocId = @FinDocId, DocumentId = @DocumentId, "
			+ "BillId = @BillId, Amount = @Amount, CurrencyAmount = @CurrencyAmount, CurrencySymbol = @CurrencySymbol, "
			+ "CurrencyConverter = @CurrencyConverter where FinDocDetailId = @FinDocDetailId";
	private final static String DeleteQuery = "delete from dbo_FinancialDocDetail where FinDocDetailId = @FinDocDetailId";

	private final IDbConnector _connector;

	public FinancialDocDetailRepository(RepositoryIdentity repositoryIdentity) throws Exception
	{
		super(repositoryIdentity);
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	public List<FinancialDocumentDetail> loadDocumentDetailCollection(Integer finDocId, DocumentContextType documentContextType) throws Exception
	{
		List<FinancialDocumentDetail> result = new ArrayList<FinancialDocumentDetail>();
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		parameters.add(createParameter("@FinDocId", DbType.Integer, finDocId));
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
		FinancialDocumentDetail result = null;
		if (reader.nextResult())
			result = createEntity(reader);
		reader.close();
		return result;
	}

	@Override
	public EntityElement modify(EntityElement element) throws Exception
	{
		FinancialDocumentDetail detail = (FinancialDocumentDetail) element;
		EntityState state = detail.getState();
		try
		{
			_connector.beginTransaction("FinancialDocDetailRepository/modify");
			DbExecuteSingleQuery query = new DbExecuteSingleQuery();
			switch (state)
			{
				case New:
					if (detail.getFinDocDetailId() == null)
					{
						UserPoolRepository userPoolRepository = new UserPoolRepository(null);
						Integer id = userPoolRepository.getNextId(UserPoolType.FinDocDetail);
						userPoolRepository.setNextId(UserPoolType.FinDocDetail, id + 1);
						detail.setFinDocDetailId(id);
					}
					query.setQueryTemplate(InsertQuery);
					query.setParameterList(createParams(detail));
					_connector.executeNonQuery(query);
					break;
				case Changed:
					query.setQueryTemplate(UpdateQuery);
					query.setParameterList(createParams(detail));
					_connector.executeNonQuery(query);
					break;
				case Deleted:
					List<DbParameter> parameters = new ArrayList<DbParameter>();
					parameters.add(createParameter("@FinDocDetailId", DbType.Integer, detail.getFinDocDetailId()));
					query.setQueryTemplate(DeleteQuery);
					query.setParameterList(parameters);
					_connector.executeNonQuery(query);
					break;
				case Unchanged:
					break;
				default:
					throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658",
							"Nieobsługiwany stan encji.", ContextType.Error));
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
		detail.setState(EntityState.Unchanged);
		return detail;
	}

	private List<DbParameter> createParams(FinancialDocumentDetail detail)
	{
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		parameters.add(createParameter("@FinDocDetailId", DbType.Integer, detail.getFinDocDetailId()));
		parameters.add(createParameter("@FinDocId", DbType.Integer, detail.getFinDocId()));
		parameters.add(createParameter("@DocumentId", DbType.Integer, detail.getDocumentId()));
		parameters.add(createParameter("@BillId", DbType.Integer, detail.getBillId()));
		parameters.add(createParameter("@Amount", DbType.Text, DocumentMath.roundToText(detail.getAmount())));
		parameters.add(createParameter("@CurrencyAmount", DbType.Text, DocumentMath.roundToText(detail.getCurrencyAmount())));
		parameters.add(createParameter("@CurrencySymbol", DbType.Text, detail.getCurrencySymbol()));
		parameters.add(createParameter("@CurrencyConverter", DbType.Text,
				detail.getCurrencyConverter() == null ? null : detail.getCurrencyConverter().toPlainString()));
		return parameters;
	}

	private static BigDecimal real(IDataReader reader, String column) throws Exception
	{
		int ordinal = reader.getOrdinal(column);
		return reader.isDBNull(ordinal) ? null : reader.getReal(ordinal);
	}

	private static Integer integer(IDataReader reader, String column) throws Exception
	{
		int ordinal = reader.getOrdinal(column);
		return reader.isDBNull(ordinal) ? null : reader.getInt32(ordinal);
	}

	private FinancialDocumentDetail createEntity(IDataReader reader) throws Exception
	{
		int currencySymbol = reader.getOrdinal("CurrencySymbol");
		BigDecimal amount = real(reader, "Amount");
		BigDecimal currencyAmount = real(reader, "CurrencyAmount");
		FinancialDocumentDetail detail = new FinancialDocumentDetail(integer(reader, "FinDocDetailId"), integer(reader, "FinDocId"),
				integer(reader, "DocumentId"), integer(reader, "BillId"), amount == null ? BigDecimal.ZERO : amount,
				currencyAmount == null ? BigDecimal.ZERO : currencyAmount, reader.isDBNull(currencySymbol) ? null : reader.getString(currencySymbol),
				real(reader, "CurrencyConverter"));
		detail.setState(EntityState.Unchanged);
		return detail;
	}
}
