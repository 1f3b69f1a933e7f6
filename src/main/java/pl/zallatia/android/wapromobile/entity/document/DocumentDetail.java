package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.OnValueChange;
import ZallaTia.Common.Exception.ExceptionHandler;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.wapromobile.Const;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductPriceInfo;
import pl.zallatia.android.wapromobile.entity.dictionary.Warehouse;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductUnit;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPrice;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPriceType;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.entity.sku.TradeOperationType;
import pl.zallatia.android.wapromobile.repository.product.ProductUnitRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.Validate;

public class DocumentDetail extends BasePersistanceEntityElement implements Cloneable, Comparable<DocumentDetail>
{
	/**
	 * Finds ProductUnit rows by ProductUniqueId and UnitId for the base and current units.
	 * initialize takes it from the document only when none is set yet, and copyValues gives the
	 * copy the same instance.
	 */
	private ProductUnitRepository _productUnitRepository;
	/**
	 * Labels published through setDiscountLabel. setDiscountModifier picks AdditionLabel when the
	 * modifier is positive and DiscountLabel otherwise; both constructors start with DiscountLabel
	 * to match the initial modifier of -1.
	 */
	private static final String AdditionLabel = "Narzut %";
	private static final String DiscountLabel = "Rabat %";

	/**
	 * One Entity descriptor for the DocumentDetail entity type, shared by every instance and
	 * passed to the base class in each constructor.
	 */
	private static final Entity _entity = new Entity(EntityType.DocumentDetail.getValue());

	public static final DocumentDetail EMPTY = new DocumentDetail();

	public boolean getUpdateDocumentPos()
	{
		return _updateDocumentPos;
	}

	public void setUpdateDocumentPos(boolean _UpdateDocumentPos)
	{
		this._updateDocumentPos = _UpdateDocumentPos;
	}

	/**
	 * Defaults to true; this class only stores it and exposes it through the getter and setter
	 * above.
	 */
	private boolean _updateDocumentPos = true;

	/**
	 * Conversion rate in force before the latest unit change. obliczCeneZaJM divides the new rate
	 * by it to rescale the price, and sSavePriceDiscounted builds its price with it.
	 */
	protected BigDecimal _oldConversionRate;

	/**
	 * Chooses the leading side of every price. With KNetto the net amount is set or rounded and
	 * the gross one derived through the tax rate; otherwise the gross amount leads and the net one
	 * is derived.
	 */
	protected PriceForm _priceForm;
	/**
	 * Sale selects the sale tax and sale units; any other operation selects the purchase ones.
	 */
	protected TradeOperationType _tradeOperation;
	/**
	 * Header discount mode from the last setHeaderDiscount call made with header discounts
	 * enabled. When it is KZmienNaWszystkichPozycjach, saveDiscount reports zero for the position.
	 */
	protected HdrDiscountMode _discountMode;
	/**
	 * Per-unit discount amounts and row worths after the position discount only, written by
	 * updateValues. The row worths are copied into _worthNet and _worthGross.
	 */
	protected BigDecimal _netDiscountWorth;
	protected BigDecimal _grossDiscountWorth;
	protected BigDecimal _rowNetWorth;
	protected BigDecimal _rowGrossWorth;
	/**
	 * Per-unit prices and row worths after both the position and header discounts, written by
	 * setHeaderDiscount; initialize resets the two worths to zero.
	 */
	protected BigDecimal _netPriceAllDiscounts;
	protected BigDecimal _grossPriceAllDiscounts;
	protected BigDecimal _worthNetAllDiscounts;
	protected BigDecimal _worthGrossAllDiscounts;

	/**
	 * Document context taken over in initialize and passed to every price calculation and price
	 * list load.
	 */
	protected Date _forDate;
	protected Customer _customer;
	/**
	 * Product-in-warehouse record found by _productUniqueId in initialize. It supplies the
	 * product, its units, tax rates and local stock, so nearly every method needs initialize to
	 * have run.
	 */
	protected ProductWarehouse _productWarehouse;
	/**
	 * _currentPrice holds the undiscounted unit price in the current unit. _currentPriceDiscount
	 * holds the price after the position discount and is written only by updateValues.
	 */
	protected CalculatedPrice _currentPrice;
	protected CalculatedPrice _currentPriceDiscount;
	/**
	 * _currentUnit is the unit the user works in and _baseProductUnit is the warehouse record's
	 * own unit. Either one is a fake ProductUnit when the repository has no row for it.
	 */
	protected ProductUnit _currentUnit;
	protected ProductUnit _baseProductUnit;
	/**
	 * Quantity this line already held when it is opened for editing: the reserved quantity for
	 * ZamowienieOdb documents, the ordinary quantity otherwise, and zero for a new line.
	 * stockAvailable adds it back to local stock.
	 */
	protected BigDecimal _previousQuantity;
	/**
	 * Sign that setDiscount applies to the discount magnitude. +1 keeps discounts positive and
	 * goes with AdditionLabel; -1 makes them negative and goes with DiscountLabel.
	 */
	protected Integer _discountModifier;
	protected String _discountLabel;
	/**
	 * Cleared in initialize, set through setisFlag, which fires a Flag event, and carried over by
	 * copyValues.
	 */
	protected boolean _flag;
	/**
	 * Price list for the product. Null means not loaded yet, so getPriceList loads it on demand;
	 * setUnitId reloads it through setPriceList.
	 */
	protected List<ProductPriceInfo> _priceInfoList;
	/**
	 * False only for lines built with the product-id and detail-id constructor.
	 * setStartupConditions then calculates the price and default unit once and sets it to true.
	 */
	protected boolean _startupConditionsSet;
	/**
	 * Registers a callback that updateValues fires at the end of every run.
	 */
	public void setValueChanged(OnValueChange eventMethod)
	{
		_valueChanged = eventMethod;
	}

	/**
	 * Registers a callback that setUnitId fires after the unit, price and price list have been
	 * switched.
	 */
	public void setOnUnitIdChanged(OnValueChange onUnitIdChanged)
	{
		_onUnitIdChanged = onUnitIdChanged;
	}

	protected OnValueChange _valueChanged;
	protected OnValueChange _onUnitIdChanged;
	/**
	 * Product model supplied from outside through setProductOpt; getFullName takes its name from
	 * it.
	 */
	protected Product _productOpt;

	/**
	 * Read once per instance in the constructors, and 0 when the read fails. A negative value
	 * leaves the discount floor at Const.KMaxRabat; 0 and positive values change it as
	 * calculateMaxPositionDiscount describes.
	 */
	private Integer _maximumDocumentPositionDiscountOffsetParameter;

	/**
	 * Lowest discount that setDiscount and setDiscountForCopyDoc accept, recomputed by
	 * calculateMaxPositionDiscount before each clamp.
	 */
	private BigDecimal _maxPositionDiscount;
	/**
	 * When true, updateValues copies the leading price from _currentPrice and derives the other
	 * one through the tax rate. Setters that enter a price, discount or quantity set it to false
	 * around their updateValues call, so both prices are copied from _currentPrice as they are.
	 */
	private boolean _recalculateNetPriceGrossPrice;
	/**
	 * Pomocnicza zmienna wskazujaca, czy wartosci zostaly juz przeliczone w updateValues().
	 */
	private boolean _valuesUpdated;

	/**
	 * Flaga oznaczająca, czy jest to duplikat (czy isnieje identyczna pozycja).
	 */
	private boolean isDuplicate;

	/**
	 * Flaga do kontrolowania wyświetlania komunikatu ostrzegawczego.
	 */
	private boolean isWarningShown;

	/**
	 * Sets only the defaults. Ids, prices and quantities stay null and _startupConditionsSet stays
	 * false, so the fields must be filled and initialize called before the price and quantity
	 * setters can run.
	 */
	public DocumentDetail()
	{
		super(_entity);

		_flag = false;
		_priceInfoList = null;
		_docAttributeValueList = null;
		_valueChanged = null;
		_onUnitIdChanged = null;

		// A failed parameter read falls back to 0, so construction itself does not throw.
		try
		{
			_maximumDocumentPositionDiscountOffsetParameter = ParameterManager.getInteger(ParameterType.MaximumDocumentPositionDiscountOffset);
		}
		catch (Exception ex)
		{
			_maximumDocumentPositionDiscountOffsetParameter = 0;
		}

		_maxPositionDiscount = null;

		// New lines start with a negative discount sign; initialize later takes the sign from the
		// stored discount.
		_discountModifier = -1;
		_discountLabel = DiscountLabel;
		_recalculateNetPriceGrossPrice = true;

		isDuplicate = false;
		isWarningShown = false;
	}

	/**
	 * Applies the same defaults as the no-arg constructor, and the two must be kept in step. It
	 * then copies the stored columns from the parameter object and marks startup conditions as
	 * set, so setStartupConditions does nothing for lines built this way.
	 */
	public DocumentDetail(DocumentDetailParameter parameter)
	{
		super(_entity);

		_flag = false;
		_priceInfoList = null;
		_docAttributeValueList = null;
		_valueChanged = null;
		_onUnitIdChanged = null;

		try
		{
			_maximumDocumentPositionDiscountOffsetParameter = ParameterManager.getInteger(ParameterType.MaximumDocumentPositionDiscountOffset);
		}
		catch (Exception ex)
		{
			_maximumDocumentPositionDiscountOffsetParameter = 0;
		}

		_maxPositionDiscount = null;

		_discountModifier = -1;
		_discountLabel = DiscountLabel;
		_recalculateNetPriceGrossPrice = true;

		isDuplicate = false;
		isWarningShown = false;

		this._documentDetailId = parameter._documentDetailId;
		this._tradeDocumentId = parameter._tradeDocumentId;
		this._warehouseDocumentId = parameter._warehouseDocumentId;
		this._orderDocumentId = parameter._orderDocumentId;
		this._documentPos = parameter._documentPos;
		this._productUniqueId = parameter._productUniqueId;
		this._warehouseId = parameter._warehouseId;
		this._productType = parameter._productType;
		this._stockChange = parameter._stockChange;
		this._taxCode = parameter._taxCode;
		this._taxValue = parameter._taxValue;
		this._netPrice = parameter._netPrice;
		this._grossPrice = parameter._grossPrice;
		this._discount = parameter._discount;
		this._discountTotal = parameter._discountTotal;
		this._netPriceDiscount = parameter._netPriceDiscount;
		this._grossPriceDiscount = parameter._grossPriceDiscount;
		this._baseQuantity = parameter._baseQuantity;
		this._quantity = parameter._quantity;
		this._reserved = parameter._reserved;
		this._unitId = parameter._unitId;
		this._conversionRate = parameter._conversionRate;
		this._worthNet = parameter._worthNet;
		this._worthGross = parameter._worthGross;
		this._remarks = parameter._remarks;
		this._priceType = parameter._priceType;
		this._currencyPriceNet = parameter._currencyPriceNet;
		this._currencyPriceGross = parameter._currencyPriceGross;
		this._currencyWorthNet = parameter._currencyWorthNet;
		this._currencyWorthGross = parameter._currencyWorthGross;
		this._realised = parameter._realised;
		this._synchState = parameter._synchState;

		this._startupConditionsSet = true;
	}

	/**
	 * Starts from an empty DocumentDetailParameter, sets only the product and detail ids, and
	 * clears _startupConditionsSet. After initialize, setStartupConditions will then calculate the
	 * price and pick the default unit.
	 */
	public DocumentDetail(Integer productUniqueId, Integer documentDetailId) throws Exception
	{
		this(new DocumentDetailParameter());
		_productUniqueId = productUniqueId;
		_startupConditionsSet = false;
		_documentDetailId = documentDetailId;

	}

	/**
	 * Computes the floor for the discount setters. It starts at Const.KMaxRabat and changes only
	 * when the offset parameter is 0 or positive. A valid price-list index gives that entry's
	 * discount, or zero when the entry has none. Without an index, offset 0 with a negative
	 * modifier ties the floor to the current price's own discount. A positive offset then
	 * overrides both cases. The branches read _currentPrice and _discount, so initialize must have
	 * run.
	 */
	private void calculateMaxPositionDiscount()
	{
		_maxPositionDiscount = Const.KMaxRabat;

		if (_maximumDocumentPositionDiscountOffsetParameter.equals(0) || (_maximumDocumentPositionDiscountOffsetParameter.compareTo(0) > 0))
		{

			if ((_priceIndex != null) && (getPriceList() != null))
			{
				// An index outside the list leaves the floor at Const.KMaxRabat.
				if ((_priceIndex >= 0) && (_priceIndex < getPriceList().size()))
				{
					ProductPriceInfo ppi = getPriceList().get(_priceIndex);
					BigDecimal productDiscount = ppi.getDiscount();
					if (productDiscount != null)
					{
						_maxPositionDiscount = productDiscount;
					}
					else
					{
						_maxPositionDiscount = BigDecimal.ZERO;
					}
				}
			}
			else
			{
				// With offset 0 and a negative modifier, a new discount below the price's own
				// discount d sets the floor to (0 - d) times the modifier. For modifier -1 and d =
				// -5 that is -5, so a requested -8 is raised to -5.
				if (_maximumDocumentPositionDiscountOffsetParameter.equals(0) && _discountModifier.compareTo(0) < 0)
				{
					if (_discount.compareTo(_currentPrice.getDiscount()) < 0)
					{
						_maxPositionDiscount = BigDecimal.ZERO;
						_maxPositionDiscount = _maxPositionDiscount.subtract(_currentPrice.getDiscount(), MathContext.DECIMAL128);
						_maxPositionDiscount = _maxPositionDiscount.multiply(BigDecimal.valueOf(_discountModifier));
					}
					else
					{
						_maxPositionDiscount = Const.KMaxRabat;
					}
				}
				// A positive price discount with offset 0 and a negative modifier sets the floor
				// to zero, so a negative discount is raised to 0.
				if (_maximumDocumentPositionDiscountOffsetParameter.equals(0) && _currentPrice.getDiscount().compareTo(BigDecimal.ZERO) > 0 && _discountModifier.compareTo(0) < 0)
				{
					_maxPositionDiscount = BigDecimal.ZERO;
				}
			}

			// A positive offset replaces whatever was chosen above, including the price-list
			// value. The floor becomes the price's own discount if that is negative, else zero,
			// minus the offset: discount -5 with offset 10 gives -15, and discount 3 with offset
			// 10 gives -10.
			if (_maximumDocumentPositionDiscountOffsetParameter.compareTo(0) > 0)
			{
				_maxPositionDiscount = BigDecimal.ZERO;

				if (_currentPrice.getDiscount().compareTo(BigDecimal.ZERO) < 0)
				{
					_maxPositionDiscount = _currentPrice.getDiscount();
				}

				_maxPositionDiscount = _maxPositionDiscount.subtract(new BigDecimal(_maximumDocumentPositionDiscountOffsetParameter), MathContext.DECIMAL128);
			}

		}

		// Whatever the branches produced, the floor never goes below Const.KMaxRabat.
		if (_maxPositionDiscount.compareTo(Const.KMaxRabat) < 0)
		{
			_maxPositionDiscount = Const.KMaxRabat;
		}
	}

	/**
	 * Creates an instance of the concrete subclass (DocumentTradeDetail, DocumentWarehouseDetail
	 * or DocumentOrderDetail) and fills it with copyValues. Any other runtime class, including a
	 * plain DocumentDetail, gets CloneNotSupportedException.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{

		DocumentDetail clone = null;
		if (this instanceof DocumentTradeDetail)
		{
			clone = new DocumentTradeDetail();
		}
		else if (this instanceof DocumentWarehouseDetail)
		{
			clone = new DocumentWarehouseDetail();
		}
		else if (this instanceof DocumentOrderDetail)
		{
			clone = new DocumentOrderDetail();
		}

		if (clone != null)
		{
			((DocumentDetail) clone).copyValues(this);
		}
		else
		{
			throw new CloneNotSupportedException("Ta instancja pozycji dokumentu nie obsługuje kolonowania.");
		}
		return clone;

	}

	/**
	 * Copies the state of an initialized source. Scalar values pass through Cloner.clone; the
	 * warehouse record, units and price objects are cloned; the repository, customer and attribute
	 * list are shared by reference. The source's _tradeOperation, _priceForm, _productWarehouse,
	 * units and prices must be non-null, or this throws NullPointerException. Fields not assigned
	 * here, such as callbacks, document type and status, discount mode and the all-discount
	 * prices, keep the target's constructor defaults, so a new field must be added here to carry
	 * over in clone().
	 */
	public void copyValues(DocumentDetail source) throws CloneNotSupportedException
	{
		_productUnitRepository = source._productUnitRepository;
		_documentDetailId = (Integer) Cloner.clone(source._documentDetailId);
		_tradeDocumentId = (Integer) Cloner.clone(source._tradeDocumentId);
		_warehouseDocumentId = (Integer) Cloner.clone(source._warehouseDocumentId);
		_orderDocumentId = (Integer) Cloner.clone(source._orderDocumentId);
		_documentPos = (Integer) Cloner.clone(source._documentPos);
		_productUniqueId = (Integer) Cloner.clone(source._productUniqueId);
		_warehouseId = (Integer) Cloner.clone(source._warehouseId);
		_productType = (Integer) Cloner.clone(source._productType);
		_stockChange = (Boolean) Cloner.clone(source._stockChange);
		_taxCode = (String) Cloner.clone(source._taxCode);
		_taxValue = (BigDecimal) Cloner.clone(source._taxValue);
		_netPrice = (BigDecimal) Cloner.clone(source._netPrice);
		_grossPrice = (BigDecimal) Cloner.clone(source._grossPrice);
		_discount = (BigDecimal) Cloner.clone(source._discount);
		_discountTotal = (BigDecimal) Cloner.clone(source._discountTotal);
		_netPriceDiscount = (BigDecimal) Cloner.clone(source._netPriceDiscount);
		_grossPriceDiscount = (BigDecimal) Cloner.clone(source._grossPriceDiscount);
		_quantity = (BigDecimal) Cloner.clone(source._quantity);
		_baseQuantity = (BigDecimal) Cloner.clone(source._baseQuantity);
		_reserved = (BigDecimal) Cloner.clone(source._reserved);
		_unitId = (Integer) Cloner.clone(source._unitId);
		_conversionRate = (BigDecimal) Cloner.clone(source._conversionRate);
		_worthNet = (BigDecimal) Cloner.clone(source._worthNet);
		_worthGross = (BigDecimal) Cloner.clone(source._worthGross);
		_rowNetWorth = (BigDecimal) Cloner.clone(source._rowNetWorth);
		_rowGrossWorth = (BigDecimal) Cloner.clone(source._rowGrossWorth);
		_currencyPriceNet = (BigDecimal) Cloner.clone(source._currencyPriceNet);
		_currencyPriceGross = (BigDecimal) Cloner.clone(source._currencyPriceGross);
		_currencyWorthNet = (BigDecimal) Cloner.clone(source._currencyWorthNet);
		_currencyWorthGross = (BigDecimal) Cloner.clone(source._currencyWorthGross);
		_remarks = (String) Cloner.clone(source._remarks);
		_priceType = (Integer) Cloner.clone(source._priceType);
		_tradeOperation = TradeOperationType.getTradeOperationType(source._tradeOperation.getValue());
		_customer = source._customer;
		_forDate = (Date) Cloner.clone(source._forDate);
		_productWarehouse = (ProductWarehouse) source._productWarehouse.clone();
		_baseProductUnit = (ProductUnit) source._baseProductUnit.clone();
		_currentUnit = (ProductUnit) source._currentUnit.clone();
		_oldConversionRate = (BigDecimal) Cloner.clone(source._oldConversionRate);
		_currentPrice = (CalculatedPrice) source._currentPrice.clone();
		_currentPriceDiscount = (CalculatedPrice) source._currentPriceDiscount.clone();
		_priceForm = PriceForm.getPriceForm(source._priceForm.getValue());
		// The copy always gets a non-null list of cloned entries, empty when the source has none.
		// Reading source.getPriceList() may load the source's list first, and because the copy's
		// list is non-null, the copy never loads its own later.
		_priceInfoList = new ArrayList<ProductPriceInfo>();
		if (source.getPriceList() != null)
		{
			for (ProductPriceInfo ppi : source.getPriceList())
			{
				_priceInfoList.add((ProductPriceInfo) ppi.clone());
			}
		}
		_worthNetAllDiscounts = (BigDecimal) Cloner.clone(source._worthNetAllDiscounts);
		_worthGrossAllDiscounts = (BigDecimal) Cloner.clone(source._worthGrossAllDiscounts);
		_priceIndex = (Integer) Cloner.clone(source._priceIndex);
		_discountModifier = (Integer) Cloner.clone(source._discountModifier);
		_userQuantity = (BigDecimal) Cloner.clone(source._userQuantity);
		_userReserved = (BigDecimal) Cloner.clone(source._userReserved);
		_reservedChange = (Boolean) Cloner.clone(source._reservedChange);
		_autoReservation = (Boolean) Cloner.clone((source._autoReservation));
		_flag = source._flag;
		_previousQuantity = (BigDecimal) Cloner.clone(source._previousQuantity);
		_userQuantityText = (String) Cloner.clone(source._userQuantityText);
		_realised = (BigDecimal) Cloner.clone(source._realised);
		_docAttributeValueList = source._docAttributeValueList;
		_synchState = (Integer) Cloner.clone(source._synchState);

	}

	public void setProductOpt(Product product)
	{
		_productOpt = product;
	}

	public Product getProductOpt()
	{
		return _productOpt;
	}

	public BigDecimal getWorthNetAllDiscounts()
	{
		return _worthNetAllDiscounts;
	}

	public BigDecimal getWorthGrossAllDiscounts()
	{
		return _worthGrossAllDiscounts;
	}

	public BigDecimal getCurrencyPriceNet()
	{
		return _currencyPriceNet;
	}

	public BigDecimal getCurrencyPriceGross()
	{
		return _currencyPriceGross;
	}

	public BigDecimal getCurrencyWorthNet()
	{
		return _currencyWorthNet;
	}

	public BigDecimal getCurrencyWorthGross()
	{
		return _currencyWorthGross;
	}

	public void setCurrencyPriceNet(BigDecimal _currencyPriceNet)
	{
		this._currencyPriceNet = _currencyPriceNet;
	}

	public void setCurrencyPriceGross(BigDecimal _currencyPriceGross)
	{
		this._currencyPriceGross = _currencyPriceGross;
	}

	public void setCurrencyWorthNet(BigDecimal _currencyWorthNet)
	{
		this._currencyWorthNet = _currencyWorthNet;
	}

	public void setCurrencyWorthGross(BigDecimal _currencyWorthGross)
	{
		this._currencyWorthGross = _currencyWorthGross;
	}

	public void setWorthGrossAllDiscounts(BigDecimal value)
	{
		_worthGrossAllDiscounts = value;
	}

	/**
	 * Reloads the price list unconditionally. Unlike getPriceList, it always passes false where
	 * getPriceList passes isGoldDoc, and it lets exceptions propagate.
	 */
	public void setPriceList() throws Exception
	{
		_priceInfoList = CalculatedPrice.getPriceList(_customer, _productWarehouse, _tradeOperation, _unitId, _priceForm, _forDate, false, _conversionRate);
	}

	/**
	 * Pobiera listę cen klienta dla aktualnie wybranego produktu dla danego cennika.
	 */
	public List<ProductPriceInfo> getPriceList()
	{
		// Loads lazily; isGoldDoc is true only for PZ, PW and ZamowienieDost documents. Any
		// failure, including the NullPointerException from getDocumentType before initialize has
		// set the type, goes to ExceptionHandler and leaves the list null, so the next call tries
		// again.
		if (_priceInfoList == null)
		{
			try
			{
				boolean isGoldDoc = false;

				int typeDoc = getDocumentType();
				if (typeDoc == DocumentType.PZ.getValue() || typeDoc == DocumentType.PW.getValue()
						|| typeDoc == DocumentType.ZamowienieDost.getValue())
				{
					isGoldDoc = true;
				}

				_priceInfoList = CalculatedPrice.getPriceList(_customer, _productWarehouse, _tradeOperation, _unitId, _priceForm, _forDate, isGoldDoc, _conversionRate);
			}
			catch (Exception ex)
			{
				ExceptionHandler.handleException(ex);
			}
		}
		return _priceInfoList;
	}

	/**
	 * Binds the line to its document and must run before the price, quantity and unit setters. It
	 * copies the document context, finds the warehouse record, tax, base and current units and
	 * conversion rate, builds both price objects, derives the user quantities and runs
	 * updateValues. With isEditPrevious, the quantity already on the line is remembered for
	 * stockAvailable.
	 */
	public void initialize(Document document, Date forDate, boolean isEditPrevious) throws Exception
	{
		// Cleared here and set again by the updateValues call at the end.
		_valuesUpdated = false;

		// A repository that is already set, for example one shared by copyValues, is kept.
		if (_productUnitRepository == null)
		{
			_productUnitRepository = document.getProductUnitRepository();
		}

		_tradeOperation = document.getTradeOperationType();
		_customer = document.getCustomer();
		_forDate = forDate;
		_priceForm = PriceForm.getPriceForm(document.getPriceForm());

		_productWarehouse = ProductWarehouse.find(_productUniqueId);
		Validate.notNull(_productWarehouse, "Nie znaleziono produktu na magazynie.");
		// Stock and reservation changes need both the document and the product to allow stock
		// changes.
		_stockChange = document.isStockChange() && _productWarehouse.getProduct().isStockChange();
		_reservedChange = document.isReservedChange() && _productWarehouse.getProduct().isStockChange();
		// Auto reservation is on only when the document value equals 1; null or any other value
		// turns it off.
		_autoReservation = document.getAutoReservation() != null ? (document.getAutoReservation().compareTo(1) == 0 ? true : false) : false;
		_productType = _productWarehouse.getProduct().getProductType();
		_warehouseId = _productWarehouse.getWarehouseId();
		_taxValue = getProductTaxValue();
		_taxCode = getProductTaxCode();

		_documentType = document.getType();
		_documentStatus = document.getStatus();

		if (isEditPrevious)
		{
			if (document.getType() != DocumentType.ZamowienieOdb.getValue())
			{
				_previousQuantity = (BigDecimal) Cloner.clone(_quantity);
			}
			else
			{
				_previousQuantity = (BigDecimal) Cloner.clone(_reserved);
			}
		}
		else
		{
			_previousQuantity = BigDecimal.ZERO;
		}

		// The base unit is the warehouse record's unit. A missing repository row is replaced by a
		// fake ProductUnit, so later conversion-rate reads have an object to call.
		Integer ppd_unitId = _productWarehouse.getUnitId();
		EntityIdentity id = new EntityIdentity();
		id.addValue("ProductUniqueId", _productWarehouse.getProductUniqueId());
		id.addValue("UnitId", ppd_unitId);
		_baseProductUnit = (ProductUnit) _productUnitRepository.find(id);
		if (_baseProductUnit == null)
		{
			_baseProductUnit = ProductUnit.createFakeProductUnit(_productUniqueId, ppd_unitId);
		}

		// With no stored unit, DetailSaveMode picks the default. Modes 2 and 3 give the warehouse
		// unit; mode 4 gives the sale unit for sales and the warehouse unit otherwise; mode 5
		// gives the warehouse unit for sales and the purchase unit otherwise. Other modes, or a
		// null unit from these getters, fall through to the next step.
		Integer dns = ParameterManager.getInteger(ParameterType.DetailSaveMode);

		if (_unitId == null)
		{
			if (dns == 3 || dns == 2)
			{
				_unitId = _productWarehouse.getUnitId();
			}
			else if (dns == 4)
			{
				_unitId = (_tradeOperation == TradeOperationType.Sale) ? _productWarehouse.getSaleUnitId() : _productWarehouse.getUnitId();
			}
			else if (dns == 5)
			{
				_unitId = (_tradeOperation == TradeOperationType.Sale) ? _productWarehouse.getUnitId() : _productWarehouse.getPurchaseUnitId();
			}
		}

		// Last resort: the sale unit for sales, the purchase unit for any other operation.
		if (_unitId == null)
		{
			_unitId = (_tradeOperation == TradeOperationType.Sale) ? _productWarehouse.getSaleUnitId() : _productWarehouse.getPurchaseUnitId();
		}

		id = new EntityIdentity();
		id.addValue("ProductUniqueId", _productWarehouse.getProductUniqueId());
		id.addValue("UnitId", _unitId);
		_currentUnit = (ProductUnit) _productUnitRepository.find(id);
		if (_currentUnit == null)
		{
			_currentUnit = ProductUnit.createFakeProductUnit(_productUniqueId, _unitId);
		}

		// A stored conversion rate takes precedence over the unit's own rate. _oldConversionRate
		// starts equal to it, so the first unit change rescales the price relative to this rate.
		if (_conversionRate == null)
		{
			_conversionRate = _currentUnit.getConversionRate();
		}
		_oldConversionRate = (BigDecimal) Cloner.clone(_conversionRate);

		// The undiscounted price starts from the stored price type, prices and discount;
		// updateValues fills the discounted price object.
		_currentPrice = new CalculatedPrice(_customer, _tradeOperation, _productWarehouse, (Integer) Cloner.clone(_unitId), (BigDecimal) Cloner.clone(_conversionRate));
		_currentPrice.setPriceType(CalculatedPriceType.getProductPriceType(_priceType));
		_currentPrice.setNetPrice((BigDecimal) Cloner.clone(_netPrice));
		_currentPrice.setGrossPrice((BigDecimal) Cloner.clone(_grossPrice));
		_currentPrice.setDiscount((BigDecimal) Cloner.clone(_discount));

		_currentPriceDiscount = new CalculatedPrice(_customer, _tradeOperation, _productWarehouse, (Integer) Cloner.clone(_unitId), (BigDecimal) Cloner.clone(_conversionRate));

		// A line stored with PriceNoPrice has no price yet. The price is calculated for the date,
		// the leading side is taken and the other derived through the tax rate, the calculated
		// discount replaces the stored one when present, and the calculated price type is adopted.
		// Otherwise the stored leading price, rounded to 2 decimals, is pushed into _currentPrice
		// with the tax rate.
		if (_priceType.compareTo(CalculatedPriceType.PriceNoPrice.getValue()) == 0)
		{

			_currentPrice.calculate(forDate, true);
			if (_priceForm == PriceForm.KNetto)
			{
				_netPrice = (BigDecimal) Cloner.clone(_currentPrice.getNetPrice());
				_grossPrice = DocumentMath.calculateGross(_netPrice, _taxValue);
			}
			else
			{
				_grossPrice = (BigDecimal) Cloner.clone(_currentPrice.getGrossPrice());
				_netPrice = DocumentMath.calculateNet(_grossPrice, _taxValue);
			}
			_discount = (_currentPrice.getDiscount() != null) ? (BigDecimal) Cloner.clone(_currentPrice.getDiscount()) : _discount;
			_priceType = (Integer) Cloner.clone(_currentPrice.getPriceType().getValue());
		}
		else
		{
			if (_priceForm == PriceForm.KNetto)
			{
				_currentPrice.setNetPrice(DocumentMath.roundToBigDecimal(_netPrice, 2), _taxValue);
			}
			else
			{
				_currentPrice.setGrossPrice(DocumentMath.roundToBigDecimal(_grossPrice, 2), _taxValue);
			}
		}

		// User quantities are in the current unit: the stored quantity divided by the conversion
		// rate, to 6 decimals. For example, 24 at rate 12 shows as 2. _quantity and _reserved must
		// be non-null here.
		_userQuantity = DocumentMath.roundToBigDecimal(_quantity.divide(_conversionRate, MathContext.DECIMAL128), 6);
		_userReserved = DocumentMath.roundToBigDecimal(_reserved.divide(_conversionRate, MathContext.DECIMAL128), 6);
		_userQuantityText = _userQuantity != null ? Conversion.trimTrailingZeros(_userQuantity.toPlainString()) : null;
		// The all-discount worths stay zero until setHeaderDiscount fills them.
		_worthNetAllDiscounts = BigDecimal.ZERO;
		_worthGrossAllDiscounts = BigDecimal.ZERO;

		updateValues();

		// The modifier follows the sign of the stored discount: positive gives +1, zero or
		// negative gives -1. It is assigned directly, so setDiscount's clamping and events do not
		// run.
		if (_discount.compareTo(BigDecimal.ZERO) > 0)
		{
			_discountModifier = 1;
		}
		else
		{
			_discountModifier = -1;
		}
		_flag = false;
	}

	/**
	 * Runs once, after initialize, for lines built with the product-id constructor. It calculates
	 * the price for _forDate and switches to the sale or purchase unit through setUnitId, which
	 * rescales the price and stored quantity and reloads the price list.
	 */
	public void setStartupConditions() throws Exception
	{
		if (!_startupConditionsSet)
		{
			_currentPrice.calculate(_forDate, true);
			if (_tradeOperation == TradeOperationType.Sale)
			{
				setUnitId(_productWarehouse.getSaleUnitId());
			}
			else
			{
				setUnitId(_productWarehouse.getPurchaseUnitId());
			}
			_startupConditionsSet = true;
		}
	}

	/**
	 * Sale uses the product's sale tax rate; every other operation uses the purchase rate.
	 * initialize stores the result in _taxValue, but the pricing methods call this again each
	 * time.
	 */
	protected BigDecimal getProductTaxValue()
	{
		if (_tradeOperation == TradeOperationType.Sale)
		{
			return _productWarehouse.getProduct().getTaxSaleValue();
		}
		else
		{
			return _productWarehouse.getProduct().getTaxPurchaseValue();
		}
	}

	/**
	 * Picks the tax code the same way getProductTaxValue picks the rate.
	 */
	protected String getProductTaxCode()
	{
		if (_tradeOperation == TradeOperationType.Sale)
		{
			return _productWarehouse.getProduct().getTaxSale();
		}
		else
		{
			return _productWarehouse.getProduct().getTaxPurchase();
		}
	}

	/**
	 * Rescales the current price after _currentUnit has changed. The factor is the new rate
	 * divided by the old rate, so 10.00 per piece at rate 1 becomes 120.00 at rate 12. The leading
	 * side is rounded to 2 decimals and the tax rate is passed along for the other side.
	 * _oldConversionRate is overwritten first, so a second call without a unit change gives a
	 * factor of 1.
	 */
	protected void obliczCeneZaJM() throws Exception
	{
		if (ParameterManager.getInteger(ParameterType.DetailSaveMode) != 0)
		{
			ParameterManager.getInteger(ParameterType.DetailSaveMode);
		}

		_oldConversionRate = (BigDecimal) Cloner.clone(_conversionRate);
		_conversionRate = (BigDecimal) Cloner.clone(_currentUnit.getConversionRate());

		BigDecimal priceValue = getProductTaxValue();

		BigDecimal conversionFactor = _conversionRate.divide(_oldConversionRate, MathContext.DECIMAL128);

		if (_priceForm == PriceForm.KNetto)
		{
			_currentPrice.setNetPrice(DocumentMath.roundToBigDecimal(_currentPrice.getNetPrice().multiply(conversionFactor, MathContext.DECIMAL128), 2), priceValue);
		}
		else
		{
			_currentPrice.setGrossPrice(DocumentMath.roundToBigDecimal(_currentPrice.getGrossPrice().multiply(conversionFactor, MathContext.DECIMAL128), 2), priceValue);
		}
	}

	/**
	 * Recomputes everything that follows from _currentPrice, _discount and _userQuantity: the
	 * per-unit discount amount, the discounted price, the row worths and the exposed prices. It
	 * then fires property events and the value-changed callback. Every price, discount, quantity
	 * and unit setter ends up here.
	 */
	protected void updateValues() throws Exception
	{
		// The quantity is scaled only when DetailSaveMode is above 0 and not 2. The factor is then
		// the line's conversion rate over the base unit's rate; otherwise it stays 1.
		BigDecimal baseConversionFactor = BigDecimal.ONE;
		BigDecimal taxValue = getProductTaxValue();

		if ((ParameterManager.getInteger(ParameterType.DetailSaveMode) > 0) && (ParameterManager.getInteger(ParameterType.DetailSaveMode) != 2))
		{
			baseConversionFactor = _conversionRate.divide(_baseProductUnit.getConversionRate(), MathContext.DECIMAL128);
		}

		// Net form: the discount amount is the net price times the discount times OneHundredth,
		// rounded to 2 decimals. The amount is added to the price, so a negative discount lowers
		// it: net 100.00 with a -10 percent discount gives -10.00 and a discounted net of 90.00.
		if (_priceForm == PriceForm.KNetto)
		{
			// wartosc rabatu
			_netDiscountWorth = DocumentMath.roundToBigDecimal(_currentPrice.getNetPrice().multiply(_discount, MathContext.DECIMAL128).multiply(DocumentMath.OneHundredth, MathContext.DECIMAL128), 2);
			// The gross discount amount adds the VAT that vatN computes on the net amount.
			_grossDiscountWorth = _netDiscountWorth.add(DocumentMath.vatN(_netDiscountWorth, taxValue), MathContext.DECIMAL128);

			// cena z rabatem
			BigDecimal netPriceDisc = _currentPrice.getNetPrice().add(_netDiscountWorth, MathContext.DECIMAL128);
			// The gross discounted price adds the gross discount amount to the undiscounted gross
			// price instead of deriving it from the discounted net.
			BigDecimal grossPriceDisc = _currentPrice.getGrossPrice().add(_grossDiscountWorth, MathContext.DECIMAL128);
			_currentPriceDiscount.setNetPrice(netPriceDisc);
			_currentPriceDiscount.setGrossPrice(grossPriceDisc);

			// wartosci za pozycje
			_rowNetWorth = DocumentMath.roundToBigDecimal(netPriceDisc.multiply(DocumentMath.roundToBigDecimal(_userQuantity.multiply(baseConversionFactor, MathContext.DECIMAL128), 6),
					MathContext.DECIMAL128), 2);
			// Row worth is the discounted leading price times the base-scaled quantity rounded to
			// 6 decimals, then rounded to 2 decimals; 90.00 times 3 gives 270.00. The other side
			// adds VAT to it.
			_rowGrossWorth = _rowNetWorth.add(DocumentMath.vatN(_rowNetWorth, taxValue), MathContext.DECIMAL128);
		}
		else
		{
			// wartosc rabatu
			_grossDiscountWorth = DocumentMath.roundToBigDecimal(_currentPrice.getGrossPrice().multiply(_discount, MathContext.DECIMAL128).multiply(DocumentMath.OneHundredth, MathContext.DECIMAL128), 2);
			// The gross form mirrors the net one: the gross amounts lead, and vatB takes the VAT
			// part out of them to give the net amounts.
			_netDiscountWorth = _grossDiscountWorth.subtract(DocumentMath.vatB(_grossDiscountWorth, taxValue), MathContext.DECIMAL128);

			BigDecimal grossPriceDisc = _currentPrice.getGrossPrice().add(_grossDiscountWorth, MathContext.DECIMAL128);
			BigDecimal netPriceDisc = _currentPrice.getNetPrice().add(_netDiscountWorth, MathContext.DECIMAL128);
			_currentPriceDiscount.setGrossPrice(grossPriceDisc);
			_currentPriceDiscount.setNetPrice(netPriceDisc);

			// wartosc za pozycje
			_rowGrossWorth = DocumentMath.roundToBigDecimal(grossPriceDisc.multiply(DocumentMath.roundToBigDecimal(_userQuantity.multiply(baseConversionFactor, MathContext.DECIMAL128), 6),
					MathContext.DECIMAL128), 2);
			_rowNetWorth = _rowGrossWorth.subtract(DocumentMath.vatB(_rowGrossWorth, taxValue), MathContext.DECIMAL128);

		}

		// The stored worths are the row worths after the position discount only.
		_worthNet = (BigDecimal) Cloner.clone(_rowNetWorth);
		_worthGross = (BigDecimal) Cloner.clone(_rowGrossWorth);

		_currentPriceDiscount.setPriceType(_currentPrice.getPriceType());

		// Normally the leading price is copied and the other one derived. Setters that enter
		// values turn the flag off so both prices come straight from _currentPrice.
		if (_recalculateNetPriceGrossPrice)
		{
			if (_priceForm == PriceForm.KNetto)
			{
				_netPrice = (BigDecimal) Cloner.clone(_currentPrice.getNetPrice());
				_grossPrice = DocumentMath.calculateGross(_netPrice, taxValue);
			}
			else
			{
				_grossPrice = (BigDecimal) Cloner.clone(_currentPrice.getGrossPrice());
				_netPrice = DocumentMath.calculateNet(_grossPrice, taxValue);
			}
		}
		else
		{
			_netPrice = (BigDecimal) Cloner.clone(_currentPrice.getNetPrice());
			_grossPrice = (BigDecimal) Cloner.clone(_currentPrice.getGrossPrice());
		}

		// The events fire only after both prices have their final values.
		onPropertyChange("NetPrice", _netPrice);
		onPropertyChange("GrossPrice", _grossPrice);

		// _currentPriceDiscount must already be filled above before its prices are copied here.
		_netPriceDiscount = (BigDecimal) Cloner.clone(_currentPriceDiscount.getNetPrice());
		_grossPriceDiscount = (BigDecimal) Cloner.clone(_currentPriceDiscount.getGrossPrice());

		onPropertyChange("NetPriceDiscount", _netPriceDiscount);
		onPropertyChange("GrossPriceDiscount", _grossPriceDiscount);

		if (_valueChanged != null)
			_valueChanged.changed();

		// setUnitId reads this flag to skip a second recompute.
		_valuesUpdated = true;
	}

	/**
	 * Applies the document header discount on top of the position discount when the DiscountHeader
	 * parameter is on; otherwise the all-discount values mirror the position-discounted ones. With
	 * the parameter on, it also recomputes the currency worths when a currency gross price exists.
	 */
	public void setHeaderDiscount(HdrDiscountMode discountHeaderMode, BigDecimal headerDiscount) throws Exception
	{
		boolean discountOnHeaderFlag = ParameterManager.getBoolean(ParameterType.DiscountHeader);

		if (headerDiscount == null)
		{
			headerDiscount = BigDecimal.ZERO;
		}

		if (discountOnHeaderFlag)
		{

			boolean multiConversionFactor = false;
			// Base-unit scaling applies when DetailSaveMode is above 0 and not 2 and, if a
			// document status is known, that status is not KReceivedForEdit.
			if ((_documentStatus != null) ? ((ParameterManager.getInteger(ParameterType.DetailSaveMode) > 0) && (ParameterManager.getInteger(ParameterType.DetailSaveMode) != 2) && _documentStatus != DocumentStatus.KReceivedForEdit
					.getValue()) : ((ParameterManager.getInteger(ParameterType.DetailSaveMode) > 0) && (ParameterManager.getInteger(ParameterType.DetailSaveMode) != 2)))
			{

				multiConversionFactor = true;
			}

			BigDecimal taxValue = getProductTaxValue();

			_discountMode = discountHeaderMode;

			// Non-discountable products keep only their own position discount as the total.
			if (_productWarehouse.getProduct().isDiscountable())
			{
				switch (_discountMode)
				{
					// The header discount replaces the position discount, which is set to zero;
					// saveDiscount then also reports zero.
					case KZmienNaWszystkichPozycjach:
						_discountTotal = DocumentMath.roundToBigDecimal(headerDiscount, 2);
						_discount = BigDecimal.ZERO;
						break;
					// The header discount applies only when the line has no discount of its own.
					case KZmienGdyObecnyZerowy:
						if (_discount.compareTo(BigDecimal.ZERO) == 0)
						{
							_discountTotal = DocumentMath.roundToBigDecimal(headerDiscount, 2);
						}
						else
						{
							_discountTotal = DocumentMath.roundToBigDecimal(_discount, 2);
						}
						break;
					// The discounts compound as d + h + d·h·OneHundredth. Taken as percents, -10
					// and -5 give -15 + 0.5 = -14.5.
					case KKumulujZObecnym:
						_discountTotal = _discount.add(headerDiscount, MathContext.DECIMAL128);
						_discountTotal = _discountTotal.add(_discount.multiply(headerDiscount, MathContext.DECIMAL128).multiply(DocumentMath.OneHundredth, MathContext.DECIMAL128), MathContext.DECIMAL128);
						_discountTotal = DocumentMath.roundToBigDecimal(_discountTotal, 2);
						break;
				}
			}
			else
			{
				_discountTotal = DocumentMath.roundToBigDecimal(_discount, 2);
			}

			// Turns the total discount into a multiplier: a total of -14.5 taken as a percent
			// gives 0.855.
			BigDecimal discountTotalFactor = BigDecimal.ONE.add(_discountTotal.multiply(DocumentMath.OneHundredth, MathContext.DECIMAL128), MathContext.DECIMAL128);
			BigDecimal baseConversionFactor = BigDecimal.ONE;

			if (multiConversionFactor)
			{
				baseConversionFactor = _currentUnit.getConversionRate().divide(_baseProductUnit.getConversionRate(), MathContext.DECIMAL128);
			}

			if (_priceForm == PriceForm.KNetto)
			{
				// cena po wszystkich rabatach
				_netPriceAllDiscounts = DocumentMath.roundToBigDecimal(_currentPrice.getNetPrice().multiply(discountTotalFactor, MathContext.DECIMAL128), 2);
				// Net form: the net price after all discounts is rounded to 2 decimals, and the
				// gross price adds VAT from vatN.
				_grossPriceAllDiscounts = _netPriceAllDiscounts.add(DocumentMath.vatN(_netPriceAllDiscounts, taxValue), MathContext.DECIMAL128);

				// Modes other than 0, 2 and 3 use the user quantity alone. Modes 0 and 2 never set
				// multiConversionFactor, so only mode 3 can apply the base-unit factor here.
				if (ParameterManager.getInteger(ParameterType.DetailSaveMode) != 0 && ParameterManager.getInteger(ParameterType.DetailSaveMode) != 3
						&& ParameterManager.getInteger(ParameterType.DetailSaveMode) != 2)
				{
					_worthNetAllDiscounts = DocumentMath.roundToBigDecimal(_netPriceAllDiscounts.multiply(DocumentMath.roundToBigDecimal(_userQuantity, 6), MathContext.DECIMAL128), 2);
				}
				else
				{
					_worthNetAllDiscounts = DocumentMath.roundToBigDecimal(
							_netPriceAllDiscounts.multiply(DocumentMath.roundToBigDecimal(_userQuantity.multiply(baseConversionFactor, MathContext.DECIMAL128), 6), MathContext.DECIMAL128), 2);
				}

				_worthGrossAllDiscounts = _worthNetAllDiscounts.add(DocumentMath.vatN(_worthNetAllDiscounts, taxValue), MathContext.DECIMAL128);
			}
			else
			{
				// cena po wszystkich rabatach
				_grossPriceAllDiscounts = DocumentMath.roundToBigDecimal(_currentPrice.getGrossPrice().multiply(discountTotalFactor, MathContext.DECIMAL128), 2);
				// The gross form mirrors the net one, with vatB taking VAT out of the gross
				// amounts.
				_netPriceAllDiscounts = _grossPriceAllDiscounts.subtract(DocumentMath.vatB(_grossPriceAllDiscounts, taxValue), MathContext.DECIMAL128);

				if (ParameterManager.getInteger(ParameterType.DetailSaveMode) != 0 && ParameterManager.getInteger(ParameterType.DetailSaveMode) != 3
						&& ParameterManager.getInteger(ParameterType.DetailSaveMode) != 2)
				{
					_worthGrossAllDiscounts = DocumentMath.roundToBigDecimal(_grossPriceAllDiscounts.multiply(DocumentMath.roundToBigDecimal(_userQuantity, 6), MathContext.DECIMAL128), 2);
				}
				else
				{
					_worthGrossAllDiscounts = DocumentMath.roundToBigDecimal(
							_grossPriceAllDiscounts.multiply(DocumentMath.roundToBigDecimal(_userQuantity.multiply(baseConversionFactor, MathContext.DECIMAL128), 6), MathContext.DECIMAL128), 2);
				}

				_worthNetAllDiscounts = _worthGrossAllDiscounts.subtract(DocumentMath.vatB(_worthGrossAllDiscounts, taxValue), MathContext.DECIMAL128);
			}

			taxValue = getProductTaxValue();
			// The currency worths are recomputed from the currency gross price only when one
			// exists and the factor is not equal to BigDecimal.ONE. Objects.equals uses
			// BigDecimal.equals, which also compares scale, so 1.00 counts as different.
			if (_currencyPriceGross != null && !Objects.equals(discountTotalFactor, BigDecimal.ONE))
			{
				_currencyWorthGross = DocumentMath.roundToBigDecimal(getCurrencyPriceGross().multiply(discountTotalFactor, MathContext.DECIMAL128), 2);
				_currencyWorthNet = _currencyWorthGross.subtract(DocumentMath.vatB(_currencyWorthGross, taxValue), MathContext.DECIMAL128);
			}

			// A currency worth exactly equal to BigDecimal.ONE is replaced by the matching
			// currency price.
			if (Objects.equals(_currencyWorthGross, BigDecimal.ONE))
				_currencyWorthGross = getCurrencyPriceGross();
			if (Objects.equals(_currencyWorthNet, BigDecimal.ONE))
				_currencyWorthNet = getCurrencyPriceNet();

			onPropertyChange("CurrencyWorthNet", _currencyWorthNet);
			onPropertyChange("CurrencyWorthGross", _currencyWorthGross);

			modified();
		}
		else
		{
			// Without header discounts, the all-discount values are the position-discounted prices
			// and row worths from the last updateValues run.
			_netPriceAllDiscounts = (BigDecimal) Cloner.clone(_currentPriceDiscount.getNetPrice());
			_grossPriceAllDiscounts = (BigDecimal) Cloner.clone(_currentPriceDiscount.getGrossPrice());
			_worthNetAllDiscounts = (BigDecimal) Cloner.clone(_rowNetWorth);
			_worthGrossAllDiscounts = (BigDecimal) Cloner.clone(_rowGrossWorth);
		}
	}

	/**
	 * Sets the given side of _currentPrice, passing the tax rate along, and then recomputes
	 * through updateValues. The form passed in does not have to match _priceForm.
	 */
	public void setCurrentPrice(PriceForm priceForm, BigDecimal price) throws Exception
	{
		BigDecimal taxValue = getProductTaxValue();

		if (priceForm == PriceForm.KNetto)
		{
			_currentPrice.setNetPrice(price, taxValue);
		}
		else
		{
			_currentPrice.setGrossPrice(price, taxValue);
		}

		updateValues();
	}

	/**
	 * Builds a price object for saving from the all-discount prices of the last setHeaderDiscount
	 * call, using the conversion rate in force before the last unit change.
	 */
	public CalculatedPrice sSavePriceDiscounted() throws Exception
	{
		CalculatedPrice priceDisc = new CalculatedPrice(_customer, _tradeOperation, _productWarehouse, (Integer) Cloner.clone(_unitId), (BigDecimal) Cloner.clone(_oldConversionRate));
		priceDisc.setNetPrice((BigDecimal) Cloner.clone(_netPriceAllDiscounts));
		priceDisc.setGrossPrice((BigDecimal) Cloner.clone(_grossPriceAllDiscounts));
		return priceDisc;
	}

	/**
	 * Stored quantity times the current unit's conversion rate, rounded to 6 decimals; 2 at rate
	 * 12 gives 24.
	 */
	public BigDecimal saveQuantity()
	{
		return DocumentMath.roundToBigDecimal(_quantity.multiply(_currentUnit.getConversionRate()), 6);
	}

	/**
	 * Applies the same conversion to the reserved quantity.
	 */
	public BigDecimal saveReserved()
	{
		return DocumentMath.roundToBigDecimal(_reserved.multiply(_currentUnit.getConversionRate()), 6);
	}

	/**
	 * Zero when the header discount replaced position discounts, otherwise the position discount.
	 */
	public BigDecimal saveDiscount()
	{
		return _discountMode == HdrDiscountMode.KZmienNaWszystkichPozycjach ? BigDecimal.ZERO : _discount;
	}

	/**
	 * Quantity still available in base units: local stock plus what this line already holds, minus
	 * local reservations, divided by the base unit's rate and rounded to QuantityDecPlaces.
	 * Negative results become zero. Stock 50, held 10 and reserved 20 at rate 1 give 40.
	 */
	public BigDecimal stockAvailable() throws Exception
	{
		BigDecimal result;

		int decPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);

		result = _productWarehouse.getLocalStock().add(_previousQuantity);
		result = result.subtract(_productWarehouse.getLocalReserved());
		result = result.divide(_baseProductUnit.getConversionRate(), MathContext.DECIMAL128);
		result = DocumentMath.roundToBigDecimal(result, decPlaces);

		if (result.signum() < 0)
		{
			result = BigDecimal.ZERO;
		}

		return result;
	}

	/**
	 * Local reservations, clamped at zero.
	 */
	public BigDecimal localReservedAvailable()
	{
		BigDecimal result = _productWarehouse.getLocalReserved();
		if (result.signum() < 0)
		{
			result = BigDecimal.ZERO;
		}
		return result;
	}

	/**
	 * Local stock, clamped at zero.
	 */
	public BigDecimal localStockAvailable()
	{
		BigDecimal result = _productWarehouse.getLocalStock();
		if (result.signum() < 0)
		{
			result = BigDecimal.ZERO;
		}
		return result;
	}

	public ProductWarehouse getProductWarehouse()
	{
		return _productWarehouse;
	}

	public Customer getCustomer()
	{
		return _customer;
	}

	public TradeOperationType getTradeOperationType()
	{
		return _tradeOperation;
	}

	public PriceForm getPriceForm()
	{
		return _priceForm;
	}

	/**
	 * Recomputes only when the form actually changes. The recalculation flag is on here, so the
	 * new leading side is copied and the other one re-derived from it.
	 */
	public void setPriceForm(PriceForm priceForm) throws Exception
	{
		if (_priceForm != priceForm)
		{
			_priceForm = priceForm;
			updateValues();

		}
	}

	public Date getForDate()
	{
		return _forDate;
	}

	/**
	 * Returned by getWarehouseName when the cached dictionary has no warehouse for the record's
	 * warehouse id.
	 */
	protected String _emptyString;

	public String getWarehouseName()
	{
		Warehouse warehouse = (Warehouse) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.Warehouse, _productWarehouse.getWarehouseId());
		if (warehouse != null)
		{
			return warehouse.getName();
		}

		return _emptyString;
	}

	protected Integer _documentDetailId;

	public Integer getDocumentDetailId()
	{
		return _documentDetailId;
	}

	/**
	 * The id setters call modified() so the change is tracked; setProductUniqueId and
	 * setWarehouseId do not.
	 */
	public void setDocumentDetailId(Integer value) throws Exception
	{
		_documentDetailId = value;
		modified();
	}

	protected Integer _tradeDocumentId;

	public Integer getTradeDocumentId()
	{
		return _tradeDocumentId;
	}

	public void setTradeDocumentId(Integer value) throws Exception
	{
		_tradeDocumentId = value;
		modified();
	}

	protected Integer _warehouseDocumentId;

	public Integer getWarehouseDocumentId()
	{
		return _warehouseDocumentId;
	}

	public void setWarehouseDocumentId(Integer value) throws Exception
	{
		_warehouseDocumentId = value;
		modified();
	}
	protected Integer _orderDocumentId;

	public Integer getOrderDocumentId()
	{
		return _orderDocumentId;
	}

	public void setOrderDocumentId(Integer value) throws Exception
	{
		_orderDocumentId = value;
		modified();
	}

	protected Integer _documentPos;

	public Integer getDocumentPos()
	{
		return _documentPos;
	}

	public void setDocumentPos(Integer value) throws Exception
	{
		_documentPos = value;
		modified();
	}

	/**
	 * Key used for ProductWarehouse.find in initialize and for the unit lookups in setUnitId.
	 */
	protected Integer _productUniqueId;

	public Integer getProductUniqueId()
	{
		return _productUniqueId;
	}

	public void setProductUniqueId(Integer value)
	{
		this._productUniqueId = value;
	}

	protected Integer _warehouseId;

	public Integer getWarehouseId()
	{
		return _warehouseId;
	}

	public void setWarehouseId(Integer value)
	{
		this._warehouseId = value;
	}
	protected Integer _synchState;

	public void setsynchState(Integer value)
	{
		this._synchState = value;
	}

	public Integer getsynchState()
	{
		return _synchState;
	}
	protected Integer _productType;

	public Integer getProductType()
	{
		return _productType;
	}

	public void setProductType(Integer productType) throws Exception
	{
		_productType = productType;
	}

	/**
	 * Set from the document in initialize. getDocumentType unboxes it and throws
	 * NullPointerException until then.
	 */
	private Integer _documentType;

	public int getDocumentType()
	{
		return _documentType;
	}

	/**
	 * Set in initialize; setHeaderDiscount uses it to skip base-unit scaling for KReceivedForEdit
	 * documents.
	 */
	private Integer _documentStatus;

	protected Boolean _stockChange;

	public Boolean isStockChange()
	{
		return _stockChange;
	}

	/**
	 * True takes effect only when the product allows stock changes; false always turns stock
	 * change off. A null value throws NullPointerException.
	 */
	public void setisStockChange(Boolean value) throws Exception
	{
		if (value.booleanValue())
		{
			_stockChange = _productWarehouse.getProduct().isStockChange();
		}
		else
		{
			_stockChange = false;
		}
	}

	protected Boolean _reservedChange;

	public Boolean isReservedChange()
	{
		return _reservedChange;
	}

	public void setisReservedChange(Boolean value)
	{
		_reservedChange = value;
	}

	/**
	 * Defaults to false until initialize sets it from the document.
	 */
	protected Boolean _autoReservation = false;

	public Boolean isAutoReservation()
	{
		return _autoReservation;
	}

	public void setisAutoReservation(Boolean value)
	{
		_autoReservation = value;
	}

	protected String _taxCode;

	public String getTaxCode()
	{
		return _taxCode;
	}

	public void setTaxCode(String taxCode)
	{
		_taxCode = taxCode;
	}

	protected BigDecimal _taxValue;

	public BigDecimal getTaxValue()
	{
		return _taxValue;
	}

	public void setTaxValue(BigDecimal taxValue)
	{
		_taxValue = taxValue;
	}

	protected BigDecimal _currencyPriceNet;

	protected BigDecimal _currencyPriceGross;

	protected BigDecimal _currencyWorthNet;

	protected BigDecimal _currencyWorthGross;

	/**
	 * Null arguments leave their field unchanged and fire no event; modified() is called in every
	 * case.
	 */
	public void setCurrencyPrices(BigDecimal netPrice, BigDecimal grossPrice, BigDecimal worthNet, BigDecimal worthGross) throws Exception
	{
		if (netPrice != null)
		{
			_currencyPriceNet = netPrice;
			onPropertyChange("CurrencyPriceNet", netPrice);
		}

		if (grossPrice != null)
		{
			_currencyPriceGross = grossPrice;
			onPropertyChange("CurrencyPriceGross", grossPrice);
		}

		if (worthNet != null)
		{
			_currencyWorthNet = worthNet;
			onPropertyChange("CurrencyWorthNet", _currencyWorthNet);
		}

		if (worthGross != null)
		{
			_currencyWorthGross = worthGross;
			onPropertyChange("CurrencyWorthGross", _currencyWorthGross);
		}

		modified();
	}

	protected BigDecimal _netPrice;

	public BigDecimal getNetPrice()
	{
		return _netPrice;
	}

	/**
	 * Entering a net price clears the chosen price-list index and pushes the price into
	 * _currentPrice with the recalculation flag off. It then reports the gross price that
	 * updateValues left in _grossPrice.
	 */
	public void setNetPrice(BigDecimal value) throws Exception
	{
		_netPrice = value;
		_priceIndex = null;

		onPropertyChange("NetPrice", value);

		_recalculateNetPriceGrossPrice = false;
		setCurrentPrice(PriceForm.KNetto, _netPrice);
		_recalculateNetPriceGrossPrice = true;

		onPropertyChange("GrossPrice", _grossPrice);

		modified();
	}

	protected BigDecimal _grossPrice;

	public BigDecimal getGrossPrice()
	{
		return _grossPrice;
	}

	/**
	 * Mirrors setNetPrice with the gross price leading, and reports the resulting net price
	 * afterwards.
	 */
	public void setGrossPrice(BigDecimal grossPrice) throws Exception
	{
		_grossPrice = grossPrice;
		_priceIndex = null;

		onPropertyChange("GrossPrice", grossPrice);

		_recalculateNetPriceGrossPrice = false;
		setCurrentPrice(PriceForm.KBrutto, _grossPrice);
		_recalculateNetPriceGrossPrice = true;

		onPropertyChange("NetPrice", _netPrice);

		modified();
	}

	/**
	 * The discounted prices are overwritten by each updateValues run; these setters recompute
	 * nothing.
	 */
	protected BigDecimal _netPriceDiscount;

	public BigDecimal getNetPriceDiscount()
	{
		return _netPriceDiscount;
	}

	public void setNetPriceDiscount(BigDecimal value)
	{
		_netPriceDiscount = value;
	}

	protected BigDecimal _grossPriceDiscount;

	public BigDecimal getGrossPriceDiscount()
	{
		return _grossPriceDiscount;
	}

	public void setGrossPriceDiscount(BigDecimal value)
	{
		_grossPriceDiscount = value;
	}

	protected BigDecimal _discount;

	public BigDecimal getDiscount()
	{
		return _discount;
	}

	/**
	 * Only the magnitude of the argument counts: the sign comes from _discountModifier, so 7 and
	 * -7 both become -7 with modifier -1. The value is raised to the position floor and capped at
	 * Const.KMaxNarzut, then the row is recomputed with the entered prices kept.
	 */
	public void setDiscount(BigDecimal discount) throws Exception
	{
		_discount = discount.abs(MathContext.DECIMAL128);
		_discount = _discount.multiply(new BigDecimal(_discountModifier), MathContext.DECIMAL128);

		// The floor is computed before _priceIndex is cleared, so a price chosen from the list
		// still sets the floor for this call.
		calculateMaxPositionDiscount();

		if (_discount.compareTo(_maxPositionDiscount) < 0)
		{
			_discount = _maxPositionDiscount;
		}

		if (_discount.compareTo(Const.KMaxNarzut) > 0)
		{
			_discount = Const.KMaxNarzut;
		}

		_priceIndex = null;

		onPropertyChange("Discount", _discount);

		_recalculateNetPriceGrossPrice = false;
		updateValues();
		_recalculateNetPriceGrossPrice = true;

		modified();
	}

	/**
	 * Clamps like setDiscount, but the argument keeps its own sign because the modifier is not
	 * applied.
	 */
	public void setDiscountForCopyDoc(BigDecimal discount) throws Exception
	{
		_discount = discount;

		calculateMaxPositionDiscount();

		if (_discount.compareTo(_maxPositionDiscount) < 0)
		{
			_discount = _maxPositionDiscount;
		}

		if (_discount.compareTo(Const.KMaxNarzut) > 0)
		{
			_discount = Const.KMaxNarzut;
		}

		_priceIndex = null;

		onPropertyChange("Discount", _discount);

		_recalculateNetPriceGrossPrice = false;
		updateValues();
		_recalculateNetPriceGrossPrice = true;

		modified();
	}

	protected BigDecimal _discountTotal;

	public BigDecimal getDiscountTotal()
	{
		return _discountTotal;
	}

	/**
	 * Only stored and copied here. _quantity, by contrast, is the user quantity times the
	 * conversion rate, set by setUserQuantity.
	 */
	private BigDecimal _baseQuantity;

	public BigDecimal getBaseQuantity()
	{
		return _baseQuantity;
	}

	public void setBaseQuantity(BigDecimal value)
	{
		_baseQuantity = value;
	}

	private BigDecimal _quantity;

	public BigDecimal getQuantity()
	{
		return _quantity;
	}

	/**
	 * Sets the stored quantity without recomputing the user quantity or the worths.
	 */
	public void setQuantity(BigDecimal value)
	{
		_quantity = value;
	}

	private BigDecimal _userQuantity;

	public BigDecimal getUserQuantity()
	{
		return _userQuantity;
	}

	/**
	 * _productOpt must have been set through setProductOpt first.
	 */
	public String getFullName()
	{
		return _productOpt.GetFullName();
	}

	public void setUserQuantity(BigDecimal quantity) throws Exception
	{
		setUserQuantity(quantity, true);
	}

	/**
	 * Negative input is made positive when canAddMinus returns true and kept as given otherwise.
	 * The stored quantity becomes the user quantity times the conversion rate, to 6 decimals, and
	 * the row is recomputed with the entered prices kept. With reservation changes and auto
	 * reservation both on, the reservation follows the quantity. The text field is refreshed
	 * unless the caller passes false, as setUserQuantityText does to keep the text it stores
	 * itself.
	 */
	public void setUserQuantity(BigDecimal quantity, boolean updateTextField) throws Exception
	{
		if (canAddMinus() && quantity.doubleValue() < 0)
		{
			_userQuantity = quantity.abs();
		}
		else
		{
			_userQuantity = quantity;
		}

		onPropertyChange("UserQuantity", _userQuantity);

		modified();
		_quantity = DocumentMath.roundToBigDecimal(_userQuantity.multiply(_conversionRate), 6);
		_recalculateNetPriceGrossPrice = false;
		updateValues();
		_recalculateNetPriceGrossPrice = true;
		if (_reservedChange && _autoReservation)
		{
			setUserReserved(Cloner.clone(_userQuantity));
		}

		if (updateTextField)
		{
			_userQuantityText = _userQuantity != null ? Conversion.trimTrailingZeros(_userQuantity.toPlainString()) : null;
		}

	}

	/**
	 * False only when the document type is Faktura, Paragon, Wz, RW, PW, PZ or Mw and the product
	 * type is 2. It is true in every other case, including before initialize sets the document
	 * type.
	 */
	public boolean canAddMinus()
	{
		boolean can = true;
		if (_documentType != null)
		{
			can = !(_documentType.compareTo(DocumentType.Faktura.getValue()) == 0 || _documentType.compareTo(DocumentType.Paragon.getValue()) == 0
					|| _documentType.compareTo(DocumentType.Wz.getValue()) == 0 || _documentType.compareTo(DocumentType.RW.getValue()) == 0
					|| _documentType.compareTo(DocumentType.PW.getValue()) == 0 || _documentType.compareTo(DocumentType.PZ.getValue()) == 0 || _documentType.compareTo(DocumentType.Mw.getValue()) == 0);
		}
		if (!can && _productType.equals(2))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	private String _userQuantityText;

	public String getUserQuantityText()
	{
		return _userQuantityText;
	}

	/**
	 * Parses the text with a 0 in front, so '.5' reads as 0.5, while '-3' or '1,5' raise
	 * NumberFormatException and the method returns false; an empty string sets zero. The text is
	 * stored even when parsing failed. With QuantityDecPlaces below 1, only the part before the
	 * first dot or comma is kept, so '2.5' becomes '2'; otherwise the text is kept as typed.
	 */
	public boolean setUserQuantityText(String value) throws Exception
	{
		boolean result = true;
		try
		{
			setUserQuantity(value.length() == 0 ? BigDecimal.ZERO : new BigDecimal("0" + value), false);
		}
		catch (NumberFormatException nfex)
		{
			result = false;
		}

		String commaValue = value.replace(".", ",");
		int decPlaces = 2;
		try
		{
			decPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
		}
		catch (Exception ex)
		{
			decPlaces = 2;
		}

		if (decPlaces < 1)
		{
			_userQuantityText = commaValue.split(",")[0];
		}
		else
		{
			_userQuantityText = value;
		}

		return result;
	}

	private BigDecimal _userReserved;

	public BigDecimal getUserReserved()
	{
		return _userReserved;
	}

	/**
	 * The stored reservation is the user reservation times the conversion rate, to 6 decimals. The
	 * event fires before _reserved is updated.
	 */
	public void setUserReserved(BigDecimal value) throws Exception
	{
		_userReserved = value;
		onPropertyChange("UserReserved", value);
		modified();
		_reserved = DocumentMath.roundToBigDecimal(_userReserved.multiply(_conversionRate), 6);
	}

	private BigDecimal _realised;

	public void setRealised(BigDecimal value) throws Exception
	{
		_realised = value;
		onPropertyChange("Realised", _realised);
		modified();
	}

	public BigDecimal getRealised()
	{
		return _realised;
	}

	private BigDecimal _reserved;

	public BigDecimal getReserved()
	{
		return _reserved;
	}

	public void setReserved(BigDecimal reserved)
	{
		_reserved = reserved;
	}

	public BigDecimal getPreviousQuantity()
	{
		return _previousQuantity;
	}

	protected Integer _unitId;

	public Integer getUnitId()
	{
		return _unitId;
	}

	/**
	 * Switches the unit: it looks the unit up (using a fake one when missing), rescales the price
	 * by the rate ratio, and re-runs setUserQuantity so the user quantity stays while the stored
	 * quantity follows the new rate. It then reloads the price list and notifies the callback. For
	 * example, 2 at 10.00 per piece switched to a unit with rate 12 stays 2, with stored quantity
	 * 24 and price 120.00.
	 */
	public void setUnitId(Integer unitId) throws Exception
	{
		_valuesUpdated = false;

		_unitId = unitId;

		onPropertyChange("UnitId", unitId);

		EntityIdentity id = new EntityIdentity();
		id.addValue("ProductUniqueId", _productUniqueId);
		id.addValue("UnitId", _unitId);

		_currentUnit = (ProductUnit) _productUnitRepository.find(id);

		if (_currentUnit == null)
		{
			_currentUnit = ProductUnit.createFakeProductUnit(_productUniqueId, _unitId);
		}

		obliczCeneZaJM();
		setUserQuantity(_userQuantity, false);
		setPriceList();

		if (_onUnitIdChanged != null)
			_onUnitIdChanged.changed();

		// updateValues runs here only if none of the steps above has run it since _valuesUpdated
		// was cleared.
		if (!_valuesUpdated)
		{
			updateValues();
		}

		modified();
	}

	public ProductUnit getProductUnit()
	{
		return _currentUnit;
	}

	/**
	 * The unit id and conversion rate are saved exactly as they stand.
	 */
	public Integer getSaveUnitId() throws Exception
	{
		return _unitId;
	}

	public BigDecimal getOldConversionRate()
	{
		return _oldConversionRate;
	}

	protected BigDecimal _conversionRate;

	public BigDecimal getConversionRate()
	{
		return _conversionRate;
	}

	public void setConversionRate(BigDecimal convRate)
	{
		_conversionRate = convRate;
	}

	public BigDecimal getSaveConversionRate() throws Exception
	{
		return _conversionRate;
	}

	protected BigDecimal _worthNet;

	public BigDecimal getWorthNet()
	{
		return _worthNet;
	}

	public void setWorthNet(BigDecimal value)
	{
		_worthNet = value;
	}

	protected BigDecimal _worthGross;

	public BigDecimal getWorthGross()
	{
		return _worthGross;
	}

	public void setWorthGross(BigDecimal value)
	{
		_worthGross = value;
	}

	protected String _remarks;

	public String getRemarks()
	{
		return _remarks;
	}

	public void setRemarks(String value) throws Exception
	{
		_remarks = value;
		onPropertyChange("Remarks", _remarks);
		modified();
	}

	protected Integer _priceType;

	public Integer getPriceType()
	{
		return _priceType;
	}

	public void setPriceType(Integer value) throws Exception
	{
		_priceType = value;
		onPropertyChange("PriceType", value);
		modified();
	}

	/**
	 * Position in getPriceList() of the price the user chose; the price and discount setters set
	 * it back to null.
	 */
	protected Integer _priceIndex;

	public Integer getPriceIndex()
	{
		return _priceIndex;
	}

	/**
	 * An in-range index with a built _currentPrice adopts that entry's price type, discount and
	 * discount sign, then its leading price through setCurrentPrice. A null or out-of-range index
	 * only fires the event and marks the line modified.
	 */
	public void setPriceIndex(Integer priceIndex) throws Exception
	{
		_priceIndex = priceIndex;

		onPropertyChange("PriceIndex", priceIndex);

		if ((_priceIndex != null) && (getPriceList() != null) && (_priceIndex >= 0) && (_priceIndex < getPriceList().size()))
		{
			ProductPriceInfo ppi = getPriceList().get(_priceIndex);
			if (_currentPrice != null)
			{
				_priceType = ppi.getPriceType().getValue();
				_currentPrice.setPriceType(CalculatedPriceType.getProductPriceType(_priceType));

				_currentPrice.setDiscount(ppi.getDiscount());
				_discount = ppi.getDiscount();
				// setDiscountModifier runs setDiscount, whose floor still sees this index and so
				// uses this entry's discount.
				setDiscountModifier(_discount.compareTo(BigDecimal.ZERO) > 0 ? 1 : -1);
				if (_priceForm == PriceForm.KNetto)
				{
					setCurrentPrice(_priceForm, ppi.getNetPrice());
				}
				else
				{
					setCurrentPrice(_priceForm, ppi.getGrossPrice());
				}
				onPropertyChange("Discount", _discount);
			}
		}

		modified();
	}

	public Integer getDiscountModifier()
	{
		return _discountModifier;
	}

	/**
	 * setDiscount takes the absolute value and applies the modifier itself. Changing the modifier
	 * from -1 to +1 on a discount of -10 gives +10, capped at Const.KMaxNarzut, and the label
	 * switches to AdditionLabel.
	 */
	public void setDiscountModifier(Integer discountModifier) throws Exception
	{
		_discountModifier = discountModifier;
		onPropertyChange("DiscountModifier", discountModifier);

		BigDecimal absValue = (_discount.abs(MathContext.DECIMAL128));
		absValue = absValue.multiply(new BigDecimal(_discountModifier), MathContext.DECIMAL128);

		setDiscount(absValue);
		setDiscountLabel(_discountModifier > 0 ? AdditionLabel : DiscountLabel);

		modified();
	}

	public String getDiscountLabel()
	{
		return _discountLabel;
	}

	public void setDiscountLabel(String discountLabel) throws Exception
	{
		_discountLabel = discountLabel;
		onPropertyChange("DiscountLabel", discountLabel);
	}

	public ProductUnit getBaseProductUnit()
	{
		return _baseProductUnit;
	}

	public boolean isFlag()
	{
		return _flag;
	}

	public void setisFlag(boolean flag) throws Exception
	{
		_flag = flag;
		onPropertyChange("Flag", _flag);
	}

	/**
	 * Orders lines by the DocumentDetailSortMode parameter, read on each call; when the read
	 * fails, the error goes to ExceptionHandler and every pair compares equal. Modes other than
	 * the four named ones sort by document position.
	 */
	@Override
	public int compareTo(DocumentDetail other)
	{
		int result = 0;

		Integer documentDetailSortMode = null;
		try
		{
			documentDetailSortMode = ParameterManager.getInteger(ParameterType.DocumentDetailSortMode);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleException(ex);
		}

		if (documentDetailSortMode != null)
		{
			switch (DocumentDetailSortMode.getSortMode(documentDetailSortMode))
			{
				case Alphabetically:
					result = compareAlphabetically(other);
					break;
				case TradeIndex:
					result = compareTradeIndex(other);
					break;
				case CatalogIndex:
					result = compareCatalogIndex(other);
					break;
				case Location:
					result = compareLocation(other);
					break;
				default:
					result = comparePosition(other);
					break;
			}
		}

		return result;
	}

	/**
	 * Sorts by the product's full name, then by second name with a missing second name placed
	 * after a present one, then by warehouse id, product id and, when both lines have one, detail
	 * id.
	 */
	private int compareAlphabetically(DocumentDetail other)
	{
		int result = 0;

		ProductWarehouse productWarehouse = other.getProductWarehouse();

		String productName1 = _productWarehouse.getProduct().getFullName();
		String productName2 = productWarehouse.getProduct().getFullName();
		result = productName1.compareTo(productName2);

		if (result == 0)
		{
			String name2_1 = _productWarehouse.getProduct().getName2();
			String name2_2 = productWarehouse.getProduct().getName2();

			if (name2_1 != null && name2_2 != null)
			{
				result = name2_1.compareTo(name2_2);
			}
			else if (name2_1 == null)
			{
				if (name2_2 == null)
				{
					result = 0;
				}
				else
				{
					result = 1;
				}
			}
			else
			{
				result = -1;
			}

			if (result == 0)
			{
				result = _productWarehouse.getWarehouseId().compareTo(productWarehouse.getWarehouseId());
				if (result == 0)
				{
					result = _productWarehouse.getProductUniqueId().compareTo(productWarehouse.getProductUniqueId());
					if (result == 0)
					{
						if (_documentDetailId != null && other._documentDetailId != null)
						{
							result = _documentDetailId.compareTo(other._documentDetailId);
						}
					}
				}
			}
		}

		return result;
	}

	private int compareTradeIndex(DocumentDetail other)
	{
		return _productWarehouse.getProduct().getTradeIndex().compareTo(other.getProductWarehouse().getProduct().getTradeIndex());
	}

	private int compareCatalogIndex(DocumentDetail other)
	{
		return _productWarehouse.getProduct().getCatalogIndex().compareTo(other.getProductWarehouse().getProduct().getCatalogIndex());
	}

	private int compareLocation(DocumentDetail other)
	{
		return _productWarehouse.getProduct().getLocalisation().compareTo(other.getProductWarehouse().getProduct().getLocalisation());
	}

	/**
	 * Value that comparePosition uses for a missing document position.
	 */
	private static final Integer INTEGER_MINUS_ONE = -1;

	/**
	 * A line without a position always compares as -1, before the other line. A missing position
	 * on the other line counts as -1, so position 3 against a missing one gives a positive result.
	 */
	private int comparePosition(DocumentDetail other)
	{
		int result = 0;
		if (_documentPos != null)
		{
			Integer otherDocumentPos = other._documentPos;
			if (otherDocumentPos == null)
			{
				otherDocumentPos = INTEGER_MINUS_ONE;
			}
			result = _documentPos.compareTo(otherDocumentPos);
		}
		else
		{
			result = INTEGER_MINUS_ONE;
		}
		return result;
	}

	public BigDecimal getNetPriceAllDiscounts()
	{
		return _netPriceAllDiscounts;
	}

	public BigDecimal getGrossPriceAllDiscounts()
	{
		return _grossPriceAllDiscounts;
	}

	/**
	 * Sprawdza czy można uznać obiekt aktywnej pozycji za taki sam, jak drugi obiekt.
	 */
	public boolean sameAs(DocumentDetail obj)
	{
		if (obj == null)
		{
			return false;
		}

		// Two lines match when both are unsaved (no detail id) and share a product id, or both are
		// saved with the same detail id; a line compared with itself always matches.
		if (this != obj)
		{
			if (_documentDetailId == null)
			{
				if (obj._documentDetailId != null)
				{
					return false;
				}

				if (_productUniqueId == null ? obj._productUniqueId != null : (obj._productUniqueId == null || _productUniqueId.intValue() != obj._productUniqueId))
				{
					return false;
				}
			}
			else if ((obj._documentDetailId == null) || (_documentDetailId.intValue() != obj._documentDetailId))
			{
				return false;
			}

		}

		return true;
	}

	protected List<AttributeValue> _docAttributeValueList;

	public List<AttributeValue> getDocAttributeValueList()
	{
		return _docAttributeValueList;
	}

	public void setDocAttributeValueList(List<AttributeValue> _docAttributeValueList)
	{
		this._docAttributeValueList = _docAttributeValueList;
	}

	/**
	 * Returns true as soon as one attribute has a non-null, non-empty value.
	 */
	public boolean hasAttributeValue()
	{
		if (_docAttributeValueList != null)
		{
			for (AttributeValue attrValue : _docAttributeValueList)
			{
				String value = attrValue.getValue();
				if (value != null)
				{
					if (value.length() > 0)
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	public boolean isDuplicate()
	{
		return isDuplicate;
	}

	public void setDuplicate(boolean isDuplicate)
	{
		this.isDuplicate = isDuplicate;
	}

	public boolean isWarningShown()
	{
		return isWarningShown;
	}

	/**
	 * Ustawia flagę wyświetlenia wiadomości ostrzegawczej.
	 * 
	 * @param isWarningShown flaga wyświetlenia ostrzeżenia
	 */
	public void setIsWarningShown(boolean isWarningShown)
	{
		this.isWarningShown = isWarningShown;
	}
}
