/*
 * Runs the app's start screen. onCreate sets the variant and application identity, loads
 * DatabaseInfo, builds the login form in code and opens the licence window until the licence is
 * accepted. After that, each onResume may ask once for runtime permissions. A login press goes
 * through handleLogin, which picks one of four routes: replication for an empty local database, a
 * replicate-clear-replicate instruction for an old script version, automatic sign-in as the first
 * user when per-user login is off, or length checks, password encoding and a User lookup before
 * the dashboard opens. Fingerprint login decrypts stored credentials and sends them through the
 * same loginUser path. The options menu, gated by a parameter, clears, dumps or restores the
 * database and saves crash reports.
 */
package pl.zallatia.android.wapromobile.activity.common;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Common.Debug;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Logger;
import ZallaTia.Common.OnOrientationChanged;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.ControlExtension;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.KeyboardType;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.TextBox.TextBox;
import ZallaTia.Controls.VerticalSpacer;
import ZallaTia.Data.SqlClient.DataBaseManager;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.util.Date;
import java.util.Objects;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.ApplicationVersion;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.DatabaseInitializer;
import pl.zallatia.android.wapromobile.InitializeLevel;
import pl.zallatia.android.wapromobile.Initializer;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.Version;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.databaseInfo.DatabaseInfo;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.user.User;
import pl.zallatia.android.wapromobile.entity.usermessage.UserMessage;
import pl.zallatia.android.wapromobile.service.Connectivity;
import pl.zallatia.android.wapromobile.synchronize.SynchronizationServerInfo;
import pl.zallatia.android.wapromobile.synchronize.SynchronizationServerManager;
import pl.zallatia.android.wapromobile.synchronize.Updater;
import pl.zallatia.android.wapromobile.utils.CrashReportDumper;
import pl.zallatia.android.wapromobile.utils.DatabaseDumper;
import pl.zallatia.android.wapromobile.utils.crypto.ValueEncoder;
import pl.zallatia.android.wapromobile.utils.manager.FingerprintHandler;
import pl.zallatia.android.wapromobile.utils.manager.SharedPreferencesManager;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;
import pl.zallatia.android.wapromobile.utils.preferences.ReplicationPref;

/** @noinspection ALL*/
public class LoginActivity extends BaseActivity {
    //<editor-fold defaultstate="collapsed" desc="[------------ CONSTANTS ------------]">
    private static final int MaxLoginLength = 250;
    /**
     * Upper bounds that handleLogin checks only when the UserLogin parameter is on. The toast
     * texts repeat 250 and 125 literally, so changing a limit also means changing its message.
     */
    private static final int MaxPasswordLength = 125;

    /**
     * Menu item ids: Menu.NONE and Menu.FIRST give 0, then 1, 2 and 3. onOptionsItemSelected
     * switches on these values, so they must stay distinct.
     */
    private static final int ClearDatabase = Menu.NONE;
    private static final int DumpDatabase = Menu.FIRST;
    private static final int DumpCrashReport = Menu.FIRST + 1;
    private static final int RevertDatabase = Menu.FIRST + 2;

    /**
     * Shown as a plain toast, untranslated, by both automaticAuthorize and authorize when no user
     * matches.
     */
    private static final String MissingUserText = "Brak użytkownika dla podanego loginu i hasła.";

    /**
     * Unlike the static texts around it, this is an instance field, so it is translated each time
     * the activity is constructed rather than once per class load.
     */
    private final String RevertDatabaseText = Dictionary.getInstance().translate("87ddc894-4f6e-45fe-a611-2cda44d93918", "Przywróć bazę danych z karty pamięci.", ContextType.UserMessage);
    private static final CharSequence DumpCrashReportText = Dictionary.getInstance().translate("ea8c47f7-b326-439e-968e-7c39eeee6f99", "Zapisz raport o błędach na kartę pamięci.", ContextType.UserMessage);

    /**
     * Tekst przycisku czyszczenia bazy danych.
     */
    private static final String ClearDatabaseText = Dictionary.getInstance().translate("a43f651e-70be-4442-9942-e64f40e86392", "Wyczyść bazę danych na urządzeniu.", ContextType.UserMessage);

    /**
     * Tekst przycisku zrzucenia bazy danych.
     */
    private static final String DumpDatabaseText = Dictionary.getInstance().translate("2abf8d4e-9278-4a9b-9f16-c4f129423dd0", "Zapisz bazę danych na kartę pamięci.", ContextType.UserMessage);
    private static final String ExitApplicationText = Dictionary.getInstance().translate("a435bd3a-5424-41a5-9a22-6efcf671bcc7", "Wyjście z aplikacji", ContextType.UserMessage);
    private static final String ExitApplicationAskText = Dictionary.getInstance().translate("68076d4a-c7c6-48a1-8055-4ec06f483c95", "Czy na pewno chcesz wyjść z aplikacji?", ContextType.UserMessage);

    private static final String UserLabel = Dictionary.getInstance().translate("dc09006b-46ef-440c-8f46-3846d1c01a70", "Użytkownik", ContextType.UserMessage);
    private static final String PasswordLabel = Dictionary.getInstance().translate("6227aab7-e5f6-4da1-b35d-cb65e0bd46fc", "Hasło", ContextType.UserMessage);
    private static final String LoginLabel = Dictionary.getInstance().translate("62a52c67-3409-48e7-ac1f-4a41b8a635cd", "Zaloguj", ContextType.UserMessage);
    private static final String PleaseWaitText = Dictionary.getInstance().translate("a3d53273-c583-4e00-850e-096306b058e5", "Proszę czekać", ContextType.UserMessage);

    /**
     * One %s placeholder, filled by handleLogin and loginUser with Updater's script version in
     * lower case. The dialog's OK button goes through updaterListener, which starts
     * runSynchronization for the first of the three steps.
     */
    private static final String MESSAGE_INSTRUCTION = "Po ostatniej aktualizacji zmieniła się struktura bazy danych (%s).\n\nMusisz teraz wykonać 3 kroki:\n" +
            "1. Najpierw zreplikuj się, aby nie stracić danych.\n" +
            "2. Następnie wyczyścić bazę danych.\n" +
            "3. Ponownie zreplikuj się, aby pobrać dane.";
    /**
     * Combined with PleaseWaitText to form the message of the clear-database progress dialog.
     */
    private static final String DatabaseCleaningText = "Trwa czyszczenie bazy danych na urządzeniu.\n";
    /**
     * Tekst ostrzeżenia przed przywróceniem bazy z karty pamięci.
     */
    private static final String ReverteDataBaseMsg = "Uwaga! Przywrócenie bazy z karty spowoduje nadpisanie aktualnej bazy. Kontynuować?";
    /**
     * Tytuł okna potwierdzenia przywrócenia bazy.
     */
    private static final String ReverteDataBaseTitle = "Przywracanie bazy";

    /**
     * Each size passes through DisplayMeasure scaling once, when the class is initialised, not on
     * each layout.
     */
    private static final int SpacerHeight = DisplayMeasure.getInstance().scalePixelLength(13);
    private static final int ButtonHorizontalPadding = DisplayMeasure.getInstance().scalePixelLength(20);
    private static final int InfoHorizontalPadding = DisplayMeasure.getInstance().scalePixelLength(10);
    private static final int InfoTopPadding = DisplayMeasure.getInstance().scalePixelLength(10);
    private static final int InfoTextColor = Color.rgb(0, 0, 0);
    private static final int InfoTextPadding = DisplayMeasure.getInstance().scalePixelLength(5);

    /**
     * Top padding of the main panel. The larger portrait value leaves room for the image. The
     * landscape value applies once the orientation listener has removed the image.
     */
    private static final int _paddingPortrait = DisplayMeasure.getInstance().scalePixelLength(160);
    private static final int _paddingLandscape = DisplayMeasure.getInstance().scalePixelLength(53);
    private static final int _editFieldWidth = DisplayMeasure.getInstance().scalePixelLength(270);

    /**
     * Rebuilt on every initFingerLogin call. onFingerAuth and onFingerAuthFailed dereference it,
     * so they depend on initFingerLogin having run first.
     */
    public FingerprintHandler fingerHelper;
    private FingerprintManager fingerprintManager;
    /**
     * Root view passed to setContentView. showFingerOverlay adds its overlay here as a sibling
     * above _layout, so the overlay covers the form.
     */
    private RelativeLayout container;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="[------------ FIELDS ------------]">
    private TextBox _loginEdit = null;
    private TextBox _passwordEdit = null;
    private ImageView _image = null;
    private Panel _layout = null;
    private ProgressDialog _progressDialog = null;
    private WaproMobileApplication _application = null;
    private AppConfigurationPref _appConfig;
    private TextView loginByFinger;
    /**
     * Stays null until the first showFingerOverlay. onBackPressed checks both null and visibility
     * before treating back as cancelling the fingerprint prompt.
     */
    private View overlayView;
    /**
     * Set by getDatabaseInfo and reloaded after clearing or restoring. Its isEmpty() result
     * decides whether login leads to the first replication. If DatabaseInfo.find throws in
     * getDatabaseInfo, the field stays null.
     */
    private DatabaseInfo _databaseInfo = null;
    private QuestionDialog _closeQuestionDialog = null;
    /**
     * Stops askForClose from opening a second close dialog while one is showing. Both dialog
     * buttons reset it.
     */
    private boolean _closeDialogVisible = false;
    /**
     * onResume runs on every return to the activity. This counter limits the permission
     * explanation dialog to one showing per activity instance.
     */
    private int permissionsAsked = 0;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="[------------ LISTENERS ------------]">
    private final OnClickListener _yesClick = new OnClickListener() {
        @Override
        public boolean onClick(View v) {
            // Clear the flag before finishing so that a later askForClose on this instance is not
            // blocked.
            _closeDialogVisible = false;
            finish();
            return true;
        }
    };

    private final OnClickListener _noClick = new OnClickListener() {

        @Override
        public boolean onClick(View v) {
            _closeDialogVisible = false;
            return true;
        }
    };

    /**
     * handleLogin declares checked exceptions, which a View.OnClickListener cannot throw. Failures
     * are passed to ExceptionHandler here.
     */
    private final View.OnClickListener _onLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                handleLogin();
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    };

    private final OnOrientationChanged _onOrientationChanged = new OnOrientationChanged() {
        @Override
        public void orientationChanged(int newOrientation) {
            // Landscape removes the image and uses the smaller top padding. Portrait puts the
            // image back at index 0 only when it has no parent, so repeated portrait events never
            // add it twice.
            if (newOrientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                _layout.removeView(_image);
                _layout.setPadding(0, _paddingLandscape, 0, 0);
            } else if (_image.getParent() == null) {
                _layout.addView(_image, 0);
                _layout.setPadding(0, _paddingPortrait, 0, 0);
            }
        }
    };

    /**
     * Permission sets chosen by variant. MobileTrader needs camera, phone, location and storage.
     * Other variants need only camera and storage. The arrays are instance fields so that onCreate
     * can swap them.
     */
    String[] PERMISSIONSMOB = {
            Manifest.permission.CAMERA,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    String[] PERMISSIONSMOB13 = {
            Manifest.permission.CAMERA,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };


    String[] PERMISSIONSOTHERS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    String[] PERMISSIONSOTHERS13 = {
            Manifest.permission.CAMERA,
    };
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="[------------ LIFECYCLE ------------]">

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From Android 13, WRITE_EXTERNAL_STORAGE is dropped from both sets. This swap must happen
        // before showPermissionsDialog or checkSelfPermissions read the arrays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PERMISSIONSMOB = PERMISSIONSMOB13;
            PERMISSIONSOTHERS = PERMISSIONSOTHERS13;
        }

        // Sets the variant, the numeric application id and the name before anything below reads
        // them. The window title is chosen from the variant read back here.
        Variant.setVariant(ApplicationVariant.MobileTrader);
        Configuration.setApplicationId(7);
        Configuration.setApplicationName(getResources().getString(R.string.app_name));

        ApplicationVariant _variant = Variant.getVariant();
        if (_variant == ApplicationVariant.MobileTrader) {
            this.setWindowTitle(getResources().getString(R.string.app_name));
        } else if (_variant == ApplicationVariant.MobileStorekeeper) {
            this.setWindowTitle(getResources().getString(R.string.app_name_mag));
        } else if (_variant == ApplicationVariant.MobileStocktakingSoftlab) {
            this.setWindowTitle(getResources().getString(R.string.app_name_soft));
        } else {
            this.setWindowTitle(getResources().getString(R.string.app_name_inv));
        }
        // The cast assumes the manifest's application class is WaproMobileApplication; otherwise
        // onCreate fails here.
        _application = (WaproMobileApplication) getApplication();
        _appConfig = Application.getInstance().getApplication().getAppConfigurationPrefs();
        getDatabaseInfo();
        // The demo flag is recomputed only when demo is on and no configuration prefs exist yet.
        // In that case it becomes false for the Start version and true for any other. Example:
        // demo on, no prefs, Version Start, so demo turns off.
        if (_application.isDemoVersion() && !_application.existsAppConfigurationPrefs()) {
            _application.setDemoVersion(Version.getVersion() == ApplicationVersion.Start ? false : true);
        }
        // The demo flag is posted as the replication-blocked value, so a demo install reports
        // replication as blocked.
        WaproMobileApplication.isReplicationBlocked().postValue(_application.isDemoVersion());
        setupUI();

        if (_application != null)
            _application.setInitialized(true);
        // Runs after setupUI so the form already exists behind the licence window that may open on
        // top of it.
        showLicence();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Permissions are asked only once the licence is accepted. On first start,
        // onActivityResult records acceptance, and the onResume that follows shows the dialog.
        if (_application.isLicenceAccepted())
            showPermissionsDialog();
    }

    private void showPermissionsDialog() {
        // Shows the explanation only if it has not been shown yet and at least one permission in
        // the variant's set is missing. Both the OK button and cancelling lead to
        // checkSelfPermissions, so dismissing the dialog still triggers the system request.
        if (permissionsAsked < 1 && lacksPermissions(this, Variant.getVariant() == ApplicationVariant.MobileTrader ? PERMISSIONSMOB : PERMISSIONSOTHERS)) {
            permissionsAsked++;
            AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(this);
            alertdialogbuilder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int which) {
                    checkSelfPermissions();
                }
            });

            alertdialogbuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    checkSelfPermissions();
                }
            });

            if (Variant.getVariant() == ApplicationVariant.MobileTrader) {
                alertdialogbuilder.setTitle("Nadawanie uprawnień")
                        .setMessage("Do prawidłowej pracy aplikacji, należy nadać niezbędne uprawnienia." +
                                "\n\nNadawanie poniższych uprawnień, rozpocznie się po zatwierdzeniu komunikatu.\n\n" +
                                "Zakres wymaganych uprawnień dotyczy:" +
                                "\n1. Aparat – skanowanie kodów kreskowych, zdjęcia w ankiecie, odczyt qrcode konfiguracji" +
                                "\n2. Telefon – wywoływanie połączeń telefonicznych z aplikacji" +
                                "\n3. Lokalizacja – lokalizacja wg adresu kontrahenta lub urządzenia w celu weryfikacji miejsca wizyty" +
                                "\n4. Pamięć – wysyłka dokumentów, zapisanie konfiguracji oraz pliku log aplikacji");
            } else {
                alertdialogbuilder.setTitle("Nadawanie uprawnień")
                        .setMessage("Do prawidłowej pracy aplikacji, należy nadać niezbędne uprawnienia." +
                                "\n\nNadawanie poniższych uprawnień, rozpocznie się po zatwierdzeniu komunikatu.\n\n" +
                                "Zakres wymaganych uprawnień dotyczy:" +
                                "\n1. Aparat – skanowanie kodów kreskowych, odczyt qrcode konfiguracji" +
                                "\n2. Pamięć – wysyłka dokumentów, zapisanie konfiguracji oraz pliku log aplikacji");
            }
            alertdialogbuilder.create().show();

        }
    }

    private void checkSelfPermissions() {
        // Checks again because the user may have granted permissions after the explanation
        // appeared. The request uses code 1 with the same variant-specific array.
        if (lacksPermissions(this, Variant.getVariant() == ApplicationVariant.MobileTrader ? PERMISSIONSMOB : PERMISSIONSOTHERS))
            ActivityCompat.requestPermissions(this, Variant.getVariant() == ApplicationVariant.MobileTrader ? PERMISSIONSMOB : PERMISSIONSOTHERS, 1);
    }

    private void showLicence() {
        if (!_application.isLicenceAccepted()) {
            final Context context = this;
            // Posting defers the start of the licence activity until onCreate has returned,
            // instead of launching from inside it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // The request code is the Licence window value. onActivityResult compares
                    // against the same value to find the licence result.
                    _application.startActivityForResult(context, WindowType.Licence, WindowType.Licence.getValue());
                }
            });
        }
    }

    private void getDatabaseInfo() {
        try {
            _databaseInfo = DatabaseInfo.find();
        } catch (Exception ex) {
            // On failure the exception is reported and _databaseInfo keeps its previous value,
            // which is null on first creation.
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Builds the tree container > _layout > loginPanel, where loginPanel holds the login field,
     * password field, spacer, button, hidden info panel and, when enabled, the fingerprint link.
     * The image is not added here; the orientation listener inserts it.
     */
    private void setupUI() {
        try {
            container = new RelativeLayout(this);
            RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            parentParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            _layout = new Panel(this);

            _layout.setOrientation(LinearLayout.VERTICAL);
            _layout.setGravity(Gravity.CENTER_HORIZONTAL);
            _layout.setPadding(0, _paddingPortrait, 0, 0);
            _layout.setFocusable(true);
            _layout.setFocusableInTouchMode(true);
            _layout.setLayoutParams(parentParams);

            _image = new ImageView(this);
            ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            _image.setLayoutParams(imageParams);

            LinearLayout loginPanel = new LinearLayout(this);
            loginPanel.setOrientation(LinearLayout.VERTICAL);
            ViewGroup.LayoutParams panelParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            loginPanel.setLayoutParams(panelParams);

            ViewGroup.LayoutParams fieldLayout = new ViewGroup.LayoutParams(_editFieldWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

            _loginEdit = new TextBox(this);
            _loginEdit.setLabelText(UserLabel);
            _loginEdit.setLayoutParams(fieldLayout);
            _loginEdit.setSelectAllOnFocus(true);

            _passwordEdit = new TextBox(this);
            _passwordEdit.setLayoutParams(fieldLayout);
            _passwordEdit.setLabelText(PasswordLabel);
            _passwordEdit.setKeyboardType(KeyboardType.Password);
            _passwordEdit.setSelectAllOnFocus(true);

            Button loginButton = new Button(this);
            loginButton.setButtonStyle(ButtonStyle.Red);
            loginButton.setText(LoginLabel);
            loginButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.login_btn_arrow, 0);
            loginButton.setCompoundDrawablePadding(ButtonHorizontalPadding);
            loginButton.setOnClickListener(_onLoginClickListener);

            // Keeps the button's own top and bottom padding, held in these variables despite their
            // names, and replaces only the horizontal padding.
            int paddingLeft = loginButton.getPaddingTop();
            int padingRight = loginButton.getPaddingBottom();
            loginButton.setPadding(ButtonHorizontalPadding, paddingLeft, ButtonHorizontalPadding, padingRight);

            LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonLayout.gravity = Gravity.END;
            loginButton.setLayoutParams(buttonLayout);

            loginByFinger = new TextView(this);
            loginByFinger.setText("Zaloguj odciskiem palca");
            loginByFinger.setTextSize(16);
            loginByFinger.setPadding(ButtonHorizontalPadding, paddingLeft, 10, padingRight);
            loginByFinger.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);

            loginByFinger.setTextColor(getResources().getColor(R.color.textColorPrimary));
            // The lambda cannot throw checked exceptions, so failures are handled here.
            loginByFinger.setOnClickListener((View v) -> {
                try {
                    initFingerLogin();
                } catch (Exception exception) {
                    ExceptionHandler.handleException(exception);
                }
            });
            // Prefills the login that loginUser last saved under "LastLogin" in the app
            // configuration prefs.
            _loginEdit.setText(_appConfig.getValue("LastLogin", ""));

            View loginField = ControlExtension.createExtendedView(this, _loginEdit, loginPanel.getOrientation());
            View passwordField = ControlExtension.createExtendedView(this, _passwordEdit, loginPanel.getOrientation());

            LinearLayout spacer = new LinearLayout(this);
            spacer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SpacerHeight));

            // The info panel starts GONE, and no reference to it is kept, so nothing in this class
            // shows it.
            Panel layout = createInfoLayout(this);

            SharedPreferencesManager sharedPreferencesManager =
                    new SharedPreferencesManager(getApplicationContext(), "logData");

            loginPanel.addView(loginField);
            loginPanel.addView(passwordField);
            loginPanel.addView(spacer);
            loginPanel.addView(loginButton);
            loginPanel.addView(layout);
            // The "FAuthOn" flag in the "logData" preferences controls whether the fingerprint
            // link is added. initFingerLogin turns the flag off when the device cannot use
            // fingerprints.
            boolean setEnabled = sharedPreferencesManager.getBoolean("FAuthOn");
            if (setEnabled) {
                loginPanel.addView(loginByFinger);
            }
            _layout.addView(loginPanel);
            setOnOrientationChanged(_onOrientationChanged);
            container.addView(_layout);
            setContentView(container);
            storeTitleBarHeight();
            // With an existing database and per-user login off, both fields are locked. Outside
            // demo mode, the first user's login and credentials are loaded into ApplicationInfo,
            // as automaticAuthorize does later. In this case fingerprint login is not started
            // automatically.
            if (!_databaseInfo.isEmpty() && !ParameterManager.getBoolean(ParameterType.UserLogin)) {
                _loginEdit.setEnabled(false);
                _passwordEdit.setEnabled(false);
                if (!_application.isDemoVersion()) {
                    User user = User.findFirst();
                    if (user != null) {
                        _loginEdit.setText(user.getLogin());
                        ApplicationInfo appInfo = ApplicationContext.getInstance().getApplicationInfo();
                        if (appInfo != null) {
                            appInfo.setUserId(user.getUserId());
                            appInfo.setUserNameText(user.getName());
                            appInfo.setUserCredential(user.getLogin(), user.getPassword());
                        }
                    }
                }
            } else if (setEnabled) {
                // With a fresh database or per-user login on, and the flag set, the fingerprint
                // prompt starts as soon as the screen is built.
                initFingerLogin();
            }

        } catch (Exception ex) {
            // Any failure while building the screen is reported and the activity closes, leaving
            // no half-built form.
            ExceptionHandler.handleException(ex);
            finish();
        }
    }

    /**
     * Gets the system FingerprintManager, builds a new handler and checks the device.
     * Authentication proceeds when canDeviseUseFingerprint succeeds or getFingerAdded is true. In
     * that case the overlay is shown before auth is prepared and started. Otherwise it turns off
     * the "FAuthOn" preference and shows a warning, so the link is not shown on the next setupUI.
     * A successful scan ends in onFingerAuth.
     */
    public void initFingerLogin() throws Exception {
        fingerprintManager =
                (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        fingerHelper = new FingerprintHandler(this);
        boolean canUseIt = fingerHelper.canDeviseUseFingerprint(fingerprintManager);
        if (canUseIt || fingerHelper.getFingerAdded()) {
            showFingerOverlay();
            fingerHelper.prepareAuth(this);
            fingerHelper.startAuth(this);
        } else {
            SharedPreferencesManager sharedPreferencesManager =
                    new SharedPreferencesManager(getApplicationContext(), "logData");
            sharedPreferencesManager.putBoolean("FAuthOn", false);
            showMessageDialog("Ostrzeżenie", "Logowanie odciskiem palca zostało wyłączone.\n\nBrak odcisku palca w systemie, uruchom ponownie w ustawieniach systemowych aplikacji.", null, "OK", R.drawable.toast_warning_ico);
        }
    }

    @Override
    public void showFingerOverlay() {
        // Changes the window attributes directly. hideFingerOverlay does not undo the dim.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.7f;  // dim 70 %
        getWindow().setAttributes(lp);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated against container only for layout params, with attach false. It is added
        // explicitly below. Each call inflates and adds a new overlay, and the field keeps only
        // the latest one.
        overlayView = inflater.inflate(R.layout.layout_finger_overlay, container, false);

        TextView description = overlayView.findViewById(R.id.finger_description);
        description.setText(R.string.finger_login);

        TextView decline = overlayView.findViewById(R.id.finger_decline);
        decline.setText(R.string.finger_decline);
        // Declining is handled like a failed scan: the overlay is hidden and the handler stops
        // listening.
        decline.setOnClickListener((View v) -> {
            onFingerAuthFailed();
        });

        container.addView(overlayView);
    }

    @Override
    public void hideFingerOverlay() {
        // The overlay is hidden, not removed. onBackPressed tests exactly this visibility to
        // decide what back does.
        overlayView.setVisibility(View.INVISIBLE);
    }

    /**
     * Pyta użytkownika o zamknięcie aplikacji.
     *
     * @throws Exception
     */
    protected void askForClose() throws Exception {
        // Returns early while a close dialog is already showing. The dialog object is created once
        // and reused.
        if (_closeDialogVisible) return;
        _closeDialogVisible = true;
        if (_closeQuestionDialog == null)
            _closeQuestionDialog = new QuestionDialog();
        _closeQuestionDialog.showDialog(this, ExitApplicationText, ExitApplicationAskText, _yesClick, _noClick);
    }

    private void clearPassword() {
        // authorize calls this before the user lookup, so the password field is empty afterwards
        // whether or not the login matched.
        _passwordEdit.setText("");
        _passwordEdit.requestFocus();
    }

    /*Obsługa logowania, w tym - kontrola haseł*/
    protected void handleLogin() throws Exception {
        PackageManager pm = this.getPackageManager();
        android.content.pm.ApplicationInfo ai = pm.getApplicationInfo(this.getPackageName(), 0);
        // Debuggability comes from the installed package's FLAG_DEBUGGABLE bit. Only such builds
        // prefill passwords and log the server name before the normal flow continues.
        boolean isDebuggable = (0 != (ai.flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE));
        if (isDebuggable) {//debuggable variant
            handleDebugLogin();
            showDatabaseName();
        }
        // An empty DatabaseInfo means nothing has been replicated yet. Such a database skips the
        // script check and length checks, and the credentials go straight to loginUser for the
        // first replication.
        boolean isNewDB = _databaseInfo.isEmpty();

        // A demo install with existing data has its schema updated first, so the
        // isActualScriptVersion check below sees the result.
        if (!isNewDB && _application.isDemoVersion()) {
            Updater.updateDataBase();
        }

        if (isNewDB) {
            loginUser();
        } else {
            // A database built by an older script must be replicated, cleared and replicated
            // again. The dialog lists the steps, and its OK starts the first replication.
            if (!Updater.isActualScriptVersion()) {
                showMessageDialog("Ostrzeżenie", String.format(MESSAGE_INSTRUCTION, Updater.getScriptVersion().toLowerCase()),
                        updaterListener, "OK", null);
            } else {
                // With per-user login off, the typed fields are ignored and the first stored user
                // signs in.
                if (!ParameterManager.getBoolean(ParameterType.UserLogin)) {
                    automaticAuthorize();
                } else {
                    // Lengths are character counts of the field text. Example: a 10-character
                    // login and a 126-character password pass the empty check and the login limit,
                    // then hit the password limit of 125 and show that toast.
                    int loginLen = Objects.requireNonNull(_loginEdit.getText()).length();
                    int passwordLen = Objects.requireNonNull(_passwordEdit.getText()).length();

                    if (loginLen <= 0 || passwordLen <= 0) {
                        showToast(Dictionary.getInstance().translate("341de9d6-73de-417e-a958-7769838239e4", "Proszę podać nazwę użytkownika i hasło.", ContextType.UserMessage));
                    } else if (loginLen > MaxLoginLength) {
                        showToast(Dictionary.getInstance().translate("7bbb5684-95d9-4f86-94c0-7884e565b640", "Login nie może być dłuższy niż 250 znaków.", ContextType.UserMessage));
                    } else if (passwordLen > MaxPasswordLength) {
                        showToast(Dictionary.getInstance().translate("7bc351ecb-0b3c-46d5-8153-fe9c547b15a1", "Hasło nie może być dłuższe niż 125 znaków.", ContextType.UserMessage));
                    } else {
                        loginUser();
                    }
                }
            }
        }
    }

    @Override
    public void onFingerAuth() throws Exception {
        // Both stored values are decrypted with the same "login" key name. They are written into
        // the fields and sent through loginUser, so the new-database and script-version checks
        // apply, but handleLogin's length checks do not.
        SharedPreferencesManager sharedPreferencesManager =
                new SharedPreferencesManager(getApplicationContext(), "logData");
        String encryptedLogin = sharedPreferencesManager.getString("encryptedId");
        String encryptedPassword = sharedPreferencesManager.getString("encryptedCode");

        String login = fingerHelper.decryptString("login", encryptedLogin);
        String password = fingerHelper.decryptString("login", encryptedPassword);

        _loginEdit.setText(login);
        _passwordEdit.setText(password);
        loginUser();
    }

    @Override
    public void onFingerAuthFailed() {
        hideFingerOverlay();
        fingerHelper.cancelListening();
    }

    /**
     * Signs in as the first stored User without checking a password. The user's id, name and
     * stored credentials are copied into ApplicationInfo, then the dashboard opens. If there is no
     * user or no ApplicationInfo, only the missing-user toast appears.
     */
    private void automaticAuthorize() throws LibraryException, Exception {
        User user = null;
        ApplicationInfo appInfo = ApplicationContext.getInstance().getApplicationInfo();
        user = User.findFirst();
        if (user != null && appInfo != null) {
            appInfo.setUserId(user.getUserId());
            appInfo.setUserNameText(user.getName());
            appInfo.setUserCredential(user.getLogin(), user.getPassword());
            loadDashboard();
        } else {
            Toast.makeText(getApplicationContext(), MissingUserText, Toast.LENGTH_SHORT).show();
        }
    }

    private final OnClickListener updaterListener = new OnClickListener() {
        @Override
        public boolean onClick(View v) throws Exception {
            runSynchronization();
            return false;
        }
    };

    private void loadDashboard() throws LibraryException, Exception {
        // Refreshes the last open day report before the dashboard starts, so the dashboard opens
        // with current report data.
        _application.getLastOpenDayReport();
        _application.startActivity(WindowType.Dashboard, false);
    }

    /*Pokazuje w logach nazwę wybranego serwera synchronizacji*/
    private void showDatabaseName() {
        // Logs the name only when a server is selected and its name is not empty.
        SynchronizationServerManager serverManager = new SynchronizationServerManager();
        SynchronizationServerInfo selectedServerInfo = serverManager.getSelectedServer();
        if (selectedServerInfo != null) {
            String selectedServerName = selectedServerInfo.getName();
            if (selectedServerName.length() > 0) {
                Logger.logMessage(Logger.LogType.Debug, String.format("Nazwa serwera: %s", selectedServerName));
            }
        }
    }


    /*Logowanie użytkownika*/
    private void loginUser() throws Exception {
        // The login is saved as LastLogin before any check, so even a failed attempt prefills it
        // next time. The password is encoded with the system id from ReplicationPref to match the
        // stored user record. ApplicationInfo receives the plain password.
        String login = Objects.requireNonNull(_loginEdit.getText()).toString();
        _appConfig.setValue("LastLogin", login);
        _appConfig.Save();
        String password = Objects.requireNonNull(_passwordEdit.getText()).toString();
        String passwordWapro = ValueEncoder.encryptPassword(password, new ReplicationPref(Application.getInstance().getApplication().getApplicationContext()).getSystemId());
        boolean isNewDatabase = _databaseInfo.isEmpty();
        ApplicationInfo appInfo = ApplicationContext.getInstance().getApplicationInfo();
        appInfo.setUserCredential(login, password);
        appInfo.setEmptyDatabase(isNewDatabase);

        // For an empty database, login and encrypted password are kept in ReplicationPref, for the
        // replication started just below.
        if (isNewDatabase) {
            ReplicationPref replicationPref = new ReplicationPref(Application.getInstance().getApplication().getApplicationContext());
            replicationPref.setLogin(login);
            replicationPref.setPassword(replicationPref.encryptValue(password));
            replicationPref.Save();
        }

        // New database: replicate. Old script version: show the instruction dialog. Otherwise look
        // up the user with the encoded password.
        if (isNewDatabase) {
            runSynchronization();
        } else if (!Updater.isActualScriptVersion()) {
            showMessageDialog("Ostrzeżenie", String.format(MESSAGE_INSTRUCTION, Updater.getScriptVersion().toLowerCase()),
                    updaterListener, "OK", null);
        } else {
            authorize(login, passwordWapro);
        }
    }

    /**
     * Matches the user by login and encoded password. Credentials were already set by loginUser,
     * so only id and name are added before the dashboard opens. On no match a toast is shown and
     * the cleared password field keeps focus.
     */
    private void authorize(String login, String passwordWapro) throws Exception {
        clearPassword();

        ApplicationInfo appInfo = ApplicationContext.getInstance().getApplicationInfo();
        User user = User.find(login, passwordWapro);
        if (user != null) {
            appInfo.setUserId(user.getUserId());
            appInfo.setUserNameText(user.getName());
            loadDashboard();
        } else {
            Toast.makeText(getApplicationContext(), MissingUserText, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called only in debuggable builds and only when the password field is empty. It fills in a
     * preset password for a few known logins. Any login starting with "wapro" gets the login
     * itself as its password, overriding the earlier choice. Other logins get an empty password.
     */
    private void handleDebugLogin() {
        int passwordLength = Objects.requireNonNull(_passwordEdit.getText()).length();
        if (passwordLength == 0) {
            String login = Objects.requireNonNull(_loginEdit.getText()).toString();
            String password = "";
            if (login.equals("operator1"))
                password = "PASSWORD_PLACEHOLDER";
            else if (login.equals("user1")) {
                password = "user1234";
            }
            if (login.startsWith("wapro"))
                password = login;

            _passwordEdit.setText(password);
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="[------------ MENU EVENTS ------------]">
    @Override
    public void onBackPressed() {
        // A visible fingerprint overlay takes priority, so back cancels the scan instead of
        // offering to close the app.
        if (overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
            onFingerAuthFailed();
        } else {
            try {
                askForClose();
                _closeDialogVisible = false;
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case ClearDatabase:
                    // The non-cancelable spinner blocks the screen until the worker thread below
                    // dismisses it.
                    _progressDialog = new ProgressDialog(this);
                    _progressDialog.setCancelable(false);
                    _progressDialog.setMessage(DatabaseCleaningText + PleaseWaitText);
                    _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    _progressDialog.show();

                    // Clearing runs off the UI thread. Afterwards the server list is cleared and
                    // DatabaseInfo reloaded, so the next login sees an empty database and goes to
                    // replication.
                    new Thread(new Runnable() {
                        public void run() {
                            synchronized (this) {
                                try {
                                    Application.getInstance().getApplication().clearDatabase();
                                    SynchronizationServerManager serverManager = new SynchronizationServerManager();
                                    serverManager.clear();
                                    _databaseInfo = DatabaseInfo.find();
                                    if (_progressDialog.isShowing()) {
                                        _progressDialog.dismiss();
                                        _progressDialog = null;
                                    }
                                } catch (Exception ex) {
                                    _progressDialog.dismiss();
                                    ExceptionHandler.handleException(ex);
                                }
                            }
                        }
                    }).start();

                    return true;
                case RevertDatabase:
                    // Restoring needs read access to storage. If it is missing, the system request
                    // starts and the menu choice ends; the user must pick the item again after
                    // granting.
                    if (lacksPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);
                        return false;
                    }
                    // Only opens the confirmation dialog. The restore itself runs from the
                    // dialog's Yes button.
                    revertDataBaseAsk();
                    try {
                        UserMessage userMessage = new UserMessage(new Entity(EntityType.UserMessage.getValue()));
                        userMessage.setMessageDate(new Date());
                        userMessage.setStatus(20);
                        userMessage.setMessageBody("Przywrócono bazę danych z pamięci urządzenia mobilnego");
                        userMessage.persist();
                    } catch (Exception e) {
                        showToast(e.getMessage());
                    }
                    return false;
                case DumpDatabase:
                    // Write permission is requested only below Android 13, which matches the "13"
                    // permission arrays used there.
                    if (lacksPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
                        return false;
                    }
                    // The dump result text is always shown as a toast. It is also persisted as a
                    // UserMessage when a user id greater than zero is set in ApplicationInfo.
                    String result = DatabaseDumper.dumpDatabase(this);
                    try {
                        if (ApplicationContext.getInstance().getApplicationInfo().getUserId() > 0) {
                            UserMessage userMessage = new UserMessage(new Entity(EntityType.UserMessage.getValue()));
                            userMessage.setMessageDate(new Date());
                            userMessage.setStatus(10);
                            userMessage.setMessageBody(result);
                            userMessage.persist();
                        }
                    } catch (Exception e) {
                        showToast("Błąd\n" + e.getMessage());
                    }
                    showToast(result);
                    return true;
                case DumpCrashReport:
                    if (lacksPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
                        return false;
                    }
                    // Writes the crash report file kept by the application. Storage permission
                    // follows the same Android 13 rule as the dump.
                    CrashReportDumper.dumpCrashReport(this, Application.getInstance().getApplication().getCrashReportFile());
                    return false;
                default:
                    return super.onOptionsItemSelected(item);
            }
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
        return false;
    }

    private void revertDataBaseAsk() {
        try {
            // Yes runs revertDataBase. No has no listener and only closes the dialog.
            showMessageDialog(
                    ReverteDataBaseTitle,
                    ReverteDataBaseMsg,
                    new OnClickListener() {
                        @Override
                        public boolean onClick(View view) {
                            revertDataBase();
                            return true;
                        }
                    },
                    "Tak",
                    null,
                    "Nie",
                    R.drawable.warning
            );
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    private void revertDataBase() {
        try {
            // Order matters: the current connector is destroyed before the database is recreated.
            // The saved copy is applied next, and only then are DatabaseInfo and the data cache
            // reloaded, so later logins see the restored data.
            DatabaseInitializer databaseInitializer = new DatabaseInitializer(this);
            DataBaseManager dataBaseManager = DataBaseManager.getInstance(getApplicationContext());
            dataBaseManager.getDbManager(Configuration.getDatabaseName()).destroyDbConnector();
            databaseInitializer.createDatabase(_application.isDemoVersion());
            DatabaseDumper.revertDatabase(getApplicationContext());
            _databaseInfo = DatabaseInfo.find();
            Initializer.getInstance().initializeElements(InitializeLevel.DataCache);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt each time it is prepared, so parameter changes, for example after a
        // restore, show up immediately.
        menu.clear();

        if (Debug.isDebug())
            menu.add(Menu.NONE, ClearDatabase, Menu.NONE, ClearDatabaseText);

        // The parameter value picks the items: 2 gives dump only, 3 restore only, 4 both, and any
        // other value neither. When reading the parameter throws, the value stays 1, so example: a
        // failed read shows only the crash report item.
        Integer canRevert = 1;
        try {
            canRevert = ParameterManager.getInteger(ParameterType.CanRevertDataBase);
        } catch (Exception e) {
        }

        if (canRevert == 3 || canRevert == 4) {
            menu.add(Menu.NONE, RevertDatabase, Menu.NONE, RevertDatabaseText);
        }
        if (canRevert == 2 || canRevert == 4) {
            menu.add(Menu.NONE, DumpDatabase, Menu.NONE, DumpDatabaseText);
        }

        // The crash report item is always present, whatever the parameter says.
        menu.add(Menu.NONE, DumpCrashReport, Menu.NONE, DumpCrashReportText);
        return true;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="[------------ LAYOUT SETUP ------------]">

    private void storeTitleBarHeight() {
        // Measures the title bar's parent once the view has been laid out, by posting to it, and
        // stores that height in DisplayMeasure. Nothing is stored when no title view is found.
        View titleView = this.getWindow().findViewById(android.R.id.title);
        if (titleView != null && (View) titleView.getParent() != null) {
            titleView.post(new Runnable() {
                @Override
                public void run() {
                    View parent = (View) LoginActivity.this.getWindow().findViewById(android.R.id.title).getParent();
                    DisplayMeasure.getInstance().setTitleHeight(parent.getHeight());
                }
            });
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="[------------ SYNCHRONIZATION ------------]">

    private void runSynchronization() throws Exception {
        // Without a connection, the system settings screen opens instead, and the user has to
        // start login again once connected.
        boolean isConnected = Connectivity.isConnected(this);
        if (isConnected) {
            _application.getLastOpenDayReport();
            synchronize();
        } else {
            Intent intent = new Intent("android.settings.SETTINGS");
            startActivity(intent);
        }
    }

    private void synchronize() throws Exception {
        _application.startActivity(WindowType.Replication);
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="[------------ LAYOUT ELEMENTS CREATION ------------]">

    private Panel createInfoLayout(Context context) {
        // Builds a hidden panel holding a two-colour separator and a text line with an error icon.
        // The panel is returned without text.
        Panel layout = new Panel(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(InfoHorizontalPadding, InfoTopPadding, InfoHorizontalPadding, 0);
        layout.setVisibility(View.GONE);

        VerticalSpacer spacer = createSpacer(context);
        TextView textView = createTextView(context);
        layout.addView(spacer);
        layout.addView(textView);

        return layout;
    }

    private VerticalSpacer createSpacer(Context context) {
        VerticalSpacer spacer = new VerticalSpacer(context);
        spacer.setTopLineColor(Color.rgb(24, 32, 51));
        spacer.setBottomLineColor(Color.rgb(49, 62, 90));
        return spacer;
    }

    private TextView createTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(InfoTextColor);
        ViewGroup.LayoutParams textViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(textViewParams);
        textView.setPadding(0, InfoTopPadding, 0, 0);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_error, 0, 0, 0);
        textView.setCompoundDrawablePadding(InfoTextPadding);

        return textView;
    }
    //</editor-fold>

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling the licence window closes the login screen. Any other result records
        // acceptance, and the next onResume can then ask for permissions.
        if (requestCode == WindowType.Licence.getValue()) {
            if (resultCode == RESULT_CANCELED) {
                finish();
            } else {
                _application.setAcceptLicence();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
