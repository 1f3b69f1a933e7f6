/*
 * Exercises CalculatedPrice as a plain JUnit test, without a database or Robolectric. The helper
 * price builds an instance with no customer and fills its inputs through initialize. Each test
 * then calls calculate and reads the price type, net, gross and discount. The expected values are
 * the inputs multiplied by the unit rate passed to price.
 */
package pl.zallatia.android.wapromobile.product;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import pl.zallatia.android.wapromobile.entity.sku.CalculatedPrice;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPriceType;
import pl.zallatia.android.wapromobile.entity.sku.TradeOperationType;

/**
 * The pricing rules of CalculatedPrice that need no price lists: tax between net and gross,
 * purchase prices, promotions and the unit conversion rate.
 */
public class CalculatedPriceTest
{
	/**
	 * Dates relative to the present moment, used for the promotion window; 0 gives the moment of
	 * the call.
	 */
	private static Date daysFromNow(int days)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}

	private static BigDecimal bd(String value)
	{
		return new BigDecimal(value);
	}

	/**
	 * A product without a default price list, in a unit of the given rate.
	 */
	private static CalculatedPrice price(TradeOperationType operation, Date promoBegin, Date promoEnd, String promoNet, String promoGross,
										 boolean promoDiscountable, BigDecimal rate)
	{
		CalculatedPrice price = new CalculatedPrice(null, operation);
		// The tests show 4.00 and 4.32 acting as the purchase net and gross, and rate multiplying
		// every resulting price.
		price.initialize(1, 1, null, true, promoBegin, promoEnd, promoNet == null ? null : bd(promoNet), promoGross == null ? null : bd(promoGross),
				promoDiscountable, bd("23"), bd("8"), 1, -1, bd("4.00"), bd("4.32"), 2, rate, BigDecimal.ZERO);
		return price;
	}

	@Test
	public void taxIsAddedToNetAndTakenOutOfGross()
	{
		CalculatedPrice price = new CalculatedPrice(null, TradeOperationType.Sale);
		price.setNetPrice(bd("10.00"), bd("23"));
		// assertEquals on BigDecimal also compares scale, so the gross must come back as 12.30
		// (10.00 × 1.23). The net below uses compareTo, which ignores scale.
		assertEquals(bd("12.30"), price.getGrossPrice());
		price.setGrossPrice(bd("12.30"), bd("23"));
		assertEquals(0, bd("10.00").compareTo(price.getNetPrice()));
		// With no tax rate, the net equals the gross.
		price.setGrossPrice(bd("5.00"), null);
		assertEquals(bd("5.00"), price.getNetPrice());
	}

	@Test
	public void purchaseTakesTheWarehousePurchasePriceInTheLineUnit() throws Exception
	{
		CalculatedPrice price = price(TradeOperationType.Purchase, null, null, null, null, false, bd("12"));
		price.calculate(new Date(), true);
		assertEquals(CalculatedPriceType.PricePurchase, price.getPriceType());
		// 4.00 × 12 = 48.00 and 4.32 × 12 = 51.84.
		assertEquals(bd("48.00"), price.getNetPrice());
		assertEquals(bd("51.84"), price.getGrossPrice());

		// without the conversion the base unit price stays
		price.calculate(new Date(), false);
		// Passing false to calculate leaves the rate of 12 unapplied.
		assertEquals(bd("4.00"), price.getNetPrice());
	}

	@Test
	public void promotionAppliesOnlyBetweenItsDatesAndDropsTheDiscount() throws Exception
	{
		// The window ends at this call's moment, a little before calculate's date. The test still
		// expects the promotion, so its last day counts.
		CalculatedPrice price = price(TradeOperationType.Sale, daysFromNow(-1), daysFromNow(0), "8.00", "9.84", false, bd("2"));
		price.calculate(new Date(), true);
		assertEquals(CalculatedPriceType.PricePromotional, price.getPriceType());
		// 8.00 × 2 = 16.00 and 9.84 × 2 = 19.68.
		assertEquals(bd("16.00"), price.getNetPrice());
		assertEquals(bd("19.68"), price.getGrossPrice());
		// BigDecimal.ZERO has scale 0, so the discount must match that scale exactly.
		assertEquals(BigDecimal.ZERO, price.getDiscount());

		// the promotion has ended: no price at all for a product without price lists
		CalculatedPrice ended = price(TradeOperationType.Sale, daysFromNow(-10), daysFromNow(-1), "8.00", "9.84", false, bd("2"));
		ended.calculate(new Date(), true);
		assertEquals(CalculatedPriceType.PriceNoPrice, ended.getPriceType());
		assertEquals(BigDecimal.ZERO, ended.getNetPrice());
	}
}
