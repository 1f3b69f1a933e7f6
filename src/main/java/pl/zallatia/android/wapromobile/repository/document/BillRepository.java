package pl.zallatia.android.wapromobile.repository.document;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.document.Bill;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

/**
 * Settlements of documents (dbo_Bill).
 */
public class BillRepository extends BaseDbEntityRepository<EntityElement>
{
	private final static String SelectQuery = "select BillId, Type, PayerId, DocumentId, Number, IssueDate, CreateDate, PaymentDate, UserId, "
			+ "WorthGross, WorthPayments, Paid from dbo_Bill";
	private final static String SelectBillIdQuery = "select BillId from dbo_Bill where DocumentId = @DocumentId order by BillId limit 1";
	private final static String InsertQuery = "insert into dbo_Bill (BillId, Type, PayerId, DocumentId, Number, IssueDate, CreateDate, PaymentDate, "
			+ "UserId, WorthGross, WorthPayments, Paid) values (@BillId, @Type, @PayerId, @DocumentId, @Number, @IssueDate, @CreateDate, "
			+ "@PaymentDate, @UserId, @WorthGross, @WorthPayments, @Paid)";
	private final static String UpdateQuery = "update dbo_Bill set Type = @Type, PayerId = @PayerId, DocumentId = @DocumentId, Number = @Number, "
			+ "IssueDate = @IssueDate, CreateDate = @CreateDate, PaymentDate = @PaymentDate, UserId = @UserId, WorthGross = @WorthGross, "
			+ "WorthPayments = @WorthPayments, Paid = @Paid where BillId = @BillId";
	private final static String DeleteQuery = "delete from dbo_Bill where BillId = @BillId";

	private final IDbConnector _connector;

	public BillRepository(RepositoryIdentity repositoryIdentity) throws Exception
	{
		super(repositoryIdentity);
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	public Integer getBillId(Integer documentId) throws Exception
	{
		if (documentId == null)
			return null;
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		parameters.add(createParameter("@DocumentId", DbType.Integer, documentId));
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(SelectBillIdQuery);
		query.setParameterList(parameters);
		DataRow row = _connector.executeOneRow(query);
		return row == null ? null : row.getValueAsInt("BillId");
	}

	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception
	{
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(bindParameters(SelectQuery, entityIdentity, parameters));
		query.setParameterList(parameters);
		IDataReader reader = _connector.executeReader(query);
		Bill result = null;
		if (reader.nextResult())
		{
			result = new Bill(integer(reader, "BillId"), integer(reader, "Type"), integer(reader, "PayerId"), integer(reader, "DocumentId"),
					text(reader, "Number"), date(reader, "IssueDate"), date(reader, "CreateDate"), date(reader, "PaymentDate"),
					integer(reader, "UserId"), real(reader, "WorthGross"), real(reader, "WorthPayments"), integer(reader, "Paid"));
			result.setState(EntityState.Unchanged);
		}
		reader.close();
		return result;
	}

	@Override
	public EntityElement modify(EntityElement element) throws Exception
	{
		Bill bill = (Bill) element;
		EntityState state = bill.getState();
		try
		{
			_connector.beginTransaction("BillRepository/modify");
			DbExecuteSingleQuery query = new DbExecuteSingleQuery();
			switch (state)
			{
				case New:
					if (bill.getBillId() == null)
					{
						UserPoolRepository userPoolRepository = new UserPoolRepository(null);
						Integer id = userPoolRepository.getNextId(UserPoolType.Bill);
						userPoolRepository.setNextId(UserPoolType.Bill, id + 1);
						bill.setBillId(id);
					}
					query.setQueryTemplate(InsertQuery);
					query.setParameterList(createParams(bill));
					_connector.executeNonQuery(query);
					break;
				case Changed:
					query.setQueryTemplate(UpdateQuery);
					query.setParameterList(createParams(bill));
					_connector.executeNonQuery(query);
					break;
				case Deleted:
					List<DbParameter> parameters = new ArrayList<DbParameter>();
					parameters.add(createParameter("@BillId", DbType.Integer, bill.getBillId()));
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
		bill.setState(EntityState.Unchanged);
		return bill;
	}

	private List<DbParameter> createParams(Bill bill)
	{
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		parameters.add(createParameter("@BillId", DbType.Integer, bill.getBillId()));
		parameters.add(createParameter("@Type", DbType.Integer, bill.getType()));
		parameters.add(createParameter("@PayerId", DbType.Integer, bill.getPayerId()));
		parameters.add(createParameter("@DocumentId", DbType.Integer, bill.getDocumentId()));
		parameters.add(createParameter("@Number", DbType.Text, bill.getNumber()));
		parameters.add(createParameter("@IssueDate", DbType.DateTime, bill.getIssueDate()));
		parameters.add(createParameter("@CreateDate", DbType.DateTime, bill.getCreateDate()));
		parameters.add(createParameter("@PaymentDate", DbType.DateTime, bill.getPaymentDate()));
		parameters.add(createParameter("@UserId", DbType.Integer, bill.getUserId()));
		parameters.add(createParameter("@WorthGross", DbType.Text, DocumentMath.roundToText(bill.getWorthGross())));
		parameters.add(createParameter("@WorthPayments", DbType.Text, DocumentMath.roundToText(bill.getWorthPayments())));
		parameters.add(createParameter("@Paid", DbType.Integer, bill.getPaid()));
		return parameters;
	}

	private static Integer integer(IDataReader reader, String column) throws Exception
	{
		int ordinal = reader.getOrdinal(column);
		return reader.isDBNull(ordinal) ? null : reader.getInt32(ordinal);
	}

	private static String text(IDataReader reader, String column) throws Exception
	{
		int ordinal = reader.getOrdinal(column);
		return reader.isDBNull(ordinal) ? null : reader.getString(ordinal);
	}

	private static Date date(IDataReader reader, String column) throws Exception
	{
		int ordinal = reader.getOrdinal(column);
		return reader.isDBNull(ordinal) ? null : reader.getDateTime(ordinal);
	}

	private static BigDecimal real(IDataReader reader, String column) throws Exception
	{
		int ordinal = reader.getOrdinal(column);
		return reader.isDBNull(ordinal) ? BigDecimal.ZERO : reader.getReal(ordinal);
	}
}
