/*
 * Holds one settlement row and keeps its paid flag in line with its amounts: AddPayment and
 * setWorthGross both recompute the flag from the payments and the gross value. Loaded bills come
 * through the full constructor, which sets fields without calling modified. The setters and
 * AddPayment call modified after each change. BillBL builds or loads a bill, fills it from a
 * document and registers payments through it.
 */
package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Date;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.document.BillRepository;

/**
 * The settlement of a trade document (dbo_Bill): its gross value, the payments made and whether
 * it is paid. The current payment (getCurrPayAmount) is the amount paid now, before it is saved.
 */
public class Bill extends BasePersistanceEntityElement
{
	private static final Entity _entity = new Entity(EntityType.Bill.getValue());

	private Integer _billId;
	private Integer _type;
	private Integer _payerId;
	private Integer _documentId;
	private String _number;
	private Date _issueDate;
	private Date _createDate;
	private Date _paymentDate;
	private Integer _userId;
	/**
	 * Amounts start at zero and the flag at 0 (unpaid), so a bill made by the empty constructor
	 * can take payments at once.
	 */
	private BigDecimal _worthGross = BigDecimal.ZERO;
	private BigDecimal _worthPayments = BigDecimal.ZERO;
	private Integer _paid = 0;

	/**
	 * The current payment and the cash-document request are kept only on this object; neither is
	 * among the constructor's columns.
	 */
	private BigDecimal _currPayAmount = BigDecimal.ZERO;
	private boolean _automaticCreateNewKP = false;

	/**
	 * An empty bill has no identity until setBillId gives it one.
	 */
	public Bill()
	{
		super(_entity);
	}

	public Bill(Integer billId, Integer type, Integer payerId, Integer documentId, String number, Date issueDate, Date createDate, Date paymentDate,
			Integer userId, BigDecimal worthGross, BigDecimal worthPayments, Integer paid)
	{
		super(_entity);
		setIdentity(new EntityIdentity("BillId", billId));
		_billId = billId;
		_type = type;
		_payerId = payerId;
		_documentId = documentId;
		_number = number;
		_issueDate = issueDate;
		_createDate = createDate;
		_paymentDate = paymentDate;
		_userId = userId;
		_worthGross = worthGross;
		_worthPayments = worthPayments;
		_paid = paid;
	}

	/**
	 * The id of the settlement of the document, or null when it has none.
	 */
	public static Integer getBillId(Integer documentId) throws Exception
	{
		return new BillRepository(null).getBillId(documentId);
	}

	public static Bill find(Integer billId, DocumentContextType type) throws Exception
	{
		return (Bill) new BillRepository(null).find(new EntityIdentity("BillId", billId));
	}

	/**
	 * Adds the payment to the payments made; the bill is paid once they reach its gross value.
	 */
	public void AddPayment(BigDecimal amount) throws Exception
	{
		// The sum is rounded half up to 2 places: payments of 60.00 plus 40.004 give 100.00.
		_worthPayments = DocumentMath.roundToBigDecimal(_worthPayments.add(amount, MathContext.DECIMAL128), 2);
		// Paid becomes 1 once the payments reach or pass the gross value: gross 100.00 with
		// payments 100.00 gives 1, and payments of 99.99 give 0.
		_paid = _worthPayments.compareTo(_worthGross) >= 0 ? 1 : 0;
		modified();
	}

	/**
	 * What remains to pay: the gross value less the payments made.
	 */
	public double WorthToPay()
	{
		// Example: gross 100.00 less payments 30.50 gives 69.5; an overpayment gives a negative
		// result.
		return _worthGross.subtract(_worthPayments).doubleValue();
	}

	public BigDecimal getCurrPayAmount()
	{
		return _currPayAmount;
	}

	public void setCurrPayAmount(BigDecimal currPayAmount)
	{
		_currPayAmount = currPayAmount;
	}

	/**
	 * Asks for a cash document for the rest to pay when the document is saved.
	 */
	public void setAutomaticCreateNewKP()
	{
		_automaticCreateNewKP = true;
	}

	public boolean isAutomaticCreateNewKP()
	{
		return _automaticCreateNewKP;
	}

	public Integer getBillId()
	{
		return _billId;
	}

	public void setBillId(Integer billId)
	{
		// Changing the id also replaces the entity identity, so the two stay equal; modified is
		// not called here.
		_billId = billId;
		setIdentity(new EntityIdentity("BillId", billId));
	}

	public Integer getType()
	{
		return _type;
	}

	public void setType(Integer type) throws Exception
	{
		_type = type;
		modified();
	}

	public Integer getPayerId()
	{
		return _payerId;
	}

	public void setPayerId(Integer payerId) throws Exception
	{
		_payerId = payerId;
		modified();
	}

	public Integer getDocumentId()
	{
		return _documentId;
	}

	public void setDocumentId(Integer documentId) throws Exception
	{
		_documentId = documentId;
		modified();
	}

	public String getNumber()
	{
		return _number;
	}

	public void setNumber(String number) throws Exception
	{
		_number = number;
		modified();
	}

	public Date getIssueDate()
	{
		return _issueDate;
	}

	public void setIssueDate(Date issueDate) throws Exception
	{
		_issueDate = issueDate;
		modified();
	}

	public Date getCreateDate()
	{
		return _createDate;
	}

	public void setCreateDate(Date createDate) throws Exception
	{
		_createDate = createDate;
		modified();
	}

	public Date getPaymentDate()
	{
		return _paymentDate;
	}

	public void setPaymentDate(Date paymentDate) throws Exception
	{
		_paymentDate = paymentDate;
		modified();
	}

	public Integer getUserId()
	{
		return _userId;
	}

	public void setUserId(Integer userId) throws Exception
	{
		_userId = userId;
		modified();
	}

	public BigDecimal getWorthGross()
	{
		return _worthGross;
	}

	public void setWorthGross(BigDecimal worthGross) throws Exception
	{
		_worthGross = worthGross;
		// Raising the gross value can turn a paid bill back to unpaid: payments of 100.00 with a
		// new gross of 120.00 give 0.
		_paid = _worthPayments.compareTo(_worthGross) >= 0 ? 1 : 0;
		modified();
	}

	public BigDecimal getWorthPayments()
	{
		return _worthPayments;
	}

	public Integer getPaid()
	{
		return _paid;
	}
}
