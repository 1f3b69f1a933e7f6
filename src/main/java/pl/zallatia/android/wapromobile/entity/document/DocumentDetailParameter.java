/*
 * Carries the values of one document line (product, warehouse, tax, prices, discounts, quantities,
 * worths, currency amounts and links to source documents) as public mutable fields with no
 * behaviour. The no-argument constructor gives working defaults, and the full constructor copies
 * each argument into its field. The two constructors leave different fields null: the no-argument
 * one leaves the three document link ids unset, and the full one has no parameter for
 * _baseQuantity.
 */
package pl.zallatia.android.wapromobile.entity.document;

import java.math.BigDecimal;

import pl.zallatia.android.wapromobile.entity.product.ProductTypeType;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPriceType;

/**
 * All fields are public and are read and written directly; no getters, setters or checks stand in
 * between.
 */
public class DocumentDetailParameter{
    public Integer _documentDetailId;
    public Integer _documentPos;
    public Integer _productUniqueId;
    public Integer _warehouseId;
    public Integer _productType;
    public Boolean _stockChange;
    public String _taxCode;
    public BigDecimal _taxValue;
    public BigDecimal _netPrice;
    public BigDecimal _grossPrice;
    public BigDecimal _discount;
    public BigDecimal _discountTotal;
    public BigDecimal _netPriceDiscount;
    public BigDecimal _grossPriceDiscount;
    public BigDecimal _currencyPriceNet;
    public BigDecimal _currencyPriceGross;
    public BigDecimal _currencyWorthNet;
    public BigDecimal _currencyWorthGross;
    public BigDecimal _baseQuantity;
    public BigDecimal _quantity;
    public BigDecimal _reserved;
    public Integer _unitId;
    public BigDecimal _conversionRate;
    public BigDecimal _worthNet;
    public BigDecimal _worthGross;
    public String _remarks;
    public Integer _priceType;
    public BigDecimal _realised;
    public Integer _synchState;
    public Integer _tradeDocumentId;
    public Integer _warehouseDocumentId;
    public Integer _orderDocumentId;

    /**
     * Amounts and quantities start at BigDecimal.ZERO so that arithmetic on them does not hit
     * nulls. Ids, currency values, unit, conversion rate, remarks, realised and synch state start
     * null.
     */
    public DocumentDetailParameter(){
        _documentDetailId = null;
        _documentPos = null;
        _productUniqueId = null;
        _warehouseId = null;
        // A new line is treated as a plain product with no stock change and no calculated price
        // type until a caller sets otherwise.
        _productType = ProductTypeType.Product.getValue();
        _stockChange = false;
        _taxCode = null;
        _taxValue = BigDecimal.ZERO;
        _netPrice = BigDecimal.ZERO;
        _grossPrice = BigDecimal.ZERO;
        _discount = BigDecimal.ZERO;
        _discountTotal = BigDecimal.ZERO;
        _netPriceDiscount = BigDecimal.ZERO;
        _grossPriceDiscount = BigDecimal.ZERO;
        _currencyPriceNet = null;
        _currencyPriceGross = null;
        _currencyWorthNet = null;
        _currencyWorthGross = null;
        _baseQuantity = BigDecimal.ZERO;
        _quantity = BigDecimal.ZERO;
        _reserved = BigDecimal.ZERO;
        _unitId = null;
        _conversionRate = null;
        _worthNet = BigDecimal.ZERO;
        _worthGross = BigDecimal.ZERO;
        _remarks = null;
        _priceType = CalculatedPriceType.PriceNoPrice.getValue();
        _realised = null;
        _synchState = null;
    }

    /**
     * The argument order differs from the field order: the trade and warehouse document ids come
     * right after the detail id, the order document id follows priceType, and the currency amounts
     * and realised come last. Many neighbouring arguments share a type, so a swap compiles without
     * error. _baseQuantity is not among the parameters and stays null.
     */
    public DocumentDetailParameter(Integer documentDetailId, Integer tradeDocumentId, Integer warehouseDocumentId, Integer documentPos, Integer productUniqueId,
                                Integer warehouseId, Integer productType, Boolean stockChange, String taxCode, BigDecimal taxValue,
                                BigDecimal netPrice, BigDecimal grossPrice, BigDecimal discount, BigDecimal discountTotal,
                                BigDecimal netPriceDiscount, BigDecimal grossPriceDiscount, BigDecimal quantity, BigDecimal reserved, Integer unitId,
                                BigDecimal conversionRate, BigDecimal worthNet, BigDecimal worthGross, String remarks, Integer priceType, Integer orderDocumentId,
                                Integer synchState, BigDecimal currencyPriceNet, BigDecimal currencyPriceGross, BigDecimal currencyWorthNet,
                                BigDecimal currencyWorthGross, BigDecimal realised){
        _documentDetailId = documentDetailId;
        _tradeDocumentId = tradeDocumentId;
        _warehouseDocumentId = warehouseDocumentId;
        _documentPos = documentPos;
        _productUniqueId = productUniqueId;
        _warehouseId = warehouseId;
        _productType = productType;
        _stockChange = stockChange;
        _taxCode = taxCode;
        _taxValue = taxValue;
        _netPrice = netPrice;
        _grossPrice = grossPrice;
        _discount = discount;
        _discountTotal = discountTotal;
        _netPriceDiscount = netPriceDiscount;
        _grossPriceDiscount = grossPriceDiscount;
        _quantity = quantity;
        _reserved = reserved;
        _unitId = unitId;
        _conversionRate = conversionRate;
        _worthNet = worthNet;
        _worthGross = worthGross;
        _remarks = remarks;
        _priceType = priceType;
        _orderDocumentId = orderDocumentId;
        _synchState = synchState;
        _currencyPriceNet = currencyPriceNet;
        _currencyPriceGross = currencyPriceGross;
        _currencyWorthNet = currencyWorthNet;
        _currencyWorthGross = currencyWorthGross;
        _realised = realised;
    }

}
