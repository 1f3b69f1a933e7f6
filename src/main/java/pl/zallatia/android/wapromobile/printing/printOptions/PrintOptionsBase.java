/*
 * Holds one document kind's print options, read from its own preferences on construction and
 * written back by Save. Fixed options live in fields. The yes/no options each subclass adds go
 * through loadOption, getOption and setOption into the shared _options map, so Save writes them
 * without knowing their keys. Subclass constructors call loadOption after super, and each option
 * must be loaded before anything reads it.
 */
package pl.zallatia.android.wapromobile.printing.printOptions;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import pl.zallatia.android.wapromobile.Const;
import pl.zallatia.android.wapromobile.printing.IndexPrintMode;
import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.printing.PrinterType;
import pl.zallatia.android.wapromobile.utils.preferences.BasePreferences;

/**
 * Options of one kind of document print, kept in its own preferences file. The printer type comes
 * from the document printer's settings.
 */
public class PrintOptionsBase {

	protected final BasePreferences pref;
	private final Context _context;
	private PrinterType _printerType;
	private IndexPrintMode _indexPrintMode;
	/**
	 * Starts at 0 and is never read from or written to the preferences.
	 */
	private int _countEndEmptyLine = 0;
	private boolean _documentRemarks;
	private boolean _printDetailRemarks;
	private boolean _printProductName2;
	/**
	 * The yes/no options a document kind adds (loadOption), by preference key; Save writes them.
	 */
	private final Map<String, Boolean> _options = new LinkedHashMap<String, Boolean>();

	public PrintOptionsBase(Context context, String prefName) {
		_context = context;
		pref = new BasePreferences(context, prefName) {
		};
		// The printer type is taken from the printer configuration at construction; setPrinterType
		// changes it only on this object, and Save does not store it.
		_printerType = PrinterType.getType(new PrinterConfiguration(context, false).getPrinterType());
		// Defaults: catalogue index, document remarks on, detail remarks and the second product
		// name off.
		_indexPrintMode = IndexPrintMode.getType(pref.getValue(Const.SHPref_print_IndexPrintMode, IndexPrintMode.KPrintCatalogueIndex.getValue()));
		_documentRemarks = pref.getValue(Const.SHPref_print_DocumentRemarks, true);
		_printDetailRemarks = pref.getValue(Const.SHPref_print_PrintDetailRemarks, false);
		_printProductName2 = pref.getValue(Const.SHPref_print_PrintProductName, false);
	}

	protected final void loadOption(String key, boolean defaultValue) {
		// Reads the stored value at once; the map keeps load order, which is also the order in
		// which Save writes the options.
		_options.put(key, pref.getValue(key, defaultValue));
	}

	protected final boolean getOption(String key) {
		// A key that was never loaded or set gives null from the map, and unboxing that throws
		// NullPointerException.
		return _options.get(key);
	}

	protected final void setOption(String key, boolean value) {
		// Changes only the in-memory value until Save.
		_options.put(key, value);
	}

	public Context getContext() {
		return _context;
	}

	/**
	 * Text, PDF and other-application printers write a file instead of sending bytes.
	 */
	public boolean isPrintToFile() {
		return _printerType == PrinterType.KTextFilePrintout
				|| _printerType == PrinterType.KPdfFilePrintout
				|| _printerType == PrinterType.KOtherApplication;
	}

	public PrinterType getPrinterType() {
		return _printerType;
	}

	public void setPrinterType(PrinterType printerType) {
		_printerType = printerType;
	}

	public IndexPrintMode getIndexPrintMode() {
		return _indexPrintMode;
	}

	public void setIndexPrintMode(IndexPrintMode indexPrintMode) {
		_indexPrintMode = indexPrintMode;
	}

	/**
	 * Blank lines fed after the print (the thermal printer's tear-off distance); not stored.
	 */
	public int getCountEndEmptyLine() {
		return _countEndEmptyLine;
	}

	public void setCountEndEmptyLine(int countEndEmptyLine) {
		_countEndEmptyLine = countEndEmptyLine;
	}

	public boolean isDocumentRemarks() {
		return _documentRemarks;
	}

	public boolean isPrintDetailRemarks() {
		return _printDetailRemarks;
	}

	public boolean isPrintProductName2() {
		return _printProductName2;
	}

	public void Save() {
		for (Map.Entry<String, Boolean> option : _options.entrySet()) {
			// Subclass options are written first, then the fixed ones; pref.Save() comes last,
			// after every value is set.
			pref.setValue(option.getKey(), option.getValue().booleanValue());
		}
		pref.setValue(Const.SHPref_print_IndexPrintMode, _indexPrintMode.getValue());
		pref.setValue(Const.SHPref_print_DocumentRemarks, _documentRemarks);
		pref.setValue(Const.SHPref_print_PrintDetailRemarks, _printDetailRemarks);
		pref.setValue(Const.SHPref_print_PrintProductName, _printProductName2);
		pref.Save();
	}
}
