/*
 * Trade-document print options: discounts on by default, title as original or copy and the
 * warehouse document off, on top of the sale-document options.
 */
package pl.zallatia.android.wapromobile.printing.printOptions;

import android.content.Context;

import pl.zallatia.android.wapromobile.Const;

public class PrintOptionsTradeDoc extends PrintOptionsSaleDoc {

	public PrintOptionsTradeDoc(Context context) {
		super(context, Const.SHPREF_PRINT_TRADE_OPTIONS);
		loadOption(Const.SHPref_print_PrintDiscount, true);
		loadOption(Const.SHPref_print_PrintTitleOrginalOrCopy, false);
		loadOption(Const.SHPref_print_PrintWarehouseDocument, false);
	}

	public boolean isPrintDiscount() {
		return getOption(Const.SHPref_print_PrintDiscount);
	}

	public void setPrintDiscount(boolean value) {
		setOption(Const.SHPref_print_PrintDiscount, value);
	}

	/**
	 * The title and warehouse options have no setter here, so only the stored preferences change
	 * them.
	 */
	public boolean isPrintTitleOrginalOrCopyt() {
		return getOption(Const.SHPref_print_PrintTitleOrginalOrCopy);
	}

	public boolean isPrintWarehouseDocument() {
		return getOption(Const.SHPref_print_PrintWarehouseDocument);
	}
}
