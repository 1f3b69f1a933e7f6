/*
 * Reads and writes the lines of cash documents, each keyed by FinDocDetailId and grouped by
 * FinDocId. Loading maps rows through the static createEntity. modify passes the line and the
 * three statements to write from DocumentEntityRepository; beforeInsert gives a new line its id
 * and createParams supplies the bound values. Amounts are stored as rounded text and read back as
 * numbers.
 */
package pl.zallatia.android.wapromobile.repository.document;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DbParameter;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentDetail;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

/**
 * The lines of cash documents (dbo_FinancialDocDetail).
 */
public class FinancialDocDetailRepository extends DocumentEntityRepository<FinancialDocumentDetail>
{
	private final static String SelectQuery = "select FinDocDetailId, FinDocId, DocumentId, BillId, Amount, CurrencyAmount, CurrencySymbol, "
			+ "CurrencyConverter from dbo_FinancialDocDetail";
	/**
	 * Returns the lines of one cash document, sorted by FinDocDetailId.
	 */
	private final static String SelectByDocumentQuery = SelectQuery + " where FinDocId = @FinDocId order by FinDocDetailId";
	private final static String InsertQuery = "insert into dbo_FinancialDocDetail (FinDocDetailId, FinDocId, DocumentId, BillId, Amount, "
			+ "CurrencyAmount, CurrencySymbol, CurrencyConverter) values (@FinDocDetailId, @FinDocId, @DocumentId, @BillId, @Amount, "
			+ "@CurrencyAmount, @CurrencySymbol, @CurrencyConverter)";
	/**
	 * Every column except FinDocDetailId is rewritten. An update can therefore move a line to
	 * another FinDocId, but the line's own id never changes.
	 */
	private final static String UpdateQuery = "update dbo_FinancialDocDetail set FinDocId = @FinDocId, DocumentId = @DocumentId, "
			+ "BillId = @BillId, Amount = @Amount, CurrencyAmount = @CurrencyAmount, CurrencySymbol = @CurrencySymbol, "
			+ "CurrencyConverter = @CurrencyConverter where FinDocDetailId = @FinDocDetailId";
	private final static String DeleteQuery = "delete from dbo_FinancialDocDetail where FinDocDetailId = @FinDocDetailId";

	public FinancialDocDetailRepository(RepositoryIdentity repositoryIdentity) throws Exception
	{
		super(repositoryIdentity);
	}

	public List<FinancialDocumentDetail> loadDocumentDetailCollection(Integer finDocId, DocumentContextType documentContextType) throws Exception
	{
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		parameters.add(createParameter("@FinDocId", DbType.Integer, finDocId));
		return readList(SelectByDocumentQuery, parameters, FinancialDocDetailRepository::createEntity);
	}

	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception
	{
		// The select has no where clause; the identity handed to findFirst is what picks the line.
		return findFirst(SelectQuery, entityIdentity, FinancialDocDetailRepository::createEntity);
	}

	@Override
	public EntityElement modify(EntityElement element) throws Exception
	{
		return write((FinancialDocumentDetail) element, InsertQuery, UpdateQuery, DeleteQuery);
	}

	@Override
	protected void beforeInsert(FinancialDocumentDetail detail) throws Exception
	{
		// An id that is already set is kept. Only a line without one draws the next FinDocDetail
		// id from the user pool, so an insert never binds a null key.
		if (detail.getFinDocDetailId() == null)
			detail.setFinDocDetailId(takeNextId(UserPoolType.FinDocDetail));
	}

	@Override
	protected List<DbParameter> createParams(FinancialDocumentDetail detail)
	{
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		parameters.add(createParameter("@FinDocDetailId", DbType.Integer, detail.getFinDocDetailId()));
		parameters.add(createParameter("@FinDocId", DbType.Integer, detail.getFinDocId()));
		parameters.add(createParameter("@DocumentId", DbType.Integer, detail.getDocumentId()));
		parameters.add(createParameter("@BillId", DbType.Integer, detail.getBillId()));
		// Amount and CurrencyAmount are rounded to text by DocumentMath.roundToText, while the
		// rate CurrencyConverter goes through plain instead.
		parameters.add(createParameter("@Amount", DbType.Text, DocumentMath.roundToText(detail.getAmount())));
		parameters.add(createParameter("@CurrencyAmount", DbType.Text, DocumentMath.roundToText(detail.getCurrencyAmount())));
		parameters.add(createParameter("@CurrencySymbol", DbType.Text, detail.getCurrencySymbol()));
		parameters.add(createParameter("@CurrencyConverter", DbType.Text, plain(detail.getCurrencyConverter())));
		return parameters;
	}

	private static FinancialDocumentDetail createEntity(IDataReader reader) throws Exception
	{
		// Null amounts come back as zero through readRealOrZero, but a null CurrencyConverter
		// stays null. Code that uses the rate must allow for it being missing.
		FinancialDocumentDetail detail = new FinancialDocumentDetail(readInteger(reader, "FinDocDetailId"), readInteger(reader, "FinDocId"),
				readInteger(reader, "DocumentId"), readInteger(reader, "BillId"), readRealOrZero(reader, "Amount"),
				readRealOrZero(reader, "CurrencyAmount"), readText(reader, "CurrencySymbol"), readReal(reader, "CurrencyConverter"));
		detail.setState(EntityState.Unchanged);
		return detail;
	}
}
