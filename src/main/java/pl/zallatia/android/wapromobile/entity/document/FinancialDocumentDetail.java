/*
 * Holds one payment line of a cash document; FinancialDocumentBL.createFinancialDocument fills
 * such lines from settlements. Only the two amount setters raise a property-change event and call
 * modified, so listeners and the entity state follow amount edits. Ids and currency fields change
 * silently.
 */
package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.Entity.Entity;

import java.math.BigDecimal;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * A line of a cash document (dbo_FinancialDocDetail): an amount paid for a document and its
 * settlement (bill), in PLN and in the document's currency. getId is the line's local number in
 * the document while it is edited.
 */
public class FinancialDocumentDetail extends BasePersistanceEntityElement
{
	private static final Entity _entity = new Entity(EntityType.FinancialDocDetail.getValue());

	/**
	 * A primitive int, so a line that has not been numbered reads 0 rather than null.
	 */
	private int _id;
	private Integer _finDocDetailId;
	private Integer _finDocId;
	private Integer _documentId;
	private Integer _billId;
	/**
	 * Amounts start at zero, so a new line has non-null amounts before any setter runs.
	 */
	private BigDecimal _amount = BigDecimal.ZERO;
	private BigDecimal _currencyAmount = BigDecimal.ZERO;
	private Integer _currencyId;
	private String _currencySymbol;
	private BigDecimal _currencyConverter;

	public FinancialDocumentDetail()
	{
		super(_entity);
	}

	/**
	 * The currency id is not among the arguments and stays null. No entity identity is registered,
	 * unlike DocumentOrderProducerDetail.
	 */
	public FinancialDocumentDetail(Integer finDocDetailId, Integer finDocId, Integer documentId, Integer billId, BigDecimal amount,
			BigDecimal currencyAmount, String currencySymbol, BigDecimal currencyConverter)
	{
		super(_entity);
		_finDocDetailId = finDocDetailId;
		_finDocId = finDocId;
		_documentId = documentId;
		_billId = billId;
		_amount = amount;
		_currencyAmount = currencyAmount;
		_currencySymbol = currencySymbol;
		_currencyConverter = currencyConverter;
	}

	public int getId()
	{
		return _id;
	}

	public void setId(int id)
	{
		_id = id;
	}

	public Integer getFinDocDetailId()
	{
		return _finDocDetailId;
	}

	public void setFinDocDetailId(Integer finDocDetailId)
	{
		_finDocDetailId = finDocDetailId;
	}

	public Integer getFinDocId()
	{
		return _finDocId;
	}

	public void setFinDocId(Integer finDocId)
	{
		_finDocId = finDocId;
	}

	public Integer getDocumentId()
	{
		return _documentId;
	}

	public void setDocumentId(Integer documentId)
	{
		_documentId = documentId;
	}

	public Integer getBillId()
	{
		return _billId;
	}

	public void setBillId(Integer billId)
	{
		_billId = billId;
	}

	public BigDecimal getAmount()
	{
		return _amount;
	}

	public void setAmount(BigDecimal amount) throws Exception
	{
		// The field is assigned before the event fires, so a listener calling getAmount already
		// sees the new value; modified then records the change.
		_amount = amount;
		onPropertyChange("Amount", amount);
		modified();
	}

	public BigDecimal getCurrencyAmount()
	{
		return _currencyAmount;
	}

	public void setCurrencyAmount(BigDecimal currencyAmount) throws Exception
	{
		// Same order as setAmount: store the value, notify under the name CurrencyAmount, then
		// call modified.
		_currencyAmount = currencyAmount;
		onPropertyChange("CurrencyAmount", currencyAmount);
		modified();
	}

	public Integer getCurrencyId()
	{
		return _currencyId;
	}

	/**
	 * This and the remaining setters raise no event and do not call modified.
	 */
	public void setCurrencyId(Integer currencyId)
	{
		_currencyId = currencyId;
	}

	public String getCurrencySymbol()
	{
		return _currencySymbol;
	}

	public void setCurrencySymbol(String currencySymbol)
	{
		_currencySymbol = currencySymbol;
	}

	public BigDecimal getCurrencyConverter()
	{
		return _currencyConverter;
	}

	public void setCurrencyConverter(BigDecimal currencyConverter)
	{
		_currencyConverter = currencyConverter;
	}
}
