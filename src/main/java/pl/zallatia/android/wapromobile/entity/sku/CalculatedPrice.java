/*
 * Works out one price of a product for a customer and keeps its net, gross, discount and type;
 * separately, it lists every price a document line may choose from. An instance is filled from a
 * warehouse row by the constructor or by initialize. calculate then fills the result fields, which
 * getters read and setters may overwrite. findIndividualPrice, getIndividualPrice, getDefaultPrice
 * and getPromotionalPrice each return a net and gross pair or null, and both calculate and
 * getPriceList combine them. getPriceList builds a working instance, and its createInfo reuses
 * that instance's result fields for every entry.
 */
package pl.zallatia.android.wapromobile.entity.sku;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.dictionary.IndividualPrice;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductPrice;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductPriceInfo;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.repository.product.ProductPriceRepository;
import pl.zallatia.android.wapromobile.utils.DateComparator;

/**
 * The price of a product for a customer, the pricing rule of the app.
 * <p>
 * calculate() takes, for a sale:
 * <ol>
 * <li>the customer's individual price for the product, else the one of the customer's group
 * (PriceMode 0: the price of the named price list, 1: the default price, 2: its own net and gross;
 * in modes 0 and 1 its discount goes with it);</li>
 * <li>else the product's default price list (ProductWarehouse.DefaultPriceId);</li>
 * <li>a promotion running on the date (both dates inclusive) replaces that price when it is lower,
 * unless the customer takes no part in promotions. A promotion gives its fixed net and gross
 * prices, or, with a PromoDiscountPercent, the default price changed by that percent (-10 is 10%
 * off).</li>
 * </ol>
 * A purchase takes the warehouse purchase prices. Prices are kept per base unit and multiplied by
 * the line unit's conversion rate. A product that is not discountable gets no discount, nor does a
 * promotional price unless PromoPriceDiscountable. Discounts are in percent, negative for a
 * discount and positive for a markup. Without any price the type is PriceNoPrice and the prices 0.
 */
public class CalculatedPrice implements Cloneable
{
	private static final BigDecimal Hundred = new BigDecimal(100);
	/**
	 * Product.DOUBLE_NULL of the opt model: a promotional price that is missing.
	 */
	private static final BigDecimal MissingValue = BigDecimal.valueOf(Double.MAX_VALUE);

	/**
	 * Customer and operation are fixed at construction; the product data below can change through
	 * initialize.
	 */
	private final Customer _customer;
	private final TradeOperationType _tradeOperation;

	private Integer _productUniqueId;
	private boolean _discountable;
	private Date _promoDateBegin;
	private Date _promoDateEnd;
	private BigDecimal _promoNetPrice;
	private BigDecimal _promoGrossPrice;
	private boolean _promoPriceDiscountable;
	private BigDecimal _promoDiscountPercent;
	private Integer _defaultPriceId;
	private BigDecimal _purchaseNetPrice;
	private BigDecimal _purchaseGrossPrice;
	private Integer _unitId;
	private BigDecimal _conversionRate;

	/**
	 * Result fields; before calculate they read zero prices and PriceNoPrice.
	 */
	private BigDecimal _netPrice = BigDecimal.ZERO;
	private BigDecimal _grossPrice = BigDecimal.ZERO;
	private BigDecimal _discount = BigDecimal.ZERO;
	private CalculatedPriceType _priceType = CalculatedPriceType.PriceNoPrice;

	/**
	 * The product comes later, through initialize.
	 */
	public CalculatedPrice(Customer customer, TradeOperationType tradeOperation)
	{
		_customer = customer;
		_tradeOperation = tradeOperation;
	}

	/**
	 * For the product of a warehouse row, in the unit with the given conversion rate.
	 */
	public CalculatedPrice(Customer customer, TradeOperationType tradeOperation, ProductWarehouse productWarehouse, Integer unitId, BigDecimal conversionRate)
	{
		this(customer, tradeOperation);
		Product product = productWarehouse.getProduct();
		_productUniqueId = productWarehouse.getProductUniqueId();
		_defaultPriceId = productWarehouse.getDefaultPriceId();
		_purchaseNetPrice = productWarehouse.getPurchaseNetPrice();
		_purchaseGrossPrice = productWarehouse.getPurchaseGrossPrice();
		if (product != null)
		{
			_discountable = product.isDiscountable();
			_promoDateBegin = product.getPromoDateBeg();
			_promoDateEnd = product.getPromoDateEnd();
			_promoNetPrice = product.getPromoNetPrice();
			_promoGrossPrice = product.getPromoGrossPrice();
			_promoPriceDiscountable = product.isPromoPriceDiscountable();
			_promoDiscountPercent = product.getPromoDiscountPercent();
		}
		_unitId = unitId;
		_conversionRate = conversionRate;
	}

	/**
	 * Sets the product data, as the product list holds it. A default price id below 0 means none.
	 */
	public void initialize(int productId, int productUniqueId, Integer categoryId, boolean discountable, Date promoDateBegin, Date promoDateEnd,
						   BigDecimal promoNetPrice, BigDecimal promoGrossPrice, boolean promoPriceDiscountable, BigDecimal taxSaleValue,
						   BigDecimal taxPurchaseValue, int baseUnitId, int defaultPriceId, BigDecimal purchaseNetPrice, BigDecimal purchaseGrossPrice,
						   Integer unitId, BigDecimal conversionRate, BigDecimal promoDiscountPercent)
	{
		_productUniqueId = productUniqueId;
		_discountable = discountable;
		_promoDateBegin = promoDateBegin;
		_promoDateEnd = promoDateEnd;
		_promoNetPrice = promoNetPrice;
		_promoGrossPrice = promoGrossPrice;
		_promoPriceDiscountable = promoPriceDiscountable;
		// A negative id becomes null, so getDefaultPrice then finds no price.
		_defaultPriceId = defaultPriceId < 0 ? null : defaultPriceId;
		_purchaseNetPrice = purchaseNetPrice;
		_purchaseGrossPrice = purchaseGrossPrice;
		_unitId = unitId;
		_conversionRate = conversionRate;
		_promoDiscountPercent = promoDiscountPercent;
	}

	/**
	 * Finds the price for the date (see the class comment). With useConversionRate the prices are
	 * converted from the base unit into the line's unit.
	 */
	public void calculate(Date forDate, boolean useConversionRate) throws Exception
	{
		// price holds {net, gross} in the base unit until the end. Discount and type are reset so
		// that a second calculate on the same instance does not keep the previous result.
		BigDecimal[] price = null;
		_discount = BigDecimal.ZERO;
		_priceType = CalculatedPriceType.PriceNoPrice;

		if (_tradeOperation == TradeOperationType.Purchase)
		{
			// A purchase uses only the warehouse purchase prices, and individual, default and
			// promotional prices are never consulted for it. With both purchase prices null it
			// ends as PriceNoPrice with zero prices.
			if (_purchaseNetPrice != null || _purchaseGrossPrice != null)
			{
				price = new BigDecimal[]{zeroIfNull(_purchaseNetPrice), zeroIfNull(_purchaseGrossPrice)};
				_priceType = CalculatedPriceType.PricePurchase;
			}
		}
		else
		{
			IndividualPrice individualPrice = findIndividualPrice();
			if (individualPrice != null)
			{
				price = getIndividualPrice(individualPrice);
				if (price != null)
				{
					_priceType = CalculatedPriceType.PriceIndividual;
					// Modes 0 and 1 carry the individual price's discount (null becomes 0); mode 2
					// keeps the discount at zero.
					if (individualPrice.getPriceMode() != null && individualPrice.getPriceMode() != 2)
						_discount = zeroIfNull(individualPrice.getDiscount());
				}
			}
			// Also reached when an individual price exists but yields nothing, for example mode 0
			// naming a price list that has no row for the product.
			if (price == null)
			{
				price = getDefaultPrice();
				if (price != null)
					_priceType = CalculatedPriceType.PriceDefault;
			}

			BigDecimal[] promotional = getPromotionalPrice(forDate);
			// Only the net prices are compared, in the base unit. Example: an individual 100.00
			// net with discount -5 against a promotion at 90.00 net gives the promotion, type
			// PricePromotional and discount 0. A promotion at 100.00 does not win, since it must
			// be strictly lower.
			if (promotional != null && (price == null || promotional[0].compareTo(price[0]) < 0))
			{
				price = promotional;
				_priceType = CalculatedPriceType.PricePromotional;
				_discount = BigDecimal.ZERO;
			}
		}

		// Applied after the choice, so a non-discountable product loses even an individual price's
		// discount.
		if (!_discountable || (_priceType == CalculatedPriceType.PricePromotional && !_promoPriceDiscountable))
			_discount = BigDecimal.ZERO;

		// With no price at all both prices are 0 and the type stays PriceNoPrice; the conversion
		// rate is not used.
		if (price == null)
		{
			_netPrice = BigDecimal.ZERO;
			_grossPrice = BigDecimal.ZERO;
			return;
		}
		_netPrice = price[0];
		_grossPrice = price[1];
		// Example: a base-unit net price of 2.50 with a rate of 12 becomes 30.00. With
		// useConversionRate false the base-unit prices are kept.
		if (useConversionRate)
		{
			_netPrice = convert(_netPrice, _conversionRate);
			_grossPrice = convert(_grossPrice, _conversionRate);
		}
	}

	private IndividualPrice findIndividualPrice() throws Exception
	{
		// Without a customer or a product there is no individual price. The customer's own price
		// is tried first, and the group's only when the customer has none.
		if (_customer == null || _productUniqueId == null)
			return null;
		IndividualPrice result = null;
		if (_customer.getCustomerId() != null)
			result = IndividualPrice.find(PriceSourceType.AppCardCustomer.getValue(), _customer.getCustomerId(), _productUniqueId);
		if (result == null && _customer.getGroupId() != null)
			result = IndividualPrice.find(PriceSourceType.AppCardCustomerPriceGroup.getValue(), _customer.getGroupId(), _productUniqueId);
		return result;
	}

	private BigDecimal[] getIndividualPrice(IndividualPrice individualPrice) throws Exception
	{
		Integer mode = individualPrice.getPriceMode();
		if (mode == null)
			return null;
		// Any mode other than 0, 1 or 2 gives null, which makes calculate fall back to the default
		// price.
		switch (mode)
		{
			case 0:
				return getPriceListPrice(individualPrice.getPriceId());
			case 1:
				// Mode 1 gives the same pair as the default price list, but calculate still
				// records it as PriceIndividual together with its discount.
				return getDefaultPrice();
			case 2:
				if (individualPrice.getNetPrice() == null && individualPrice.getGrossPrice() == null)
					return null;
				return new BigDecimal[]{zeroIfNull(individualPrice.getNetPrice()), zeroIfNull(individualPrice.getGrossPrice())};
			default:
				return null;
		}
	}

	private BigDecimal[] getDefaultPrice() throws Exception
	{
		return getPriceListPrice(_defaultPriceId);
	}

	private BigDecimal[] getPriceListPrice(Integer priceId) throws Exception
	{
		// Null when the price list or product is unknown, or the product has no row on that list;
		// null prices on a row become 0.
		if (priceId == null || _productUniqueId == null)
			return null;
		ProductPrice productPrice = ProductPrice.find(_productUniqueId, priceId);
		if (productPrice == null)
			return null;
		return new BigDecimal[]{zeroIfNull(productPrice.getNetPrice()), zeroIfNull(productPrice.getGrossPrice())};
	}

	/**
	 * Null when no promotion runs on the date or the customer takes no part in promotions.
	 */
	private BigDecimal[] getPromotionalPrice(Date forDate) throws Exception
	{
		if (!isPromotionActive(forDate))
			return null;
		// A nonzero PromoDiscountPercent takes precedence over the fixed promotional prices and
		// needs the default price; without one there is no promotion. Example: a default of 50.00
		// net and 61.50 gross at -10 gives 45.00 and 55.35.
		if (_promoDiscountPercent != null && _promoDiscountPercent.signum() != 0)
		{
			BigDecimal[] base = getDefaultPrice();
			if (base == null)
				return null;
			return new BigDecimal[]{changeByPercent(base[0], _promoDiscountPercent), changeByPercent(base[1], _promoDiscountPercent)};
		}
		// Otherwise a promotion needs at least one fixed price that is not missing; the other one
		// becomes 0.
		if (isMissing(_promoNetPrice) && isMissing(_promoGrossPrice))
			return null;
		return new BigDecimal[]{isMissing(_promoNetPrice) ? BigDecimal.ZERO : _promoNetPrice, isMissing(_promoGrossPrice) ? BigDecimal.ZERO : _promoGrossPrice};
	}

	private boolean isPromotionActive(Date forDate)
	{
		// A promotion needs both dates and a date to check. Only a customer flag that is
		// explicitly FALSE excludes the customer; a null flag or no customer leaves promotions on.
		if (_promoDateBegin == null || _promoDateEnd == null || forDate == null)
			return false;
		if (_customer != null && Boolean.FALSE.equals(_customer.isInPromotion()))
			return false;
		return DateComparator.compareDate(forDate, _promoDateBegin, false) >= 0
				&& DateComparator.compareDate(forDate, _promoDateEnd, false) <= 0;
	}

	private static boolean isMissing(BigDecimal value)
	{
		// The threshold catches the stored marker and anything above it, and null counts as
		// missing too.
		return value == null || value.compareTo(MissingValue) >= 0;
	}

	private static BigDecimal zeroIfNull(BigDecimal value)
	{
		return value == null ? BigDecimal.ZERO : value;
	}

	/**
	 * 100 with -10 gives 90.00.
	 */
	private static BigDecimal changeByPercent(BigDecimal value, BigDecimal percent)
	{
		// Computed at 34 digits and rounded once at the end to two decimals, half up. A positive
		// percent raises the price: 100 with 5 gives 105.00.
		BigDecimal change = value.multiply(percent, MathContext.DECIMAL128).divide(Hundred, MathContext.DECIMAL128);
		return value.add(change).setScale(2, RoundingMode.HALF_UP);
	}

	/**
	 * A missing, zero or negative rate leaves the price as it is.
	 */
	private static BigDecimal convert(BigDecimal price, BigDecimal conversionRate)
	{
		// A rate of exactly 1 returns the price unchanged with its original scale, while any other
		// positive rate gives two decimals.
		if (conversionRate == null || conversionRate.signum() <= 0 || conversionRate.compareTo(BigDecimal.ONE) == 0)
			return price;
		return price.multiply(conversionRate, MathContext.DECIMAL128).setScale(2, RoundingMode.HALF_UP);
	}

	/**
	 * Tax on a net price: 10.00 at 23 gives 2.30.
	 */
	private static BigDecimal taxFromNet(BigDecimal net, BigDecimal taxValue)
	{
		return net.multiply(taxValue, MathContext.DECIMAL128).divide(Hundred, MathContext.DECIMAL128).setScale(2, RoundingMode.HALF_UP);
	}

	/**
	 * Tax contained in a gross price: 12.30 at 23 gives 2.30.
	 */
	private static BigDecimal taxFromGross(BigDecimal gross, BigDecimal taxValue)
	{
		return gross.multiply(taxValue, MathContext.DECIMAL128).divide(Hundred.add(taxValue), MathContext.DECIMAL128).setScale(2, RoundingMode.HALF_UP);
	}

	public BigDecimal getNetPrice()
	{
		return _netPrice;
	}

	public void setNetPrice(BigDecimal netPrice)
	{
		_netPrice = netPrice;
	}

	/**
	 * Sets the net price and derives the gross from it with the tax rate (no tax: gross = net).
	 */
	public void setNetPrice(BigDecimal netPrice, BigDecimal taxValue)
	{
		_netPrice = netPrice;
		// A null net clears the gross too. Example: 10.00 at 23 gives a gross of 12.30.
		if (netPrice == null)
			_grossPrice = null;
		else
			_grossPrice = taxValue == null ? netPrice : netPrice.add(taxFromNet(netPrice, taxValue));
	}

	public BigDecimal getGrossPrice()
	{
		return _grossPrice;
	}

	public void setGrossPrice(BigDecimal grossPrice)
	{
		_grossPrice = grossPrice;
	}

	/**
	 * Sets the gross price and derives the net from it with the tax rate (no tax: net = gross).
	 */
	public void setGrossPrice(BigDecimal grossPrice, BigDecimal taxValue)
	{
		_grossPrice = grossPrice;
		// A null gross clears the net too. Example: 12.30 at 23 subtracts 2.30 and gives a net of
		// 10.00.
		if (grossPrice == null)
			_netPrice = null;
		else
			_netPrice = taxValue == null ? grossPrice : grossPrice.subtract(taxFromGross(grossPrice, taxValue));
	}

	public BigDecimal getDiscount()
	{
		return _discount;
	}

	public void setDiscount(BigDecimal discount)
	{
		// Null becomes 0; every assignment in this class keeps _discount non-null.
		_discount = discount == null ? BigDecimal.ZERO : discount;
	}

	public CalculatedPriceType getPriceType()
	{
		return _priceType;
	}

	public void setPriceType(CalculatedPriceType priceType)
	{
		_priceType = priceType;
	}

	public BigDecimal getProductWarehousePurchaseNetPrice()
	{
		return _purchaseNetPrice;
	}

	public BigDecimal getProductWarehousePurchaseGrossPrice()
	{
		return _purchaseGrossPrice;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// A shallow copy from Object.clone, so the copy shares the customer, the Date objects and
		// the BigDecimal values with the original.
		return super.clone();
	}

	/**
	 * The prices a document line may choose from, in its unit: the purchase price first on
	 * purchase documents (isGoldDoc), then every price list of the product (the default one as
	 * PriceDefault), the customer's individual price and a promotion running on the date. The
	 * price of the document's price form is kept as it is and the other one derived from it with
	 * the tax of the operation.
	 */
	public static List<ProductPriceInfo> getPriceList(Customer customer, ProductWarehouse productWarehouse, TradeOperationType tradeOperation, Integer unitId,
													   PriceForm priceForm, Date forDate, boolean isGoldDoc, BigDecimal conversionRate) throws Exception
	{
		List<ProductPriceInfo> result = new ArrayList<ProductPriceInfo>();
		// The entry names come from Dictionary by key, with the given text as the fallback.
		String purchasePriceName = Dictionary.getInstance().translate("2a27821c-52e6-4568-804f-582a36cc7f00", "Cena zakupu", ContextType.UserMessage);
		String individualPriceName = Dictionary.getInstance().translate("cd8e9f4c-7c4d-4562-a185-3a5bc6830422", "Cena indywidualna", ContextType.UserMessage);
		String promotionalPriceName = Dictionary.getInstance().translate("3edd35be-5de2-4857-8d11-47ed4ee343ec", "Cena promocyjna", ContextType.UserMessage);
		if (productWarehouse == null)
			return result;

		Product product = productWarehouse.getProduct();
		BigDecimal taxValue = null;
		// The tax rate follows the operation. Without a product it stays null, and createInfo then
		// sets both prices equal.
		if (product != null)
			taxValue = tradeOperation == TradeOperationType.Purchase ? product.getTaxPurchaseValue() : product.getTaxSaleValue();

		CalculatedPrice price = new CalculatedPrice(customer, tradeOperation, productWarehouse, unitId, conversionRate);

		// The purchase entry is added only for isGoldDoc and a warehouse purchase price; it has no
		// price id and no discount.
		if (isGoldDoc && (price._purchaseNetPrice != null || price._purchaseGrossPrice != null))
			result.add(price.createInfo(null, purchasePriceName, zeroIfNull(price._purchaseNetPrice), zeroIfNull(price._purchaseGrossPrice), BigDecimal.ZERO,
					CalculatedPriceType.PricePurchase, priceForm, taxValue));

		// Every price list row of the product, in the order the repository returns them. The row
		// matching the default price id is typed PriceDefault, the rest PriceList.
		for (ProductPrice productPrice : new ProductPriceRepository(null).getProductPrices(productWarehouse.getProductUniqueId()))
		{
			boolean isDefault = productPrice.getPriceId() != null && productPrice.getPriceId().equals(price._defaultPriceId);
			result.add(price.createInfo(productPrice.getPriceId(), productPrice.getPriceName(), zeroIfNull(productPrice.getNetPrice()),
					zeroIfNull(productPrice.getGrossPrice()), productPrice.getDiscount(),
					isDefault ? CalculatedPriceType.PriceDefault : CalculatedPriceType.PriceList, priceForm, taxValue));
		}

		if (tradeOperation != TradeOperationType.Purchase)
		{
			IndividualPrice individualPrice = price.findIndividualPrice();
			if (individualPrice != null)
			{
				BigDecimal[] value = price.getIndividualPrice(individualPrice);
				if (value != null)
				{
					// The mode is non-null here, since getIndividualPrice returned a value; mode 2
					// carries no discount.
					BigDecimal discount = (individualPrice.getPriceMode() != 2) ? individualPrice.getDiscount() : BigDecimal.ZERO;
					result.add(price.createInfo(individualPrice.getPriceId(), individualPriceName, value[0], value[1], discount,
							CalculatedPriceType.PriceIndividual, priceForm, taxValue));
				}
			}

			// Unlike in calculate, the promotion is listed even when it is not lower than the
			// other prices.
			BigDecimal[] promotional = price.getPromotionalPrice(forDate);
			if (promotional != null)
				result.add(price.createInfo(null, promotionalPriceName, promotional[0], promotional[1], BigDecimal.ZERO,
						CalculatedPriceType.PricePromotional, priceForm, taxValue));
		}
		return result;
	}

	private ProductPriceInfo createInfo(Integer priceId, String name, BigDecimal net, BigDecimal gross, BigDecimal discount, CalculatedPriceType type,
										PriceForm priceForm, BigDecimal taxValue)
	{
		// The discount is dropped as in calculate: for a non-discountable product, or for a
		// promotion without PromoPriceDiscountable.
		BigDecimal allowedDiscount = (!_discountable || (type == CalculatedPriceType.PricePromotional && !_promoPriceDiscountable)) ? BigDecimal.ZERO : discount;
		// Conversion always applies here; there is no flag as in calculate.
		net = convert(net, _conversionRate);
		gross = convert(gross, _conversionRate);
		// The price in the document's form is kept and the other derived from it. This overwrites
		// the instance's _netPrice and _grossPrice, which are then copied into the entry. A null
		// priceForm counts as net.
		if (priceForm == PriceForm.KBrutto)
			setGrossPrice(gross, taxValue);
		else
			setNetPrice(net, taxValue);
		return new ProductPriceInfo(priceId, name, _netPrice, _grossPrice, allowedDiscount, type);
	}
}
