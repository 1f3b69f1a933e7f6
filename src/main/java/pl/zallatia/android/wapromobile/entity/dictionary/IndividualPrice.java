/*
 * Keeps one individual price of a product for a customer or a customer price group, stored through
 * IndividualPriceRepository under the key SourceType, SourceId and ProductUniqueId. Net and gross
 * prices stay in step: setting one recomputes the other from the sale tax of the product given to
 * setProduct, and the isUpdatePrice flag stops the two recomputations from calling each other.
 * setPriceId looks up the matching entry in the list given to setPriceList and copies its prices
 * into the WithProductPrice fields. getValidateInfo decides which fields are required from the
 * source type and the price mode, where mode 0 uses a price list and mode 2 uses the entity's own
 * net and gross prices.
 */
package pl.zallatia.android.wapromobile.entity.dictionary;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.OnValueChange;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Validation.PropertyValidation;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.entity.sku.PriceSourceType;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.IndividualPriceRepository;

public class IndividualPrice extends BasePersistanceEntityElement {
    /**
     * Shared descriptor used by the no-argument constructor, and through it by the field-value
     * constructor.
     */
    private static final Entity _entity = new Entity(EntityType.IndividualPrice.getValue());

    /**
     * Labels passed to EntityValidationHelper in getValidateInfo to name the field being checked.
     */
    private static final String FieldCustomerLabel = "Kontrahent";
    private static final String FieldCustomerGroupLabel = "Grupa kontrahenta";
    private static final String FieldNetPriceLabel = "Cena netto";
    private static final String FieldGrossPriceLabel = "Cena brutto";
    private static final String FieldPriceIddLabel = "Cennik";

    /**
     * _sourceId holds the customer id and _sourceId2 the customer group id; the field-value
     * constructor fills only the one that matches _sourceType.
     */
    private Integer _sourceType;
    private Integer _sourceId;
    private Integer _productUniqueId;
    private String _individualIndex;
    private String _individualName;
    /**
     * 0 means the price comes from a price list, chosen by _priceId; 2 means _netPrice and
     * _grossPrice are entered directly. _priceProductMode mirrors this as a boolean.
     */
    private Integer _priceMode;
    private Integer _priceId;
    private BigDecimal _discount;
    private BigDecimal _netPrice;
    private BigDecimal _grossPrice;
    private Boolean _priceProductMode;
    private BigDecimal _netPriceWithProductPrice;
    private BigDecimal _grossPriceWithProductPrice;
    private Customer _customer;
    private CustomerGroup _customerGroup;
    private Product _product;
    private List<ProductPrice> _productPriceList;
    private Integer _sourceId2;

    /**
     * Builds the composite identity with the same three key names the field-value constructor
     * uses, so a row read back is found under the same key.
     */
    public static IndividualPrice find(Integer sourceType, Integer sourceId, Integer productUniqueId) throws Exception {
        IndividualPriceRepository rep = new IndividualPriceRepository(null);
        EntityIdentity identity = new EntityIdentity();
        identity.addValue("SourceType", sourceType);
        identity.addValue("SourceId", sourceId);
        identity.addValue("ProductUniqueId", productUniqueId);
        return (IndividualPrice) rep.find(identity);
    }

    public IndividualPrice(Entity entity, EntityIdentity entityIdentity) {
        super(entity);
        // The list starts empty so that updateProductPrice can loop over it before setPriceList is
        // called.
        _productPriceList = new ArrayList<ProductPrice>();
        super.setIdentity(entityIdentity);
    }

    public IndividualPrice(Entity entity) {
        super(entity);
        _productPriceList = new ArrayList<ProductPrice>();
    }
    public IndividualPrice() {
        this(_entity);
    }

    /**
     * Fields are assigned directly, so loading from storage fires no property notifications and
     * does not call modified. sourceType and priceMode must be non-null, because sourceType.equals
     * and the unboxing in _priceMode == 0 throw NullPointerException on null.
     */
    public IndividualPrice(Integer sourceType, Integer sourceId, Integer productUniqueId, String individualIndex, String individualName,
                           Integer priceMode, Integer priceId, BigDecimal discount, BigDecimal netPrice, BigDecimal grossPrice) {
        this(_entity);
        EntityIdentity identity = new EntityIdentity();
        identity.addValue("SourceType", sourceType);
        identity.addValue("SourceId", sourceId);
        identity.addValue("ProductUniqueId", productUniqueId);
        super.setIdentity(identity);

        _sourceType = sourceType;
        // The identity always gets sourceId, but the field only gets it when the source is a
        // customer. For a price-group row it goes to _sourceId2 instead, and _sourceId stays null.
        if (sourceType.equals(PriceSourceType.AppCardCustomer.getValue())) {
            _sourceId = sourceId;
        }
        _productUniqueId = productUniqueId;
        _individualIndex = individualIndex;
        _individualName = individualName;
        _priceMode = priceMode;
        _priceId = priceId;
        _discount = discount;
        _netPrice = netPrice;
        _grossPrice = grossPrice;
        if (sourceType.equals(PriceSourceType.AppCardCustomerPriceGroup.getValue())) {
            _sourceId2 = sourceId;
        }
        // For example, priceMode 0 gives _priceProductMode true, and 2 or any other value gives
        // false.
        if (_priceMode == 0) {
            _priceProductMode = true;
        } else {
            _priceProductMode = false;
        }
    }

    public Integer getSourceType() {
        return _sourceType;
    }

    /**
     * Each setter follows the same order: store the value, fire onPropertyChange with the property
     * name, then call modified.
     */
    public void setSourceType(Integer sourceType) throws Exception {
        this._sourceType = sourceType;
        onPropertyChange("SourceType", sourceType);
        modified();
    }

    public Integer getSourceId() {
        return _sourceId;
    }

    public void setSourceId(Integer sourceId) throws Exception {
        this._sourceId = sourceId;
        onPropertyChange("SourceId", sourceId);
        modified();
    }

    public Integer getSourceId2() {
        return _sourceId2;
    }

    public void setSourceId2(Integer sourceId2) throws Exception {
        this._sourceId2 = sourceId2;
        onPropertyChange("SourceId2", sourceId2);
        modified();
    }

    public Integer getProductUniqueId() {
        return _productUniqueId;
    }

    public void setProductUniqueId(Integer productUniqueId) throws Exception {
        this._productUniqueId = productUniqueId;
        onPropertyChange("ProductUniqueId", productUniqueId);
        modified();
    }

    public String getIndividualIndex() {
        return _individualIndex;
    }

    public void setIndividualIndex(String individualIndex) throws Exception {
        this._individualIndex = individualIndex;
        onPropertyChange("IndividualIndex", individualIndex);
        modified();
    }

    public String getIndividualName() {
        return _individualName;
    }

    public void setIndividualName(String individualName) throws Exception {
        this._individualName = individualName;
        onPropertyChange("IndividualName", individualName);
        modified();
    }

    public Integer getPriceMode() {
        return _priceMode;
    }

    public void setPriceMode(Integer priceMode) throws Exception {
        this._priceMode = priceMode;
        onPropertyChange("PriceMode", priceMode);
        modified();
    }

    public Integer getPriceId() {
        return _priceId;
    }

    public void setPriceId(Integer priceId) throws Exception {
        this._priceId = priceId;

        // The field is assigned before this call so that the lookup uses the new id. The
        // WithProductPrice notifications therefore fire before the PriceId notification.
        updateProductPrice();
        onPropertyChange("PriceId", _priceId);
        modified();
    }

    public BigDecimal getDiscount() {
        return _discount;
    }

    public void setDiscount(BigDecimal discount) throws Exception {
        this._discount = discount;
        onPropertyChange("Discount", discount);
        modified();
    }

    public BigDecimal getNetPrice() {
        return _netPrice;
    }

    public void setNetPrice(BigDecimal netPrice) throws Exception {

        // The test uses != and compares references. A new BigDecimal with the same value still
        // triggers a recalculation, while passing the same instance, or null when the field is
        // already null, does not.
        boolean changeTrigger = false;
        if (_netPrice != netPrice) {
            changeTrigger = true;
        }
        _netPrice = netPrice;

        if (changeTrigger) {
            // Gross is recomputed before NetPrice is announced, so listeners see both values
            // already updated.
            updateGrossPrice();
        }

        onPropertyChange("NetPrice", _netPrice);
        modified();
    }

    public BigDecimal getGrossPrice() {
        return _grossPrice;
    }

    public void setGrossPrice(BigDecimal grossPrice) throws Exception {

        boolean changeTrigger = false;
        // Uses the same reference test as setNetPrice. Here a change recomputes net from gross.
        if (_grossPrice != grossPrice) {
            changeTrigger = true;
        }

        _grossPrice = grossPrice;
        if (changeTrigger) {
            updateNetPrice();
        }
        onPropertyChange("GrossPrice", _grossPrice);
        modified();
    }

    public Boolean getPriceProductMode() {
        return _priceProductMode;
    }

    /**
     * A null argument throws NullPointerException on unboxing. true maps to price mode 0 and false
     * to mode 2, and the PriceMode notification fires before the PriceProductMode one.
     */
    public void setPriceProductMode(Boolean priceProductMode) throws Exception {
        this._priceProductMode = priceProductMode;

        if (priceProductMode) {
            setPriceMode(0);
        } else {
            setPriceMode(2);
        }
        onPropertyChange("PriceProductMode", priceProductMode);
        modified();
    }

    public BigDecimal getNetPriceWithProductPrice() {
        return _netPriceWithProductPrice;
    }

    public void setNetPriceWithProductPrice(BigDecimal netPriceWithProductPrice) throws Exception {
        this._netPriceWithProductPrice = netPriceWithProductPrice;
        onPropertyChange("NetPriceWithProductPrice", netPriceWithProductPrice);
        modified();
    }

    public BigDecimal getGrossPriceWithProductPrice() {
        return _grossPriceWithProductPrice;
    }

    public void setGrossPriceWithProductPrice(BigDecimal grossPriceWithProductPrice) throws Exception {
        this._grossPriceWithProductPrice = grossPriceWithProductPrice;
        onPropertyChange("GrossPriceWithProductPrice", grossPriceWithProductPrice);
        modified();
    }

    /**
     * Takes the first list entry whose getPriceId equals _priceId. If no entry matches, or
     * _priceId is null, the WithProductPrice values keep their previous contents.
     */
    public void updateProductPrice() throws Exception {

        if (_priceId != null) {

            ProductPrice employeePrice = null;

            for(ProductPrice price : _productPriceList) {

                if (price.getPriceId().equals(_priceId))
                {
                    employeePrice = price;
                    break;
                }
            }

            if (employeePrice != null) {
                BigDecimal netPrice = employeePrice.getNetPrice();
                BigDecimal grossPrice = employeePrice.getGrossPrice();

                setNetPriceWithProductPrice(netPrice);
                setGrossPriceWithProductPrice(grossPrice);
            }
        }
    }

    /**
     * Returns null when isConnectionAvailable is false for the property, or when the property is
     * not one of the five checked here. The boolean passed to the helper is true only in the case
     * named: a customer source for SourceId, a price-group source for SourceId2, mode 2 for
     * NetPrice and GrossPrice, and mode 0 for PriceId.
     */
    @Override
    public PropertyValidation getValidateInfo(String propertyName) throws Exception {
        PropertyValidation validateInfo = null;

        if (!isConnectionAvailable(propertyName))
            return validateInfo;

        if (propertyName.equals("SourceId")){
            validateInfo = EntityValidationHelper.validateId(propertyName, FieldCustomerLabel, _sourceId, getSourceType().equals(PriceSourceType.AppCardCustomer.getValue()));

        } else if (propertyName.equals("SourceId2")) {
            validateInfo = EntityValidationHelper.validateId(propertyName, FieldCustomerGroupLabel, _sourceId2, getSourceType().equals(PriceSourceType.AppCardCustomerPriceGroup.getValue()));

        } else if (propertyName.equals("NetPrice")){
            validateInfo = EntityValidationHelper.validateBigDecimal(propertyName, FieldNetPriceLabel, _netPrice, (_priceMode == 2), 0.0, null);

        } else if (propertyName.equals("GrossPrice")){
            validateInfo = EntityValidationHelper.validateBigDecimal(propertyName, FieldGrossPriceLabel, _grossPrice, (_priceMode == 2), 0.0, null);

        } else if (propertyName.equals("PriceId")){
            validateInfo = EntityValidationHelper.validateId(propertyName, FieldPriceIddLabel, _priceId, (_priceMode == 0));
        }
        return validateInfo;
    }

    /**
     * setPriceProductMode(false) sets price mode 2, so a new entry starts with hand-entered prices
     * and a customer source.
     */
    public void prepareNew() throws Exception {
        setState(EntityState.New);
        setPriceProductMode(false);
        setSourceType(PriceSourceType.AppCardCustomer.getValue());
    }

    /**
     * The customer is loaded once and then cached in _customer; a later setSourceId does not reset
     * the cache. If the lookup fails, the exception goes to ExceptionHandler and an empty name is
     * returned.
     */
    public CharSequence getCustomerName() {
        if (_customer == null){
            try{
                _customer = Customer.find(_sourceId);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
        return _customer != null ? _customer.getName() : "";
    }

    /**
     * Replaces the list reference without refreshing prices. Call setPriceId or updateProductPrice
     * afterwards to copy values from the new list.
     */
    public void setPriceList(List<ProductPrice> priceList) {
        _productPriceList = priceList;
    }

    public List<ProductPrice> getProductPriceList() {
        return _productPriceList;
    }

    /**
     * Works like getCustomerName, but looks up _sourceId2 in CustomerGroup and caches the result
     * in _customerGroup.
     */
    public String getCustGroupName() {
        if (_customerGroup == null){
            try{
                _customerGroup = CustomerGroup.find(_sourceId2);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
        return _customerGroup != null ? _customerGroup.getName() : "";
    }

    /**
     * product must be non-null, because it is dereferenced here. Registering the listener does not
     * recompute gross at once; that happens on the next sale-tax change or net-price change.
     */
    public void setProduct(Product product) {
        _product = product;
        product.setOnChangeSaleTax(_purchaseTaxChanged);
    }

    /**
     * Shared guard for both recomputations. While it is true, the setter called inside one
     * recomputation cannot start the reverse one.
     */
    boolean isUpdatePrice = false;
    /**
     * A change in the product's sale tax keeps the net price and recomputes the gross price from
     * it.
     */
    private OnValueChange _purchaseTaxChanged = new OnValueChange() {
        @Override
        public void changed() throws Exception {
            updateGrossPrice();
        }
    };


    /**
     * Gross = net + net × tax × 0.01 rounded half up to 2 places, computed in BigDecimal. For
     * example, net 10.10 and tax 23 give 10.10 + 2.32 = 12.42.
     */
    private void updateGrossPrice() throws Exception {
        if (!isUpdatePrice) {
            isUpdatePrice = true;
            if (_netPrice != null && getTaxSaleValue() != null) {
                // Only the tax amount is rounded before it is added to net, so the result's scale
                // is the larger of net's scale and 2.
                BigDecimal grossTemp = _netPrice.add(_netPrice.multiply(getTaxSaleValue()).movePointLeft(2).setScale(2, RoundingMode.HALF_UP));

                // setGrossPrice sees a new instance and calls updateNetPrice, which returns at
                // once because the flag is set, and then announces GrossPrice.
                setGrossPrice(grossTemp);
            } else {
                // Without a net price or tax, the dependent _grossPrice is cleared directly, with no
                // property notification.
                _grossPrice = null;
            }
            isUpdatePrice = false;
        }
    }

    /**
     * Net = gross / SysUtils.zaokr(1 + tax × 0.01, 2), rounded half up to 2 places. For example,
     * gross 12.30 and tax 23 give 12.30 / 1.23 = 10.00.
     */
    private void updateNetPrice() throws Exception {
        if (!isUpdatePrice) {
            isUpdatePrice = true;
            if (_grossPrice != null && getTaxSaleValue() != null) {
                // The factor 1 + tax/100 is built in float arithmetic, rounded through
                // SysUtils.zaokr to 2 places, and then turned into a BigDecimal with valueOf.
                double tax = SysUtils.zaokr((0.01f * getTaxSaleValue().floatValue()) + 1.0f, 2);

                // Dividing with an explicit scale of 2 avoids the ArithmeticException that an
                // exact division would throw for a non-terminating result.
                BigDecimal netTemp = _grossPrice.divide(BigDecimal.valueOf(tax), 2, RoundingMode.HALF_UP);

                setNetPrice(netTemp);
            } else {
                // Without a gross price or tax, the dependent _netPrice is cleared directly, with no
                // property notification.
                _netPrice = null;
            }
            isUpdatePrice = false;
        }
    }

    /**
     * Without a product this returns null, and both recomputations then clear the dependent price.
     */
    private BigDecimal getTaxSaleValue() {
        return _product != null ? _product.getTaxSaleValue() : null;
    }
}
