/*
 * Holds every printer setting in fields that mirror one preferences file. The constructor reads
 * them, the setters change the fields and raise onPropertyChange with the property name, and save
 * writes all of them back. Both printers use the same keys; the fiscal flag only picks which file.
 * The class also turns the connection settings into an IConnection, either a new one or one opened
 * to the stored address.
 */
package pl.zallatia.android.wapromobile.printing;

import android.content.Context;

import ZallaTia.Common.Entity.Entity;

import pl.zallatia.android.wapromobile.Const;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.connection.BluetoothConnection;
import pl.zallatia.android.wapromobile.utils.connection.ConnectionType;
import pl.zallatia.android.wapromobile.utils.connection.IConnection;
import pl.zallatia.android.wapromobile.utils.connection.WifiConnection;
import pl.zallatia.android.wapromobile.utils.preferences.BasePreferences;

/**
 * Printer settings: the document printer (SHPREF_PRINT_CONFIG) or the fiscal printer
 * (SHPREF_PRINT_FISCAL_CONFIG). The settings screen binds its controls to the properties by name;
 * the values change in memory and save() writes them.
 * <p>
 * For Wi-Fi the address is "host" or "host:port"; without a port DevicePort (9100 by default) is
 * used. For Bluetooth the address is the device's MAC.
 */
public class PrinterConfiguration extends BasePersistanceEntityElement {

	/** Seconds to wait for a connection when the settings give none. */
	public static final int DefaultConnectTimeout = 10;

	private static final Entity _entity = new Entity(0);

	private final Context _context;
	private final boolean _fiscal;
	private final BasePreferences _preferences;

	private int _printerType;
	private int _printerModel;
	private int _printerProtocol;
	private int _printerGraphicModelType;
	private int _printerThermalModelType;
	private int _codePage;
	private boolean _printLengthA4;
	private int _connectionType;
	private int _connectTimeout;
	private String _deviceIpAddress;
	private int _devicePort;
	private boolean _blueToothCloseConnection;
	private boolean _printAfterSaveFiscalDocument;
	private boolean _noAskBeforePrintingFiscal;
	private boolean _printSignFields;
	private boolean _nipWarning;
	private boolean _fiscalOptionsForFV;
	private int _printCopyFaktura;
	private int _positionBuyer;
	private int _positionNumber;

	public PrinterConfiguration(Context context, boolean fiscal) {
		// _entity is one static instance shared by every configuration, document or fiscal.
		super(_entity);
		_context = context;
		_fiscal = fiscal;
		// The empty braces make an anonymous subclass of BasePreferences. read() runs right after,
		// so a fresh object already holds the stored values.
		_preferences = new BasePreferences(context, fiscal ? Const.SHPREF_PRINT_FISCAL_CONFIG : Const.SHPREF_PRINT_CONFIG) {
		};
		read();
	}

	/**
	 * Each key has a default for a first start: no printer, the POSNET protocol, the Windows-1250
	 * code page constant, a 10 second timeout, the Wi-Fi default port, Bluetooth closing on, one
	 * invoice copy, buyer position 1 and number 0. The keys must match save() exactly, or a saved
	 * value is read back as its default.
	 */
	private void read() {
		_printerType = _preferences.getValue(Const.SHPref_printer_PrinterType, PrinterType.KPrinterNone.getValue());
		_printerModel = _preferences.getValue(Const.SHPref_printer_PrinterModel, PrinterModel.Default.getValue());
		_printerProtocol = _preferences.getValue(Const.SHPref_printer_PrinterProtocol, PrinterProtocol.POSNET.getValue());
		_printerGraphicModelType = _preferences.getValue(Const.SHPref_printer_PrinterGraphicModelType, 0);
		_printerThermalModelType = _preferences.getValue(Const.SHPref_printer_PrinterThermalModelType, 0);
		_codePage = _preferences.getValue(Const.SHPref_printer_CodePage, Conversion.CodePageWindows1250);
		_printLengthA4 = _preferences.getValue(Const.SHPref_printer_PrintLengthA4, false);
		_connectionType = _preferences.getValue(Const.SHPref_connection_ConnectionType, ConnectionType.NONE.getValue());
		_connectTimeout = _preferences.getValue(Const.SHPref_connection_ConnectTimeout, DefaultConnectTimeout);
		_deviceIpAddress = _preferences.getValue(Const.SHPref_connection_DeviceIpAddress, "");
		_devicePort = _preferences.getValue(Const.SHPref_connection_DevicePort, WifiConnection.DefaultPort);
		_blueToothCloseConnection = _preferences.getValue(Const.SHPref_printer_blueToothCloseConnection, true);
		_printAfterSaveFiscalDocument = _preferences.getValue(Const.SHPref_printer_PrintAfterSaveFiscalDocument, false);
		_noAskBeforePrintingFiscal = _preferences.getValue(Const.SHPref_printer_NoAskBeforePrintingFiscal, false);
		_printSignFields = _preferences.getValue(Const.SHPref_printer_PrintSignFields, false);
		_nipWarning = _preferences.getValue(Const.SHPref_printer_NipWarning, false);
		_fiscalOptionsForFV = _preferences.getValue(Const.SHPref_printer_FiscalOptionsForFV, false);
		_printCopyFaktura = _preferences.getValue(Const.SHPref_printer_PrintCopyFaktura, 1);
		_positionBuyer = _preferences.getValue(Const.SHPref_printer_PositionBuyer, 1);
		_positionNumber = _preferences.getValue(Const.SHPref_printer_PositionNumber, 0);
	}

	/**
	 * Drops the changes not saved and reads the stored settings again.
	 */
	public void loadPreferences() {
		// The preferences object reloads before read() copies from it, so the fields take what the
		// file now holds.
		_preferences.loadPreferences();
		read();
	}

	/**
	 * Writes all twenty values, changed or not, and calls Save() once at the end. A new setting
	 * needs its key here and in read(), plus a getter and a setter that raises onPropertyChange
	 * under the bound name.
	 */
	public void save() {
		_preferences.setValue(Const.SHPref_printer_PrinterType, _printerType);
		_preferences.setValue(Const.SHPref_printer_PrinterModel, _printerModel);
		_preferences.setValue(Const.SHPref_printer_PrinterProtocol, _printerProtocol);
		_preferences.setValue(Const.SHPref_printer_PrinterGraphicModelType, _printerGraphicModelType);
		_preferences.setValue(Const.SHPref_printer_PrinterThermalModelType, _printerThermalModelType);
		_preferences.setValue(Const.SHPref_printer_CodePage, _codePage);
		_preferences.setValue(Const.SHPref_printer_PrintLengthA4, _printLengthA4);
		_preferences.setValue(Const.SHPref_connection_ConnectionType, _connectionType);
		_preferences.setValue(Const.SHPref_connection_ConnectTimeout, _connectTimeout);
		_preferences.setValue(Const.SHPref_connection_DeviceIpAddress, _deviceIpAddress);
		_preferences.setValue(Const.SHPref_connection_DevicePort, _devicePort);
		_preferences.setValue(Const.SHPref_printer_blueToothCloseConnection, _blueToothCloseConnection);
		_preferences.setValue(Const.SHPref_printer_PrintAfterSaveFiscalDocument, _printAfterSaveFiscalDocument);
		_preferences.setValue(Const.SHPref_printer_NoAskBeforePrintingFiscal, _noAskBeforePrintingFiscal);
		_preferences.setValue(Const.SHPref_printer_PrintSignFields, _printSignFields);
		_preferences.setValue(Const.SHPref_printer_NipWarning, _nipWarning);
		_preferences.setValue(Const.SHPref_printer_FiscalOptionsForFV, _fiscalOptionsForFV);
		_preferences.setValue(Const.SHPref_printer_PrintCopyFaktura, _printCopyFaktura);
		_preferences.setValue(Const.SHPref_printer_PositionBuyer, _positionBuyer);
		_preferences.setValue(Const.SHPref_printer_PositionNumber, _positionNumber);
		_preferences.Save();
	}

	public Context getContext() {
		return _context;
	}

	/**
	 * A new, not yet opened connection of the configured type; null for none.
	 */
	public IConnection createConnection() {
		// Only the stored type decides: NONE, like any type other than Bluetooth and Wi-Fi, gives
		// null. Wi-Fi gets the port and timeout now and Bluetooth only the context. The address
		// goes to connect() later, so the result is not yet opened.
		switch (ConnectionType.getType(_connectionType)) {
			case BLUETOOTH:
				return new BluetoothConnection(_context);
			case WIFI:
				return new WifiConnection(_devicePort, _connectTimeout);
			default:
				return null;
		}
	}

	/**
	 * Opens a connection to the configured printer address; null when it cannot be opened. A
	 * Bluetooth connection is waited for up to ConnectTimeout seconds.
	 */
	public IConnection openConnection() {
		IConnection connection = createConnection();
		// With no connection type, connect is never called. A failed connect also gives null, and
		// the caller cannot tell the two cases apart.
		if (connection == null || !connection.connect(_deviceIpAddress))
			return null;
		if (connection instanceof BluetoothConnection) {
			// A stored timeout of 0 or less falls back to 10 seconds, so 0 gives 10 and 25 stays
			// 25. Wi-Fi skips this wait and returns right after connect.
			int timeout = _connectTimeout > 0 ? _connectTimeout : DefaultConnectTimeout;
			if (!((BluetoothConnection) connection).waitForConnection(timeout)) {
				// The link opened by connect is closed before giving up, so a timed-out attempt
				// leaves nothing open. Any connection that is returned is open, and the caller
				// closes it.
				connection.disconnect();
				return null;
			}
		}
		return connection;
	}

	public int getPrinterType() {
		return _printerType;
	}

	public void setPrinterType(int value) {
		_printerType = value;
		// Each setter raises onPropertyChange with the name of its get/set pair and does no range
		// check; renaming a property needs the same change in this string.
		onPropertyChange("PrinterType", value);
	}

	public int getPrinterModel() {
		return _printerModel;
	}

	public void setPrinterModel(int value) {
		_printerModel = value;
		onPropertyChange("PrinterModel", value);
	}

	public int getPrinterProtocol() {
		return _printerProtocol;
	}

	public void setPrinterProtocol(int value) {
		_printerProtocol = value;
		onPropertyChange("PrinterProtocol", value);
	}

	public int getPrinterGraphicModelType() {
		return _printerGraphicModelType;
	}

	public void setPrinterGraphicModelType(int value) {
		_printerGraphicModelType = value;
		onPropertyChange("PrinterGraphicModelType", value);
	}

	public int getPrinterThermalModelType() {
		return _printerThermalModelType;
	}

	public void setPrinterThermalModelType(int value) {
		_printerThermalModelType = value;
		onPropertyChange("PrinterThermalModelType", value);
	}

	public int getCodePage() {
		return _codePage;
	}

	public void setCodePage(int value) {
		_codePage = value;
		onPropertyChange("CodePage", value);
	}

	public boolean getPrintLengthA4() {
		return _printLengthA4;
	}

	public void setPrintLengthA4(boolean value) {
		_printLengthA4 = value;
		onPropertyChange("PrintLengthA4", value);
	}

	public int getConnectionType() {
		return _connectionType;
	}

	public void setConnectionType(int value) {
		_connectionType = value;
		// The int is turned into a ConnectionType only in createConnection; this setter stores it
		// as given.
		onPropertyChange("ConnectionType", value);
	}

	public int getConnectTimeout() {
		return _connectTimeout;
	}

	public void setConnectTimeout(int value) {
		// Any int is accepted here. openConnection treats 0 or less as 10 seconds for Bluetooth,
		// while Wi-Fi receives the value as stored.
		_connectTimeout = value;
		onPropertyChange("ConnectTimeout", value);
	}

	public String getDeviceIpAddress() {
		return _deviceIpAddress;
	}

	public void setDeviceIpAddress(String value) {
		_deviceIpAddress = value;
		// The address is stored as typed, and openConnection passes it to connect unchanged: host
		// or host:port for Wi-Fi, or the MAC for Bluetooth.
		onPropertyChange("DeviceIpAddress", value);
	}

	public boolean getblueToothCloseConnection() {
		return _blueToothCloseConnection;
	}

	public void setblueToothCloseConnection(boolean value) {
		_blueToothCloseConnection = value;
		// This name keeps the lower-case start of its getter and setter, so a binding must use
		// blueToothCloseConnection exactly.
		onPropertyChange("blueToothCloseConnection", value);
	}

	public boolean getPrintAfterSaveFiscalDocument() {
		return _printAfterSaveFiscalDocument;
	}

	public void setPrintAfterSaveFiscalDocument(boolean value) {
		_printAfterSaveFiscalDocument = value;
		onPropertyChange("PrintAfterSaveFiscalDocument", value);
	}

	public boolean getNoAskBeforePrintingFiscal() {
		return _noAskBeforePrintingFiscal;
	}

	public void setNoAskBeforePrintingFiscal(boolean value) {
		_noAskBeforePrintingFiscal = value;
		onPropertyChange("NoAskBeforePrintingFiscal", value);
	}

	public boolean getPrintSignFields() {
		return _printSignFields;
	}

	public void setPrintSignFields(boolean value) {
		_printSignFields = value;
		onPropertyChange("PrintSignFields", value);
	}

	public boolean getNipWarning() {
		return _nipWarning;
	}

	public void setNipWarning(boolean value) {
		_nipWarning = value;
		onPropertyChange("NipWarning", value);
	}

	public boolean getFiscalOptionsForFV() {
		return _fiscalOptionsForFV;
	}

	public void setFiscalOptionsForFV(boolean value) {
		_fiscalOptionsForFV = value;
		onPropertyChange("FiscalOptionsForFV", value);
	}

	public int getPrintCopyFaktura() {
		return _printCopyFaktura;
	}

	public void setPrintCopyFaktura(int value) {
		_printCopyFaktura = value;
		onPropertyChange("PrintCopyFaktura", value);
	}

	public int getPositionBuyer() {
		return _positionBuyer;
	}

	public void setPositionBuyer(int value) {
		_positionBuyer = value;
		onPropertyChange("PositionBuyer", value);
	}

	public int getPositionNumber() {
		return _positionNumber;
	}

	public void setPositionNumber(int value) {
		_positionNumber = value;
		onPropertyChange("PositionNumber", value);
	}
}
