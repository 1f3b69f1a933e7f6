/*
 * Holds the print options for warehouse documents. They are read from the
 * WAPROMOBILE_PREFS_PRINT_WAREHOUSE preference group when the object is built and written back
 * only by Save.
 */
package pl.zallatia.android.wapromobile.printing.printOptions;

import android.content.Context;

import pl.zallatia.android.wapromobile.printing.IndexPrintMode;

public class PrintOptionsWarehouseDoc extends PrintOptionsBase {

    protected boolean _printPrices;
    private boolean _printPKWiU;
    private boolean _printCNCode;

    public PrintOptionsWarehouseDoc(Context context) {
        super(context, "WAPROMOBILE_PREFS_PRINT_WAREHOUSE");
        // A stored "don't print" index mode is turned into the catalogue index when the options
        // are loaded.
        if (getIndexPrintMode() == IndexPrintMode.KDontPrint) {
            setIndexPrintMode(IndexPrintMode.KPrintCatalogueIndex);
        }
        // When a key is missing, prices default to printed, while PKWiU and CN codes default to
        // not printed.
        _printPrices = pref.getValue("PrintPrices", true);
        _printPKWiU = pref.getValue("PrintPKWiU", false);
        _printCNCode = pref.getValue("PrintCNCode", false);
    }

    public boolean isPrintPrice() {
        return this._printPrices;
    }

    /**
     * The setters change only the in-memory value; nothing is stored until Save.
     */
    public void setPrintPrice(boolean _printPrices) {
        this._printPrices = _printPrices;
    }

    public boolean isPrintCNCode() {
        return _printCNCode;
    }

    public void setPrintCNCode(boolean _printCNCode) {
        this._printCNCode = _printCNCode;
    }

    public boolean isPrintPKWiU() {
        return this._printPKWiU;
    }

    public void setPrintPKWiU(boolean _printPKWiU) {
        this._printPKWiU = _printPKWiU;
    }

    @Override
    public void Save() {
        pref.setValue("PrintPrices", _printPrices);
        pref.setValue("PrintPKWiU", _printPKWiU);
        pref.setValue("PrintCNCode", _printCNCode);
        // This class's own keys are written first, then the base class writes its shared options.
        super.Save();
    }
}
