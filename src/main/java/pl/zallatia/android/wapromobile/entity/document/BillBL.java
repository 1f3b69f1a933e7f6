/*
 * Ties one trade document to its settlement. The constructor finds or creates the bill and copies
 * the document's header and gross value into it. updateFinancialDocument then turns the document's
 * current payment into a bill payment and, when needed, a new KP attached to the document. It also
 * copies the bill's totals back to the document. The document and the bill are held for the
 * object's life, so the bill reflects the document as it was at construction.
 */
package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;

/**
 * Settlement rules of a trade document: its bill (the stored one or a new income bill following
 * the document), the payments made now and the cash document (KP) registering them.
 */
public class BillBL
{
	private final static String CountFinancialDocumentsQuery = "select count(distinct f.FinDocId) from dbo_FinancialDocument f "
			+ "join dbo_FinancialDocDetail d on d.FinDocId = f.FinDocId where f.Type = @Type and (d.DocumentId = @DocumentId or d.BillId = @BillId)";
	private final static String SelectFirstTillQuery = "select min(TillId) from dbo_Till";

	private final Document _document;
	private final Bill _bill;

	public BillBL(Document document) throws Exception
	{
		_document = document;
		Bill bill = document.getBill();
		// A stored document with no bill in memory has its bill looked up by document id.
		if (bill == null && document.getDocumentId() != null)
		{
			Integer billId = Bill.getBillId(document.getDocumentId());
			if (billId != null)
				bill = Bill.find(billId, DocumentContextType.BillDocument);
		}
		if (bill == null)
		{
			bill = new Bill();
			// When nothing is found, a new income bill is created and marked New.
			bill.setType(BillType.KBillTypeIncome.getValue());
			bill.setState(EntityState.New);
		}
		_bill = bill;
		// The bill follows the document's header and value.
		if (!java.util.Objects.equals(_bill.getDocumentId(), document.getDocumentId()))
			_bill.setDocumentId(document.getDocumentId());
		// Each field is written only when it differs, because every Bill setter calls modified; an
		// unchanged document leaves the bill unmodified.
		if (!java.util.Objects.equals(_bill.getNumber(), document.getNumber()))
			_bill.setNumber(document.getNumber());
		if (!java.util.Objects.equals(_bill.getPayerId(), document.getPayerId()))
			_bill.setPayerId(document.getPayerId());
		if (!java.util.Objects.equals(_bill.getIssueDate(), document.getIssueDate()))
			_bill.setIssueDate(document.getIssueDate());
		if (!java.util.Objects.equals(_bill.getCreateDate(), document.getCreateDate()))
			_bill.setCreateDate(document.getCreateDate());
		if (!java.util.Objects.equals(_bill.getPaymentDate(), document.getPaymentDate()))
			_bill.setPaymentDate(document.getPaymentDate());
		if (!java.util.Objects.equals(_bill.getUserId(), document.getUserId()))
			_bill.setUserId(document.getUserId());
		// The gross value is first rounded to 2 places, e.g. 123.456 becomes 123.46. It is
		// compared with compareTo, so 100.0 and 100.00 count as equal.
		BigDecimal worthGross = DocumentMath.roundToBigDecimal(document.getWorthGross(), 2);
		if (worthGross != null && (_bill.getWorthGross() == null || _bill.getWorthGross().compareTo(worthGross) != 0))
			_bill.setWorthGross(worthGross);
		BigDecimal currentPayAmount = document.getCurrentPayAmount();
		// A null current payment becomes zero, which updateFinancialDocument treats as no payment.
		_bill.setCurrPayAmount(currentPayAmount != null ? currentPayAmount : BigDecimal.ZERO);
	}

	public Bill getBill()
	{
		return _bill;
	}

	/**
	 * The number of cash documents of the type paying this document or its bill.
	 */
	public int getFinancialDocumentsCount(DocumentType type) throws Exception
	{
		List<DbParameter> parameters = new ArrayList<DbParameter>();
		parameters.add(new DbParameterSingleValue("@Type", DbType.Integer, type.getValue()));
		parameters.add(new DbParameterSingleValue("@DocumentId", DbType.Integer, _document.getDocumentId()));
		// For a new document or bill the id is null, and under SQL comparison rules that side of
		// the OR matches no line.
		parameters.add(new DbParameterSingleValue("@BillId", DbType.Integer, _bill.getBillId()));
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(CountFinancialDocumentsQuery);
		query.setParameterList(parameters);
		Object count = getConnector().executeScalar(query);
		// A null result counts as 0.
		return count == null ? 0 : ((Number) count).intValue();
	}

	/**
	 * Registers the current payment: a stored document adds it to the bill now (a new one has added
	 * it already), and a KP for the customer pays it, as a line for this document and bill. The
	 * document's payments and paid flag follow the bill.
	 */
	public void updateFinancialDocument(DocumentStatus documentStatus) throws Exception
	{
		BigDecimal amount = DocumentMath.roundToBigDecimal(_bill.getCurrPayAmount(), 2);
		// Amounts below one cent after rounding are ignored: 0.004 rounds to 0.00 and pays
		// nothing, while 0.005 rounds to 0.01 and pays.
		boolean pay = amount != null && amount.compareTo(DocumentMath.OneHundredth) >= 0;
		if (pay && documentStatus != DocumentStatus.KDocumentNotExists)
			_bill.AddPayment(amount);
		// A new KP is built when the document has none, when one was requested for the rest to
		// pay, or when its current financial document is already stored. A KP that is still New is
		// left as it is.
		if (pay && (_document.getFinancialDocument() == null || _bill.isAutomaticCreateNewKP()
				|| _document.getFinancialDocument().getState() != EntityState.New))
		{
			FinancialDocumentBL kp = new FinancialDocumentBL(_document.getCreateDate());
			kp.setDefaults();
			kp.setType(DocumentType.Kp.getValue());
			kp.setHeaderDataForNewDocument();
			kp.setCustomerId(_document.getCustomerId());
			// The KP goes to the lowest TillId, or gets null when there is no till.
			kp.setTillId(getFirstTillId());
			kp.setRemarks(_document.getNumber());
			kp.setBillId(_bill.getBillId());
			kp.setBaseDocumentId(_document.getDocumentId());
			FinancialDocumentDetail detail = new FinancialDocumentDetail();
			detail.setDocumentId(_document.getDocumentId());
			detail.setBillId(_bill.getBillId());
			detail.setCurrencySymbol(kp.getCurrencySymbol());
			// The line is in the base currency only: the amount is set and the currency amount is
			// zero.
			detail.setCurrencyAmount(BigDecimal.ZERO);
			detail.setAmount(amount);
			kp.addDetail(detail);
			kp.setState(EntityState.New);
			_document.setFinancialDocument(kp);
		}
		// The document's payments and paid flag are copied from the bill only when they differ,
		// e.g. bill payments of 100.00 over a document's 60.00.
		if (_document.getWorthPayments() == null || _document.getWorthPayments().compareTo(_bill.getWorthPayments()) != 0)
			_document.setWorthPayments(_bill.getWorthPayments());
		if (!java.util.Objects.equals(_document.getPaid(), _bill.getPaid()))
			_document.setPaid(_bill.getPaid());
	}

	private Integer getFirstTillId() throws Exception
	{
		DbExecuteSingleQuery query = new DbExecuteSingleQuery();
		query.setQueryTemplate(SelectFirstTillQuery);
		Object tillId = getConnector().executeScalar(query);
		// min over an empty table gives NULL, which is returned as null.
		return tillId == null ? null : ((Number) tillId).intValue();
	}

	private static IDbConnector getConnector() throws Exception
	{
		// A connector is fetched from the application's database on every call; nothing is cached.
		return DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
				.getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}
}
