/*
 * Base for the offer, order and trade-document options; it registers its two options in the shared
 * map before any subclass adds its own, so their getters and setters work in every subclass.
 */
package pl.zallatia.android.wapromobile.printing.printOptions;

import android.content.Context;

import pl.zallatia.android.wapromobile.Const;

/**
 * Options shared by the sale documents (offer, order, trade document): printing the products'
 * CN code and PKWiU, both off by default.
 */
public abstract class PrintOptionsSaleDoc extends PrintOptionsBase {

	protected PrintOptionsSaleDoc(Context context, String prefName) {
		super(context, prefName);
		// Each subclass's preferences file stores these keys separately, so each document kind
		// keeps its own setting.
		loadOption(Const.SHPref_print_PrintCNCode, false);
		loadOption(Const.SHPref_print_PrintPKWiU, false);
	}

	public boolean isPrintCNCode() {
		return getOption(Const.SHPref_print_PrintCNCode);
	}

	public void setPrintCNCode(boolean value) {
		setOption(Const.SHPref_print_PrintCNCode, value);
	}

	public boolean isPrintPKWiU() {
		return getOption(Const.SHPref_print_PrintPKWiU);
	}

	public void setPrintPKWiU(boolean value) {
		setOption(Const.SHPref_print_PrintPKWiU, value);
	}
}
