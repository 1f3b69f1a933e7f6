/*
 * Builds and runs the app's settings screen. It is a tabbed form with pages for replication login
 * and server, the document printer, an optional fiscal printer, the barcode reader, mail sending,
 * system switches and telemetry consent. onCreate loads each preference store into fields, then
 * preapareTabPages builds one view per page and seeds every control from those stores. The Save
 * button validates the replication, mail and printer input and, if all of it passes, writes each
 * store back and closes the screen. Settings can also be imported from an XML file or a QR code,
 * or exported to a file; a file import reloads every page through fillControlls. Fingerprint login
 * is enrolled from the system page through FingerprintHandler and the overridden callbacks
 * onFingerAuth and onFingerAuthFailed.
 */
package pl.zallatia.android.wapromobile.activity.common;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.OffsetValue;
import ZallaTia.Common.Logger;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Controls.BarcodeScanner.Camera.CameraManager;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Buttons.ImageButton;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.KeyboardType;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.Tab.Tab;
import ZallaTia.Controls.Tab.TabPage;
import ZallaTia.Controls.Tab.TabsStyle;
import ZallaTia.Controls.TextBox.NumericTextBox;
import ZallaTia.Controls.TextBox.TextBox;
import ZallaTia.Controls.VerticalSpacer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.zxing.integration.android.IntentIntegrator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.opt.presentation.shared.DataTask;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.FakeStepType;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.barcodeScanner.CustomCaptureActivity;
import pl.zallatia.android.wapromobile.barcodescanner.BarcodeScannerConfiguration;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.entity.databaseInfo.DatabaseInfo;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.printing.PrinterModel;
import pl.zallatia.android.wapromobile.printing.PrinterProtocol;
import pl.zallatia.android.wapromobile.printing.PrinterType;
import pl.zallatia.android.wapromobile.printing.printer.GraphicPrinterModelType;
import pl.zallatia.android.wapromobile.printing.printer.ThermalPrinterModelType;
import pl.zallatia.android.wapromobile.utils.FileManager;
import pl.zallatia.android.wapromobile.utils.connection.ConnectionType;
import pl.zallatia.android.wapromobile.utils.manager.FingerprintHandler;
import pl.zallatia.android.wapromobile.utils.manager.SharedPreferencesManager;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;
import pl.zallatia.android.wapromobile.utils.preferences.EmailPref;
import pl.zallatia.android.wapromobile.utils.preferences.ReplicationPref;

/**
 * Fields keep direct references to every control so the save methods can read them and
 * fillControlls can rewrite them after an import. The preference objects are both the source each
 * page is seeded from and the target Save writes back to.
 */
public class ConfigurationActivity extends BaseActivity 
{
	 private static final String ConfigTitleText = "Konfiguracja";
	 private static final String SaveBtnText = "Zapisz";
	 /**
	  * Tab header texts. The same titles are also put into the validation header through
	  * msgReplCheckError, so the warning dialog names the tab whose input failed.
	  */
	 private static final String PageReplicationTitle = "Replikacja";
     private static final String PagePrinterTitle = "Drukarka";
     private static final String PagePrinterFiscalTitle = "Drukarka\nfiskalna";
     private static final String PageScannerTitle = "Skaner";
	 private static final String PageEmailTitle = "E-mail";
	 private static final String PageAgreeTitle = "Zgody";
	 private static final String PageSystemTitle = "Systemowe";
	 /**
	  * Keys the pages are registered under in _tab. Only the fiscal printer key is used
	  * conditionally, for the MobileTrader variant.
	  */
	 private static final String PageReplicationName = "REPLICATION";
     private static final String PagePrinterName = "PRINTER";
     private static final String PagePrinterFiscalName = "PRINTER_FISCAL";
     private static final String PageScannerName = "SCANNER";
     private static final String PageAgreeName = "ZGODY";
	 private static final String PageEmailName = "EMAIL";
	 private static final String PageSystemName = "SYSTEMOWE";
     private static final String ReplUserNameLabel = "Login";
     private static final String ReplUserSystemIdLabel = "Kod użytkownika";
     private static final String ReplUserPasswordLabel = "Hasło";
     private static final String ReplTimeLabel = "Czas oczekiwania (sekundy)";
     private static final String ReplAddressLabel = "Adres serwera";
     private static final String ReplPortLabel = "Port";
     /**
      * This label tells the user that an interval of 0 turns automatic replication off. The box it
      * labels is shown and enabled according to the AutoreplicationMode parameter in
      * replicationView.
      */
     private static final String ReplIntervalLabel = "Częstotliwość automatycznej replikacji (minuty, 0 - opcja wyłączona)";
     private static final String MailServerLabel = "Serwer poczty";
     private static final String MailPortLabel = "Port";
     private static final String MailLoginLabel = "Login";
     private static final String MailPasswordLabel = "Hasło";
     private static final String MailAddresFromLabel = "E-mail nadawcy";
     private static final String MailNameFromLabel = "Nazwa nadawcy";
     private static final String PrinterTypeLabel = "Rodzaj drukarki";
     /**
      * Display texts for the printer type combo. printerView pairs each text with a PrinterType
      * value, and printerFiscalView uses four of them.
      */
     private static final String PrinterTypeLabelNone = "- brak -";
     private static final String PrinterTypeLabelTextA4 = "Tekstowa A4";
     private static final String PrinterTypeLabelTextFile = "Plik tekstowy";
     private static final String PrinterTypeLabelPdfFile = "Plik PDF";
     private static final String PrinterTypeLabelThermal = "Termiczna 4\"";
     private static final String PrinterTypeLabelPosnetThermal = "Posnet";
     private static final String PrinterTypeLabelGraphic = "Graficzna A4";
     private static final String PrinterTypeLabelCloudPrint = "Google Cloud Print";
     private static final String PrinterTypeLabelOtherApplication = "Zewnętrzna aplikacja";
     private static final String PrinterSubTypeLabel = "Drukarka";
     private static final String PrinterIp = "Adres IP drukarki";
     private static final String ConnectTimeoutLabel = "Czas oczekiwania na połączenie (sekundy)";
     private static final String ConnectionTypeLabel = "Typ połączenia";
     private static final String ConnectionTypeNone = "- brak -";
     private static final String ConnectionTypeWIFI = "Wi-Fi";
     private static final String ConnectionTypeBluetooth = "Bluetooth";
     /**
      * Code page labels. The view builders map them to the stored values 2, 3, 4 and 1, so the
      * stored number is not the list position.
      */
     private static final String CodePageLabel = "Strona kodowa";
     private static final String CodePageLatin = "Latin2 (ISO-8859-2)";
     private static final String CodePageWindows = "Windows-EE/1250";
     private static final String CodePageMazovia = "Mazovia";
     private static final String CodePageIBM = "IBM CP-852";
     private static final String PrintLengthA4 = "Wydruk długości kartki A4";
    private static final String CopyFakturaLabel = "Ilość kopii faktury";
    private static final String PositionBuyer = "Pozycja sekcji Nabywca (DEBUG)";
    private static final String PositionNumber = "Pozycja sekcji Numer (DEBUG)";
     /**
      * Each validation message ends in two line breaks. That lets several messages be appended one
      * after another to the header from msgReplCheckError and still appear as separate paragraphs.
      * The range quoted here is the 0 and 300 bound passed to validateInteger in
      * checkPrinterValidate.
      */
     private static final String msgPrinterWrongConnectTimeot = "Czas oczekiwania na połączenie jest błędny (poprawny zakres to <0-300>).\n\n";
     /**
      * Polish labels for the switches on the system, printer and scanner pages. Each text sits
      * beside one checkbox whose state is stored under its own preference key.
      */
     private static final String mgsSortByDocumentPos = "W trakcie edycji dokumentu ustaw dodane pozycje na początku listy";
     private static final String mgsReaderSoundConfirm = "Potwierdzenie dźwiękowe odczytu czytnika";
     private static final String mgsUseGMail = "Użyj zewnętrznego programu pocztowego do wysyłki dokumentów";
     private static final String mgsUseIndexPanelOnDocumentPositions = "Boczny pasek nawigacji na liście pozycji dokumentu";
     private static final String msgMailWrongEmailAdres = "Podany adres e-mail nadawcy jest błędny.\n\n";
     private static final String mgsLowMemoryWarning = "Ostrzeż mnie, gdy kończy się pamięć dla aplikacji";
     private static final String msgAlikeBacodes = "W przypadku braku wyszukanego kodu kreskowego wyświetl listę podobnych";
     private static final String msgEnableDocumentPrintAndShare = "Włącz możliwość druku i wysyłki na listach dokumentów";
     private static final String msgEnableFingerprintLogin = "Włącz możliwość logowania odciskiem palca";
     private static final String msgSearchByEanCode = "Uwzględnij kody kreskowe w wyszukiwaniu";
     private static final String msgAutoFlashOn = "Włącz podświetlenie dla skanera kodów kreskowych";
     private static final String msgCameraLandscape = "Skaner kodów kreskowych poziomo";
     private static final String mgsOpenDocumentListOptionsMenu = "Pokaż menu automatycznie na listach dokumentów";
     private static final String mgsOpenConsumerAndProductListOptionsMenu = "Pokaż menu automatycznie na liście kontrahentów i produktów";
     /**
      * The ranges quoted in these two messages are the ones checkReplicationValidate enforces:
      * timeout 1 to 1000 seconds and port 1 to 65535.
      */
     private static final String ReplTimeLabel_msgReplWrongTimeout = "Czas oczekiwania jest błędny (poprawny zakres to <1-1000>).\n\n";
     private static final String ReplPortLabel_msgReplWrongPort = "Podany numer portu jest błędny (poprawny zakres to <1-65535>).\n\n";
     private static final String msgAbout = "O programie";
     /**
      * Options menu labels. onPrepareOptionsMenu pairs each with an icon and its own click
      * listener.
      */
     private static final String msgExportConfig = "Eksportuj ustawienia";
     private static final String msgImportConfig = "Importuj ustawienia";
    private static final String msgImportConfigQRCode = "Importuj z QR Code";
    /**
     * Set to 1 just before the QR scan starts and back to 0 as soon as any result arrives in
     * onActivityResult. Because it is public and static, other classes can read it without a
     * reference to this activity.
     */
    public static int SingleScan;
    /**
     * View id given to the save-button bar. The tab control is laid out above the view with id 1,
     * so this value and that literal must stay equal.
     */
    private static final int _BUTTONS_ID = 1;
    /**
     * Holds 1 while a QR scan started by importQRCode is outstanding. onActivityResult tests this
     * flag before any request code, so a scan result is routed by the flag alone, and the flag is
     * reset to 0 whatever the outcome.
     */
    private int QRCodeBeginRead = 0;
    private static final String msgReadConfig = "Wczytano ustawienia replikacji i serwera poczty.";
     /**
      * The %s receives the absolute path of the exported file.
      */
     private static final String msgWasEksportConfig = "Plik z ustawieniami został zapisany w %s";
     /**
      * The %s receives a tab title. Each check method resets _message to this header before
      * appending its own errors.
      */
     private static final String msgReplCheckError = "Wykryto błędy na zakładce %s:\n\n";
     /**
      * Labels for the fiscal switches. Both printer tabs show them, each bound to its own
      * PrinterConfiguration.
      */
     private static final String msgPrintAfterSaveFiscalDocument = "Fiskalizuj paragon automatycznie po zapisie";
     private static final String msgNoAskBeforePrintingFiscal = "Nie pytaj przed fiskalizacją paragonu";
     private static final String printSignFields = "Drukuj pola podpisów na fakturze";
     private static final String nipWarning = "Nie informuj o braku NIP dla paragonów";
     private static final String msgagreeTelemetryData = "Zgoda na dane telemetryczne";
     private final static String msgblueToothCloseConnection = "Wyłącz Bluetooth po zakończeniu wydruku";
     private static final String fiscalOptionsForFV = "Drukuj faktury na drukarce fiskalnej";


    /**
     * Root view of the screen. It holds the bottom button bar and the tab control, and the
     * fingerprint overlay is inflated into it and added to it.
     */
    private RelativeLayout container;
    /**
     * The most recent overlay added by showFingerOverlay. onBackPressed checks whether it is
     * visible to decide whether Back cancels the fingerprint enrollment.
     */
    private View overlayView;
    /**
     * Created in systemView. The checkbox listener and the fingerprint callbacks all use this
     * instance, so they assume systemView has already run.
     */
    public FingerprintHandler fingerHelper;
    /**
     * Preferences named logData. They hold the encrypted login, the encrypted password and the
     * FAuthOn flag written by the fingerprint flow, and systemView reads FAuthOn when building the
     * switch.
     */
    private SharedPreferencesManager pManager;
    /**
     * Fetched in systemView and used only as the argument to canDeviseUseFingerprint in the
     * checkbox listener.
     */
    private FingerprintManager fingerprintManager;

    /**
     * Each frame wraps an IP box and its search button. The frame is shown or hidden together with
     * that IP box.
     */
    private Panel _wifiConnectionPanel;
    private Panel _wifiConnectionPanelFiscal;
    /**
     * True when the Wi-Fi device search was started from the fiscal printer tab.
     */
    private boolean _wifiSearchForFiscal = false;

     /**
      * Accumulates the validation text shown by checkAndSaveConfiguration. Each check overwrites
      * it with its own tab header first, so after a failure it holds only the failing tab's header
      * and errors.
      */
     private String _message = "";

     /**
      * Preference stores created once in onCreate. The two PrinterConfiguration instances differ
      * only in the flag passed to the constructor: false for the document printer and true for the
      * fiscal one.
      */
     private ReplicationPref _replPref = null;
     private AppConfigurationPref _appConfig = null;
     private PrinterConfiguration _printerConf = null;
     private PrinterConfiguration _printerFiscalConf = null;
     private BarcodeScannerConfiguration _barcodeScannerConf = null;
     private EmailPref _mailPref = null;

     /**
      * These replication boxes, like the mail boxes below, are created in onCreate rather than in
      * the page builders. replicationView, emailView, the QR import and fillControlls all work on
      * these same instances.
      */
     private TextBox _replUserNameTextBox = null;
     private TextBox _replUserSystemIdTextBox = null;
     private TextBox _replUserPasswordTextBox = null;
     private NumericTextBox _replTimeOutTextBox = null;
     private TextBox _replSerwerTextBox = null;
     private NumericTextBox _replPortTextBox = null;
     private NumericTextBox _replAutoTimeIntervalBox = null;

     /**
      * Document-printer controls, assigned while printerView runs. If that builder throws partway
      * through, the controls after the failure point stay null.
      */
     private ComboBox _printPrinterComboBox = null;
     private ComboBox _printerModelComboBox = null;
     private ComboBox _printerFiscalModelComboBox = null;
     private ComboBox _printPrinterProtocolComboBox = null;
     private ComboBox _printCodePageComboBox = null;
     private CheckBox _printPrintLengthA4CheckBox = null;
     private ComboBox _printConnectionTypeCombo = null;
     private TextBox _printIp = null;
     private NumericTextBox _printConnectTimeout = null;
     private CheckBox _blueToothCloseConnection=null;
     private CheckBox _PrintAfterSaveFiscalDocument = null;
     private CheckBox _NoAskBeforePrintingFiscal = null;
     private CheckBox _PrintSignFieldsFiscal = null;
     private CheckBox _PrintSignFields = null;
     private CheckBox _FiscalOptionsForFV = null;
     private CheckBox _NipWarningFiscal = null;  //fisc
     private CheckBox _NipWarning = null;
     private NumericTextBox _printCopyFaktura = null;
     private ComboBox _printPositionBuyer = null;
     private ComboBox _printPositionNumber = null;

    /**
     * Fiscal counterparts, assigned only when printerFiscalView runs, which happens only for the
     * MobileTrader variant. Their saving and refreshing are guarded by the same variant check.
     */
    private ComboBox _printFiscalPrinterComboBox = null;
    private ComboBox _printFiscalPrinterProtocolComboBox = null;
    private ComboBox _printFiscalCodePageComboBox = null;
    private CheckBox _printFiscalPrintLengthA4CheckBox = null;
    private ComboBox _printFiscalConnectionTypeCombo = null;
    private TextBox _printFiscalIp = null;
    private NumericTextBox _printFiscalConnectTimeout = null;
    private CheckBox _printFiscalBluetoothCloseConnection=null;
    private CheckBox _PrintFiscalAfterSaveFiscalDocument = null;
    private CheckBox _FiscalNoAskBeforePrintingFiscal = null;
    private NumericTextBox _printFiscalCopyFaktura = null;
    private final ComboBox _printFiscalPositionBuyer = null;
    private final ComboBox _printFiscalPositionNumber = null;

     private TextBox _mailServerTextBox = null;
     private NumericTextBox _mailPortNumericTextBox = null;
     private TextBox _mailLoginTextBox = null;
     private TextBox _mailHasloTextBox = null;
     private TextBox _mailNadawcaTextBox = null;
     private TextBox _mailEmailNadawcyTextBox = null;

    /**
     * System-page checkboxes. saveSystemConf null-checks each one and writes a fixed fallback
     * instead, so a failure while building that page does not stop the rest of the configuration
     * from saving.
     */
    private CheckBox _searchFilterBarcode = null;
    private CheckBox _cameraAutoFlashOn = null;
    private CheckBox _cameraLandscape = null;
    private CheckBox _alikeBarcodesList = null;
    private CheckBox _lowMemoryInfo = null;

     private CheckBox _openDocumentListOptionsMenu = null;
     private CheckBox _openConsumerAndProductListOptionsMenu = null;
     private CheckBox _useGMail = null;
     private CheckBox _useIndexPanelOnDocumentPositions = null;
     private CheckBox _sortByDocumentPos = null;
     private CheckBox _EnableDocumentPrintAndShare = null;
     private CheckBox _EnableFingerprintLogin = null;

     /**
      * Reader-page controls. saveScannerConf null-checks each one before reading it.
      */
     private ComboBox _readerComboBox = null;
     private CheckBox _readerSoundConfirm = null;
     private TextBox _readerBroadcastAction = null;
     private TextBox _readerBroadcastExtra = null;

     private CheckBox _agreeTelemetryData = null;
     /**
      * Consent as loaded from storage. saveSystemConf writes a new consent record only when the
      * checkbox no longer matches this value.
      */
     private boolean _agreeTelemetryDataState = false;

     private Tab _tab = null;
     /**
      * Index of the page to open first. It comes from the container data in onCreate and is
      * applied once, on the first window focus.
      */
     private int _currentTab = 0;
     /**
      * True until that first focus gain. It stops later focus changes, for example after a dialog
      * closes, from switching back to the stored page.
      */
     private boolean _created = true;

	 /**
	  * Used only to ask whether the device has a flash while the system page is built.
	  */
	 protected CameraManager _cameraManager = null;

     /**
      * Used to start the About window from the options menu.
      */
     private        final WaproMobileApplication _application = Application.getInstance().getApplication();

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

        setWindowTitle(ConfigTitleText);
        setDisplayHomeAsUpEnabled(true);
	    // Created before the pages are built, because systemView calls hasFlash on it.
	    _cameraManager = new CameraManager(this.getApplication(), true);

		setIgnoreBackKey(true);
		
		setDisplayHomeAsUpEnabled(false);
		
		// The container data for this window may carry an Integer under Tab in the Parameter
		// entity collection. When present, it selects the page that opens first.
		EntityData data = (EntityData) ((WaproMobileApplication)getApplication()).getContainerData(WindowType.Configuration.getValue());
		
		if (data != null)
		{
            final Entity _entityParam = new Entity(EntityType.Parameter.getValue());
            if (data.isEntityValueFromDataCollection("Tab", _entityParam) && data.isEntityValueFromDataCollection("Tab", _entityParam))
            {
                try
                {
                    // A null value leaves _currentTab at 0, the replication page. A
                    // LibraryException is only printed, with the same result.
                    Integer currentTab = (Integer)data.getValue(_entityParam, "Tab");

                    if (currentTab != null)
                        _currentTab = currentTab;

                }
                catch (LibraryException e)
                {
                    e.printStackTrace();
                }
            }
		}
		
		// logData is the store the fingerprint flow writes its encrypted credentials and FAuthOn
		// flag to.
		pManager = new SharedPreferencesManager(getApplicationContext(), "logData");

		_replPref = new ReplicationPref(Application.getInstance().getApplication().getApplicationContext());
		_printerConf = new PrinterConfiguration(Application.getInstance().getApplication().getApplicationContext(),false);
		_printerFiscalConf = new PrinterConfiguration(Application.getInstance().getApplication().getApplicationContext(),true);
		_barcodeScannerConf = new BarcodeScannerConfiguration(Application.getInstance().getApplication().getApplicationContext());
		_mailPref = new EmailPref(Application.getInstance().getApplication().getApplicationContext());
		// Unlike the other stores, which are constructed here, the app configuration object is
		// taken from the application.
		_appConfig = (Application.getInstance().getApplication()).getAppConfigurationPrefs();
		
		// Created here, before preapareTabPages, because the replication and mail page builders
		// only configure and place these boxes; they do not create them.
		_replUserNameTextBox = new TextBox(this);
		_replUserSystemIdTextBox = new TextBox(this);
		_replUserPasswordTextBox = new TextBox(this);
		_replTimeOutTextBox = new NumericTextBox(this);
		_replSerwerTextBox = new TextBox(this);
		_replPortTextBox = new NumericTextBox(this);
		_replAutoTimeIntervalBox = new NumericTextBox(this);

		_mailServerTextBox = new TextBox(this);
		_mailPortNumericTextBox = new NumericTextBox(this);
		_mailLoginTextBox = new TextBox(this);
		_mailHasloTextBox = new TextBox(this);
		_mailNadawcaTextBox = new TextBox(this);
		_mailEmailNadawcyTextBox = new TextBox(this);

		// Must run last: the page builders read the preference stores and the boxes created above.
		preapareTabPages();
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
    	boolean result = super.onPrepareOptionsMenu(menu);

	    // All four items share id 0 and order 0. Each one is handled through its own click
	    // listener rather than through onOptionsItemSelected.
	    MenuItem menuItem2 = menu.add(0, 0, 0, msgImportConfig);
	    menuItem2.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_settings_in, null));
	    menuItem2.setOnMenuItemClickListener(_importUserConfClickListener);

        MenuItem menuItem3 = menu.add(0, 0, 0, msgImportConfigQRCode);
        menuItem3.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_qrcode_read, null));
        menuItem3.setOnMenuItemClickListener(_importUserConfClickListenerQRCode);

	    MenuItem menuItem = menu.add(0, 0, 0, msgExportConfig);
	    menuItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_settings_out, null));
	    menuItem.setOnMenuItemClickListener(_exportUserConfClickListener);
	    // Export is enabled only when the settings file exists at the path exportUserConfiguration
	    // copies from.
	    boolean configFileExists = FileManager.isFileExists(Configuration.getFullSettingsPrefPath(getApplicationContext().getPackageName()));
	    menuItem.setEnabled(configFileExists);
		
	    MenuItem menuItem_about = menu.add(0, 0, 0, msgAbout);
	    menuItem_about.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_about, null));
	    menuItem_about.setOnMenuItemClickListener(_aboutClicked);

	    // MenuBuilder is the support library's menu implementation. setOptionalIconsVisible lets
	    // the icons set above appear in the overflow list.
	    if (menu instanceof MenuBuilder)
	    {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }

	    return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Any exception raised while handling a result, including one from the import, goes to
    	// ExceptionHandler instead of escaping the callback.
    	try
    	{

            // The QR flag is checked before the request code, so a scan result is handled whatever
            // code it arrives with. Both flags are cleared before the result is inspected, so an
            // unsuccessful scan also ends QR mode.
            if (QRCodeBeginRead == 1) {
                QRCodeBeginRead = 0;
                SingleScan = 0;
                // A result code of 1 carries the decoded text in the BarcodeId extra. Any other
                // result code is handed to the superclass.
                if (resultCode == 1) {
                    String id = data.getExtras().getString("BarcodeId");
                    // Only text starting with cfg# is accepted. It is split on commas, and the
                    // first character of each part picks the field while the rest is the value: h
                    // password, l login, k user code, c timeout, i server, p port. For example,
                    // the part p8080 puts 8080 into the port box. The boxes are only filled, not
                    // saved; pressing Save still runs the range checks on them.
                    if (id.startsWith("cfg#")) {
                        String[] strings = id.split(",");
                        List<String> FilterNewBarcode = Arrays.asList(strings);
                        for (String str : FilterNewBarcode) {
                            if (str.charAt(0)=='h')
                            _replUserPasswordTextBox.setText(str.substring(1));
                            if (str.charAt(0)=='l')
                                _replUserNameTextBox.setText(str.substring(1));
                            if (str.charAt(0)=='k')
                                _replUserSystemIdTextBox.setText(str.substring(1));
                            if (str.charAt(0)=='c')
                                _replTimeOutTextBox.setText(str.substring(1));
                            if (str.charAt(0)=='i')
                                _replSerwerTextBox.setText(str.substring(1));
                            if (str.charAt(0)=='p')
                                _replPortTextBox.setText((str.substring(1)));
                        }
                    }
                    else{
                        showToast("To nie QR Code konfiguracji, spróbuj ponownie zeskanować poprawny.");
                    }

                }else super.onActivityResult(requestCode, resultCode, data);
            }
            else
            {
                // File-picker result. The path lookup only checks that the returned Uri resolves;
                // the Uri itself is imported, and then every page is refreshed from the replaced
                // file.
                if (requestCode == FakeStepType.FILE_CHOOSER.getValue()) {
                    if (resultCode == RESULT_OK) {
                        if (data != null) {
                            String path = FileManager.getPath(this, data.getData());
                            if ((path != null) && (path.length() > 0)) {
                                importConfigurationFile(data.getData());
                                fillControlls();
                            }
                        }
                    }
                } else if (requestCode == 123) {
                    if (resultCode == RESULT_OK) {
                        if (data != null) {
                            String ipAddress = data.getStringExtra("PrinterIp");
                            if ((ipAddress != null) && (ipAddress.length() > 0)) {
                                if (_wifiSearchForFiscal)
                                    _printFiscalIp.setTextValue(ipAddress);
                                else
                                    _printIp.setTextValue(ipAddress);
                            }
                        }
                    }
                }
            }
    	}
    	catch (Exception e)
    	{
    		ExceptionHandler.handleException(e);
    	}
    }

    /**
     * Replaces the app's settings file with the chosen XML and reinitialises connection settings.
     * When the Uri resolves to a path, its content is first copied through the content resolver
     * into a cache file named temp_photo, and that local file becomes the copy source.
     */
    protected void importConfigurationFile (Uri selectedfile) throws Exception
    {
    	String selectedfilePath = FileManager.getPath(this, selectedfile);
    	
    	if (selectedfilePath != null)
    	{
            InputStream inputStream = getContentResolver().openInputStream(selectedfile);
            File dir = new File(getApplicationContext().getCacheDir(), "temp_photo");
            OutputStream output = new FileOutputStream(dir);
            copyStreams(inputStream, output);
            selectedfilePath = dir.getPath();
    	}
    	
    	try
        {
    		File src = new File(selectedfilePath);
    		File dst = new File(Configuration.getFullSettingsPrefPath(getApplicationContext().getPackageName()));
    		
    		String userSystemId =  "";
    		// When the local database already holds data, the import must not change the user
    		// code. The code is read before the copy and written back afterwards. The replication
    		// page uses the same condition, leaving that box editable only while the database is
    		// empty.
    		boolean isEmptyDatabase = DatabaseInfo.find().isEmpty();
    		
    		if (!isEmptyDatabase)
    			userSystemId = _replPref.getSystemId();
    			
	    	FileManager.copyFile(src, dst);

	    	if (!isEmptyDatabase)
	    	{
		    	_replPref.loadPreferences();
		    	_replPref.setSystemId(userSystemId);
		    	_replPref.Save();
	    	}
	    	// Runs after the file is replaced and, where needed, the user code is restored, so
	    	// initialisation reads the imported values.
	    	Configuration.initializeConnectionSettings(getApplicationContext());

	    	showToast(msgReadConfig);
            }
        catch (Exception e)
        {
            // Failures in the copy or reload are reported here and not rethrown. onActivityResult
            // therefore still goes on to call fillControlls afterwards.
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Copies input to output in chunks of up to 1024 bytes, then closes both streams. The nested
     * finally blocks close the output first and the input second, even when a write or the first
     * close throws. A 2500-byte source is copied as 1024, 1024 and 452 bytes, after which read
     * returns -1 and the loop ends.
     */
    public static void copyStreams(InputStream input, OutputStream output) throws IOException
    {
        try
        {
            try
            {
                byte[] buffer = new byte[1024];
                int n;
                while ((n = input.read(buffer)) > 0)
                {
                    output.write(buffer, 0, n);
                }
            } finally
            {
                output.close();
            }
        } finally
        {
            input.close();
        }
    }

    /**
     * Builds the whole screen: a RelativeLayout with the button bar anchored at the bottom and the
     * Tab control above it, holding one TabPage per settings area. Each page builder creates or
     * seeds its own controls from the preference stores, so this must run after those exist. An
     * exception goes to ExceptionHandler, and setContentView is then skipped.
     */
    private void preapareTabPages()
    {
        try
        {
            container = new RelativeLayout(this);
            container.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.tabHeadersBackground));
            container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            // Added before the tab so the view with id 1 exists when the ABOVE rule below is
            // resolved.
            container.addView(addStandardButton());

            _tab = new Tab(this, false);
            _tab.setTabsStyle(TabsStyle.Normal);
            RelativeLayout.LayoutParams param_tab = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // 1 is the id addStandardButton gives the button bar (_BUTTONS_ID). The tab control
            // fills the space above that bar.
            param_tab.addRule(RelativeLayout.ABOVE, 1);
            _tab.setLayoutParams(param_tab);

            //Zakładka  replikacji
            TabPage tabPageReplication = new TabPage(this);
            tabPageReplication.setIndicator(PageReplicationTitle);
            tabPageReplication.addView(replicationView());

            //Zakładka  ustawień drukarki
            TabPage tabPagePrinter = new TabPage(this);
            tabPagePrinter.setIndicator(PagePrinterTitle);
            tabPagePrinter.addView(printerView());

            // The fiscal TabPage object always exists, but it gets a title, content and a place in
            // _tab only for MobileTrader. That is also the only variant for which
            // savePrinterFiscalConf and fillPrinterFiscalControls run.
            TabPage tabPagePrinterFiscalNew = new TabPage(this);
            if (Variant.getVariant() ==  ApplicationVariant.MobileTrader){
                tabPagePrinterFiscalNew.setIndicator(PagePrinterFiscalTitle);
                tabPagePrinterFiscalNew.addView(printerFiscalView());
            }

            TabPage tabPageScanner = new TabPage(this);
            tabPageScanner.setIndicator(PageScannerTitle);
            tabPageScanner.addView(scannerView());

            TabPage tabPageMail = new TabPage(this);
            tabPageMail.setIndicator(PageEmailTitle);
            tabPageMail.addView(emailView());

            TabPage tabPageSystem = new TabPage(this);
            tabPageSystem.setIndicator(PageSystemTitle);
            tabPageSystem.addView(systemView());

            TabPage tabPageAgree = new TabPage(this);
            tabPageAgree.setIndicator(PageAgreeTitle);
            tabPageAgree.addView(agreeView());

            // Registration order is tab order, and _currentTab indexes into it. Without the fiscal
            // page, every later page has an index one lower.
            _tab.addPage(PageReplicationName, tabPageReplication);
            _tab.addPage(PagePrinterName, tabPagePrinter);
            if (Variant.getVariant() == ApplicationVariant.MobileTrader)
                _tab.addPage(PagePrinterFiscalName, tabPagePrinterFiscalNew);
            _tab.addPage(PageScannerName, tabPageScanner);
            _tab.addPage(PageEmailName, tabPageMail);
            _tab.addPage(PageSystemName, tabPageSystem);
            _tab.addPage(PageAgreeName, tabPageAgree);

            // Runs after all pages are added, so header widths are computed from every title.
            _tab.setTabWidthForText();

            container.addView(_tab);

            this.setContentView(container);
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }
    }
    
	@Override
    public void onWindowFocusChanged(boolean pHasFocus)
    {
		super.onWindowFocusChanged(pHasFocus);
    	// The stored tab is applied only on the first focus gain after creation; _created then
    	// blocks any further switching.
    	if (_created && pHasFocus)
    	{
       		_tab.setCurrentTab(_currentTab);
    		
    		_created = false;
    	}
    }

    private String getMessage()
    {
        return _message;
    }

    private void setMessage(String value)
    {
        _message = value;
    }

    /**
     * Returns true only after every store has been written. Nothing is saved unless all three
     * checks pass; the stores are then saved in a fixed order. If a check fails, the dialog shows
     * the text collected in _message and the method returns false, which keeps the screen open.
     */
    private boolean checkAndSaveConfiguration() throws Exception
    {
        boolean result = false;

        // Sprawdzenie poprawnosci danych
        if (validate())
        {
            saveReplicationConf();
	    
	    	saveMailConf ();
	    
	    	savePrinterConf ();
			// Fiscal settings are saved only for the variant that builds the fiscal page, because
			// its controls are null for the others.
			if (Variant.getVariant() == ApplicationVariant.MobileTrader)
				savePrinterFiscalConf();
	    
	    	saveScannerConf ();
	    
	    	saveSystemConf ();

            result = true;
        }
        else
        	showMessageDialog("Ostrzeżenie", getMessage(), null, "Wróć", R.drawable.toast_warning_ico);

        return result;
    }

    /**
     * Copies the replication page into _replPref, saves it, reinitialises connection settings and
     * updates the credentials held by the application info. The timeout, port and interval boxes
     * must hold integers: Integer.parseInt throws NumberFormatException on empty or non-numeric
     * text, and that exception propagates to the caller before Save is reached.
     */
    private void saveReplicationConf() throws Exception
    {
        String userName= "";
        
    	// If the interval differs from the stored one, true is posted to the restart-required
    	// value. An unchanged interval posts nothing.
    	if (_replPref.getInterval() != Integer.parseInt((_replAutoTimeIntervalBox.getText()).toString()))
    		WaproMobileApplication.isReplicationRestartRequired().postValue(true);
        
    	// The assignment inside the call keeps the login so it can be passed to setUserCredential
    	// at the end.
    	_replPref.setLogin(userName = _replUserNameTextBox.getText().toString());
        _replPref.setSystemId(_replUserSystemIdTextBox.getText().toString());
        // The password is stored only in encrypted form, and that same encrypted string is what
        // setUserCredential receives.
        String replPassword = _replPref.encryptValue(_replUserPasswordTextBox.getText().toString());
        _replPref.setPassword(replPassword);
        _replPref.setTimeout(Integer.parseInt(_replTimeOutTextBox.getText().toString()));
        _replPref.setSerwerAdress(_replSerwerTextBox.getText().toString());
        // Besides becoming the current address, the server is added to the stored list of
        // addresses.
        _replPref.addAddressToList(_replSerwerTextBox.getText().toString());
        _replPref.setPort(Integer.parseInt(_replPortTextBox.getText().toString()));
        _replPref.setInterval(Integer.parseInt(_replAutoTimeIntervalBox.getText().toString()));
        _replPref.Save();
        // Called after Save, so connection settings are initialised from the values just stored.
        Configuration.initializeConnectionSettings(getApplicationContext());

       ApplicationContext.getInstance().getApplicationInfo().setUserCredential(userName, replPassword);
    }

    /**
     * Reads each document-printer control and writes the values to _printerConf, then saves it.
     * Where a combo has no selection or a numeric box is empty, a default is used: no printer
     * type, model None, POSNET protocol, code page 3, no connection, timeout 0 and one invoice
     * copy. Code page 3 is the value the code-page combo pairs with the Windows-EE/1250 label.
     */
    private void savePrinterConf() throws Exception
    {
        int printerType = PrinterType.KPrinterNone.getValue();

        if (_printPrinterComboBox.getSelectedValue() != null)
            printerType = (Integer)_printPrinterComboBox.getSelectedValue();

        int printerMode = PrinterModel.None.getValue();

        if (_printerModelComboBox.getSelectedValue() != null)
            printerMode = (Integer)_printerModelComboBox.getSelectedValue();
        
        int printerProtocol = PrinterProtocol.POSNET.getValue();

        if (_printPrinterProtocolComboBox.getSelectedValue() != null)
            printerProtocol = (Integer)_printPrinterProtocolComboBox.getSelectedValue();

        int codePage = 3;

        if (_printCodePageComboBox.getSelectedValue() != null)
            codePage = (Integer)_printCodePageComboBox.getSelectedValue();

        boolean printA4 = _printPrintLengthA4CheckBox.isChecked();

        int connectionType = ConnectionType.NONE.getValue();
        
        if (_printConnectionTypeCombo.getSelectedValue() != null)
            connectionType = (Integer)_printConnectionTypeCombo.getSelectedValue();

        int connectTimeout = 0;
        
        if (_printConnectTimeout.getIntegerValue() != null)
            connectTimeout = _printConnectTimeout.getIntegerValue();

        boolean closeconnection = _blueToothCloseConnection.isChecked();

         boolean printfterSaveFiscal = _PrintAfterSaveFiscalDocument.isChecked();

        boolean NoAskBeforePringFiscal = _NoAskBeforePrintingFiscal.isChecked();
        boolean printSignFields = _PrintSignFields.isChecked();
        boolean nipWarning = _NipWarning.isChecked();

        int printCopyFaktura = 1;
         if (_printCopyFaktura.getIntegerValue() != null) printCopyFaktura = _printCopyFaktura.getIntegerValue();

        int positionBuyer=1;
        if (this._printPositionBuyer != null && this._printPositionBuyer.getSelectedValue() != null)
            positionBuyer = (Integer)_printPositionBuyer.getSelectedValue();

        int positionNumber=0;
        if (this._printPositionNumber != null && this._printPositionNumber.getSelectedValue() != null)
            positionNumber = (Integer)_printPositionNumber.getSelectedValue();

        _printerConf.setPrinterType(printerType);
        _printerConf.setPrinterModel(printerMode);
        _printerConf.setPrinterProtocol(printerProtocol);
        _printerConf.setCodePage(codePage);
        _printerConf.setPrintLengthA4(printA4);
        _printerConf.setConnectionType(connectionType);
        _printerConf.setConnectTimeout(connectTimeout);
        _printerConf.setDeviceIpAddress(_printIp.getText().toString());
        _printerConf.setblueToothCloseConnection(closeconnection);
         _printerConf.setPrintAfterSaveFiscalDocument(printfterSaveFiscal);
        _printerConf.setNoAskBeforePrintingFiscal(NoAskBeforePringFiscal);
        _printerConf.setPrintSignFields(printSignFields);
        _printerConf.setNipWarning(nipWarning);
        _printerConf.setPrintCopyFaktura(printCopyFaktura);
        _printerConf.setPositionBuyer(positionBuyer);
        _printerConf.setPositionNumber(positionNumber);

        _printerConf.save();

        // After saving, a THERMAL or None protocol hides the code page and invoice copies,
        // matching the visibility the protocol listener in printerView sets.
        if (_printerConf.getPrinterProtocol() == PrinterProtocol.THERMAL.getValue() || _printerConf.getPrinterProtocol() == PrinterProtocol.None.getValue()){
            _printCodePageComboBox.setVisible(false);
            _printCopyFaktura.setVisible(false);
        }
    }

    /**
     * Fiscal-printer counterpart of savePrinterConf, with the same defaults, reading the fiscal
     * tab's controls into _printerFiscalConf. It also stores the FiscalOptionsForFV switch, which
     * exists only on the fiscal tab.
     */
    private void savePrinterFiscalConf() throws Exception
    {
        int printerType = PrinterType.KPrinterNone.getValue();

        if (_printFiscalPrinterComboBox.getSelectedValue() != null)
            printerType = (Integer)_printFiscalPrinterComboBox.getSelectedValue();

        int printerMode = PrinterModel.None.getValue();

        if (_printerFiscalModelComboBox.getSelectedValue() != null)
            printerMode = (Integer)_printerFiscalModelComboBox.getSelectedValue();

        int printerProtocol = PrinterProtocol.POSNET.getValue();

        if (_printFiscalPrinterProtocolComboBox.getSelectedValue() != null)
            printerProtocol = (Integer)_printFiscalPrinterProtocolComboBox.getSelectedValue();

        int codePage = 3;

        if (_printFiscalCodePageComboBox.getSelectedValue() != null)
            codePage = (Integer)_printFiscalCodePageComboBox.getSelectedValue();

        boolean printA4 = _printFiscalPrintLengthA4CheckBox.isChecked();

        int connectionType = ConnectionType.NONE.getValue();

        if (_printFiscalConnectionTypeCombo.getSelectedValue() != null)
            connectionType = (Integer)_printFiscalConnectionTypeCombo.getSelectedValue();

        int connectTimeout = 0;

        if (_printFiscalConnectTimeout.getIntegerValue() != null)
            connectTimeout = _printFiscalConnectTimeout.getIntegerValue();

        boolean closeconnection = _printFiscalBluetoothCloseConnection.isChecked();

        boolean printfterSaveFiscal = _PrintFiscalAfterSaveFiscalDocument.isChecked();

        boolean NoAskBeforePringFiscal = _FiscalNoAskBeforePrintingFiscal.isChecked();

        boolean printSignFields = _PrintSignFieldsFiscal.isChecked();
        boolean nipWarning = _NipWarningFiscal.isChecked();
        boolean fiscalOptionsForFV = _FiscalOptionsForFV.isChecked();

        int printCopyFaktura = 1;
        if (_printFiscalCopyFaktura.getIntegerValue() != null) printCopyFaktura = _printFiscalCopyFaktura.getIntegerValue();

        int positionBuyer=1;
        if (_printFiscalPositionBuyer != null && this._printFiscalPositionBuyer.getSelectedValue() != null)
            positionBuyer = (Integer)_printFiscalPositionBuyer.getSelectedValue();

        int positionNumber=0;
        if (this._printFiscalPositionNumber != null && this._printFiscalPositionNumber.getSelectedValue() != null)
            positionNumber = (Integer)_printFiscalPositionNumber.getSelectedValue();

        _printerFiscalConf.setPrinterType(printerType);
        _printerFiscalConf.setPrinterModel(printerMode);
        _printerFiscalConf.setPrinterProtocol(printerProtocol);
        _printerFiscalConf.setCodePage(codePage);
        _printerFiscalConf.setPrintLengthA4(printA4);
        _printerFiscalConf.setConnectionType(connectionType);
        _printerFiscalConf.setConnectTimeout(connectTimeout);
        _printerFiscalConf.setDeviceIpAddress(_printFiscalIp.getText().toString());
        _printerFiscalConf.setblueToothCloseConnection(closeconnection);
        _printerFiscalConf.setPrintAfterSaveFiscalDocument(printfterSaveFiscal);
        _printerFiscalConf.setNoAskBeforePrintingFiscal(NoAskBeforePringFiscal);
        _printerFiscalConf.setPrintSignFields(printSignFields);
        _printerFiscalConf.setNipWarning(nipWarning);
        _printerFiscalConf.setFiscalOptionsForFV(fiscalOptionsForFV);
        _printerFiscalConf.setPrintCopyFaktura(printCopyFaktura);
        _printerFiscalConf.setPositionBuyer(positionBuyer);
        _printerFiscalConf.setPositionNumber(positionNumber);

        _printerFiscalConf.save();

        if (_printerConf.getPrinterProtocol() == PrinterProtocol.THERMAL.getValue() || _printerConf.getPrinterProtocol() == PrinterProtocol.None.getValue()){
            _printCodePageComboBox.setVisible(false);
            _printFiscalCopyFaktura.setVisible(false);
        }
    }

    /**
     * Stores the reader choice, sound confirmation and broadcast action and extra. When a control
     * was never built, the values 0, true and a single space are used instead. Reader -3 also
     * triggers three configuration broadcasts and reader -5 pushes a scanner profile; both happen
     * before save, using the values just read.
     */
    private void saveScannerConf() throws Exception
    {
        int useReader = 0;

        if (_readerComboBox != null)
            useReader = (Integer)_readerComboBox.getSelectedValue();

        boolean soundConfirm = true;

        if (_readerSoundConfirm != null)
            soundConfirm = _readerSoundConfirm.getChecked();

        String broadcastAction = " ";

        if (_readerBroadcastAction != null)
            broadcastAction = _readerBroadcastAction.getTextValue();

        String broadcastExtra = " ";

        if (_readerBroadcastExtra != null)
            broadcastExtra = _readerBroadcastExtra.getTextValue();

        _barcodeScannerConf.setUseReader(useReader);
        _barcodeScannerConf.setSoundConfirm(soundConfirm);
        _barcodeScannerConf.setBroadcastAction(broadcastAction);
        _barcodeScannerConf.setBroadcastExtra(broadcastExtra);

        // -3 and -5 are values from the reader list in scannerView. They are also among the values
        // whose listener branches lock the broadcast boxes to fixed strings.
        if (useReader == -3)
        {
        	sendNewlandAPIConfigurationIntent ();
        	sendNewlandSoundConfigurationIntent (soundConfirm);
        	sendNewlandPrefixSuffixConfigurationIntent ();
        }
        
        if (useReader == -5)
        	sendDataWedgeProfileConfiguration ();
        
        _barcodeScannerConf.save();
    }
    
    /**
     * Broadcasts a scan configuration with mode 3 and the output action and extra key
     * nlscan.action.SCANNER_RESULT and SCAN_BARCODE1. These are the same two strings the -3 branch
     * in scannerView writes into the broadcast boxes, so the device output and the stored action
     * and extra match.
     */
    private void sendNewlandAPIConfigurationIntent ()
    {
        Intent configNLInent = new Intent("ACTION_BAR_SCANCFG");
        configNLInent.putExtra("EXTRA_SCAN_MODE",3);
        configNLInent.putExtra("BROADCAST_OUTPUT_ACTION", "nlscan.action.SCANNER_RESULT");
        configNLInent.putExtra("BROADCAST_OUTPUT_EXTRA_KEY_RESULT_1", "SCAN_BARCODE1");
        sendBroadcast(configNLInent);    
        }
    
    /**
     * Maps the sound checkbox to 1 or 0 in EXTRA_SCAN_NOTY_SND, sent as its own broadcast after
     * the mode configuration.
     */
    private void sendNewlandSoundConfigurationIntent (boolean soundConfirm)
    {
    	
        Intent intent = new Intent("ACTION_BAR_SCANCFG");
        intent.putExtra("EXTRA_SCAN_NOTY_SND", soundConfirm ? 1 : 0);
        sendBroadcast(intent);
    }

    /**
     * A third, separate broadcast that puts 0 into the auto-enter, prefix and suffix extras.
     */
    private void sendNewlandPrefixSuffixConfigurationIntent ()
    {
        Intent intent = new Intent("ACTION_BAR_SCANCFG");
        intent.putExtra("EXTRA_SCAN_AUTOENT", 0);
        intent.putExtra("SCAN_PREFIX_ENABLE", 0);
        intent.putExtra("SCAN_SUFFIX_ENABLE", 0);
        sendBroadcast(intent);
        }
    
    /**
     * Builds a SET_CONFIG request for the scanner service that listens on the api ACTION set
     * below. The request creates a profile named after the application, only if it is missing, and
     * ties it to this package for every activity (*). It turns intent output on and keystroke
     * output off, with RESET_CONFIG true on both plugins. The intent action matches what the -5
     * branch in scannerView writes into the broadcast action box.
     */
    private void sendDataWedgeProfileConfiguration ()
    {
        String appPackageName = Configuration.getApplicationName();
        String[] activityList = new String[]{"*"};
        String profileName = appPackageName;

        Bundle profileConfig  = new Bundle();
        Bundle barcodeConfig  = new Bundle();
        Bundle bundleApp1 = new Bundle();
        Bundle bundleApp2 = new Bundle();
        Bundle appConfig  = new Bundle();

        profileConfig.putString("PROFILE_NAME", profileName);
        profileConfig.putString("PROFILE_ENABLED", "true");
        profileConfig.putString("CONFIG_MODE", "CREATE_IF_NOT_EXIST");  // Create profile if it does not exist
        appConfig.putString("PACKAGE_NAME", getPackageName());      //Associate the profile with this app
        appConfig.putStringArray("ACTIVITY_LIST", activityList);

        // Configure the Intent Output parameters
        barcodeConfig.putString("PLUGIN_NAME", "INTENT");
        barcodeConfig.putString("RESET_CONFIG", "true");
        // Configure the Keystroke Output parameters
        bundleApp2.putString("PLUGIN_NAME", "KEYSTROKE");
        bundleApp2.putString("RESET_CONFIG", "true");
        Bundle intentProps = new Bundle();  //Bundle for intent plugin props
        intentProps.putString("intent_output_enabled", "true");
        intentProps.putString("intent_action", "pl.zallatia.wapromobile.zebra");
        intentProps.putInt("intent_delivery", 2);
        Bundle keystrokeProps = new Bundle();
        keystrokeProps.putString("keystroke_output_enabled", "false");
        barcodeConfig.putBundle("PARAM_LIST", intentProps);
        bundleApp2.putBundle("PARAM_LIST", keystrokeProps);
        // Both plugin bundles go into one list under PLUGIN_CONFIG, so a single broadcast
        // configures intent and keystroke output together.
        ArrayList<Bundle> value = new ArrayList<Bundle>();
        value.add(barcodeConfig);
        value.add(bundleApp2);
        profileConfig.putParcelableArrayList("PLUGIN_CONFIG", value);
        profileConfig.putParcelableArray("APP_LIST", new Bundle[]{appConfig});

        Intent profileConfigIntent = new Intent();
        profileConfigIntent.setAction("com.symbol.datawedge.api.ACTION");
        profileConfigIntent.putExtra("com.symbol.datawedge.api.SET_CONFIG", profileConfig);
        sendBroadcast(profileConfigIntent);                               
    }


    /**
     * Writes the mail page as strings under fixed keys, the same keys emailView and
     * fillMailControls read. The port is stored as the typed text, not parsed, and the password is
     * encrypted before it is stored.
     */
    private void saveMailConf ()
    {
        _mailPref.setValue("mail_server", _mailServerTextBox.getText().toString());
        _mailPref.setValue("mail_port", _mailPortNumericTextBox.getText().toString());
        _mailPref.setValue("mail_login", _mailLoginTextBox.getText().toString());
        String password = _mailPref.encryptValue(_mailHasloTextBox.getText().toString());
        _mailPref.setValue("mail_haslo", password);
        _mailPref.setValue("mail_from", _mailNadawcaTextBox.getText().toString());
        _mailPref.setValue("mail_emailFrom", _mailEmailNadawcyTextBox.getText().toString());
        _mailPref.Save();
    }
    
    /**
     * Stores each switch under its preference key, and _appConfig.Save then persists them all at
     * once. When a checkbox was never built, the value after the colon is written instead. Most
     * fall back to false, but SortByDocumentPos, EnableDocumentPrintAndShare,
     * _EnableFingerprintLogin and preferences_alike_barcodes fall back to true.
     */
    private void saveSystemConf()
    {
        _appConfig.setValue("LowMemoryWarning", _lowMemoryInfo != null ? _lowMemoryInfo.getChecked() : false);
        _appConfig.setValue("Open_Document_List_Options_Menu",_openDocumentListOptionsMenu != null ? _openDocumentListOptionsMenu.getChecked() : false);
        _appConfig.setValue("Open_ConsumerAndProduct_List_Options_Menu",_openConsumerAndProductListOptionsMenu != null ? _openConsumerAndProductListOptionsMenu.getChecked(): false);
        _appConfig.setValue("preferences_front_light" , _cameraAutoFlashOn != null ? _cameraAutoFlashOn.getChecked() : false);
        _appConfig.setValue("preferences_camera_portrait" , _cameraLandscape != null ? _cameraLandscape.getChecked() : false);
        _appConfig.setValue("UseGMail" , _useGMail != null ? _useGMail.getChecked() : false);
        _appConfig.setValue("UseIndexPanelOnDocumentPositions" , _useIndexPanelOnDocumentPositions != null ? _useIndexPanelOnDocumentPositions.getChecked() : false);
        _appConfig.setValue("SearchFilterBarcode" , _searchFilterBarcode != null ? _searchFilterBarcode.getChecked(): false);
        _appConfig.setValue("SortByDocumentPos" , _sortByDocumentPos != null ? _sortByDocumentPos.getChecked(): true);
        _appConfig.setValue("EnableDocumentPrintAndShare" , _EnableDocumentPrintAndShare != null ? _EnableDocumentPrintAndShare.getChecked(): true);
        _appConfig.setValue("_EnableFingerprintLogin" , _EnableFingerprintLogin != null ? _EnableFingerprintLogin.getChecked(): true);
        _appConfig.setValue("preferences_alike_barcodes" , _alikeBarcodesList != null ? _alikeBarcodesList.getChecked(): true);
        // Consent is written only when it differs from the value loaded by agreeView or
        // fillUserControls. The stored text is the boolean, five spaces and a yyyy/MM/dd HH:mm:ss
        // timestamp. Readers take the first five characters and trim them: a stored true plus
        // spaces yields true, and false stays false.
        if(_agreeTelemetryDataState != (_agreeTelemetryData != null ? _agreeTelemetryData.getChecked(): false)) {
            _appConfig.setValue("IsAgreementTelemetry", (_agreeTelemetryData != null ? _agreeTelemetryData.getChecked(): false) + "     " + getDateTime() );
        }

        _appConfig.Save();
    }

    /**
     * Runs the checks with short-circuit &&, so a replication failure skips the mail and printer
     * checks and the dialog reports one tab at a time. Example: timeout 0 and port 70000 fail
     * together and produce the Replikacja header followed by both messages. The mail address is
     * not checked until both are corrected.
     */
    private boolean validate()
    {
        return checkReplicationValidate () && checkMailValidate () && checkPrinterValidate ();
    }

    /**
     * An empty sender address passes. Only a non-empty address must satisfy validateEmailAddress.
     */
    private boolean checkMailValidate()
    {
        boolean result = true;
        // Overwrites _message with this tab's header before any error is appended; the replication
        // and printer checks do the same.
        setMessage(String.format(msgReplCheckError, PageEmailTitle));
        if (_mailEmailNadawcyTextBox.getText().toString().length() > 0)
        {
            if (!EntityValidationHelper.validateEmailAddress(_mailEmailNadawcyTextBox.getText().toString()))
            {
                setMessage(getMessage() + msgMailWrongEmailAdres);
                result = false;
            }
        }
        return result;
    }

    /**
     * Checks only non-empty boxes: the timeout must be 1 to 1000 and the port 1 to 65535. The
     * method clears result without returning early, so both errors can be collected in one pass.
     * For example, 1001 fails the timeout check and 1000 passes.
     */
    private boolean checkReplicationValidate()
    {
    	boolean result = true;
    	setMessage(String.format(msgReplCheckError, PageReplicationTitle));
    	
    	if (_replTimeOutTextBox.getText().toString().length() > 0)
         {
           int replTime = Integer.parseInt(_replTimeOutTextBox.getText().toString()); 
             if ((replTime <=0) || (replTime > 1000))
           {
              setMessage(getMessage() + ReplTimeLabel_msgReplWrongTimeout);
              result = false;
           }
         }

         if (_replPortTextBox.getText().toString().length() > 0)
         {
             int portNumber = Integer.parseInt(_replPortTextBox.getText().toString());

            if ((portNumber <=0) || (portNumber > 65535))
            {
                setMessage(getMessage() + ReplPortLabel_msgReplWrongPort);
                result = false;
             }
         }

    	return result;
    }

    /**
     * Only the document printer's connect timeout is checked, against the bounds 0 and 300 given
     * to validateInteger. An empty box returns a null value and passes unchecked.
     */
    private boolean checkPrinterValidate()
    {
        boolean result = true;
        setMessage(String.format(msgReplCheckError, PagePrinterTitle));

        Integer connectTimeout = _printConnectTimeout.getIntegerValue();

        if (connectTimeout != null)
        {
            if (!EntityValidationHelper.validateInteger("ConnectTimeout", ConnectionTypeLabel, connectTimeout, false, 0, 300).isCorrect())
            {
                setMessage(getMessage() + msgPrinterWrongConnectTimeot);
                result = false;
            }
        }

        return result;
    }

    /**
     * Builds the bottom bar: a white horizontal panel holding the Save button, wrapped in a
     * LinearLayout aligned to the parent's bottom. The wrapper gets id _BUTTONS_ID, which the tab
     * control's ABOVE rule refers to.
     */
    private View addStandardButton() throws LibraryException
    {
        Panel standardButton = new Panel(this);
        standardButton.setBackgroundColor(Color.WHITE);
        standardButton.setOrientation(LinearLayout.HORIZONTAL);
        standardButton.setPadding(3, 10, 3, 0);
        LinearLayout.LayoutParams param_standardButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        standardButton.setLayoutParams(param_standardButton);
        standardButton.setGravity(Gravity.BOTTOM);

        Button saveBtn = new Button(this);
        saveBtn.setButtonStyle(ButtonStyle.Navy);
        saveBtn.setText(SaveBtnText);

        LinearLayout.LayoutParams param_saveBtn = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,0.5f);
        saveBtn.setLayoutParams(param_saveBtn);
        saveBtn.setOnClickListener(_onSaveBtnClickListener);

        standardButton.addControl(saveBtn, new ControlLayoutInfo(_BUTTONS_ID, null));

        LinearLayout buttonLayout = new LinearLayout(this);
        RelativeLayout.LayoutParams param_buttonLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param_buttonLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        param_buttonLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonLayout.setLayoutParams(param_buttonLayout);
        // This is the id the tab control is laid out above.
        buttonLayout.setId(_BUTTONS_ID);
        buttonLayout.addView(standardButton);

        return buttonLayout;
    }
    
    /**
     * Closes the screen only when checkAndSaveConfiguration reports success. After a validation
     * failure its dialog stays on screen; after an exception the screen stays open and
     * ExceptionHandler reports the error.
     */
    private View.OnClickListener _onSaveBtnClickListener = new View.OnClickListener()
    {

		@Override
		public void onClick(View pView) 
		{
            try
            {
                if (checkAndSaveConfiguration()) {
                    finish();
                }
            }
            catch (Exception e)
            {
                    ExceptionHandler.handleException(e);
            }
		}
	};

    private MenuItem.OnMenuItemClickListener _aboutClicked  = new MenuItem.OnMenuItemClickListener()
    {
    	
    	public boolean onMenuItemClick(MenuItem item)
    	{
    		// Opens the About window through the application helper; returning true marks the
    		// click as handled.
    		_application.startActivity(WindowType.About);
    		return true;
    	}
    };
	
    /**
     * Below API 33, read permission is requested first, and the picker is opened later from
     * onRequestPermissionsResult once the permission is granted. From API 33 on, the request is
     * skipped and the document picker opens directly. Returning false marks the click as not
     * consumed while the permission prompt is pending.
     */
    private MenuItem.OnMenuItemClickListener _importUserConfClickListener = new MenuItem.OnMenuItemClickListener()
    {
    	
    	public boolean onMenuItemClick(MenuItem item)
    	{
    		String[] permissions = { Manifest.permission.READ_EXTERNAL_STORAGE };

    		if (lacksPermissions(ConfigurationActivity.this, permissions) && (Build.VERSION.SDK_INT < 33))
    		{
    			ActivityCompat.requestPermissions(ConfigurationActivity.this, permissions, REQUEST_READ_EXTERNAL_STORAGE);
    			return false;
    		}
    		else
		        chooseFileConfiguration ();
    		
    		return true;
    	}
    };

    /**
     * Asks for the camera permission first. onRequestPermissionsResult acts only on the two
     * storage request codes, so after granting the camera the user picks this item again to start
     * the scan.
     */
    private MenuItem.OnMenuItemClickListener _importUserConfClickListenerQRCode = new MenuItem.OnMenuItemClickListener()
{

    public boolean onMenuItemClick(MenuItem item)
    {
        String[] permissions = { Manifest.permission.CAMERA };

        if (lacksPermissions(ConfigurationActivity.this, permissions))
        {
            ActivityCompat.requestPermissions(ConfigurationActivity.this, permissions, REQUEST_CAMERA);
            return false;
        }
        else
        importQRCode ();

        return true;
    }
};

    /**
     * Uses the same API 33 rule as import. The full validation and save run first, so the exported
     * file reflects the form as shown; if validation fails, the warning dialog appears and nothing
     * is exported.
     */
    private MenuItem.OnMenuItemClickListener _exportUserConfClickListener = new MenuItem.OnMenuItemClickListener()
    {
    	
    	public boolean onMenuItemClick(MenuItem item)
    	{
    		String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
    		
    		if (lacksPermissions(ConfigurationActivity.this, permissions) && (Build.VERSION.SDK_INT < 33))
    		{
    			ActivityCompat.requestPermissions(ConfigurationActivity.this, permissions, REQUEST_WRITE_EXTERNAL_STORAGE);
    			return false;
    		}
    		else
    		{
    			try
    			{
    				if (checkAndSaveConfiguration())

    					exportUserConfiguration ();
    			}
    			catch (Exception e)
    			{
    				// Any failure while saving goes to ExceptionHandler.
    				ExceptionHandler.handleException(e);
    			}
    		}
    		
    		return true;
    	}
    };

    /**
     * Handles the answers to the storage requests from the import and export items. If either
     * storage permission is denied, the user is offered the app's system settings; denials of
     * other codes, such as the camera, show nothing. A grant resumes the action that asked: export
     * copies the settings file as it is on disk, and import opens the file picker.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        // An empty grantResults falls through to the else branch, where the inner length checks
        // stop both actions.
        if (grantResults.length > 0 && grantResults [0] != PackageManager.PERMISSION_GRANTED)
        {
        	String textToShow = "";
        	
        	if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE || requestCode == REQUEST_READ_EXTERNAL_STORAGE)
        		textToShow = "Pamięć – wysyłka dokumentów, zapisanie konfiguracji oraz pliku log aplikacji.";
        	
       		if (textToShow.length() > 0)
    		{
    			String message = "Do prawidłowej pracy aplikacji, należy nadać niezbędne uprawnienia.\n" +
    					"Zakres wymaganych uprawnień dotyczy:\n\n" + textToShow + "\n\n" +
    					"Czy wyświetlić ustawienia aplikacji?";
    			QuestionDialog questionDialog= new QuestionDialog();

    			try
    			{
    				questionDialog.showDialog(ConfigurationActivity.this, "Nadawanie uprawnień", message, this._yesClick, this._noClick);
    			}
    			catch (Exception e)
    			{
    				e.printStackTrace();
    			}
    		}
        }
        else
        {
        	if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE)
            {
				if (grantResults.length > 0)
    			{
    				try
    				{
    					exportUserConfiguration ();
    				}
    				catch (Exception e)
    				{
    					e.printStackTrace();
    				}
    			}
            }
            else if (requestCode == REQUEST_READ_EXTERNAL_STORAGE)
            {
                if (grantResults.length > 0) {
                    chooseFileConfiguration();
                }
            }
        }
    }
    
	/**
	 * Opens this app's system details page in a new task, where the user can grant the missing
	 * permissions.
	 */
	private final OnClickListener _yesClick = new OnClickListener()
    {
    	
    	public boolean onClick(android.view.View pView)
    	{
    		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
    		intent.addCategory(Intent.CATEGORY_DEFAULT);
   			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		startActivity(intent);

    		return true;
    	}
    };

    
	/**
	 * Only closes the question; the action that needed the permission is not retried.
	 */
	private final OnClickListener _noClick = new OnClickListener()
    {
    	
        public boolean onClick(android.view.View pView)
    	{
    		return true;
    	}
    };
    
    /**
     * Copies the app's settings file to wapro_config.xml in the application root directory chosen
     * for the running API level, then shows the full destination path in a toast. A copy failure
     * goes to ExceptionHandler and no toast is shown.
     */
    private void exportUserConfiguration ()
    {
	    File dstFile;

		try
		{
			dstFile = new File(Configuration.getApplicationRootDirectory(Build.VERSION.SDK_INT), "wapro_config.xml");
			File srcFile = new File(Configuration.getFullSettingsPrefPath(getApplicationContext().getPackageName()));
							
	    	FileManager.copyFile (srcFile, dstFile);
	    	
	    	showToast(String.format(msgWasEksportConfig, dstFile.getAbsolutePath()));
		}
		catch (Exception e)
		{
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Starts a QR-only scan through the ZXing IntentIntegrator, with CustomCaptureActivity as the
     * scanning screen, the rear camera, a beep and a locked orientation. Without the camera
     * permission it only requests it and returns. QRCodeBeginRead and SingleScan are set before
     * initiateScan, so onActivityResult handles whatever comes back as a QR result.
     */
    private void importQRCode(){
        // ZXing library barcode scanner
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            }
            else {
                QRCodeBeginRead = 1;
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats("QR_CODE"); // Allow QR codes only
        integrator.setPrompt("Skanuj QR Code konfiguracji");
        integrator.setCameraId(0); // Use the rear camera
        integrator.setBeepEnabled(true); // Enable beep sound when scanning
        integrator.setOrientationLocked(true); // Lock orientation
        integrator.setBarcodeImageEnabled(false); // Disable saving the scanned image

        integrator.setCaptureActivity(CustomCaptureActivity.class);

        SingleScan = 1;

        integrator.initiateScan();
            }
    }
        
    /**
     * Opens the system document picker for openable text/xml files. The chosen Uri arrives in
     * onActivityResult under the value of FakeStepType.FILE_CHOOSER.
     */
    private void chooseFileConfiguration ()
    {
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.setType("text/xml");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
	
    	startActivityForResult(intent, FakeStepType.FILE_CHOOSER.getValue());
    }

    /**
     * Zakładka Replikacja
     */
    private View replicationView()
    {
        // Seeds the replication boxes created in onCreate from _replPref and stacks them in a
        // scrolling panel. On any failure the error is reported and the panel is still returned,
        // possibly only partly filled.
        Panel panel = new Panel(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.FILL_VERTICAL);
        panel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        panel.setFocusable(true);
        panel.setFocusableInTouchMode(true);
        panel.setPadding(DisplayMeasure.getInstance().scalePixelLength(2), DisplayMeasure.getInstance().scalePixelLength(2),
                DisplayMeasure.getInstance().scalePixelLength(2), DisplayMeasure.getInstance().scalePixelLength(15));
        panel.setMargin(new OffsetValue(DisplayMeasure.getInstance().scalePixelLength(4), DisplayMeasure.getInstance().scalePixelLength(5),
                DisplayMeasure.getInstance().scalePixelLength(4), DisplayMeasure.getInstance().scalePixelLength(5)));

            try
            {
                _replUserNameTextBox.setLabelText(ReplUserNameLabel);
                _replUserNameTextBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                _replUserNameTextBox.setText(_replPref.getLogin());

                _replUserSystemIdTextBox.setLabelText(ReplUserSystemIdLabel);
                _replUserSystemIdTextBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                _replUserSystemIdTextBox.setText(_replPref.getSystemId());
				
				DatabaseInfo databaseInfo = DatabaseInfo.find();
				
				// The user code is editable only while the local database is empty;
				// importConfigurationFile keeps the stored code under the same condition.
				_replUserSystemIdTextBox.setEnabled(databaseInfo.isEmpty());
                _replUserSystemIdTextBox.setSingleLine(true);
                _replUserSystemIdTextBox.setTextLines(1);

                _replUserPasswordTextBox.setLabelText(ReplUserPasswordLabel);
                _replUserPasswordTextBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // The password is stored encrypted. It is decrypted here for display, and
                // saveReplicationConf encrypts it again.
                String password = _replPref.decryptValue(_replPref.getPassword());
                
                _replUserPasswordTextBox.setText(password);
                _replUserPasswordTextBox.setKeyboardType(KeyboardType.Password);

                _replTimeOutTextBox.setIsDecimal(false);
                _replTimeOutTextBox.setLabelText(ReplTimeLabel);
                _replTimeOutTextBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                _replTimeOutTextBox.setTextValue(String.valueOf(_replPref.getTimeout()));

                _replSerwerTextBox.setLabelText(ReplAddressLabel);
                _replSerwerTextBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                _replSerwerTextBox.setText(_replPref.getSerwerAdress());

                // Spaces are removed from the server address on both focus gain and focus loss, so
                // a value typed or pasted with spaces is cleaned before it is saved.
                _replSerwerTextBox.setOnFocusChangeListener(new View.OnFocusChangeListener()
                {
                	
                    @Override
                    public void onFocusChange(View v, boolean hasFocus)
                    {
                        Editable editable = _replSerwerTextBox.getText();
                        
                        if (editable != null)
                            _replSerwerTextBox.setText(editable.toString().replace(" ", ""));
                    }
                });

                _replPortTextBox.setIsDecimal(false);
                _replPortTextBox.setLabelText(ReplPortLabel);
                _replPortTextBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                _replPortTextBox.setTextValue(String.valueOf(_replPref.getPort()));

				// Obsluga oparta na parametrze
				int autoreplicationMode = ParameterManager.getInteger(ParameterType.AutoreplicationMode, 1);
                // Example: mode 2 with a parameter of 15 shows 15 read-only; mode 3 shows the
                // stored value and lets the user edit it; mode 1 hides the field.
                int autoReplicationInterval = getShownAutoReplicationInterval(autoreplicationMode);
                
				_replAutoTimeIntervalBox.setIsDecimal(false);
                _replAutoTimeIntervalBox.setLabelText(ReplIntervalLabel);
                _replAutoTimeIntervalBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The interval box is shown only on API 28 or later with a mode above 1, and is
                // editable only in mode 3. In mode 2 the disabled box shows the parameter value,
                // and saveReplicationConf still parses the box and stores that value locally.
                _replAutoTimeIntervalBox.setVisible((Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) && (autoreplicationMode > 1));
                _replAutoTimeIntervalBox.setEnabled (autoreplicationMode == 3);
                _replAutoTimeIntervalBox.setText(String.valueOf(autoReplicationInterval));

                panel.addControl(_replUserNameTextBox, new ControlLayoutInfo(1, null));
                panel.addControl(_replUserSystemIdTextBox, new ControlLayoutInfo(2, null));
                panel.addControl(_replUserPasswordTextBox, new ControlLayoutInfo(3, null));
                panel.addControl(_replTimeOutTextBox, new ControlLayoutInfo(4, null));
                panel.addControl(_replSerwerTextBox, new ControlLayoutInfo(5, null));
                panel.addControl(_replPortTextBox, new ControlLayoutInfo(6, null));
                panel.addControl(_replAutoTimeIntervalBox, new ControlLayoutInfo(7, null));
            }
            catch (Exception e)
            {
                ExceptionHandler.handleException(e);
            }

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(panel);

        return scrollView;
    }
    /**
     * Zakładka Drukarka
     */
    private View printerView()
    {
        // Builds the document-printer page. Each WizardHelper call receives the panel, a layout
        // index, _printerConf and a property name together with the label and value arrays. The
        // Wi-Fi frame groups the IP box with a discovery button. On failure the error is logged,
        // shown in a toast and passed to ExceptionHandler, and whatever was built is still
        // returned.
        Panel panel = new Panel(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.FILL_VERTICAL);
        panel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        panel.setFocusable(true);
        panel.setFocusableInTouchMode(true);
        panel.setPadding(DisplayMeasure.getInstance().scalePixelLength(2), DisplayMeasure.getInstance().scalePixelLength(2),
                DisplayMeasure.getInstance().scalePixelLength(2), DisplayMeasure.getInstance().scalePixelLength(15));
        panel.setMargin(new OffsetValue(DisplayMeasure.getInstance().scalePixelLength(4), DisplayMeasure.getInstance().scalePixelLength(5),
                DisplayMeasure.getInstance().scalePixelLength(4), DisplayMeasure.getInstance().scalePixelLength(5)));

        try
        {
            // Labels and values are parallel arrays of nine: index i of one matches index i of the
            // other, so both arrays must change together.
            String[] printerTypeLabels = new String[9];
            Integer[] printerTypeValues = new Integer[9];

            printerTypeLabels[0] = PrinterTypeLabelNone;
            printerTypeValues[0] = PrinterType.KPrinterNone.getValue();

            printerTypeLabels[1] = PrinterTypeLabelCloudPrint;
            printerTypeValues[1] = PrinterType.KGoogleCloudPrint.getValue();

            printerTypeLabels[2] = PrinterTypeLabelGraphic;
            printerTypeValues[2] = PrinterType.KGraphicA4.getValue();

            printerTypeLabels[3] = PrinterTypeLabelPdfFile;
            printerTypeValues[3] = PrinterType.KPdfFilePrintout.getValue();

            printerTypeLabels[4] = PrinterTypeLabelTextFile;
            printerTypeValues[4] = PrinterType.KTextFilePrintout.getValue();

            printerTypeLabels[5] = PrinterTypeLabelPosnetThermal;
            printerTypeValues[5] = PrinterType.KPosnetThermal.getValue();

            printerTypeLabels[6] = PrinterTypeLabelTextA4;
            printerTypeValues[6] = PrinterType.KTextA4.getValue();

            printerTypeLabels[7] = PrinterTypeLabelThermal;
            printerTypeValues[7] = PrinterType.KThermal.getValue();

            printerTypeLabels[8] = PrinterTypeLabelOtherApplication;
            printerTypeValues[8] = PrinterType.KOtherApplication.getValue();

            _printPrinterComboBox = WizardHelper.addComboBoxControl(this, panel, 0, _printerConf, "PrinterType", PrinterTypeLabel, printerTypeLabels, printerTypeValues, false);
            _printPrinterComboBox.setEnableClear(false);
            
            // The model lists come from GraphicPrinterModelType and ThermalPrinterModelType,
            // indexed from 0 to count minus 1. These two combos are not kept in fields, and
            // savePrinterConf does not read them.
            int count = GraphicPrinterModelType.getCount();
            String[] GraphicModel = new String[count];
            Integer[] GraphicModelValues = new Integer[count];
            
            for (int i = 0; i < count; i++) 
            {
				GraphicPrinterModelType item = GraphicPrinterModelType.getModel(i);
                GraphicModelValues[i] = item.getValue();
                GraphicModel[i] = item.getName();
            }
            
            
            // Dodanie GraphicPrinterModelType
            WizardHelper.addComboBoxControl(this, panel, 1, _printerConf, "PrinterGraphicModelType", PrinterSubTypeLabel, GraphicModel, GraphicModelValues, false).setEnableClear(false);
            
            
            
            count = ThermalPrinterModelType.getCount();
            String[] ThermalModel = new String[count];
            Integer[] ThermalModelValues = new Integer[count];
            
            for (int i = 0; i < count; i++) 
            {
            	ThermalPrinterModelType item = ThermalPrinterModelType.getModel(i);
            	ThermalModelValues[i] = item.getValue();
            	ThermalModel[i] = item.getName();
            }
            
            // Dodanie ThermalPrinterModelType
            WizardHelper.addComboBoxControl(this, panel, 2, _printerConf, "PrinterThermalModelType", PrinterSubTypeLabel, ThermalModel, ThermalModelValues, false).setEnableClear(false);
            

            String[] printerModeLabels = new String[2];
            Integer[] printerModelValues = new Integer[2];

            printerModeLabels[0] = "Bez online";
            printerModelValues[0] = PrinterModel.Default.getValue();

            printerModeLabels[1] = "Online";
            printerModelValues[1] =  PrinterModel.Online.getValue();

            _printerModelComboBox = WizardHelper.addComboBoxControl(this, panel, 3, _printerConf, "PrinterModel", "Moduł", printerModeLabels, printerModelValues, false);
            _printerModelComboBox.setEnableClear(false);

            String[] printerProtocolLabels = new String[2];
            Integer[] printerProtocolValues = new Integer[2];

            printerProtocolLabels[0] = "THERMAL";
            printerProtocolValues[0] = PrinterProtocol.THERMAL.getValue();
            printerProtocolLabels[1] = "POSNET";
            printerProtocolValues[1] =  PrinterProtocol.POSNET.getValue();

            _printPrinterProtocolComboBox = WizardHelper.addComboBoxControl(this, panel, 4, _printerConf, "PrinterProtocol", "Protokół komunikacji", printerProtocolLabels, printerProtocolValues, false);
            _printPrinterProtocolComboBox.setEnableClear(false);

            // The code page and invoice copies are shown only when the protocol is not THERMAL and
            // a printer type other than none is selected. The listener below recomputes this each
            // time the protocol selection changes.
            boolean codePageVisible = _printPrinterProtocolComboBox.getSelectedValue() != PrinterProtocol.THERMAL.getValue() && _printPrinterComboBox.getSelectedValue() != PrinterType.KPrinterNone.getValue();

            _printPrinterProtocolComboBox.addOnSelectedChanged(() ->
            {
                    if (_printPrinterProtocolComboBox.getSelectedValue() != PrinterProtocol.THERMAL.getValue() && _printPrinterComboBox.getSelectedValue() != PrinterType.KPrinterNone.getValue()) {
                        _printCodePageComboBox.setVisible(true);
                        _printCopyFaktura.setVisible(true);

                    } else {
                        _printCodePageComboBox.setVisible(false);
                        _printCopyFaktura.setVisible(false);
                    }
            });

            // The stored code-page values are 2, 3, 4 and 1 for the Latin2, Windows-EE/1250, IBM
            // CP-852 and Mazovia labels. The default of 3 in the save methods is therefore the
            // Windows entry.
            String[] codePageValuesLabels = new String[4];
            Integer[] codePageDictionaryValues = new Integer[4];

            codePageValuesLabels[0] = CodePageLatin;
            codePageDictionaryValues[0] = 2;
            codePageValuesLabels[1] = CodePageWindows;
            codePageDictionaryValues[1] = 3;
            codePageValuesLabels[2] = CodePageIBM;
            codePageDictionaryValues[2] = 4;
            codePageValuesLabels[3] = CodePageMazovia;
            codePageDictionaryValues[3] = 1;

            _printCodePageComboBox = WizardHelper.addComboBoxControl(this, panel, 5, _printerConf, "CodePage", CodePageLabel, codePageValuesLabels, codePageDictionaryValues, false);
            _printCodePageComboBox.setEnableClear(false);
            _printCodePageComboBox.setVisible(codePageVisible);

            _printPrintLengthA4CheckBox = WizardHelper.addCheckBoxControl(this, panel, 6, _printerConf, "PrintLengthA4", PrintLengthA4);

            String[] connectionTypeLabels = new String[3];
            Integer[] connectionTypeValues = new Integer[3];

            connectionTypeLabels[0] = ConnectionTypeNone;
            connectionTypeValues[0] = ConnectionType.NONE.getValue();
            connectionTypeLabels[1] = ConnectionTypeBluetooth;
            connectionTypeValues[1] = ConnectionType.BLUETOOTH.getValue();
            connectionTypeLabels[2] = ConnectionTypeWIFI;
            connectionTypeValues[2] = ConnectionType.WIFI.getValue();

            _printConnectionTypeCombo = WizardHelper.addComboBoxControl(this, panel, 7, _printerConf, "ConnectionType", ConnectionTypeLabel, connectionTypeLabels, connectionTypeValues, false);
            _printConnectionTypeCombo.setEnableClear(false);

            // The frame follows the IP box's visibility: _printIpVisibleChanged forwards each
            // change, and the initial state is copied once after the box is added.
            _wifiConnectionPanel = WizardHelper.createFrame(this);
            _wifiConnectionPanel.setPadding(DisplayMeasure.getInstance().scalePixelLength(2), DisplayMeasure.getInstance().scalePixelLength(0),
                    DisplayMeasure.getInstance().scalePixelLength(2), DisplayMeasure.getInstance().scalePixelLength(0));
            panel.addControl(_wifiConnectionPanel, new ControlLayoutInfo(8, null));

            Panel wifiPanel = new Panel(this);
            wifiPanel.setOrientation(LinearLayout.HORIZONTAL);
            wifiPanel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _wifiConnectionPanel.addControl(wifiPanel,new ControlLayoutInfo(0, null));

            Panel ipPortPanel = new Panel(this);
            ipPortPanel.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams layoutParams = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            ipPortPanel.setLayoutParams(layoutParams);
            ipPortPanel.setPadding(DisplayMeasure.getInstance().scalePixelLength(0), DisplayMeasure.getInstance().scalePixelLength(5),
                    DisplayMeasure.getInstance().scalePixelLength(0), DisplayMeasure.getInstance().scalePixelLength(10));
            wifiPanel.addControl(ipPortPanel, new ControlLayoutInfo(0, null));

            _printIp = new TextBox(this);
            _printIp.setLabelText(PrinterIp);
            _printIp.setRequired(false);
            _printIp.setEnabled(true);
            _printIp.setSingleLine(true);
            _printIp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _printIp.setText(_printerConf.getDeviceIpAddress());

            // Creates a Binding between the box's TextValue and the DeviceIpAddress property of
            // _printerConf. savePrinterConf also sets the address explicitly from the box.
            Binding printerConfBinding = new Binding(_printerConf, _printIp, "DeviceIpAddress", "TextValue");
            _printIp.addBinding(printerConfBinding);
            _printIp.setOnVisibleChanged(_printIpVisibleChanged);

            ipPortPanel.addControl(_printIp, new ControlLayoutInfo(0, null));
            _wifiConnectionPanel.setVisible(_printIp.isVisible());

            RelativeLayout wifiSearchLayout = new RelativeLayout(this);
            LinearLayout.LayoutParams layoutParamsWiFi = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            wifiSearchLayout.setLayoutParams(layoutParamsWiFi);
            wifiSearchLayout.setPadding(DisplayMeasure.getInstance().scalePixelLength(0), DisplayMeasure.getInstance().scalePixelLength(12),
                    DisplayMeasure.getInstance().scalePixelLength(6), DisplayMeasure.getInstance().scalePixelLength(7));
            wifiPanel.addView(wifiSearchLayout);

            ImageButton wifiSearch = new ImageButton(this);
            RelativeLayout.LayoutParams param_wifiSearch = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            param_wifiSearch.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            wifiSearch.setLayoutParams(param_wifiSearch);
            wifiSearch.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_search, null));
            wifiSearch.setScaleType(ImageView.ScaleType.CENTER);
            wifiSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the search as started from this tab, so onActivityResult writes the
                    // discovered address into _printIp.
                    _wifiSearchForFiscal = false;
                    try
                    {
                        getWifiDevices();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            wifiSearchLayout.addView(wifiSearch);

            _printConnectTimeout = WizardHelper.addNumericTextBoxControl(this, panel, 9, _printerConf, "ConnectTimeout", ConnectTimeoutLabel, false);

            _blueToothCloseConnection = WizardHelper.addCheckBoxControl(this, panel, 10, _printerConf, "blueToothCloseConnection", msgblueToothCloseConnection);
            _PrintAfterSaveFiscalDocument = WizardHelper.addCheckBoxControl(this, panel, 11, _printerConf, "PrintAfterSaveFiscalDocument", msgPrintAfterSaveFiscalDocument);
            _NoAskBeforePrintingFiscal = WizardHelper.addCheckBoxControl(this, panel, 12, _printerConf, "NoAskBeforePrintingFiscal", msgNoAskBeforePrintingFiscal);
            _PrintSignFields = WizardHelper.addCheckBoxControl(this, panel, 13, _printerConf, "PrintSignFields", printSignFields);
            _NipWarning = WizardHelper.addCheckBoxControl(this, panel, 14, _printerConf, "NipWarning", nipWarning);

            // Invoice copies are limited to 1 through 10 and are required. The box shares its
            // visibility rule with the code-page combo.
            _printCopyFaktura = WizardHelper.addNumericTextBoxControl(this, panel, 18, _printerConf, "PrintCopyFaktura", CopyFakturaLabel, true);
            _printCopyFaktura.setMinValue(new BigDecimal(1));
            _printCopyFaktura.setMaxValue(new BigDecimal(10));
            _printCopyFaktura.setRequired(true);
            _printCopyFaktura.setVisible(codePageVisible);
        }
        catch (Exception e)
        {
            // Builder errors are logged with the method tag and shown as a long toast, in addition
            // to the common ExceptionHandler call.
            String errorMsq = "Błąd w trakcie dodawania kontrolek konfiguracji " + e.getMessage();

            Logger.logMessage(Logger.LogType.Error, "ConfigurationActivity/printerView " + errorMsq);

            Toast.makeText(Application.getInstance().getApplication().getApplicationContext(), errorMsq, Toast.LENGTH_LONG).show();

			ExceptionHandler.handleException(e);
        }

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(panel);

        return scrollView;
    }


    private View printerFiscalView()
    {
        // Builds the fiscal-printer page for MobileTrader, mirroring printerView but on
        // _printerFiscalConf. It offers a shorter printer list (none, PDF file and two thermal
        // types) and the extra FiscalOptionsForFV switch. Labels and values are written inline as
        // matching arrays. The closing red text explains that this tab sends receipts to a
        // separate printer from the one used for other documents.
        Panel panel = new Panel(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.FILL_VERTICAL);
        panel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        panel.setFocusable(true);
        panel.setFocusableInTouchMode(true);
        panel.setPadding(DisplayMeasure.getInstance().scalePixelLength(2), DisplayMeasure.getInstance().scalePixelLength(2),
                DisplayMeasure.getInstance().scalePixelLength(2), DisplayMeasure.getInstance().scalePixelLength(15));
        panel.setMargin(new OffsetValue(DisplayMeasure.getInstance().scalePixelLength(4), DisplayMeasure.getInstance().scalePixelLength(5),
                DisplayMeasure.getInstance().scalePixelLength(4), DisplayMeasure.getInstance().scalePixelLength(5)));

        try
        {
            _printFiscalPrinterComboBox = WizardHelper.addComboBoxControl(this, panel, 0, _printerFiscalConf, "PrinterType", PrinterTypeLabel, new String[]{PrinterTypeLabelNone,PrinterTypeLabelPdfFile, PrinterTypeLabelPosnetThermal,PrinterTypeLabelThermal}, new Integer[]{PrinterType.KPrinterNone.getValue(),  PrinterType.KPdfFilePrintout.getValue(), PrinterType.KPosnetThermal.getValue(), PrinterType.KThermal.getValue()}, false);
            _printFiscalPrinterComboBox.setEnableClear(false);

            _printerFiscalModelComboBox = WizardHelper.addComboBoxControl(this, panel, 3, _printerFiscalConf, "PrinterModel", "Moduł", new String[]{"Bez online","Online"}, new Integer[]{PrinterModel.Default.getValue(),PrinterModel.Online.getValue()}, false);
            _printerFiscalModelComboBox.setEnableClear(false);

            _printFiscalPrinterProtocolComboBox = WizardHelper.addComboBoxControl(this, panel, 3, _printerFiscalConf, "PrinterProtocol", "Protokół komunikacji", new String[]{"THERMAL", "POSNET"}, new Integer[]{PrinterProtocol.THERMAL.getValue(), PrinterProtocol.POSNET.getValue()}, false);
            _printFiscalPrinterProtocolComboBox.setEnableClear(false);

            // Same visibility rule as the document page, computed from this tab's protocol and
            // printer-type combos.
            boolean codePageVisible = _printFiscalPrinterProtocolComboBox.getSelectedValue() != PrinterProtocol.THERMAL.getValue() && _printFiscalPrinterComboBox.getSelectedValue() != PrinterType.KPrinterNone.getValue();

            _printFiscalPrinterProtocolComboBox.addOnSelectedChanged(() ->
            {
                    if (_printFiscalPrinterProtocolComboBox.getSelectedValue() != PrinterProtocol.THERMAL.getValue() && _printFiscalPrinterComboBox.getSelectedValue() != PrinterType.KPrinterNone.getValue())
                    {
                        _printFiscalCodePageComboBox.setVisible(true);
                        _printFiscalCopyFaktura.setVisible(true);
                    }
                    else
                        {
                            _printFiscalCodePageComboBox.setVisible(false);
                            _printFiscalCopyFaktura.setVisible(false);
                    }
            });

            int count = ThermalPrinterModelType.getCount();
            String[] ThermalModel = new String[count];
            Integer[] ThermalModelValues = new Integer[count];
            for (int i = 0; i < count; i++)
            {
                ThermalPrinterModelType item = ThermalPrinterModelType.getModel(i);
                ThermalModelValues[i] = item.getValue();
                ThermalModel[i] = item.getName();
            }

            // Dodanie ThermalPrinterModelType
            WizardHelper.addComboBoxControl(this, panel, 2, _printerFiscalConf, "PrinterThermalModelType", PrinterSubTypeLabel, ThermalModel, ThermalModelValues, false).setEnableClear(false);


            // Same code-page values 2, 3, 4 and 1 as printerView, in the same label order.
            _printFiscalCodePageComboBox = WizardHelper.addComboBoxControl(this, panel, 4, _printerFiscalConf, "CodePage", CodePageLabel, new String[]{CodePageLatin, CodePageWindows,CodePageIBM,CodePageMazovia}, new Integer[]{2, 3,4,1}, false);
            _printFiscalCodePageComboBox.setEnableClear(false);
            _printFiscalCodePageComboBox.setVisible(codePageVisible);

            _printFiscalPrintLengthA4CheckBox = WizardHelper.addCheckBoxControl(this, panel, 5, _printerFiscalConf, "PrintLengthA4", PrintLengthA4);

            _printFiscalConnectionTypeCombo = WizardHelper.addComboBoxControl(this, panel, 6, _printerFiscalConf, "ConnectionType", ConnectionTypeLabel,new String[]{ConnectionTypeNone,ConnectionTypeBluetooth, ConnectionTypeWIFI }, new Integer[]{ConnectionType.NONE.getValue(), ConnectionType.BLUETOOTH.getValue(), ConnectionType.WIFI.getValue()}, false);
            _printFiscalConnectionTypeCombo.setEnableClear(false);

            _wifiConnectionPanelFiscal = WizardHelper.createFrame(this);
            _wifiConnectionPanelFiscal.setPadding(DisplayMeasure.getInstance().scalePixelLength(2), DisplayMeasure.getInstance().scalePixelLength(0), DisplayMeasure.getInstance().scalePixelLength(2), DisplayMeasure.getInstance().scalePixelLength(0));
            panel.addControl(_wifiConnectionPanelFiscal, new ControlLayoutInfo(7, null));

            Panel wifiPanelFiscal = new Panel(this);
            wifiPanelFiscal.setOrientation(LinearLayout.HORIZONTAL);
            wifiPanelFiscal.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _wifiConnectionPanelFiscal.addControl(wifiPanelFiscal,new ControlLayoutInfo(0, null));

            Panel ipPortPanelFiscal = new Panel(this);
            ipPortPanelFiscal.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams layoutParamsFiscal = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            ipPortPanelFiscal.setLayoutParams(layoutParamsFiscal);
            ipPortPanelFiscal.setPadding(DisplayMeasure.getInstance().scalePixelLength(0), DisplayMeasure.getInstance().scalePixelLength(5),
                    DisplayMeasure.getInstance().scalePixelLength(0), DisplayMeasure.getInstance().scalePixelLength(10));
            wifiPanelFiscal.addControl(ipPortPanelFiscal, new ControlLayoutInfo(0, null));

            _printFiscalIp = new TextBox(this);
            _printFiscalIp.setLabelText(PrinterIp);
            _printFiscalIp.setRequired(false);
            _printFiscalIp.setEnabled(true);
            _printFiscalIp.setSingleLine(true);
            _printFiscalIp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _printFiscalIp.setText(_printerFiscalConf.getDeviceIpAddress());

            Binding printerConfBinding = new Binding(_printerFiscalConf, _printFiscalIp, "DeviceIpAddress", "TextValue");
            _printFiscalIp.addBinding(printerConfBinding);
            // Inline counterpart of _printIpVisibleChanged for the fiscal frame.
            _printFiscalIp.setOnVisibleChanged(new IControl.OnVisibleChanged()
            {
                @Override
                public void visibleChanged(boolean visible)
                {
                    _wifiConnectionPanelFiscal.setVisible(visible);
                }
            });

            ipPortPanelFiscal.addControl(_printFiscalIp, new ControlLayoutInfo(0, null));
            _wifiConnectionPanelFiscal.setVisible(_printFiscalIp.isVisible());

            RelativeLayout wifiSearchLayout = new RelativeLayout(this);
            LinearLayout.LayoutParams layoutParamsWiFi = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            wifiSearchLayout.setLayoutParams(layoutParamsWiFi);
            wifiSearchLayout.setPadding(DisplayMeasure.getInstance().scalePixelLength(0), DisplayMeasure.getInstance().scalePixelLength(12),
                    DisplayMeasure.getInstance().scalePixelLength(6), DisplayMeasure.getInstance().scalePixelLength(7));
            wifiPanelFiscal.addView(wifiSearchLayout);

            ImageButton wifiFiscalSearch = new ImageButton(this);
            RelativeLayout.LayoutParams param_wifiFiscalSearch = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            param_wifiFiscalSearch.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            wifiFiscalSearch.setLayoutParams(param_wifiFiscalSearch);
            wifiFiscalSearch.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_search, null));
            wifiFiscalSearch.setScaleType(ImageView.ScaleType.CENTER);
            wifiFiscalSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routes the discovered address to _printFiscalIp when onActivityResult
                    // receives it.
                    _wifiSearchForFiscal = true;
                    try
                    {
                        getWifiDevices();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            wifiSearchLayout.addView(wifiFiscalSearch);

            _printFiscalConnectTimeout = WizardHelper.addNumericTextBoxControl(this, panel, 8, _printerFiscalConf, "ConnectTimeout", ConnectTimeoutLabel, false);

            _printFiscalBluetoothCloseConnection = WizardHelper.addCheckBoxControl(this, panel, 9, _printerFiscalConf, "blueToothCloseConnection", msgblueToothCloseConnection);
            _PrintFiscalAfterSaveFiscalDocument = WizardHelper.addCheckBoxControl(this, panel, 10, _printerFiscalConf, "PrintAfterSaveFiscalDocument", msgPrintAfterSaveFiscalDocument);
            _FiscalNoAskBeforePrintingFiscal = WizardHelper.addCheckBoxControl(this, panel, 11, _printerFiscalConf, "NoAskBeforePrintingFiscal", msgNoAskBeforePrintingFiscal);

            _PrintSignFieldsFiscal = WizardHelper.addCheckBoxControl(this, panel, 12, _printerFiscalConf, "PrintSignFields", printSignFields);
            _NipWarningFiscal = WizardHelper.addCheckBoxControl(this, panel, 13, _printerFiscalConf, "NipWarning", nipWarning);
            _FiscalOptionsForFV = WizardHelper.addCheckBoxControl(this, panel, 14, _printerFiscalConf, "FiscalOptionsForFV", fiscalOptionsForFV);

            // Same bounds of 1 through 10 copies as the document page.
            _printFiscalCopyFaktura = WizardHelper.addNumericTextBoxControl(this, panel, 17, _printerFiscalConf, "PrintCopyFaktura", CopyFakturaLabel, true);
            _printFiscalCopyFaktura.setMinValue(new BigDecimal(1));
            _printFiscalCopyFaktura.setMaxValue(new BigDecimal(10));
            _printFiscalCopyFaktura.setRequired(true);
            _printFiscalCopyFaktura.setVisible(codePageVisible);

            TextView textView = new TextView(this);
            textView.setText("\nKonfiguracja drukarki fiskalnej umożliwia rozdzielenie wydruku paragonów na odrębną drukarkę.\n\nKonfiguracja tej zakładki powinna być wprowadzona, gdy drukarka fiskalna do paragonów jest różna od drukarki do pozostałych dokumentów.");
            textView.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.failureRed));
            textView.setTextSize(13);
            textView.setPadding(24,30,30, 10);
            panel.addView(textView);

        }
        catch (Exception e)
        {
            String errorMsq = "Błąd w trakcie dodawania kontrolek konfiguracji " + e.getMessage();
            Logger.logMessage(Logger.LogType.Error, "ConfigurationActivity/printerView " + errorMsq);
            Toast.makeText(Application.getInstance().getApplication().getApplicationContext(), errorMsq, Toast.LENGTH_LONG).show();
            ExceptionHandler.handleException(e);
        }

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(panel);

        return scrollView;
    }

	/**
	 * Starts device discovery through the application helper with request code 123, the value
	 * onActivityResult matches. Callers set _wifiSearchForFiscal before calling this.
	 */
	private void getWifiDevices() throws IOException
    {
        WindowType windowType = WindowType.WifiDevicesDiscovery;
        ((WaproMobileApplication) getApplication()).startActivityForResult(this, windowType, 123);
    }

    /**
     * Keeps the document Wi-Fi frame's visibility equal to the IP box's whenever the box is shown
     * or hidden.
     */
    private final IControl.OnVisibleChanged _printIpVisibleChanged = new IControl.OnVisibleChanged() {
        @Override
        public void visibleChanged(boolean visible)
        {
            _wifiConnectionPanel.setVisible(visible);
        }
    };

    private View scannerView()
    {
        // Builds the reader page: a reader combo bound to UseReader, a sound checkbox and two
        // broadcast text boxes. Choosing a reader with a fixed broadcast locks both boxes to that
        // reader's strings; any other choice unlocks them and marks them required.
        Panel panel = new Panel(this);

		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.FILL_VERTICAL);
		panel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		panel.setFocusable(true);
		panel.setFocusableInTouchMode(true);
		panel.setPadding(DisplayMeasure.getInstance().scalePixelLength(2), DisplayMeasure.getInstance().scalePixelLength(6),
		        DisplayMeasure.getInstance().scalePixelLength(2), DisplayMeasure.getInstance().scalePixelLength(15));
		panel.setMargin(new OffsetValue(DisplayMeasure.getInstance().scalePixelLength(4), DisplayMeasure.getInstance().scalePixelLength(5),
		        DisplayMeasure.getInstance().scalePixelLength(4), DisplayMeasure.getInstance().scalePixelLength(5)));

		try
        {

            // Labels and values are parallel. 0 stands for no reader, the negative values -3 to -7
            // are the readers the listener below locks, and -100 is the API-configuration entry.
            _readerComboBox = WizardHelper.addComboBoxControl(this, panel, 15, _barcodeScannerConf, "UseReader", "Obsługa czytnika kodów kreskowych",
                    new String[]{PrinterTypeLabelNone, "Zebex/CipherLab RS30","Zebra (recommended set suffix ENTER)","SUNMI", "Newland", "ZKC3503S", "Zebra TC21, TC51", "Honeywell EDA50k", "Gen2Wave RP","Konfiguracja API" },
                    new Integer[]{0, 1, 2, 3, -3, -4, -5, -6, -7, -100 },
                    false);
            _readerComboBox.setEnableClear(false);

            _readerSoundConfirm = WizardHelper.addCheckBoxControl(this, panel, 16, _barcodeScannerConf, "SoundConfirm", mgsReaderSoundConfirm );
            _readerBroadcastAction = WizardHelper.addTextBoxControl(this, panel, 17, _barcodeScannerConf, "BroadcastAction", "Broadcast action", true, true, false);
            _readerBroadcastExtra = WizardHelper.addTextBoxControl(this, panel, 18, _barcodeScannerConf, "BroadcastExtra", "Broadcast extra", true, true, false);

            // Readers with a fixed broadcast configuration lock the action and extra fields
            _readerComboBox.addOnSelectedChanged(() ->
            {
                	// For these readers, the text written here is what saveScannerConf stores as
                	// action and extra. The -3 and -5 strings also match the broadcasts built in
                	// the send methods.
                	if (((Integer)_readerComboBox.getSelectedValue()) == -3)
                	{
                        _readerBroadcastAction.setEnabled(false);
                        _readerBroadcastAction.setText("nlscan.action.SCANNER_RESULT");

                        _readerBroadcastExtra.setEnabled(false);
                        _readerBroadcastExtra.setText("SCAN_BARCODE1");
                	}
                	else if (((Integer)_readerComboBox.getSelectedValue()) == -4)
                	{
                        _readerBroadcastAction.setEnabled(false);
                        _readerBroadcastAction.setText("com.zkc.scancode");

                        _readerBroadcastExtra.setEnabled(false);
                        _readerBroadcastExtra.setText("code");
                	}
                	else if (((Integer)_readerComboBox.getSelectedValue()) == -5)
                	{
                        _readerBroadcastAction.setEnabled(false);
                        _readerBroadcastAction.setText("pl.zallatia.wapromobile.zebra");

                        _readerBroadcastExtra.setEnabled(false);
                        _readerBroadcastExtra.setText("com.symbol.datawedge.data_string");
                	}
                	else if (((Integer)_readerComboBox.getSelectedValue()) == -6)
                	{
                        _readerBroadcastAction.setEnabled(false);
                        _readerBroadcastAction.setText("pl.wapro.honeywell");

                        _readerBroadcastExtra.setEnabled(false);
                        _readerBroadcastExtra.setText("data");
                	}
                    else if (((Integer)_readerComboBox.getSelectedValue()) == -7)
                    {
                        _readerBroadcastAction.setEnabled(false);
                        _readerBroadcastAction.setText("com.amarula.barcodescanner.DECODE_RESULTS");

                        _readerBroadcastExtra.setEnabled(false);
                        _readerBroadcastExtra.setText("SCAN_RESULT");
                    }
                	else
                	{
                        // Other readers keep whatever text the boxes hold, and the user must fill
                        // both.
                        _readerBroadcastAction.setEnabled(true);
                        _readerBroadcastAction.setRequired(true);

                        _readerBroadcastExtra.setEnabled(true);
                        _readerBroadcastExtra.setRequired(true);
                	}
            });

            // Runs after the listener is registered. If setSelectedValue raises the
            // selection-changed event, the lock state for the stored reader is applied when the
            // page opens.
            _readerComboBox.setSelectedValue((Integer)_readerComboBox.getSelectedValue());
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(panel);

        return scrollView;
    }

    private View systemView()
    {
        // Builds the system switches as CheckBox controls seeded from _appConfig and separated by
        // spacers. The defaults passed to getValue apply when a key was never stored, and some
        // depend on the variant. The fingerprint switch is wired here to FingerprintHandler.
        Panel panel = new Panel(this);
		
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.FILL_VERTICAL);
		panel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		panel.setFocusable(true);
		panel.setFocusableInTouchMode(true);
		panel.setPadding(DisplayMeasure.getInstance().scalePixelLength(2), DisplayMeasure.getInstance().scalePixelLength(6),
		        DisplayMeasure.getInstance().scalePixelLength(2), DisplayMeasure.getInstance().scalePixelLength(15));
		panel.setMargin(new OffsetValue(DisplayMeasure.getInstance().scalePixelLength(4), DisplayMeasure.getInstance().scalePixelLength(5),
		        DisplayMeasure.getInstance().scalePixelLength(4), DisplayMeasure.getInstance().scalePixelLength(5)));
		
        try {
            _searchFilterBarcode = new CheckBox(this);
            _searchFilterBarcode.setLabelText(msgSearchByEanCode);
            _searchFilterBarcode.setTextSize(13);
            ViewGroup.LayoutParams param_searchFilterBarcode = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            _searchFilterBarcode.setLayoutParams(param_searchFilterBarcode);
            _searchFilterBarcode.setChecked(_appConfig.getValue("SearchFilterBarcode", false));
            panel.addControl(_searchFilterBarcode, new ControlLayoutInfo(17, null));

            panel.addControl(new VerticalSpacer(this), new ControlLayoutInfo(18, null));

            _cameraAutoFlashOn = new CheckBox(this);
            _cameraAutoFlashOn.setLabelText(msgAutoFlashOn);
            _cameraAutoFlashOn.setTextSize(13);
            param_searchFilterBarcode = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            _cameraAutoFlashOn.setLayoutParams(param_searchFilterBarcode);
            // Without a camera flash, the switch is forced off and disabled, so saveSystemConf
            // stores false.
            if (_cameraManager.hasFlash())
            	_cameraAutoFlashOn.setChecked(_appConfig.getValue("preferences_front_light", false));
            else
            {
            	_cameraAutoFlashOn.setChecked(false);
            	_cameraAutoFlashOn.setEnabled(false);
            }
            panel.addControl(_cameraAutoFlashOn,new ControlLayoutInfo(0, null));

            panel.addControl(new VerticalSpacer(this), new ControlLayoutInfo(1, null));

            _cameraLandscape = new CheckBox(this);
            _cameraLandscape.setLabelText(msgCameraLandscape);
            _cameraLandscape.setTextSize(13);
            param_searchFilterBarcode = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            _cameraLandscape.setLayoutParams(param_searchFilterBarcode);
            _cameraLandscape.setChecked(_appConfig.getValue("preferences_camera_portrait", false));
            panel.addControl(_cameraLandscape,new ControlLayoutInfo(2, null));

            panel.addControl(new VerticalSpacer(this), new ControlLayoutInfo(3, null));

            _lowMemoryInfo = new CheckBox(this);
            _lowMemoryInfo.setLabelText(mgsLowMemoryWarning);
            _lowMemoryInfo.setTextSize(13);
            param_searchFilterBarcode = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            _lowMemoryInfo.setLayoutParams(param_searchFilterBarcode);
            _lowMemoryInfo.setChecked(_appConfig.getValue("LowMemoryWarning", false));
            panel.addControl(_lowMemoryInfo, new ControlLayoutInfo(4, null));

            panel.addControl(new VerticalSpacer(this), new ControlLayoutInfo(5, null));

            _openDocumentListOptionsMenu = new CheckBox(this);
            _openDocumentListOptionsMenu.setLabelText(mgsOpenDocumentListOptionsMenu);
            _openDocumentListOptionsMenu.setTextSize(13);
            param_searchFilterBarcode = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            _openDocumentListOptionsMenu.setLayoutParams(param_searchFilterBarcode);
			// On by default for every variant except the two stocktaking ones; fillSystemControls
			// uses the same default.
			_openDocumentListOptionsMenu.setChecked(_appConfig.getValue("Open_Document_List_Options_Menu", (Variant.getVariant() != ApplicationVariant.MobileStocktakingBest && (Variant.getVariant() != ApplicationVariant.MobileStocktakingSoftlab))));
            panel.addControl(_openDocumentListOptionsMenu, new ControlLayoutInfo(6, null));

            panel.addControl(new VerticalSpacer(this), new ControlLayoutInfo(7, null));

            _openConsumerAndProductListOptionsMenu= new CheckBox(this);
            _openConsumerAndProductListOptionsMenu.setLabelText(mgsOpenConsumerAndProductListOptionsMenu);
            _openConsumerAndProductListOptionsMenu.setTextSize(13);
            param_searchFilterBarcode = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            _openConsumerAndProductListOptionsMenu.setLayoutParams(param_searchFilterBarcode);
            _openConsumerAndProductListOptionsMenu.setChecked(_appConfig.getValue("Open_ConsumerAndProduct_List_Options_Menu", false));
            panel.addControl(_openConsumerAndProductListOptionsMenu, new ControlLayoutInfo(8, null));

            panel.addControl(new VerticalSpacer(this), new ControlLayoutInfo(9, null));

            _useGMail = new CheckBox(this);
            _useGMail.setLabelText(mgsUseGMail);
            _useGMail.setTextSize(13);
            param_searchFilterBarcode = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            _useGMail.setLayoutParams(param_searchFilterBarcode);
            _useGMail.setChecked(_appConfig.getValue("UseGMail", true));
            panel.addControl(_useGMail, new ControlLayoutInfo(10, null));

            panel.addControl(new VerticalSpacer(this), new ControlLayoutInfo(11, null));

            _useIndexPanelOnDocumentPositions = new CheckBox(this);
            _useIndexPanelOnDocumentPositions.setLabelText(mgsUseIndexPanelOnDocumentPositions);
            _useIndexPanelOnDocumentPositions.setTextSize(13);
            param_searchFilterBarcode = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            _useIndexPanelOnDocumentPositions.setLayoutParams(param_searchFilterBarcode);
            _useIndexPanelOnDocumentPositions.setChecked(_appConfig.getValue("UseIndexPanelOnDocumentPositions", false));
            panel.addControl(_useIndexPanelOnDocumentPositions, new ControlLayoutInfo(12, null));

            panel.addControl(new VerticalSpacer(this), new ControlLayoutInfo(13, null));

            _sortByDocumentPos = new CheckBox(this);
            _sortByDocumentPos.setLabelText(mgsSortByDocumentPos);
            _sortByDocumentPos.setTextSize(13);
            param_searchFilterBarcode = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            _sortByDocumentPos.setLayoutParams(param_searchFilterBarcode);
            _sortByDocumentPos.setChecked(_appConfig.getValue("SortByDocumentPos", true));
            // Built for every variant but visible only for MobileStorekeeper; saveSystemConf still
            // stores its value for all variants.
            _sortByDocumentPos.setVisible(Variant.getVariant() == ApplicationVariant.MobileStorekeeper);
            panel.addControl(_sortByDocumentPos, new ControlLayoutInfo(18, null));

            _EnableDocumentPrintAndShare = new CheckBox(this);
            _EnableDocumentPrintAndShare.setLabelText(msgEnableDocumentPrintAndShare);
            param_searchFilterBarcode = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            _EnableDocumentPrintAndShare.setLayoutParams(param_searchFilterBarcode);
            // On by default only for MobileTrader.
            _EnableDocumentPrintAndShare.setChecked(_appConfig.getValue("EnableDocumentPrintAndShare", (Variant.getVariant() == ApplicationVariant.MobileTrader)));
            panel.addControl(_EnableDocumentPrintAndShare, new ControlLayoutInfo(19, null));

            // The checkbox listener uses fingerprintManager and fingerHelper, and both are
            // assigned here before the listener is attached.
            fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            boolean userLoginEnabled = ParameterManager.getBoolean(ParameterType.UserLogin);
            boolean isFingerprintCanUse = false;

            fingerHelper = new FingerprintHandler(this);
            isFingerprintCanUse = fingerHelper.checkHardware();

            _EnableFingerprintLogin = new CheckBox(this);
            _EnableFingerprintLogin.setLabelText(msgEnableFingerprintLogin);
            param_searchFilterBarcode = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            _EnableFingerprintLogin.setLayoutParams(param_searchFilterBarcode);

            // Shown as checked only when the stored switch is on and the logData flag FAuthOn is
            // set. onFingerAuth sets that flag after a completed enrollment.
            _EnableFingerprintLogin.setChecked(_appConfig.getValue("_EnableFingerprintLogin", false) && pManager.getBoolean("FAuthOn"));
            panel.addControl(_EnableFingerprintLogin, new ControlLayoutInfo(20, null));

            // Hidden unless the device passes checkHardware and the UserLogin parameter is on.
            if (!isFingerprintCanUse || !userLoginEnabled)
                _EnableFingerprintLogin.setVisible(false);

            // Attached after setChecked, so seeding the initial state does not start an
            // enrollment.
            _EnableFingerprintLogin.setOnCheckedChangeListener(_fingerprintCheckBoxListener);

            panel.addControl(new VerticalSpacer(this), new ControlLayoutInfo(21, null));

            _alikeBarcodesList = new CheckBox(this);
            _alikeBarcodesList.setLabelText(msgAlikeBacodes);
            _alikeBarcodesList.setTextSize(13);
            param_searchFilterBarcode = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            _alikeBarcodesList.setLayoutParams(param_searchFilterBarcode);
            _alikeBarcodesList.setChecked(_appConfig.getValue("preferences_alike_barcodes", false));
            panel.addControl(_alikeBarcodesList, new ControlLayoutInfo(22, null));
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

        ScrollView scrollView = new ScrollView(this);
		scrollView.addView(panel);
		
        return scrollView;
    }


    /**
     * Turning the switch on clears any stored credentials and the FAuthOn flag, prepares
     * authentication and deletes the old login key. A DataTask then prepares again and, when it
     * finishes, shows the overlay and starts listening for a finger; the outcome arrives in
     * onFingerAuth or onFingerAuthFailed. If the device cannot use fingerprints, the user is
     * offered security settings when no finger is enrolled, and the switch is turned back off.
     * Turning the switch off clears the stored credentials, the flag and the key.
     */
    private final CompoundButton.OnCheckedChangeListener _fingerprintCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        if (isChecked) {
            if (fingerHelper.canDeviseUseFingerprint(fingerprintManager))
            {
                        pManager.putString("encryptedId", "");
                        pManager.putString("encryptedCode", "");
                        pManager.putBoolean("FAuthOn", false);
                        fingerHelper.prepareAuth(ConfigurationActivity.this);
                        fingerHelper.deleteKey("login");

                // prepareAuth is repeated in the task's work step while the progress text is
                // shown. The overlay and listening start only in doAfter, once that step has
                // finished.
                DataTask dataTask = new DataTask(ConfigurationActivity.this, new DataTask.Work() {

                    public void doAfter() {

                        ConfigurationActivity.this.showFingerOverlay();
                        fingerHelper.startAuth(ConfigurationActivity.this);
                    }

                    public void doBefore() {

                    }

                    public void doWork() {

                        fingerHelper.prepareAuth(ConfigurationActivity.this);

                    }
                }, "", "Instalacja kluczy biezpieczeństwa...");
                dataTask.setWorkKind(DataTask.WorkKind.LoadData);
                dataTask.execute();
            } else {
                if (!fingerHelper.getFingerAdded()) {
                    QuestionDialog questionDialog = new QuestionDialog();
                    try {
                        questionDialog.showDialog(ConfigurationActivity.this, "Dodanie odcisku palca", "Niezbędna jest konfigaracja przynajmniej jednego odcisku palca w ustawnieniach systemu Android.\n\nPrzejść do ustawień systemowych urządzenia?",
                                                  _goToSecurityOptionsYesClick, null);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                        }
                    }
                // Reached whenever the device cannot use fingerprints, so the switch never stays
                // on without a working enrollment.
                _EnableFingerprintLogin.setChecked(false);
                }
        } else {
            pManager.putString("encryptedId", "");
            pManager.putString("encryptedCode", "");
            pManager.putBoolean("FAuthOn", false);
            fingerHelper.deleteKey("login");
            }
    }
};

    /**
     * Dims the window behind by 0.7 and adds the overlay layout to container, with the key-setup
     * text and a decline label that calls onFingerAuthFailed. Each call inflates a new view, and
     * overlayView refers to the newest one.
     */
    @Override
    public void showFingerOverlay(){

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.7f;
        getWindow().setAttributes(layoutParams);

        overlayView = LayoutInflater.from(this).inflate(R.layout.layout_finger_overlay, container, false);
        TextView finger_description = overlayView.findViewById(R.id.finger_description);
        finger_description.setTextSize(16);
        finger_description.setText(R.string.finger_keystore_conf);
        TextView finger_decline = overlayView.findViewById(R.id.finger_decline);
        finger_decline.setText(R.string.finger_decline_conf);
        finger_decline.setOnClickListener(v -> onFingerAuthFailed());
        container.addView(overlayView);
    }

    /**
     * Hides the overlay without removing it from container; onBackPressed relies on this
     * visibility.
     */
    @Override
    public void hideFingerOverlay(){
        overlayView.setVisibility(View.INVISIBLE);
    }

    /**
     * Called after a successful scan. It encrypts the current login and the decrypted replication
     * password under the login key and stores both in logData with FAuthOn set to true. systemView
     * checks these values to show the switch as on.
     */
    @Override
    public void onFingerAuth(){
        hideFingerOverlay();

        ApplicationInfo appInfo = ApplicationContext.getInstance().getApplicationInfo();
        String encryptedId = fingerHelper.encryptString("login",appInfo.getLogin());
        String encryptedCode = fingerHelper.encryptString("login",_replPref.decryptValue(_replPref.getPassword()));
        pManager.putString("encryptedId", encryptedId);
        pManager.putString("encryptedCode", encryptedCode);
        pManager.putBoolean("FAuthOn", true);
        Toast.makeText(this, "Autoryzacja odciskiem palca powiodła się", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shared by a failed scan, the decline label and Back. It unchecks the switch, stops listening
     * and hides the overlay.
     */
    @Override
    public void onFingerAuthFailed(){
        _EnableFingerprintLogin.setChecked(false);
        fingerHelper.cancelListening();
        hideFingerOverlay();
    }

    /**
     * While the overlay is visible, Back cancels the enrollment instead of leaving the screen.
     * Otherwise handleBackKey decides whether the default back handling runs, and any exception
     * goes to ExceptionHandler.
     */
    @Override
    public void onBackPressed(){
        if (overlayView != null && overlayView.getVisibility() == View.VISIBLE)
            onFingerAuthFailed();
        else {
            try {
            if (handleBackKey())
                super.onBackPressed();
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    }


    /**
     * Opens the system security settings, where a fingerprint can be enrolled; the switch has
     * already been unchecked by then.
     */
    private final OnClickListener _goToSecurityOptionsYesClick = new OnClickListener() {
        public boolean onClick(android.view.View pView)
        {
            Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
            startActivity(intent);
            return true;
        }
    };

    private View agreeView()
    {
        // Builds the consent page with a single checkbox and records the loaded consent for later
        // comparison.
        Panel panel = new Panel(this);

        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.FILL_VERTICAL);
        panel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        panel.setFocusable(true);
        panel.setFocusableInTouchMode(true);
        panel.setPadding(DisplayMeasure.getInstance().scalePixelLength(2), DisplayMeasure.getInstance().scalePixelLength(6),
                DisplayMeasure.getInstance().scalePixelLength(2), DisplayMeasure.getInstance().scalePixelLength(15));
        panel.setMargin(new OffsetValue(DisplayMeasure.getInstance().scalePixelLength(4), DisplayMeasure.getInstance().scalePixelLength(5),
                DisplayMeasure.getInstance().scalePixelLength(4), DisplayMeasure.getInstance().scalePixelLength(5)));

        try {
            _agreeTelemetryData = new CheckBox(this);
            _agreeTelemetryData.setLabelText(msgagreeTelemetryData);
            _agreeTelemetryData.setTextSize(13);
            ViewGroup.LayoutParams param_agreeTelemetryData = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            _agreeTelemetryData.setLayoutParams(param_agreeTelemetryData);
            // Takes the first five characters of the stored consent and trims them. The default
            // false stays false, and a stored true followed by spaces becomes true. saveSystemConf
            // always writes the boolean followed by five spaces and a timestamp, so the text is
            // never shorter than five characters.
            _agreeTelemetryDataState = _appConfig.getValue("IsAgreementTelemetry", "false").substring(0,5).trim().equals("true");
            _agreeTelemetryData.setChecked( _agreeTelemetryDataState );
            panel.addControl(_agreeTelemetryData, new ControlLayoutInfo(0, null));

            panel.addControl(new VerticalSpacer(this), new ControlLayoutInfo(1, null));
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(panel);

        return scrollView;
    }

    private View emailView()
    {
        // Seeds the mail boxes created in onCreate from _mailPref, using the keys saveMailConf
        // writes. The password is decrypted for display, and the keyboard types are set for
        // password and e-mail entry.
        Panel panel = new Panel(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.FILL_VERTICAL);
        panel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        panel.setFocusable(true);
        panel.setFocusableInTouchMode(true);
        panel.setPadding(DisplayMeasure.getInstance().scalePixelLength(2), DisplayMeasure.getInstance().scalePixelLength(2),
                DisplayMeasure.getInstance().scalePixelLength(2), DisplayMeasure.getInstance().scalePixelLength(15));
        panel.setMargin(new OffsetValue(DisplayMeasure.getInstance().scalePixelLength(4), DisplayMeasure.getInstance().scalePixelLength(5),
                DisplayMeasure.getInstance().scalePixelLength(4), DisplayMeasure.getInstance().scalePixelLength(5)));

            try
            {
                _mailServerTextBox.setLabelText(MailServerLabel);
                _mailServerTextBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                _mailServerTextBox.setText(_mailPref.getValue("mail_server",""));

                _mailPortNumericTextBox.setIsDecimal(false);
                _mailPortNumericTextBox.setLabelText(MailPortLabel);
                _mailPortNumericTextBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                _mailPortNumericTextBox.setText(_mailPref.getValue("mail_port",""));

                _mailLoginTextBox.setLabelText(MailLoginLabel);
                _mailLoginTextBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                _mailLoginTextBox.setText(_mailPref.getValue("mail_login",""));

                _mailHasloTextBox.setLabelText(MailPasswordLabel);
                _mailHasloTextBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                String password = _mailPref.decryptValue(_mailPref.getValue("mail_haslo", ""));
                _mailHasloTextBox.setText(password);
                _mailHasloTextBox.setKeyboardType(KeyboardType.Password);

                _mailNadawcaTextBox.setLabelText(MailNameFromLabel);
                _mailNadawcaTextBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                _mailNadawcaTextBox.setTextValue(_mailPref.getValue("mail_from", ""));

                _mailEmailNadawcyTextBox.setLabelText(MailAddresFromLabel);
                _mailEmailNadawcyTextBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                _mailEmailNadawcyTextBox.setText(_mailPref.getValue("mail_emailFrom", ""));
                _mailEmailNadawcyTextBox.setKeyboardType(KeyboardType.Email);

                panel.addControl(_mailServerTextBox, new ControlLayoutInfo(1, null));
                panel.addControl(_mailPortNumericTextBox, new ControlLayoutInfo(2, null));
                panel.addControl(_mailLoginTextBox, new ControlLayoutInfo(3, null));
                panel.addControl(_mailHasloTextBox, new ControlLayoutInfo(4, null));
                panel.addControl(_mailNadawcaTextBox, new ControlLayoutInfo(5, null));
                panel.addControl(_mailEmailNadawcyTextBox, new ControlLayoutInfo(6, null));
         }
         catch (Exception e)
         {
             ExceptionHandler.handleException(e);
         }


        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(panel);
		
        return scrollView;
    }

    /**
     * After an import, reloads each store from the replaced file and rewrites its page's controls.
     * The fiscal page is refreshed only for MobileTrader, the only variant whose fiscal controls
     * exist.
     */
    private void fillControlls() throws Exception
    {
    	// Zakladka email
    	fillMailControls ();
    	
    	// Zakladka replikacji
    	fillReplicationControls();
    	
    	fillPrinterControls ();

		if (Variant.getVariant() == ApplicationVariant.MobileTrader)
			fillPrinterFiscalControls();

    	fillBarcodeScannerControls ();
		
    	fillSystemControls ();
		
		fillUserControls ();
      }

    /**
     * Also resets _agreeTelemetryDataState, so the next save compares against the imported consent
     * rather than the consent loaded at start.
     */
    private void fillUserControls()
    {
        _appConfig.loadPreferences();
        _agreeTelemetryDataState = _appConfig.getValue("IsAgreementTelemetry", "false").substring(0,5).trim().equals("true");
        _agreeTelemetryData.setChecked(_agreeTelemetryDataState);
    }

    /**
     * Refreshes six switches from the reloaded _appConfig, using the same defaults as systemView;
     * the other system switches are left as shown.
     */
    private void fillSystemControls()
    {
		_appConfig.loadPreferences();
		
    	_cameraAutoFlashOn.setChecked(_appConfig.getValue("preferences_front_light", false));
    	_lowMemoryInfo.setChecked(_appConfig.getValue("LowMemoryWarning", false));
    	_openDocumentListOptionsMenu.setChecked(_appConfig.getValue("Open_Document_List_Options_Menu", (Variant.getVariant() != ApplicationVariant.MobileStocktakingBest) && (Variant.getVariant() != ApplicationVariant.MobileStocktakingSoftlab)));
    	_openConsumerAndProductListOptionsMenu.setChecked(_appConfig.getValue("Open_ConsumerAndProduct_List_Options_Menu", false));
    	_useGMail.setChecked(_appConfig.getValue("UseGMail", true));
    	_useIndexPanelOnDocumentPositions.setChecked(_appConfig.getValue("UseIndexPanelOnDocumentPositions", false));
    }
    
    /**
     * Reloads _printerConf and sets every document-printer control from it; the copy-count and
     * position controls are null-checked first. A THERMAL or None protocol then hides the code
     * page and copies, matching savePrinterConf.
     */
    private void fillPrinterControls () throws Exception
    {
    	_printerConf.loadPreferences();

        _printPrinterComboBox.setSelectedValue(_printerConf.getPrinterType());
        _printerModelComboBox.setSelectedValue(_printerConf.getPrinterModel());
        _printPrinterProtocolComboBox.setSelectedValue(_printerConf.getPrinterProtocol());
        _printCodePageComboBox.setSelectedValue(_printerConf.getCodePage());
        _printPrintLengthA4CheckBox.setChecked(_printerConf.getPrintLengthA4());
        _printConnectionTypeCombo.setSelectedValue(_printerConf.getConnectionType());
        _printConnectTimeout.setValue(_printerConf.getConnectTimeout());
        _blueToothCloseConnection.setChecked(_printerConf.getblueToothCloseConnection());
         _PrintAfterSaveFiscalDocument.setChecked(_printerConf.getPrintAfterSaveFiscalDocument());
        _NoAskBeforePrintingFiscal.setChecked(_printerConf.getNoAskBeforePrintingFiscal());
        _PrintSignFields.setChecked(_printerConf.getPrintSignFields());
        _NipWarning.setChecked(_printerConf.getNipWarning());
        if (_printCopyFaktura != null) _printCopyFaktura.setValue(_printerConf.getPrintCopyFaktura());
        if (_printPositionBuyer != null) _printPositionBuyer.setValue(_printerConf.getPositionBuyer());
        if (_printPositionNumber != null) _printPositionNumber.setValue(_printerConf.getPositionNumber());

        if ( _printerConf.getPrinterProtocol() == PrinterProtocol.THERMAL.getValue() ||  _printerConf.getPrinterProtocol() == PrinterProtocol.None.getValue()){
            _printCodePageComboBox.setVisible(false);
            _printCopyFaktura.setVisible(false);
        }
    }

    /**
     * Reloads _printerFiscalConf and sets every fiscal control from it, including the
     * FiscalOptionsForFV switch that only this tab has.
     */
    private void fillPrinterFiscalControls () throws Exception
    {
        _printerFiscalConf.loadPreferences();

        _printFiscalPrinterComboBox.setSelectedValue(_printerFiscalConf.getPrinterType());
        _printerFiscalModelComboBox.setSelectedValue(_printerFiscalConf.getPrinterModel());
        _printFiscalPrinterProtocolComboBox.setSelectedValue(_printerFiscalConf.getPrinterProtocol());
        _printFiscalCodePageComboBox.setSelectedValue(_printerFiscalConf.getCodePage());
        _printFiscalPrintLengthA4CheckBox.setChecked(_printerFiscalConf.getPrintLengthA4());
        _printFiscalConnectionTypeCombo.setSelectedValue(_printerFiscalConf.getConnectionType());
        _printFiscalConnectTimeout.setValue(_printerFiscalConf.getConnectTimeout());
        _printFiscalBluetoothCloseConnection.setChecked(_printerFiscalConf.getblueToothCloseConnection());
        _PrintFiscalAfterSaveFiscalDocument.setChecked(_printerFiscalConf.getPrintAfterSaveFiscalDocument());
        _FiscalNoAskBeforePrintingFiscal.setChecked(_printerFiscalConf.getNoAskBeforePrintingFiscal());
        _PrintSignFieldsFiscal.setChecked(_printerFiscalConf.getPrintSignFields());
        _NipWarningFiscal.setChecked(_printerFiscalConf.getNipWarning());


        _FiscalOptionsForFV.setChecked(_printerFiscalConf.getFiscalOptionsForFV());

        if (_printFiscalCopyFaktura != null)
            _printFiscalCopyFaktura.setValue(_printerFiscalConf.getPrintCopyFaktura());

        if ( _printerConf.getPrinterProtocol() == PrinterProtocol.THERMAL.getValue() ||  _printerConf.getPrinterProtocol() == PrinterProtocol.None.getValue()) {
            _printCodePageComboBox.setVisible(false);
            _printFiscalCopyFaktura.setVisible(false);
        }
    }

    /**
     * Reloads the scanner store and sets the reader, the sound switch and both broadcast texts
     * from it.
     */
    private void fillBarcodeScannerControls () throws Exception
    {
        _barcodeScannerConf.loadPreferences();

        _readerComboBox.setSelectedValue(_barcodeScannerConf.getUseReader());
        _readerSoundConfirm.setChecked(_barcodeScannerConf.getSoundConfirm());
        _readerBroadcastAction.setText(_barcodeScannerConf.getBroadcastAction());
        _readerBroadcastExtra.setText(_barcodeScannerConf.getBroadcastExtra());
    }

    private void fillReplicationControls() throws Exception
    {
        // Reloads from the settings file just replaced by the import. Login, system ID,
        // password, timeout, server, port and interval are refreshed here.
        _replPref.loadPreferences();

        _replUserNameTextBox.setText(_replPref.getLogin());
        _replUserSystemIdTextBox.setText(_replPref.getSystemId());
        _replUserPasswordTextBox.setText(_replPref.decryptValue(_replPref.getPassword()));
        _replTimeOutTextBox.setTextValue(String.valueOf(_replPref.getTimeout()));
        _replPortTextBox.setTextValue(String.valueOf(_replPref.getPort()));
        _replSerwerTextBox.setText(_replPref.getSerwerAdress());
        // Uses the same mode lookup as replicationView, so in mode 2 the box still shows the
        // parameter interval after an import.
        _replAutoTimeIntervalBox.setText(String.valueOf(getShownAutoReplicationInterval(ParameterManager.getInteger(ParameterType.AutoreplicationMode, 1))));
    }

    /**
     * Mode 2 takes the interval from the parameter, defaulting to 0 when it is absent. Any other
     * mode shows the interval saved locally.
     */
    private int getShownAutoReplicationInterval(int autoreplicationMode)
    {
        return autoreplicationMode == 2 ? ParameterManager.getInteger(ParameterType.AutoreplicationcIntervalMinutes, 0) : _replPref.getInterval();
    }

    /**
     * Mirrors emailView after reloading _mailPref, decrypting the stored password again for
     * display.
     */
    private void fillMailControls() throws Exception
    {
        _mailPref.loadPreferences();
    	
     	_mailServerTextBox.setText(_mailPref.getValue("mail_server",""));
     	_mailPortNumericTextBox.setText(_mailPref.getValue("mail_port",""));
     	_mailLoginTextBox.setText(_mailPref.getValue("mail_login",""));
     	String password = _mailPref.decryptValue(_mailPref.getValue("mail_haslo", ""));
     	_mailHasloTextBox.setText(password);
     	_mailNadawcaTextBox.setTextValue(_mailPref.getValue("mail_from",""));
     	_mailEmailNadawcyTextBox.setText(_mailPref.getValue("mail_emailFrom",""));
    }

    /**
     * Formats the current local time as yyyy/MM/dd HH:mm:ss, 19 characters. saveSystemConf appends
     * it after five spaces to the consent value.
     */
    private String getDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date();
        return sdf.format(date);
    }
}
