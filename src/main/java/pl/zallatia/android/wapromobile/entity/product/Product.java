/*
 * Carries one product card as loaded from the database. Nearly everything is read-only after
 * construction, and the one derived value is the display name from getFullNameWithParameterCheck,
 * whose length limit comes from ParameterManager. The long constructor fills every field and
 * builds the ProductId identity, while the short one sets only the entity and identity.
 */
package pl.zallatia.android.wapromobile.entity.product;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.OnValueChange;

import java.math.BigDecimal;
import java.util.Date;

import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;

/**
 * A product card (dbo_Product), read and written by repository/product/ProductRepository.
 */
public class Product extends BasePersistanceEntityElement
{
	/**
	 * Shared by all products; the long constructor passes it to the short one, whose other callers
	 * supply their own Entity.
	 */
	private static final Entity _entity = new Entity(EntityType.Product.getValue());

	private Integer _productId;
	private Integer _categoryId;
	/**
	 * Each tax comes as a string and a BigDecimal value; both are stored as given and no code here
	 * derives one from the other.
	 */
	private String _taxSale;
	private BigDecimal _taxSaleValue;
	private String _taxPurchase;
	private BigDecimal _taxPurchaseValue;
	private Integer _productType;
	private String _name;
	private String _name2;
	private String _originalName;
	private String _catalogIndex;
	private String _tradeIndex;
	private String _SWWKU;
	private String _PKWIU;
	private String _localisation;
	private boolean _stockChange;
	private boolean _discountable;
	/**
	 * Plain promotion values: this class does not compare the dates with the current day, and the
	 * net and gross promotion prices are stored as given, not computed from each other.
	 */
	private Date _promoDateBeg;
	private Date _promoDateEnd;
	private BigDecimal _promoNetPrice;
	private BigDecimal _promoGrossPrice;
	private boolean _promoPriceDiscountable;
	private String _warning;
	private Boolean _showWarning;
	private String _description;
	private String _remarks;
	private boolean _warehouseLock;
	private String _barCode;
	private BigDecimal _promoDiscountPercent;
	private String _fullName;
	private String _indexProducer;
	private String _CN_Code;
	private String _country;
	private String _producer;

	private OnValueChange _onChangeSaleTax;

	/**
	 * Sets only the entity and identity; every field stays at its default, so getProductId and the
	 * other object getters give null (getShowWarning too) and the boolean getters false.
	 */
	public Product(Entity entity, EntityIdentity identity)
	{
		super(entity);
		super.setIdentity(identity);
	}

	public Product(Integer productId, Integer categoryId, String taxSale, BigDecimal taxSaleValue, String taxPurchase, BigDecimal taxPurchaseValue,
				   Integer productType, String name, String name2, String originalName, String catalogIndex, String tradeIndex, String SWWKU, String PKWIU,
				   String localisation, boolean stockChange, boolean discountable, Date promoDateBeg, Date promoDateEnd, BigDecimal promoNetPrice,
				   BigDecimal promoGrossPrice, boolean promoPriceDiscountable, String warning, boolean showWarning, String description, String remarks,
				   boolean warehouseLock, String barCode, BigDecimal promoDiscountPercent, String fullName, String indexProducer, String CN_Code,
				   String country, String producer)
	{
		// The identity is built from productId before any field is set; a null productId gives an
		// identity holding null.
		this(_entity, new EntityIdentity("ProductId", productId));
		_productId = productId;
		_categoryId = categoryId;
		_taxSale = taxSale;
		_taxSaleValue = taxSaleValue;
		_taxPurchase = taxPurchase;
		_taxPurchaseValue = taxPurchaseValue;
		_productType = productType;
		_name = name;
		_name2 = name2;
		_originalName = originalName;
		_catalogIndex = catalogIndex;
		_tradeIndex = tradeIndex;
		_SWWKU = SWWKU;
		_PKWIU = PKWIU;
		_localisation = localisation;
		_stockChange = stockChange;
		_discountable = discountable;
		_promoDateBeg = promoDateBeg;
		_promoDateEnd = promoDateEnd;
		_promoNetPrice = promoNetPrice;
		_promoGrossPrice = promoGrossPrice;
		_promoPriceDiscountable = promoPriceDiscountable;
		_warning = warning;
		// Boxed from the boolean parameter, so after this constructor getShowWarning never returns
		// null; only the short constructor leaves it null.
		_showWarning = showWarning;
		_description = description;
		_remarks = remarks;
		_warehouseLock = warehouseLock;
		_barCode = barCode;
		_promoDiscountPercent = promoDiscountPercent;
		_fullName = fullName;
		_indexProducer = indexProducer;
		_CN_Code = CN_Code;
		_country = country;
		_producer = producer;
	}

	public Integer getProductId()
	{
		return _productId;
	}

	public void setProductId(Integer productId)
	{
		_productId = productId;
	}

	public Integer getCategoryId()
	{
		return _categoryId;
	}

	public String getTaxSale()
	{
		return _taxSale;
	}

	public BigDecimal getTaxSaleValue()
	{
		return _taxSaleValue;
	}

	public void setOnChangeSaleTax(OnValueChange onChangeSaleTax)
	{
		_onChangeSaleTax = onChangeSaleTax;
	}

	public String getTaxPurchase()
	{
		return _taxPurchase;
	}

	public BigDecimal getTaxPurchaseValue()
	{
		return _taxPurchaseValue;
	}

	public Integer getProductType()
	{
		return _productType;
	}

	public String getName()
	{
		return _name;
	}

	public String getName2()
	{
		return _name2;
	}

	public String getOriginalName()
	{
		return _originalName;
	}

	public String getCatalogIndex()
	{
		return _catalogIndex;
	}

	public String getTradeIndex()
	{
		return _tradeIndex;
	}

	public String getSWWKU()
	{
		return _SWWKU;
	}

	public String getPKWIU()
	{
		return _PKWIU;
	}

	public String getLocalisation()
	{
		return _localisation;
	}

	public boolean isStockChange()
	{
		return _stockChange;
	}

	public boolean isDiscountable()
	{
		return _discountable;
	}

	public Date getPromoDateBeg()
	{
		return _promoDateBeg;
	}

	public Date getPromoDateEnd()
	{
		return _promoDateEnd;
	}

	public BigDecimal getPromoNetPrice()
	{
		return _promoNetPrice;
	}

	public BigDecimal getPromoGrossPrice()
	{
		return _promoGrossPrice;
	}

	public boolean isPromoPriceDiscountable()
	{
		return _promoPriceDiscountable;
	}

	public String getWarning()
	{
		return _warning;
	}

	public Boolean getShowWarning()
	{
		return _showWarning;
	}

	public String getDescription()
	{
		return _description;
	}

	public String getRemarks()
	{
		return _remarks;
	}

	public boolean getWarehouseLock()
	{
		return _warehouseLock;
	}

	public String getBarCode()
	{
		return _barCode;
	}

	public BigDecimal getPromoDiscountPercent()
	{
		return _promoDiscountPercent;
	}

	public String getFullName()
	{
		return _fullName;
	}

	/**
	 * The full name, or the name when the full name is empty, cut to the ProductNameLength
	 * parameter (80 when unset) with ".." appended when longer.
	 */
	public String getFullNameWithParameterCheck()
	{
		// Picks the first usable name: fullName when non-empty, else name even if empty, else
		// name2 when name is null. Example: fullName "" and name null fall through to name2.
		String s = (_fullName != null && _fullName.length() > 0) ? _fullName : _name;
		if (s == null)
			s = _name2;
		// All three names null gives an empty string without asking for the parameter.
		if (s == null)
			return "";
		// Looked up on each call; the product keeps no copy of the limit.
		int maxSize = ParameterManager.getInteger(ParameterType.ProductNameLength, 80);
		// Example with a limit of 80: a 95-character name becomes its first 80 characters plus
		// "..", 82 in all, while a name of exactly 80 comes back whole.
		if (s.length() > maxSize)
			return s.substring(0, maxSize) + "..";
		return s;
	}

	public String getIndexProducer()
	{
		return _indexProducer;
	}

	public String getCN_Code()
	{
		return _CN_Code;
	}

	public String getCountry()
	{
		return _country;
	}

	public String getProducer()
	{
		return _producer;
	}
}
