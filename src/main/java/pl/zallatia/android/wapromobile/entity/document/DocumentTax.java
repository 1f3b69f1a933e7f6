/*
 * Holds one VAT bucket per tax code. The no-argument constructor starts an empty row marked New,
 * and net and gross amounts are added to it with addWorthNet and addWorthGross. The full
 * constructor rebuilds a row from stored values without setting its state. clone goes through that
 * constructor and then copies the state across.
 */
package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityState;

import java.math.BigDecimal;
import java.math.MathContext;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * One VAT row of a document (dbo_DocumentTax): the totals of the lines of one tax code, kept by
 * Document.calculateValue.
 */
public class DocumentTax extends BasePersistanceEntityElement implements Cloneable
{
	private static final Entity _entity = new Entity(EntityType.DocumentTax.getValue());

	private Integer _documentId;
	private String _taxCode;
	/**
	 * Amounts start at zero, so the add methods can add onto a new row without a null check.
	 */
	private BigDecimal _taxValue = BigDecimal.ZERO;
	private BigDecimal _worthNet = BigDecimal.ZERO;
	private BigDecimal _worthGross = BigDecimal.ZERO;
	private BigDecimal _worthTax = BigDecimal.ZERO;

	/**
	 * A new row, to be inserted.
	 */
	public DocumentTax()
	{
		super(_entity);
		setState(EntityState.New);
	}

	public DocumentTax(Integer documentId, String taxCode, BigDecimal taxValue, BigDecimal worthNet, BigDecimal worthGross, BigDecimal worthTax)
	{
		// Unlike the no-argument constructor, this one sets no state and leaves whatever the base
		// class starts with.
		super(_entity);
		_documentId = documentId;
		_taxCode = taxCode;
		_taxValue = taxValue;
		_worthNet = worthNet;
		_worthGross = worthGross;
		_worthTax = worthTax;
	}

	/**
	 * A copy with the same values and state.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Sharing the BigDecimal instances is enough because BigDecimal is immutable. The state is
		// copied explicitly because this constructor does not set it.
		DocumentTax copy = new DocumentTax(_documentId, _taxCode, _taxValue, _worthNet, _worthGross, _worthTax);
		copy.setState(getState());
		return copy;
	}

	public Integer getDocumentId()
	{
		return _documentId;
	}

	public void setDocumentId(Integer documentId)
	{
		_documentId = documentId;
	}

	public String getTaxCode()
	{
		return _taxCode;
	}

	public void setTaxCode(String taxCode)
	{
		_taxCode = taxCode;
	}

	public BigDecimal getTaxValue()
	{
		return _taxValue;
	}

	public void setTaxValue(BigDecimal taxValue)
	{
		_taxValue = taxValue;
	}

	public BigDecimal getWorthNet()
	{
		return _worthNet;
	}

	public void setWorthNet(BigDecimal worthNet)
	{
		_worthNet = worthNet;
	}

	public void addWorthNet(BigDecimal value)
	{
		// DECIMAL128 keeps 34 significant digits with half-even rounding, so two-decimal sums such
		// as 10.50 + 2.35 = 12.85 stay exact. A null argument throws NullPointerException.
		_worthNet = _worthNet.add(value, MathContext.DECIMAL128);
	}

	public BigDecimal getWorthGross()
	{
		return _worthGross;
	}

	public void setWorthGross(BigDecimal worthGross)
	{
		_worthGross = worthGross;
	}

	public void addWorthGross(BigDecimal value)
	{
		_worthGross = _worthGross.add(value, MathContext.DECIMAL128);
	}

	public BigDecimal getWorthTax()
	{
		return _worthTax;
	}

	/**
	 * The tax amount has no add method, so here it is only ever replaced as a whole.
	 */
	public void setWorthTax(BigDecimal worthTax)
	{
		_worthTax = worthTax;
	}
}
