package pl.zallatia.android.wapromobile.printing.printOptions;

import android.content.Context;

import pl.zallatia.android.wapromobile.Const;

public class PrintOptionsTradeDoc extends PrintOptionsBase {

	private boolean _printDiscount;
	private boolean _printTitleOrginalOrCopyt;
	private boolean _printWarehouseDocument;
	private boolean _printCNCode;
	private boolean _printPKWiU;

	public PrintOptionsTradeDoc(Context context) {
		super(context, Const.SHPREF_PRINT_TRADE_OPTIONS);
		_printDiscount = pref.getValue(Const.SHPref_print_PrintDiscount, true);
		_printTitleOrginalOrCopyt = pref.getValue(Const.SHPref_print_PrintTitleOrginalOrCopy, false);
		_printWarehouseDocument = pref.getValue(Const.SHPref_print_PrintWarehouseDocument, false);
		_printCNCode = pref.getValue(Const.SHPref_print_PrintCNCode, false);
		_printPKWiU = pref.getValue(Const.SHPref_print_PrintPKWiU, false);
	}

	public boolean isPrintDiscount() {
		return _printDiscount;
	}

	public void setPrintDiscount(boolean value) {
		_printDiscount = value;
	}

	public boolean isPrintTitleOrginalOrCopyt() {
		return _printTitleOrginalOrCopyt;
	}

	public void setPrintTitleOrginalOrCopyt(boolean value) {
		_printTitleOrginalOrCopyt = value;
	}

	public boolean isPrintWarehouseDocument() {
		return _printWarehouseDocument;
	}

	public void setPrintWarehouseDocument(boolean value) {
		_printWarehouseDocument = value;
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
		pref.setValue(Const.SHPref_print_PrintDiscount, _printDiscount);
		pref.setValue(Const.SHPref_print_PrintTitleOrginalOrCopy, _printTitleOrginalOrCopyt);
		pref.setValue(Const.SHPref_print_PrintWarehouseDocument, _printWarehouseDocument);
		pref.setValue(Const.SHPref_print_PrintCNCode, _printCNCode);
		pref.setValue(Const.SHPref_print_PrintPKWiU, _printPKWiU);
		super.Save();
	}
}
