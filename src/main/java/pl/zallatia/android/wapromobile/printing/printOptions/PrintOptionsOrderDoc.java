/*
 * Order print options: the sale-document options plus printing prices, on by default; the getter
 * works only because the constructor loads that key.
 */
package pl.zallatia.android.wapromobile.printing.printOptions;

import android.content.Context;

import pl.zallatia.android.wapromobile.Const;

public class PrintOptionsOrderDoc extends PrintOptionsSaleDoc {

	public PrintOptionsOrderDoc(Context context) {
		super(context, Const.SHPREF_PRINT_ORDER_OPTIONS);
		loadOption(Const.SHPref_print_PrintPrices, true);
	}

	public boolean isPrintPrices() {
		return getOption(Const.SHPref_print_PrintPrices);
	}

	public void setPrintPrices(boolean value) {
		setOption(Const.SHPref_print_PrintPrices, value);
	}
}
