/*
 * Offer print options: prices and discounts, both on by default, added to the sale-document CN
 * code and PKWiU options.
 */
package pl.zallatia.android.wapromobile.printing.printOptions;

import android.content.Context;

import pl.zallatia.android.wapromobile.Const;

public class PrintOptionsOfferDoc extends PrintOptionsSaleDoc {

	public PrintOptionsOfferDoc(Context context) {
		super(context, Const.SHPREF_PRINT_OFFER_OPTIONS);
		// Loaded after the superclass constructor, so Save writes them after CN code and PKWiU.
		loadOption(Const.SHPref_print_PrintPrices, true);
		loadOption(Const.SHPref_print_PrintDiscount, true);
	}

	public boolean isPrintPrices() {
		return getOption(Const.SHPref_print_PrintPrices);
	}

	public void setPrintPrices(boolean value) {
		setOption(Const.SHPref_print_PrintPrices, value);
	}

	public boolean isPrintDiscount() {
		return getOption(Const.SHPref_print_PrintDiscount);
	}

	public void setPrintDiscount(boolean value) {
		setOption(Const.SHPref_print_PrintDiscount, value);
	}
}
