/*
 * Works out, for one product line of a document, the measure unit, net and gross prices, price
 * type and stock figures that callers read back. The constructor fixes the document-level inputs
 * once: trade operation type, CalculatedPrice, conversion-rate mode and quantity decimal places.
 * prepareData must run before the getters, because it overwrites every per-line field from the
 * product and, when present, the saved DocumentDetail. A price is taken from the stored values or
 * recalculated through CalculatedPrice. getPrice and free lend Price objects from a bounded pool,
 * so each caller should hand back what it takes.
 */
package pl.zallatia.android.opt.domain.service;

import ZallaTia.Common.Exception.LibraryException;

import android.graphics.Bitmap;

import java.math.BigDecimal;
import java.util.Date;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.domain.model.Price;
import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.domain.model.Unit;
import pl.zallatia.android.opt.domain.pool.PricePoolFactory;
import pl.zallatia.android.opt.infrastructure.Pool;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBL;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBinaryValue;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductUnit;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPrice;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPriceType;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.entity.sku.TradeOperationType;

public class DocumentDetailService
{
    /**
     * Passed as the pool's size limit when the pool is built in the constructor.
     */
    private static final int MAX_POOL = 20;
    private static final float FLOAT_ZERO = 0;

    private final Pool<Price> mPricePool;
    private final boolean mUseConversionRate;

    private final Document mDocument;
    private final TradeOperationType mTradeOperationType;
    private final CalculatedPrice mCalculatedPrice;
    /**
     * These fields are reset or overwritten by each prepareData call and hold the values for the
     * most recently prepared line only.
     */
    private MeasureUnit mMeasureUnit;
    private float mNetPrice;
    private float mGrossPrice;
    private CalculatedPriceType mPriceType;
    private double mLocalStock;
    private double mAvailableStock;
    private Unit mUnit;
    private int mDecimalPlaces;
    private AttributeBL attributeBL = new AttributeBL(AppCardIdentifier.ProductPhoto);

    public DocumentDetailService(Document document) throws LibraryException, Exception
    {
        mDocument = document;
        mPricePool = new Pool<>(new PricePoolFactory(), MAX_POOL);
        mTradeOperationType = document.getTradeOperationType();
        mCalculatedPrice = new CalculatedPrice(document.getCustomer(), mTradeOperationType);

        // 0xffffffff is the int -1, so conversion rates are used for every DetailSaveMode except
        // -1.
        mUseConversionRate = (ParameterManager.getInteger(ParameterType.DetailSaveMode) != 0xffffffff);
        try
        {
            // If the parameter cannot be read, quantity decimal places fall back to 2.
            mDecimalPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
        }
        catch (Exception ex)
        {
            mDecimalPlaces = 2;
        }
    }

    public MeasureUnit getUnit()
    {
        return mMeasureUnit;
    }

    /**
     * The net and gross amounts always come from the last prepareData. For a non-PLN document they
     * are also divided by the document's converter. For example, net 40 with a converter of 4
     * gives a currency net price of 10. For PLN, the currency amounts are 0.
     */
    public Price getPrice()
    {
        Price price = mPricePool.newObject();
        price.setNetPrice(mNetPrice);
        price.setGrossPrice(mGrossPrice);
        if (!FinancialDocument.isPLN(mDocument.getCurrencySymbol()))
        {
            double converter = mDocument.getCurrencyConverter().doubleValue();
            price.setCurrencyNetPrice(mNetPrice / converter);
            price.setCurrencyGrossPrice(mGrossPrice / converter);
        }
        else
        {
            price.setCurrencyNetPrice(0);
            price.setCurrencyGrossPrice(0);
        }

        return price;
    }

    public CalculatedPriceType getPriceType()
    {
        return mPriceType;
    }

    public double getLocalStock()
    {
        return mLocalStock;
    }

    public double getAvailableStock()
    {
        return mAvailableStock;
    }

    /**
     * stock is added to the product's local stock, so a caller can pass quantity it has already
     * taken into account. Both stock figures end up divided by the unit conversion rate when that
     * rate is positive, and available stock is floored at 0 at the end.
     */
    public void prepareData(DocumentDetailModel documentDetailModel, double stock) throws Exception
    {
        mMeasureUnit = null;
        mNetPrice = FLOAT_ZERO;
        mGrossPrice = FLOAT_ZERO;
        PriceForm priceForm = PriceForm.getPriceForm(mDocument.getPriceForm());

        Product product = documentDetailModel.getProduct();
        Integer unitId = null;
        Integer productCategoryId = product.getCategory() == null ? null : product.getCategory().getCategoryId();
        // The tax rate follows the operation type: the sale rate for Sale, otherwise the purchase
        // rate. It is used only when CalculatedPrice re-derives the paired price below.
        BigDecimal taxValue = (mTradeOperationType == TradeOperationType.Sale) ? BigDecimal.valueOf(product.getTaxSaleValue()) : BigDecimal.valueOf(product.getTaxPurchaseValue());
        BigDecimal productUnitConversionRate;

        // product type 1 is a service, which has no stock
        if (product.getProductType() != 1)
        {
            mLocalStock = product.getLocalStock() + stock;
            mAvailableStock = product.getAvailableStock();
        }
        else
        {
            mLocalStock = 0;
            mAvailableStock = 0;
        }

        if (documentDetailModel.hasDocumentDetail())
        {
            // An existing line keeps its own unit, conversion rate, stored prices and price type.
            // A null stored price becomes 0, which makes the recalculation below run for that
            // price form.
            DocumentDetail documentDetail = documentDetailModel.getDocumentDetail();
            unitId = documentDetail.getUnitId();
            productUnitConversionRate = documentDetail.getConversionRate();
            mNetPrice = documentDetail.getNetPrice() == null ? FLOAT_ZERO : documentDetail.getNetPrice().floatValue();
            mGrossPrice = documentDetail.getGrossPrice() == null ? FLOAT_ZERO : documentDetail.getGrossPrice().floatValue();
            mPriceType = CalculatedPriceType.getProductPriceType(documentDetail.getPriceType());
            float previousQuantity = documentDetail.getPreviousQuantity() == null ? FLOAT_ZERO : documentDetail.getPreviousQuantity().floatValue();
            // On an edited line the earlier quantity is added back to available stock. The
            // exception is a line tied to a PW or PZ warehouse document. A previous quantity of 10
            // adds 10 before the unit conversion below.
            if (previousQuantity > 0)
            {
                boolean isPWorPZDocument = false;
                if (documentDetail.getWarehouseDocumentId() != null)
                {
                    // Only the warehouse document's type is checked, and a lookup that returns
                    // null counts as not PW or PZ.
                    Document document = Document.find(documentDetail.getWarehouseDocumentId());
                    if (document != null && (DocumentType.PW == DocumentType.getType(document.getType()) || DocumentType.PZ == DocumentType.getType(document.getType())))
                        isPWorPZDocument = true;
                }
                if (!isPWorPZDocument)
                    mAvailableStock += (float) SysUtils.zaokr(previousQuantity, mDecimalPlaces);
            }
        }
        else
        {
            // For a new line the unit depends on DetailSaveMode. Modes 2 and 3 take the product's
            // own unit. Otherwise the unit is chosen by mode and operation: mode 4 gives the sale
            // unit for a sale and the product unit otherwise. Mode 5 gives the product unit for a
            // sale and the purchase unit otherwise. Other modes give the sale or purchase unit.
            int detailSaveModeValue;

            detailSaveModeValue = ParameterManager.getInteger(ParameterType.DetailSaveMode);
            if (detailSaveModeValue == 3 || detailSaveModeValue == 2)
            {
                unitId = product.getUnit().getUnitId();
            }
            if (unitId == null)
            {
                switch (detailSaveModeValue)
                {
                    case 4:
                        unitId = (mTradeOperationType == TradeOperationType.Sale) ? product.getSaleUnit().getUnitId() : product.getUnit().getUnitId();
                        break;
                    case 5:
                        unitId = (mTradeOperationType == TradeOperationType.Sale) ? product.getUnit().getUnitId() : product.getPurchaseUnit().getUnitId();
                        break;
                    default:
                        unitId = (mTradeOperationType == TradeOperationType.Sale) ? product.getSaleUnit().getUnitId() : product.getPurchaseUnit().getUnitId();
                        break;
                }
            }
            // The rate comes from the cached ProductUnit for that unit id. If none is cached, the
            // product's own rate is used.
            ProductUnit productUnit = (ProductUnit) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.ProductUnit, unitId);
            if (productUnit != null)
                productUnitConversionRate = productUnit.getConversionRate();
            else
                productUnitConversionRate = BigDecimal.valueOf(product.getConversionRate());
        }

        // A rate of 0 or below leaves stock unconverted. With a rate of 12, 36 available becomes 3
        // after SysUtils.zaokr(…, 2).
        if (productUnitConversionRate.doubleValue() > 0)
        {
            mAvailableStock = (float) SysUtils.zaokr(mAvailableStock / productUnitConversionRate.doubleValue(), 2);
            mLocalStock = (float) SysUtils.zaokr(mLocalStock / productUnitConversionRate.doubleValue(), 2);
        }
        // mMeasureUnit stays null only when unitId is null, for example when an existing line
        // stored no unit.
        if (unitId != null)
            mMeasureUnit = (MeasureUnit) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.MeasureUnit, unitId);
        this.mUnit = product.getUnit();

        boolean isAllowViewPurchasePrices;

        isAllowViewPurchasePrices = ParameterManager.getBoolean(ParameterType.ViewPurchasePrices);

        // The price is recalculated when the price form's leading price is 0. It is also
        // recalculated for PZ, PW and ZamowienieDost documents when purchase prices may be viewed.
        // Otherwise the line's stored prices stand.
        if ((priceForm == PriceForm.KNetto && mNetPrice == 0) ||
                (priceForm == PriceForm.KBrutto && mGrossPrice == 0) ||
                (isAllowViewPurchasePrices && (mDocument.getType() == DocumentType.PZ.getValue() || mDocument.getType() == DocumentType.PW.getValue() || mDocument.getType() == DocumentType.ZamowienieDost.getValue())))
        {
            mCalculatedPrice.initialize(product.getProductId(),
                    product.getUniqueId(),
                    productCategoryId,
                    product.isDiscountable(),
                    product.getPromoDateBegin(),
                    product.getPromoDateEnd(),
                    BigDecimal.valueOf(product.getPromoNetPrice()),
                    BigDecimal.valueOf(product.getPromoGrossPrice()),
                    product.isPromoPriceDiscountable(),
                    BigDecimal.valueOf(product.getTaxSaleValue()),
                    BigDecimal.valueOf(product.getTaxPurchaseValue()),
                    product.getUnit().getUnitId(),
                    product.getDefaultPriceId(),
                    BigDecimal.valueOf(product.getPurchaseNetPrice()),
                    BigDecimal.valueOf(product.getPurchaseGrossPrice()),
                    unitId,
                    productUnitConversionRate,
                    BigDecimal.valueOf(product.getPromoDiscountPercent()));

            // The calculation uses the current time, which matters for promotion date ranges.
            // Re-setting the leading price with the tax value then derives the other price from
            // it: net for KNetto, gross otherwise.
            mCalculatedPrice.calculate(new Date(), mUseConversionRate);
            if (priceForm == PriceForm.KNetto)
                mCalculatedPrice.setNetPrice(mCalculatedPrice.getNetPrice(), taxValue);
            else
                mCalculatedPrice.setGrossPrice(mCalculatedPrice.getGrossPrice(), taxValue);

            mNetPrice = (float) SysUtils.zaokr(mCalculatedPrice.getNetPrice().doubleValue(), 2);
            mGrossPrice = (float) SysUtils.zaokr(mCalculatedPrice.getGrossPrice().doubleValue(), 2);
            mPriceType = mCalculatedPrice.getPriceType();
        }

        // Clamp applied last, after both the previous-quantity addition and the unit conversion.
        if (mAvailableStock < 0)
            mAvailableStock = 0;
    }

    /**
     * Returns a Price from getPrice to the pool so it can be handed out again.
     */
    public void free(Price price)
    {
        mPricePool.free(price);
    }

    /**
     * Loads the first product photo once. If none exists, a null thumbnail is stored, and
     * thumbnailIsLoad then decides whether a later call queries again.
     */
    public Bitmap getThumbnailBitmap(Product model) throws Exception
    {
        if (!model.thumbnailIsLoad())
        {
            AttributeBinaryValue attributeBinaryValue = attributeBL.getProductFirstPhotoAttributeValue(model.getCatalogIndex());
            model.setThumbnail(attributeBinaryValue != null ? attributeBinaryValue.getThumbnail() : null);
            model.setAttributeBinaryValue(attributeBinaryValue);
        }
        return model.getThumbnail();
    }

    public Unit getCurrentProductUnit()
    {
        return mUnit;
    }

    /**
     * These values come from the CalculatedPrice most recently initialized in prepareData.
     */
    public BigDecimal getProductWarehousePurchaseNetPrice()
    {
        return mCalculatedPrice.getProductWarehousePurchaseNetPrice();
    }

    public BigDecimal getProductWarehousePurchaseGrossPrice()
    {
        return mCalculatedPrice.getProductWarehousePurchaseGrossPrice();
    }

}
