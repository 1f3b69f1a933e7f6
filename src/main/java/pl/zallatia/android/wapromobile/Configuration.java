/*
 * Keeps process-wide settings in static fields: the replication server address, port and timeout,
 * protocol version strings, the application name and id, and the telephony manager used for the
 * device id. Two setup calls fill the mutable part. initialize stores the telephony manager and
 * code version name, and initializeConnectionSettings copies the saved replication preferences
 * into the server fields, so those getters return null or zero until it runs. The other methods
 * build folders on external storage: a root chosen by SDK level, with subfolders for error
 * reports, print files and mail files that are created on demand, plus full file paths inside
 * them.
 */
package pl.zallatia.android.wapromobile;

import ZallaTia.Common.DeviceId;
import ZallaTia.Replication.CommunicationType;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;

import pl.zallatia.android.wapromobile.utils.FileManager;
import pl.zallatia.android.wapromobile.utils.preferences.ReplicationPref;

public class Configuration {

    private static final String _ipAddress = null;
    /**
     * This is fixed at false with no setter, so shouldCryptoDatabase returns false unless this
     * constant is edited.
     */
    private static final boolean _cryptoDatabase = false;
    /**
     * This is the database file name returned by getDatabaseName.
     */
    private static final String _databaseName = "wapromobile.sqlite";
    private static final String _databaseNameInwentSoftlab = "waproinwentsoftlab.sqlite";
    private static final String _databaseNameInwentaryzator = "waproinwentaryzator.sqlite";
    private static final String _databaseNameMagazynier = "wapromagazynier.sqlite";
    /**
     * This is set only in its declaration and no method assigns it, so
     * getReplicationCommunicationType always returns Socket.
     */
    private static CommunicationType _replicationCommunicationType = CommunicationType.Socket;
    /**
     * The address stays null and the port stays 0 until initializeConnectionSettings or the
     * setters run, so a read before that sees null or 0.
     */
    private static String _replicationServerAddress = null;
    private static int _replicationServerPort = 0;
    /**
     * The value is in milliseconds: 30 * 60000 = 1,800,000 ms, which is 30 minutes.
     * initializeConnectionSettings replaces it with the saved value.
     */
    private static int _connectionTimeout = 30 * 60000;
    /**
     * Protocol versions are kept as text, so the leading zero in "01" and "05" is kept.
     */
    private static String _dataTransferProtocolVersion = "01";
    private static String _communicationProtocolVersion = "05";


    private static String _scriptVersionName = "Wersja 8.90.2";
    private static String _beforeScriptVersionName = "Wersja 8.90.0";
    private static String _codeVersionName=null;
    private static String _applicationName = "WAPRO Mobile";
    private static int _applicationId = 7;
    private static int _licenceVersion = 1;

    /**
     * Only initialize assigns this, and getDeviceId reads it, so initialize must run before any
     * device id is requested.
     */
    private static TelephonyManager _telephonyManager;

    /**
     * Nazwa wersji kodu
     * @return
     */
    public static String getCodeVersionName(){
        return _codeVersionName;
    }

    /**
     * Opis nazwy aplikacji
     * @param applicationName
     */
    public static void setApplicationName(String applicationName) {
        _applicationName = applicationName;
    }

    /**
     * Nazwa aplkacji
     * @return
     */
    public static String getApplicationName() {
        return _applicationName;
    }

    /**
     * Wersja protokołu komunikacji
     * @return
     */
    public static String getCommunicationProtocolVersion() {
        return _communicationProtocolVersion;
    }

    /**
     * Timeout komunikacji
     * @return
     */
    public static int getConnectionTimeout() {
        return _connectionTimeout;
    }

    /**
     * Ustawienie timu outu komunikacji
     * @param connectionTimeout
     */
    public static void setConnectionTimeout(int connectionTimeout) {
        _connectionTimeout = connectionTimeout;
    }

    /**
     * Wersja protokołu transmisji danych
     * @return
     */
    public static String getDataTransferProtocolVersion() {
        return _dataTransferProtocolVersion;
    }

    /**
     * Identyfikator urządzenie
     * @return
     */
    public static final String getDeviceId() {
        // A new DeviceId is built from the stored telephony manager on every call, so this depends
        // on initialize having run first.
        return new DeviceId(_telephonyManager).getDeviceId();
    }


    /**
     * Typ połączenia
     * @return
     */
    public static CommunicationType getReplicationCommunicationType() {
        return _replicationCommunicationType;
    }

    /**
     * Adres serwera
     * @return
     */
    public static String getReplicationServerAddress() {
        return _replicationServerAddress;
    }

    /**
     * Ustawienie adresu serwera
     * @param value
     */
    public static void setReplicationServerAddress(String value){
        _replicationServerAddress = value;
    }

    /**
     * Port serwera
     * @return
     */
    public static int getReplicationServerPort() {
        return _replicationServerPort;
    }

    /**
     * Port serwera
     * @param value
     */
    public static void setReplicationServerPort(int value){
        _replicationServerPort = value;
    }

    public static String getScriptVersionName() {
        return _scriptVersionName;
    }

    public static String getBeforeScriptVersionName(){
        return _beforeScriptVersionName;
    }

    /**
     * Call this once at startup. Until then getDeviceId has no telephony manager and
     * getCodeVersionName returns null.
     */
    public static void initialize(TelephonyManager telephonyManager, String codeVersionName) {
        _telephonyManager = telephonyManager;
        _codeVersionName = codeVersionName;
    }

    public static int getApplicationId() {
        return _applicationId;
    }

    public static void setApplicationId(int value){
        _applicationId =value;
    }


    /**
     * This loads the saved replication address, port and timeout through ReplicationPref and
     * overwrites the static fields. Call it again after the preferences change so the new values
     * take effect.
     */
    public static void initializeConnectionSettings(Context context){
        ReplicationPref pref = new ReplicationPref(context);
        setReplicationServerAddress(pref.getSerwerAdress());
        setReplicationServerPort(pref.getPort());
        // The preference is in seconds and is scaled to milliseconds, so 30 becomes 30,000 ms.
        // Values above 2,147,483 seconds overflow int.
        setConnectionTimeout(pref.getTimeout()*1000); // ustawia timeout replikacji

    }

    public static String getOsNumber() {
        String osNumber = android.os.Build.VERSION.RELEASE;
        return osNumber;
    }

    public static File getAplicationRootDirectory() {
        // This needs the Application singleton already set up, because it reaches the context
        // through Application.getInstance().
        File externalStorageDirectory = Application.getInstance().getApplication().getApplicationContext().getExternalFilesDir(null);
        File logDirectory = new File(externalStorageDirectory, "WAPROMobile");
        // mkdir creates only the last folder and its result is ignored, so the returned File may
        // not exist if the parent could not be made.
        if (!logDirectory.exists())
            logDirectory.mkdir();
        return logDirectory;
    }

    /**
     * The base folder depends on the SDK level. At 24 and above, including 29 and above, it is the
     * shared public Downloads folder. Below 24 it is the Downloads folder inside the app's own
     * external files directory. The WAPROMobile subfolder is created under either one.
     */
    public static File getApplicationRootDirectory(int sdkVersion) {
        File externalStorageDirectory;
        if (sdkVersion >= 29) {
            externalStorageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        }
        else if (sdkVersion >= 24) {
            externalStorageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        }else{
              externalStorageDirectory = Application.getInstance().getApplication().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        }
        File logDirectory = new File(externalStorageDirectory, "WAPROMobile");
        if (!logDirectory.exists())
            logDirectory.mkdir();
        return logDirectory;
    }

    public static File getDirectoryForReport() {
        // Each subfolder getter resolves the root for the running SDK and then creates its own
        // folder one level below it.
        File logDirectory = new File(Configuration.getApplicationRootDirectory(Build.VERSION.SDK_INT), "Raporty błędów");
        if (!logDirectory.exists())
            logDirectory.mkdir();
        return logDirectory;
    }


    public static File getDictionaryForPrintToTextFile() {
        File logDirectory = new File(Configuration.getApplicationRootDirectory(Build.VERSION.SDK_INT), "Wydruki");
        if (!logDirectory.exists())
            logDirectory.mkdir();
        return logDirectory;
    }

    public static File getDictionaryForSendMailTextFile() {
        File logDirectory = new File(Configuration.getApplicationRootDirectory(Build.VERSION.SDK_INT), "Mail_file_temp");
        if (!logDirectory.exists())
            logDirectory.mkdir();
        return logDirectory;
    }

    /**
     * The name passes through FileManager.validateFileName and lands in the print folder, which
     * this call creates if it is missing.
     */
    public static String getFullPathForFileToWrite(String fileName) {
      //localny adres do zapisu pliku z wydrukiem
        File file = new File(getDictionaryForPrintToTextFile(),
                FileManager.validateFileName(fileName));
        return file.getAbsolutePath();
    }

    public static String getFullSettingsPrefPath(String packageName) {
        //ścieżka do pliku z ustawieniami aplikacji
        return Application.getInstance().getApplication().getApplicationInfo().dataDir+"//shared_prefs//WAPROMOBILE_PREFS_SETTINGS.xml";
    }

    /**
     * This works like getFullPathForFileToWrite but places the file in the mail folder.
     */
    public static String getFullPathForFileToSendMail(String fileName) {
        //lokalny adres pliku do wysłania mailem
        File file = new File(getDictionaryForSendMailTextFile(),
                FileManager.validateFileName(fileName));
        return file.getAbsolutePath();
    }

    public static int getLicenceVersion() {
        return _licenceVersion;
    }

    /**
     * Zwraca id wersji programu. Wartości id coraz większe dla poszczególnych wersji
     *
     * Id typu:
     * A-BB-CC-DD
     * A-wersja programu (liczba całkowita)
     * B-nomer wydania (dwie cyfry)
     * C-numer wersji (dwie cyfry)
     * D-licencja (dwie cyfry)
     *
     * @return
     */
    public static int getApplicationVersionId() {
        // This is hard-coded to the same number as BuildConfig.VERSION_CODE without reading it, so
        // the two are kept in step by hand.
        return 8902100;
    }


    /**
     * Zwraca nazwę wersji programu. Wartości id coraz większe dla poszczególnych wersji
     *
     * Nazwa wersji programu:
     * Wersja A.BB.CC.DD
     * A-wersja programu (liczba całkowita)
     * B-nomer wydania (dwie cyfry)
     * C-numer wersji (dwie cyfry)
     * D-licencja (dwie cyfry)
     *
     * @return
     */
    public static String getApplicationVersionName() {
        // This is hard-coded with the "Wersja " prefix. The number part equals
        // BuildConfig.VERSION_NAME.
        return "Wersja 8.90.2.1";
    }

    public static String getDatabaseName() {
        return _databaseName;
    }

    public static boolean shouldCryptoDatabase() {
        return _cryptoDatabase;
    }
}
