package pl.zallatia.android.wapromobile.printing.printOptions;

import android.content.Context;

import pl.zallatia.android.wapromobile.Const;

public class PrintOptionsOrderDoc extends PrintOptionsBase {

	private boolean _printPrices;
	private boolean _printCNCode;
	private boolean _printPKWiU;

	public PrintOptionsOrderDoc(Context context) {
		super(context, Const.SHPREF_PRINT_ORDER_OPTIONS);
		_printPrices = pref.getValue(Const.SHPref_print_PrintPrices, true);
		_printCNCode = pref.getValue(Const.SHPref_print_PrintCNCode, false);
		_printPKWiU = pref.getValue(Const.SHPref_print_PrintPKWiU, false);
	}

	public boolean isPrintPrices() {
		return _printPrices;
	}

	public void setPrintPrices(boolean value) {
		_printPrices = value;
	}

	public boolean isPrintCNCode() {
		return _printCNCode;
	}

	public void setPrintCNCode(boolean value) {
		_printCNCode = value;
	}

	public boolean isPrintPKWiU() {
		return _printPKWiU;
	}

	public void setPrintPKWiU(boolean value) {
		_printPKWiU = value;
	}

	@Override
	public void Save() {
		pref.setValue(Const.SHPref_print_PrintPrices, _printPrices);
		pref.setValue(Const.SHPref_print_PrintCNCode, _printCNCode);
		pref.setValue(Const.SHPref_print_PrintPKWiU, _printPKWiU);
		super.Save();
	}
}
