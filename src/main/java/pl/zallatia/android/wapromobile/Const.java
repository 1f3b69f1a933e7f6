/*
 * Shared constants for the app: upper limits for money amounts, quantities, discount, markup and
 * worth, limits in days and text lengths, document status labels, and the names of
 * SharedPreferences files and the keys stored in them. The strings, ints and the boolean are
 * compile-time constants that Java inlines into callers, so a caller compiled against an old value
 * keeps it until it is rebuilt. The BigDecimal fields are created when the class initialises and
 * are not inlined. Several key strings repeat across groups, such as Name, Surname, Phone, Fax and
 * Email, and they stay apart only when read from different preference files.
 */
package pl.zallatia.android.wapromobile;

import java.math.BigDecimal;
import java.math.MathContext;

public class Const {


    /**
     * This is the currency symbol text for amounts.
     */
    public static final String CurrencyValue = "zł";


    /**
     * These limits are built from double literals, so each value is the double's binary value
     * rounded to 34 significant digits. It may not equal the written decimal exactly. For example,
     * compareTo against new BigDecimal("99999.9999") may not return 0.
     */
    public static final BigDecimal KMaxKwota = new BigDecimal(999_999_999.99, MathContext.DECIMAL128);
    public static final BigDecimal KMaxIlosc = new BigDecimal(99999.9999, MathContext.DECIMAL128);
    /**
     * Unlike the other limits this one is negative, -99.99, so comparisons against it must allow
     * for the sign.
     */
    public static final BigDecimal KMaxRabat = new BigDecimal(-99.99, MathContext.DECIMAL128);
    public static final BigDecimal KMaxNarzut = new BigDecimal(999.99, MathContext.DECIMAL128);
    public static final BigDecimal KMaxWorth = new BigDecimal(9_999_999_999.9999, MathContext.DECIMAL128);

    /**
     * These are day counts, capped at 999 for both the realisation date and the payment date.
     */
    public static final int KMaxDataRealizacjiDni = 999;
    public static final int KMaxDataPlatnosciDni = 999;

    /**
     * These limits count characters. Two remark limits exist: KMaxRemarksLength at 500 and
     * DMaxRemarksLength at 1000.
     */
    public static final int KMaxDocNumberLength = 30;
    public static final int KMaxSourceNumberLength = 50;
    public static final int KMaxRemarksLength = 500;
    public static final int DMaxRemarksLength = 1000;

    /**
     * This is a compile-time switch. Because it is inlined, changing it needs callers to be
     * rebuilt.
     */
    public static final boolean PDF_EXPORT_ENABLED = true;

    /**
     * These are status labels stored as Polish text. Matching by equals needs the exact text,
     * including diacritics such as in "Odłożony" and "Błędny".
     */
    public static final String StatusNowy = "Nowy";
    public static final String StatusOdebranyDoEdycji = "Odebrany do weryfikacji";
    public static final String StatusZweryfikowany = "Zweryfikowany";
    public static final String StatusPotwierdzony = "Potwierdzony";
    public static final String StatusOdlozony = "Odłożony";
    public static final String StatusBledny = "Błędny";
    public static final String StatusOczekujacy = "Oczekujący";
    public static final String StatusNieznany = "Nieznany";

    // Preferences
    public static final String SHPREF_APP_CONFIG = "WAPROMOBILE_PREFS_APP_CONFIG";
    /**
     * These are SharedPreferences file names. Configuration.getFullSettingsPrefPath builds the
     * path of the SHPREF_SETTINGS file by adding .xml.
     */
    public static final String SHPREF_SETTINGS = "WAPROMOBILE_PREFS_SETTINGS";
    public static final String SHPREF_COMPANY_CONFIG = "WAPROMOBILE_PREFS_COMPANY_CONFIG";
    public static final String SHPREF_VARIANT_CONFIG = "WAPROMOBILE_PREFS_VARIANT_CONFIG";
    public static final String SHPREF_SELER_CONFIG = "WAPROMOBILE_PREFS_SELER_CONFIG";
    public static final String SHPREF_PRINT_CONFIG = "WAPROMOBILE_PREFS_PRINTER";
    /**
     * SHPREF_PRINT_FISCAL_CONFIG and SHPREF_PRINT_FISKAL_OPTIONS differ in both spelling and file
     * name. They name two separate files.
     */
    public static final String SHPREF_PRINT_FISCAL_CONFIG = "WAPROMOBILE_PREFS_PRINTER_FISCAL";
    public static final String SHPREF_LICENCE_CONFIG = "WAPROMOBILE_PREFS_LICENCE_CONFIG";
    public static final String SHPREF_VERSION_CONFIG = "WAPROMOBILE_PREFS_VERSION_CONFIG";
    public static final String SHPREF_PRINT_FINANCIAL_OPTIONS = "WAPROMOBILE_PREFS_PRINT_FINANCIAL";
    public static final String SHPREF_PRINT_FISKAL_OPTIONS = "WAPROMOBILE_PREFS_PRINT_FISKAL";
    public static final String SHPREF_PRINT_OFFER_OPTIONS = "WAPROMOBILE_PREFS_PRINT_OFFER";
    public static final String SHPREF_PRINT_ORDER_OPTIONS = "WAPROMOBILE_PREFS_PRINT_ORDER";
    public static final String SHPREF_PRINT_TRADE_OPTIONS = "WAPROMOBILE_PREFS_PRINT_TRADE";
    public static final String SHPREF_PRINT_WAREHOUSE_OPTIONS = "WAPROMOBILE_PREFS_PRINT_WAREHOUSE";

    // Preferences - settings from host
    public static final String SHPref_app_Last_Login = "LastLogin";
    public static final String SHPref_app_LicenceVersion = "LicenceVersion";
    /**
     * The leading underscore is part of the key text, and the same holds for _printSignFields and
     * _nipWarning. Reading without it finds a different key.
     */
    public static final String SHPref_app_EnableFingerprintLogin = "_EnableFingerprintLogin";
    public static final String SHPref_app_DemoVersion = "DemoVersion";

    /**
     * Default price form keys, one per document type, follow the pattern two-letter prefix plus
     * "_DefPriceForm".
     */
    public static final String SHPref_app_FV_DefPriceForm = "FV_DefPriceForm";
    public static final String SHPref_app_ZO_DefPriceForm = "ZO_DefPriceForm";
    public static final String SHPref_app_PA_DefPriceForm = "PA_DefPriceForm";
    public static final String SHPref_app_ZD_DefPriceForm = "ZD_DefPriceForm";
    public static final String SHPref_app_SU_DefPriceForm = "SU_DefPriceForm";
    public static final String SHPref_app_MW_DefPriceForm = "MW_DefPriceForm";
    public static final String SHPref_app_WZ_DefPriceForm = "WZ_DefPriceForm";

    // Preferences - user
    public static final String SHPref_version = "AppVersion";
    public static final String SHPref_variant = "AppVariant";
    /**
     * These keys hold the settings for the reader's broadcast mode: whether it is used, its action
     * and extras, and sound confirmation.
     */
    public static final String SHPref_app_ReaderUsesBroadcastReceiverAPI = "ReaderUsesBroadcastReceiverAPI";
    public static final String SHPref_app_ReaderSoundConfirm = "ReaderSoundConfirm";
    public static final String SHPref_app_ReaderBroadcastExtras = "ReaderBroadcastExtras";
    public static final String SHPref_app_ReaderBroadcastAction = "ReaderBroadcastAction";
    public static final String SHPref_app_EnableDocumentPrintAndShare = "EnableDocumentPrintAndShare";
    public static final String SHPref_app_OpenDocumentListOptionsMenu = "Open_Document_List_Options_Menu";
    public static final String SHPref_app_OpenConsumerAndProductListOptionsMenu = "Open_ConsumerAndProduct_List_Options_Menu";

    /**
     * Some stored key texts do not follow the constant names, such as the preferences_* entries.
     * Always use the constant rather than retyping the string.
     */
    public static final String SHPref_app_SearchFilter_Barcode = "SearchFilterBarcode";
    public static final String SHPref_app_UseReader = "UseReader";
    public static final String SHPref_app_SortByDocumentPos = "SortByDocumentPos";
    public static final String SHPref_app_AlikeBacodes = "preferences_alike_barcodes";
    public static final String SHPref_app_CameraLandscape = "preferences_camera_portrait";
    public static final String SHPref_app_CameraAutoFlashOn = "preferences_front_light";
    public static final String SHPref_app_UseGMail = "UseGMail";
    public static final String SHPref_app_UseIndexPanelOnDocumentPositions = "UseIndexPanelOnDocumentPositions";
    public static final String SHPref_app_LowMemoryWarning = "LowMemoryWarning";

    /**
     * These are printer keys. PrinterGraphicModelType and PrinterThermalModelType are kept as
     * separate keys.
     */
    public static final String SHPref_printer_PrinterType = "PrinterType";
    public static final String SHPref_printer_PrinterModel = "PrinterModel";
    public static final String SHPref_printer_PrinterProtocol = "PrinterProtocol";
    public static final String SHPref_printer_CodePage = "CodePage";
    public static final String SHPref_printer_PrintSignFields = "_printSignFields";
    public static final String SHPref_printer_NipWarning = "_nipWarning";
    public static final String SHPref_printer_PrintLengthA4 = "PrintLengthA4";
    public static final String SHPref_printer_blueToothCloseConnection = "blueToothCloseConnection";


    /**
     * Writing "public final static" here means the same as "public static final" elsewhere.
     */
    public final static String SHPref_printer_PrintAfterSaveFiscalDocument = "PrintAfterSaveFiscalDocument";
    public final static String SHPref_printer_NoAskBeforePrintingFiscal = "NoAskBeforePrintingFiscal";
    public final static String SHPref_printer_FiscalOptionsForFV = "FiscalOptionsForFV";
    public static final String SHPref_printer_PrinterGraphicModelType = "PrinterGraphicModelType";
    public static final String SHPref_printer_PrinterThermalModelType = "PrinterThermalModelType";
    public final static String SHPref_printer_PrintCopyFaktura = "PrintCopyFaktura";
    public final static String SHPref_printer_PositionNumber = "PositionNumber";
    public final static String SHPref_printer_PositionBuyer = "PositionBuyer";

    // Preferences - print options
    public static final String SHPref_print_PrintCNCode = "PrintCNCode";
    /**
     * These print option keys are shared names that may be read from any of the per-document print
     * option files listed above.
     */
    public static final String SHPref_print_UseColors = "UseColors";
    public static final String SHPref_print_IndexPrintMode = "IndexPrintMode";
    public static final String SHPref_print_NumOfCopies = "NumOfCopies";
    public static final String SHPref_print_DocumentRemarks = "DocumentRemarks";
    public static final String SHPref_print_PrintDocDetails = "PrintDocDetails";
    public static final String SHPref_print_PrintWarehouseDocument = "PrintWarehouseDocument";
    public static final String SHPref_print_PrintPrices = "PrintPrices";
    public static final String SHPref_print_PrintDiscount = "PrintDiscount";
    public static final String SHPref_print_PrintDetailRemarks = "PrintDetailRemarks";
    public static final String SHPref_print_PrintTitleOrginalOrCopy = "PrintTitleOrginalOrCopy";
    public static final String SHPref_print_PrintPKWiU = "PrintPKWiU";
    public static final String SHPref_print_PrintProductName = "PrintProductName";
    public static final String SHPref_print_PauseAfterFormFeed = "PauseAfterFormFeed";

    // Preferences - comunnication
    public static final String SHPref_connection_DeviceIpAddress = "DeviceIpAddress";
    /**
     * The array key is distinct from the single DeviceIpAddress key, so the list and the current
     * value are stored separately.
     */
    public static final String SHPref_connection_DeviceIpAddress_Array = "DeviceIpAddressArray";
    public static final String SHPref_connection_DevicePort = "DevicePort";
    public static final String SHPref_connection_DeviceIpMacAddress = "DeviceIpMacAddress";
    public static final String SHPref_connection_FiscalDeviceIpMacAddress = "FiscalDeviceIpMacAddress";
    public static final String SHPref_connection_ConnectTimeout = "ConnectTimeout";
    public static final String SHPref_connection_ConnectionType = "ConnectionType";

    /**
     * These are replication connection keys. The repl_address_array key is kept apart from
     * repl_address in the same way as the device address keys.
     */
    public static final String SHPref_repl_port = "repl_port";
    public static final String SHPref_repl_address = "repl_address";
    public static final String SHPref_repl_addressArray = "repl_address_array";
    public static final String SHPref_repl_systemId = "repl_systemId";
    public static final String SHPref_repl_userName = "repl_userName";
    public static final String SHPref_repl_password = "repl_password";
    public static final String SHPref_repl_timeout = "repl_timeout";
    public static final String SHPref_repl_interval = "repl_interval";


    // Preferences - user licence
    public static final String SHPref_licence_isLicenced = "IsLicenced";

    // Preferences - user
    public static final String SHPref_Company_IsAgreement = "IsAgreement";
    /**
     * Company keys use the same text as seller keys (Name, Surname, Phone, Fax, Email). Writing
     * both groups into one preferences file would make one overwrite the other.
     */
    public static final String SHPref_Company_Name = "Name";
    public static final String SHPref_Company_Surname = "Surname";
    public static final String SHPref_Company_Phone = "Phone";
    public static final String SHPref_Company_MobilePhone = "MobilePhone";
    public static final String SHPref_Company_Fax = "Fax";
    public static final String SHPref_Company_Email = "Email";

    public static final String SHPref_Company_IsAgreementEmail = "IsAgreementEmail";
    public static final String SHPref_Company_EmailForAgreement = "EmailForAgreement";

    /**
     * The telemetry consent flag has its own key, separate from the email consent keys above.
     */
    public static final String SHPref_User_IsAgreementTelemetry = "IsAgreementTelemetry";

    // Preferences - seler
    public static final String SHPref_SELER_Name = "Name";
    public static final String SHPref_SELER_Surname = "Surname";
    public static final String SHPref_SELER_Street = "Street";
    public static final String SHPref_SELER_PostalCode = "PostalCode";
    public static final String SHPref_SELER_City = "City";
    public static final String SHPref_SELER_Phone = "Phone";
    public static final String SHPref_SELER_Fax = "Fax";
    public static final String SHPref_SELER_Email = "Email";
    /**
     * The stored key text is "LocumNuber", so reads and writes must go through this constant to
     * hit the same entry.
     */
    public static final String SHPref_SELER_LocumNumber = "LocumNuber";
    public static final String SHPref_SELER_Nip = "Nip";
    public static final String SHPref_SELER_IsSaleInAsseco = "IsSaleInAsseco";
    public static final String SHPref_SELER_SelerName = "SelerName";

    // Preferences Mail
    public static final String SHPref_mail_server = "mail_server";
    /**
     * These are mail sending keys, each prefixed with "mail_".
     */
    public static final String SHPref_mail_port = "mail_port";
    public static final String SHPref_mail_login = "mail_login";
    public static final String SHPref_mail_haslo = "mail_haslo";
    public static final String SHPref_mail_from = "mail_from";
    public static final String SHPref_mail_emailFrom = "mail_emailFrom";
}
