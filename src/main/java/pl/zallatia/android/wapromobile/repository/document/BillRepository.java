/*
 * Reads and writes document settlements in dbo_Bill through the shared DocumentEntityRepository
 * flow: find maps one row with createEntity, and modify hands the bill and the three statements to
 * write, which calls beforeInsert for new bills and then binds createParams. getBillId finds the
 * settlement linked to a document. New bills without an id take one from the Bill user pool just
 * before the insert.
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

import pl.zallatia.android.wapromobile.entity.document.Bill;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

/**
 * Settlements of documents (dbo_Bill).
 */
public class BillRepository extends DocumentEntityRepository<Bill>
{
	/**
	 * The base query has no filter of its own; find passes it with the entity identity to
	 * findFirst.
	 */
	private final static String SelectQuery = "select BillId, Type, PayerId, DocumentId, Number, IssueDate, CreateDate, PaymentDate, UserId, "
			+ "WorthGross, WorthPayments, Paid from dbo_Bill";
	/**
	 * When several bills point to one document, the one with the lowest BillId is returned.
	 */
	private final static String SelectBillIdQuery = "select BillId from dbo_Bill where DocumentId = @DocumentId order by BillId limit 1";
	private final static String InsertQuery = "insert into dbo_Bill (BillId, Type, PayerId, DocumentId, Number, IssueDate, CreateDate, PaymentDate, "
			+ "UserId, WorthGross, WorthPayments, Paid) values (@BillId, @Type, @PayerId, @DocumentId, @Number, @IssueDate, @CreateDate, "
			+ "@PaymentDate, @UserId, @WorthGross, @WorthPayments, @Paid)";
	private final static String UpdateQuery = "update dbo_Bill set Type = @Type, PayerId = @PayerId, DocumentId = @DocumentId, Number = @Number, "
			+ "IssueDate = @IssueDate, CreateDate = @CreateDate, PaymentDate = @PaymentDate, UserId = @UserId, WorthGross = @WorthGross, "
			+ "WorthPayments = @WorthPayments, Paid = @Paid where BillId = @BillId";
	private final static String DeleteQuery = "delete from dbo_Bill where BillId = @BillId";

	public BillRepository(RepositoryIdentity repositoryIdentity) throws Exception
	{
		super(repositoryIdentity);
	}

	public Integer getBillId(Integer documentId) throws Exception
	{
		// No query is run for a null document id; the caller gets null, just as when no bill
		// matches.
		if (documentId == null)
			return null;
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		parameters.add(createParameter("@DocumentId", DbType.Integer, documentId));
		return readFirst(SelectBillIdQuery, parameters, reader -> readInteger(reader, "BillId"));
	}

	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception
	{
		return findFirst(SelectQuery, entityIdentity, BillRepository::createEntity);
	}

	@Override
	public EntityElement modify(EntityElement element) throws Exception
	{
		return write((Bill) element, InsertQuery, UpdateQuery, DeleteQuery);
	}

	@Override
	protected void beforeInsert(Bill bill) throws Exception
	{
		// An id already set is kept, so a bill given its id elsewhere is inserted under that id.
		if (bill.getBillId() == null)
			bill.setBillId(takeNextId(UserPoolType.Bill));
	}

	@Override
	protected List<DbParameter> createParams(Bill bill)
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
		// Amounts are bound as text rounded by DocumentMath.roundToText; the same list serves
		// insert, update and delete, the delete using only @BillId.
		parameters.add(createParameter("@WorthGross", DbType.Text, DocumentMath.roundToText(bill.getWorthGross())));
		parameters.add(createParameter("@WorthPayments", DbType.Text, DocumentMath.roundToText(bill.getWorthPayments())));
		parameters.add(createParameter("@Paid", DbType.Integer, bill.getPaid()));
		return parameters;
	}

	private static Bill createEntity(IDataReader reader) throws Exception
	{
		// NULL amounts are read as zero, while NULL ids, dates, Number and Paid stay null.
		Bill bill = new Bill(readInteger(reader, "BillId"), readInteger(reader, "Type"), readInteger(reader, "PayerId"),
				readInteger(reader, "DocumentId"), readText(reader, "Number"), readDate(reader, "IssueDate"), readDate(reader, "CreateDate"),
				readDate(reader, "PaymentDate"), readInteger(reader, "UserId"), readRealOrZero(reader, "WorthGross"),
				readRealOrZero(reader, "WorthPayments"), readInteger(reader, "Paid"));
		// Marked Unchanged so that a later modify without edits runs no statement.
		bill.setState(EntityState.Unchanged);
		return bill;
	}
}
