/*
 * Computes a product's net and gross unit price for a chosen unit, and loads product thumbnails.
 * getPrice picks an active promotional price, or a default price that an active promotion discount
 * percentage adjusts. It then scales that price by the unit conversion rate and adds sale tax. The
 * result is written into a Price lent from a pool of MAX_PRICES, which callers return through
 * free. The constructor reads DetailSaveMode once to decide whether unit conversion applies.
 */
package pl.zallatia.android.opt.domain.service;

import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;

import android.graphics.Bitmap;

import java.util.Date;

import pl.zallatia.android.opt.domain.model.Price;
import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.domain.model.Unit;
import pl.zallatia.android.opt.domain.pool.PricePoolFactory;
import pl.zallatia.android.opt.infrastructure.Pool;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBL;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBinaryValue;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductPrice;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductUnit;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPriceType;
import pl.zallatia.android.wapromobile.repository.product.ProductUnitRepository;
import pl.zallatia.android.wapromobile.utils.DateComparator;

public class ProductService
{
    private static final int MAX_PRICES = 20;

    final Pool<Price> pricePool;
    boolean useBaseUnit = false;
    private final ProductUnitRepository productUnitRepository;

    public ProductService() throws LibraryException, Exception
    {
        pricePool = new Pool<>(new PricePoolFactory(), MAX_PRICES);
        // The repository is built with a null argument and is used only to look up ProductUnit
        // rows by product and unit.
        productUnitRepository = new ProductUnitRepository(null);

        // whether base unit is used ?
        try
        {
            // Only DetailSaveMode 3 means prices stay in the base unit, and a failed read falls
            // back to converting.
            useBaseUnit = (ParameterManager.getInteger(ParameterType.DetailSaveMode) == 3);
        }
        catch (Exception ex)
        {
            useBaseUnit = false;
        }
    }

    public Price getPrice(Product model, Unit unit) throws Exception
    {
        boolean promotionActive = false;
        boolean promotionPriceSet = false;
        double netPrice = 0;
        double grossPrice = 0;
        double priceDiscount = 0;

        // A promotion applies only when both dates exist and today lies between them, both ends
        // included. It also sets the model's price type to promotional, even when a discount
        // percentage is used instead of fixed promo prices.
        if (model.hasPromoDateBegin() && model.hasPromoDateEnd())
        {
            Date currentDate = new Date();

            // whether promotion is active
            if (DateComparator.compareDate(currentDate, model.getPromoDateBegin(), false) >= 0
                    && DateComparator.compareDate(currentDate, model.getPromoDateEnd(), false) <= 0)
            {
                promotionActive = true;
                model.setPriceType(CalculatedPriceType.PricePromotional);
            }

            // get the promotional price
            if (promotionActive)
            {
                if (model.getPromoDiscountPercent() == 0)
                {
                    netPrice = model.getPromoNetPrice();
                    grossPrice = model.getPromoGrossPrice();
                    promotionPriceSet = true;
                }
                else
                    priceDiscount = model.getPromoDiscountPercent();
            }
        }

        // get the default price, also as the base for a promotional discount
        if (!promotionPriceSet && model.hasDefaultPriceId())
        {
            ProductPrice productPrice = ProductPrice.find(model.getUniqueId(), model.getDefaultPriceId());
            if (productPrice != null)
            {
                if (model.getPromoDiscountPercent() == 0)
                    model.setPriceType(CalculatedPriceType.PriceDefault);

                netPrice = productPrice.getNetPrice().floatValue();
                grossPrice = productPrice.getGrossPrice().floatValue();
            }
        }

        // product unit conversion rate
        double productUnitConversionRate = 1;
        // In base-unit mode the rate stays 1. Otherwise the selected unit's rate is divided by the
        // product's rate. A unit rate of 6 and a product rate of 2 give 3, and a missing
        // ProductUnit counts as rate 1.
        if (!useBaseUnit)
        {
            EntityIdentity productUnitId = new EntityIdentity();
            productUnitId.addValue("ProductUniqueId", model.getUniqueId());
            productUnitId.addValue("UnitId", unit.getUnitId());

            ProductUnit productUnit = (ProductUnit) productUnitRepository.find(productUnitId);
            if (productUnit != null && productUnit.getConversionRate() != null)
                productUnitConversionRate = productUnit.getConversionRate().floatValue();

            productUnitConversionRate /= model.getConversionRate();
        }

        // unit price
        if (priceDiscount != 0)
            netPrice = netPrice + SysUtils.zaokr(netPrice * priceDiscount / 100f, 2);
        netPrice = (float) SysUtils.zaokr(netPrice * productUnitConversionRate, 2);
        // Gross is always rebuilt from the converted net and the sale tax rate, so a gross amount
        // read above is replaced here.
        grossPrice = netPrice +
                (float) SysUtils.zaokr(netPrice * (0.01f * model.getTaxSaleValue()), 2);

        // create the price object
        Price price = pricePool.newObject();
        price.setNetPrice(netPrice);
        price.setGrossPrice(grossPrice);

        return price;
    }

    public void free(Price price)
    {
        pricePool.free(price);
    }

    /**
     * Loads the first photo only while thumbnailIsLoad is false, and stores a null thumbnail when
     * the product has no photo.
     */
    public Bitmap getThumbnailBitmap(Product model) throws Exception
    {
        AttributeBL attributeBL = new AttributeBL(AppCardIdentifier.ProductPhoto);
        if (!model.thumbnailIsLoad())
        {
            AttributeBinaryValue attributeBinaryValue = attributeBL.getProductFirstPhotoAttributeValue(model.getCatalogIndex());
            model.setThumbnail(attributeBinaryValue != null ? attributeBinaryValue.getThumbnail() : null);
            model.setAttributeBinaryValue(attributeBinaryValue);
        }
        return model.getThumbnail();
    }

}
