/*
 * Product record assembled in one call by the static Build factory and then read through accessors
 * that derive stock, promotion and display values from its fields. Absent values are marked with
 * sentinels rather than null: PRODUCT_TYPE_NULL for the product type and default price id,
 * DOUBLE_NULL for the promotional prices, and null for the promotion dates; the has* methods test
 * against these. Producer index, CN code, country, producer, price type, thumbnail and binary
 * attribute are supplied later through setters, and the thumbnail setter also records that loading
 * has happened. Display names fall back from full name to name, and one variant also trims to a
 * length read from ParameterManager.
 */
package pl.zallatia.android.opt.domain.model;

import android.graphics.Bitmap;

import java.util.Date;

import pl.zallatia.android.wapromobile.Const;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBinaryValue;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductTypeType;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPriceType;
import pl.zallatia.android.wapromobile.utils.DateComparator;

public class Product {

    public static final String ProductName = "Name";
    public static final String ProductAvailable = "Available";
    public static final String ProductStockAvailable = "StockAvailable";
    public static final String ProductTradeIndex = "TradeIndex";
    public static final String ProductNetPrice = "NetPrice";
    public static final String ProductGrossPrice = "GrossPrice";
    public static final String ProductCatalogIndex = "CatalogIndex";
    public static final String ProductWarehouseName = "WarehouseName";
    public static final String ProductCategoryName = "ProductCategoryName";
    public static final String ProductUnitName = "UnitName";
    public static final String ProductActivePromotion = "ActivePromotion";
    public static final String ProductTypeIcon = "ProductTypeIcon";
    public static final String ProductCategoryId = "CategoryId";
    public static final String ProductCategoryTreeId = "CategoryTreeId";
    public static final String ProductDocumentPosition = "DocumentPos";
    public static final String ProductLocalisation = "Localisation";
    public static final String ProductTypeId = "ProductTypeId";

    /**
     * Type codes for the productType field; isService compares against ProductTypeType.Service
     * rather than these constants.
     */
    public static final int PRODUCT_TYPE_PRODUCT = 0;
    public static final int PRODUCT_TYPE_SERVICE = 1;
    public static final int PRODUCT_TYPE_PACKAGE = 2;

    /**
     * Sentinel for an absent int value, used by both hasProductType and hasDefaultPriceId.
     */
    public static final int PRODUCT_TYPE_NULL = -2147483488;
    /**
     * Sentinel for an absent double; hasPromoNetPrice and hasPromoGrossPrice compare against it
     * exactly, so callers must pass Double.MAX_VALUE itself to mean no promotional price.
     */
    public static final double DOUBLE_NULL = Double.MAX_VALUE;

    private int productId;
    private int productUniqueId;
    private String name;
    private String name2;
    private String FullName;
    private String catalogIndex;
    private String tradeIndex;
    private String IndexProducer;
    private String CN_Code;
    private String Country;
    private String Producer;
    private Warehouse warehouse;
    private Unit saleUnit;
    private Unit purchaseUnit;
    private Unit unit;
    private ProductCategory category;
    /**
     * Quantity on hand and reserved quantity; their difference drives getAvailableStock and
     * isAvailable.
     */
    private double localStock;
    private double localReserved;
    private int productType;

    private double stockMinimum;
    private double stockMaximum;
    private double stock;
    private double promoNetPrice;
    private double promoGrossPrice;
    private Date promoDateBegin;
    private Date promoDateEnd;
    private int defaultPriceId;
    private boolean discountable;
    private boolean promoPriceDiscountable;
    private double promoDiscountPercent;
    private double taxSaleValue;
    private double taxPurchaseValue;
    private double conversionRate;
    private double purchaseNetPrice;
    private double purchaseGrossPrice;
    private String barcode;
    private CalculatedPriceType priceType;
    private String warning;
    private boolean showWarning;
    private ProductCategoryTree categoryTree;
    private String localisation;

    /**
     * _thumbnailIsLoad separates a load that has not been attempted from one that finished with a
     * null bitmap.
     */
    private Bitmap _thumbnail;
    private boolean _thumbnailIsLoad;

    private AttributeBinaryValue _attributeBinaryValue;

    protected Product() {
    }

    /**
     * Copies each argument into a new instance. The parameter order is not the field order
     * (promoDiscountPercent comes last, conversionRate follows the purchase prices), and many
     * neighbouring parameters are doubles, so a swapped position compiles silently. Producer
     * index, CN code, country and producer are not parameters and stay null until the Set* methods
     * run.
     */
    public static Product Build(int productId, int productUniqueId, String name, String name2, String fullName ,String catalogIndex, String tradeIndex,
                                Warehouse warehouse, Unit saleUnit, Unit purchaseUnit, Unit unit, ProductCategory category,
                                double localStock, double localReserved,
                                double stock, double stockMin, double stockMax, int productType, 
                                double promoNetPrice, double promoGrossPrice, Date promoDateBegin, Date promoDateEnd,
                                int defaultPriceId, boolean discountable, boolean promoPriceDiscountable, double taxSaleValue, double taxPurchaseValue,
                                double purchaseNetPrice,double purchaseGrossPrice,double conversionRate, String barcode, String warning, boolean showWarning,
                                ProductCategoryTree categoryTree, String localisation, double promoDiscountPercent) {
        Product product = new Product();

        product.productId = productId;
        product.productUniqueId = productUniqueId;
        product.name = name;
        product.name2 = name2;
        product.FullName = fullName;
        product.catalogIndex = catalogIndex;
        product.tradeIndex = tradeIndex;
        product.warehouse = warehouse;
        product.saleUnit = saleUnit;
        product.purchaseUnit = purchaseUnit;
        product.unit = unit;
        product.category = category;
        product.localStock = localStock;
        product.localReserved = localReserved;
        product.productType = productType;

        product.stock = stock;
        product.stockMinimum = stockMin;
        product.stockMaximum = stockMax;
        product.promoNetPrice = promoNetPrice;
        product.promoGrossPrice = promoGrossPrice;
        product.promoDateBegin = promoDateBegin;
        product.promoDateEnd = promoDateEnd;
        product.defaultPriceId = defaultPriceId;
        // Every new product starts with PriceNoPrice whatever the arguments; a calculated price
        // type is recorded only later through setPriceType.
        product.priceType = CalculatedPriceType.PriceNoPrice;
        product.discountable = discountable;
        product.promoPriceDiscountable = promoPriceDiscountable;
        product.promoDiscountPercent = promoDiscountPercent;
        product.taxSaleValue = taxSaleValue;
        product.taxPurchaseValue = taxPurchaseValue;
        product.purchaseNetPrice = purchaseNetPrice;
        product.purchaseGrossPrice = purchaseGrossPrice;
        product.conversionRate = conversionRate;
        product.barcode = barcode;
        product.warning = warning;
        product.showWarning = showWarning;
        product.categoryTree = categoryTree;
        product.localisation = localisation;

        return product;
    }

    public int getProductId() {
        return productId;
    }

    public int getUniqueId() { return productUniqueId; }

    public String getName() {
        return name;
    }

    public String getName2() {
        return name2;
    }

    public String getCatalogIndex() {
        return catalogIndex;
    }

    public String getTradeIndex() {
        return tradeIndex;
    }

    public Warehouse getWarehouse() {
        return warehouse;
    }

    public Unit getSaleUnit() {
        return saleUnit;
    }

    public Unit getPurchaseUnit() {
        return purchaseUnit;
    }

    public Unit getUnit() {
        return unit;
    }

    public ProductCategory getCategory() {
        return category;
    }

    public ProductCategoryTree getCategoryTree() { return categoryTree; }

    public double getLocalStock() {
        return localStock;
    }

    public double getLocalReserved() {
        return localReserved;
    }

    /**
     * Delegates to getFullName, so both spellings give the same value.
     */
    public String GetFullName() {
        return getFullName();
    }

    /**
     * Falls back to the short name when the full name is null or empty; for example, FullName ""
     * with name "Bolt" returns "Bolt". The result can still be null if name is null.
     */
    public String getFullName() {
        if (FullName != null && !FullName.equals("")) {
            return FullName;
        } else {
            return name;
        }
    }

    /**
     * Takes the first non-null of the full-name fallback, name and name2, then shortens it to the
     * ProductNameLength limit from ParameterManager, with 80 passed as the second argument. At
     * least one of these names must be non-null, because length() is called on the result.
     */
    public String getFullNameWithParameterCheck() {
        String s = GetFullName();
        int maxSize = ParameterManager.getInteger(ParameterType.ProductNameLength, 80);
        if (s == null) {
           s = getName();
        } if (s == null) {
             s = getName2();
        }
        // Only strictly longer strings are cut: with a limit of 80, a 100-character name becomes
        // its first 80 characters plus "..", 82 in total, while an 80-character name is returned
        // whole.
        if (s.length() > maxSize) {
            return s.substring(0, Math.min(s.length(), maxSize)) + "..";
        }
        else return s;
    }

    public String GetIndexProducer() {
        return IndexProducer;
    }

    public String GetCN_Code() {
        return CN_Code;
    }

    public String GetCountry() {
        return Country;
    }

    public String GetProducer() {
        return Producer;
    }

    public void SetFullName(String fullName) {
        this.FullName = fullName;
    }
    public void SetIndexProducer(String indexProducer) {
        this.IndexProducer = indexProducer;
    }
    public void SetCN_Code(String CN_Code) {
        this.CN_Code = CN_Code;
    }
    public void SetCountry(String country) {
        this.Country = country;
    }
    public void SetProducer(String producer) {
        this.Producer = producer;
    }

    /**
     * Local stock minus reservations, not clamped: 10 on hand with 3 reserved gives 7, and 2 with
     * 5 reserved gives -3.
     */
    public double getAvailableStock() {
        return localStock - localReserved;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    /**
     * False when the type was passed to Build or setProductType as PRODUCT_TYPE_NULL.
     */
    public boolean hasProductType() {
        return productType != Product.PRODUCT_TYPE_NULL;
    }

    public double getStockMinimum() {
        return stockMinimum;
    }

    public double getStockMaximum() {
        return stockMaximum;
    }

    public double getStock() {
        return stock;
    }

    public double getPromoNetPrice() {
        return promoNetPrice;
    }

    public double getPromoGrossPrice() {
        return promoGrossPrice;
    }

    public Date getPromoDateBegin() {
        return promoDateBegin;
    }

    public Date getPromoDateEnd() {
        return promoDateEnd;
    }

    public int getDefaultPriceId() { return defaultPriceId; }

    public boolean hasPromoNetPrice() {
        return promoNetPrice != Product.DOUBLE_NULL;
    }

    public boolean hasPromoGrossPrice() {
        return promoGrossPrice != Product.DOUBLE_NULL;
    }

    public boolean hasPromoDateBegin() {
        return promoDateBegin != null;
    }

    public boolean hasPromoDateEnd() {
        return promoDateEnd != null;
    }

    /**
     * Reuses the product-type sentinel for the price id, so a real price id equal to that value
     * would read as absent.
     */
    public boolean hasDefaultPriceId() {
        return defaultPriceId != Product.PRODUCT_TYPE_NULL;
    }

    public boolean isDiscountable() {
        return discountable;
    }

    public boolean isPromoPriceDiscountable() {
        return promoPriceDiscountable;
    }

    public double getTaxSaleValue() {
        return taxSaleValue;
    }

    public double getTaxPurchaseValue() {
        return taxPurchaseValue;
    }

    public double getPurchaseNetPrice() {
        return purchaseNetPrice;
    }

    public double getPurchaseGrossPrice() {
        return purchaseGrossPrice;
    }

    public double getConversionRate() { return conversionRate; }

    public String getBarcode() { return barcode; }

    public CalculatedPriceType getPriceType() { return priceType; }

    public void setPriceType(CalculatedPriceType priceType) { this.priceType = priceType; }

    /**
     * Treats a maximum of 0.0, or one equal to Const.KMaxIlosc after conversion to float, as no
     * limit and returns false. Otherwise it is true only when stock is strictly above the maximum:
     * with a maximum of 50, stock 60 gives true and stock 50 gives false.
     */
    public boolean MaximumStockExceeded()
    {
        if(stockMaximum != 0.0 && stockMaximum != Const.KMaxIlosc.floatValue())
            return stock > stockMaximum;
        else
            return false;
    }

    /**
     * Lower-bound counterpart of MaximumStockExceeded: true when stock falls strictly below a set
     * minimum, so a minimum of 10 with stock 4 gives true. A minimum of 0.0 or Const.KMaxIlosc
     * means unset.
     */
    public boolean MinimumStockExceeded()
    {
        if(stockMinimum != 0.0 && stockMinimum != Const.KMaxIlosc.floatValue())
            return stock < stockMinimum;
        else
            return false;
    }

    /**
     * True only for a strictly positive difference; 5 on hand with 5 reserved is not available.
     */
    public boolean isAvailable() {
        return  this.localStock - this.localReserved > 0;
    }

    /**
     * Requires both dates, so a null begin or end makes the promotion inactive. The current moment
     * is tested through DateComparator with both ends accepted: >= 0 against the begin date and <=
     * 0 against the end date.
     */
    public boolean isActivePromotion() {
        if (hasPromoDateBegin() && hasPromoDateEnd()) {
            Date currentDate = new Date();
            return DateComparator.compareDate(currentDate, getPromoDateBegin(), false) >= 0 &&
                    DateComparator.compareDate(currentDate, getPromoDateEnd(), false) <= 0;
        }
        return false;
    }

    public boolean isService() {
        return this.productType == ProductTypeType.Service.getValue();
    }

    public String getWarning()
    {return warning;}

    public boolean isShowWarning()
    {
        return showWarning;
    }

    public String getLocalisation()
    {
        return localisation;
    }

    public double getPromoDiscountPercent()
    {
        return promoDiscountPercent;
    }

    /**
     * Sets the loaded flag even for a null bitmap, so after setThumbnail(null) thumbnailIsLoad is
     * true while getThumbnail returns null.
     */
    public void setThumbnail(Bitmap bitmap) {
        _thumbnail = bitmap;
        _thumbnailIsLoad = true;
    }

    public Bitmap getThumbnail() {
        return _thumbnail;
    }

    public boolean thumbnailIsLoad() {
        return _thumbnailIsLoad;
    }

    public void setAttributeBinaryValue(AttributeBinaryValue attributeBinaryValue) {
        _attributeBinaryValue = attributeBinaryValue;
    }

    public AttributeBinaryValue getAttributeBinaryValue() {
        return _attributeBinaryValue;
    }
}
