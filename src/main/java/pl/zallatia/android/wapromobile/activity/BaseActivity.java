/*
 * Serves as the common base for the app's screens. It layers window setup, key routing, menus,
 * dialogs, permission prompts and device scanner support on top of the compat activity. In
 * onCreate it either redirects to the splash screen or reads intent extras, registers itself with
 * the application and styles the window. The lifecycle callbacks then drive the shared parts: the
 * static barcode reader is claimed on resume, released on pause and closed on destroy, the
 * low-memory poller runs between start and stop, and listener lists are emptied when a finishing
 * activity stops. Key presses pass through the G2W scan-key handlers once a model is detected
 * during receiver registration, then go to search and back listeners, and menus are rebuilt from
 * menu-supporting views found in the content tree.
 */
package pl.zallatia.android.wapromobile.activity;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.FontManager;
import ZallaTia.Common.IActivity;
import ZallaTia.Common.OnActivityResult;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Common.OnBackButtonPressed;
import ZallaTia.Common.OnOrientationChanged;
import ZallaTia.Common.OnSearchButtonPressed;
import ZallaTia.Common.RefreshManager;
import ZallaTia.Common.Validation.IBindingSupport;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.IApplication;
import ZallaTia.Controls.IMenuSupport;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;

import com.honeywell.aidc.AidcManager;
import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.TriggerStateChangeEvent;
import com.honeywell.aidc.UnsupportedPropertyException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import pl.zallatia.android.opt.presentation.shared.DataTask;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.common.LoginActivity;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.activity.common.SplashScreenActivity;
import pl.zallatia.android.wapromobile.activity.document.BaseListDocumentActivity;
import pl.zallatia.android.wapromobile.barcodescanner.BarcodeBroadcastReceiver;
import pl.zallatia.android.wapromobile.barcodescanner.BarcodeScannerConfiguration;
import pl.zallatia.android.wapromobile.entity.gps.GpsSupportProcessor;

/**
 * Each instance registers itself as both barcode listener and trigger listener on the shared
 * reader, so subclasses receive reader callbacks by overriding these methods.
 */
public abstract class BaseActivity extends AppCompatActivity implements IActivity, BarcodeReader.BarcodeListener,
BarcodeReader.TriggerListener
{

    private static final float TitleBarTextFontSize = 14f;
    /**
     * Title bar colours used by getGradient: the start and end colours fill the top half and the
     * plain colour fills the bottom half.
     */
    private static final int _titleBarColor = 0xFF0B2A55;
    private static final int _titleBarStartGradientColor = 0xFF687B95;
    private static final int _titleBarEndGradientColor = 0xFF1D3A62;
    /**
     * Id returned by the application when this activity registers in onCreate, and handed back to
     * it on removal in onDestroy.
     */
    protected int _uniqueContainerId;
    /**
     * Stays 0 until onCreate reads the current configuration; onConfigurationChanged compares
     * against it to skip notifications that repeat the same orientation.
     */
    protected int _lastOrientation = 0;
    protected String _title = null;
    protected View _contentView;
    /**
     * Outcome flag handed to the application's removeActivity when the activity is destroyed; set
     * through setSuccess.
     */
    protected boolean _success = false;
    /**
     * Menu button added by AddSpecialMenuButton; its tag holds a Boolean that decides whether
     * showPopupMenu uses the popup or the options menu.
     */
    protected Button _openMenuButton = null;
    /**
     * Reused dialog instances: this one serves the single-button showMessageDialog and the next
     * one the action variant; onDestroy closes both.
     */
    protected MessageDialog _simpleDialog = null;
    protected MessageDialog _askDialog = null;
    protected OnOrientationChanged _onOrientationChanged;

    /**
     * Static, so one reader is shared by every BaseActivity instance; it is created asynchronously
     * in activeHoneywellReader and set back to null in onDestroy.
     */
    public static BarcodeReader barcodeReader;
    private AidcManager managerAidc;

    /**
     * Created only on the normal onCreate path, so it stays null when the activity redirects to
     * the splash screen; onStart and onStop check for that.
     */
    private Handler timerLowMemoryHandler = null;
    /**
     * Format string for low-memory toasts; its %d receives the used-memory percentage.
     */
    private static final String LOW_MEMORY_MESSAGE = "Pozosta\u0142o mniej ni\u017c %d%% dost\u0119pnej pami\u0119ci.";
    private static final String CRITICAL_MEMORY_MSG = "Okno zosta\u0142o zamkni\u0119te z powodu braku pami\u0119ci.";
    private boolean _loadBackgroundDrawable;
    /**
     * Tick counter for timerLowMemoryTask; it alternates between 0 and 1, so memory is checked on
     * every second tick.
     */
    private int currentTime = 0;
    /**
     * Last warning shown, so the same message is not toasted again on every check.
     */
    private String oldMessage = "";
    private boolean taskCanDoWork = true;
    /**
     * DataTasks tied to this screen; the three task lifecycle methods below hide their progress,
     * show it again or cancel them.
     */
    private final List<DataTask> tasks = new ArrayList<>();

    /**
     * Builds the property map applied to the reader after creation. It enables the listed
     * symbologies, turns some others off, caps Code 39 length at 10, and sets window mode,
     * bad-read notification and the decoder timeout. A new map is built on each call, so a
     * subclass can override it to change the set.
     */
    public Map<String, Object> getHoneywellScannerProperties() {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("DEC_CODE128_ENABLED", true);
        properties.put("DEC_GS1_128_ENABLED", true);
        properties.put("DEC_QR_ENABLED", true);
        properties.put("DEC_CODE39_ENABLED", true);
        properties.put("DEC_DATAMATRIX_ENABLED", true);
        properties.put("DEC_UPCA_ENABLE", true);
        properties.put("DEC_EAN13_ENABLED", true);
        // Set EAN13 check digit transmit
        properties.put("DEC_EAN13_CHECK_DIGIT_TRANSMIT", true);

        // Disable some symbologies
        properties.put("DEC_AZTEC_ENABLED", false);
        properties.put("DEC_CODABAR_ENABLED", false);
        properties.put("DEC_I25_ENABLED", false);
        properties.put("DEC_PDF417_ENABLED", false);

        // Set Max Code 39 barcode length
        properties.put("DEC_CODE39_MAX_LENGTH", 10);

        // Turn on window mode decoding
        properties.put("DEC_WINDOW_MODE", true);

        // Enable bad read notification
        properties.put("NTF_BAD_READ_ENABLED", true);

        properties.put("DEC_DECODER_TIMEOUT", 400);
        return properties;
    }

    /**
     * Creation is asynchronous: the reader only exists once the callback runs, so code reading
     * barcodeReader right after this call may still see null or its previous value.
     */
    public void activeHoneywellReader() {
        AidcManager.create(this, new AidcManager.CreatedCallback() {

            @Override
            public void onCreated(AidcManager aidcManager) {
                // Kept so onDestroy can close the manager.
                managerAidc = aidcManager;
                // A failure to create the reader is swallowed; barcodeReader keeps its previous
                // value and the null check below decides whether listeners and properties are
                // attached.
                try {
                    barcodeReader = aidcManager.createBarcodeReader();
                } catch (Exception e) {
                }

                if (barcodeReader != null) {
                    barcodeReader.addBarcodeListener(BaseActivity.this);
                    try {
                        // An unsupported trigger mode is ignored, and setup continues with the
                        // trigger listener and the property map.
                        barcodeReader.setProperty("TRIG_CONTROL_MODE", "autoControl");
                    } catch (UnsupportedPropertyException e) {
                    }
                    // register for trigger events
                    barcodeReader.addTriggerListener(BaseActivity.this);

                    barcodeReader.setProperties(getHoneywellScannerProperties());

                }
            }
        });
    }

    /**
     * A task stays in the list until onDestroyTasks runs, or until an onResumeTasks pass finds
     * every task completed.
     */
    public void addTask(DataTask task) {
        tasks.add(task);
    }

    /**
     * Hides each task's progress and cancels it with true, then empties the list so later
     * lifecycle calls touch none of these tasks again.
     */
    public void onDestroyTasks() {
        for (DataTask task : tasks) {
            task.hideProgess();
            task.cancel(true);
        }
        tasks.clear();
    }

    /**
     * Only hides progress; tasks keep running and stay registered so onResumeTasks can show them
     * again.
     */
    public void onPauseTasks() {
        for (DataTask task : tasks) {
            task.hideProgess();
        }
    }

    /**
     * Shows progress again for unfinished tasks. The list is cleared only when every task has
     * completed, and an empty list also counts as complete. With one finished and one running
     * task, the running one shows progress and nothing is removed.
     */
    public void onResumeTasks() {
        boolean removeAll = true;
        for (DataTask task : tasks) {
            if (!task.isJobCompleted()) {
                removeAll = false;
                task.showProgress();
            }
        }
        if (removeAll) {
            tasks.clear();
        }
    }

    @Override
    public void onBarcodeEvent(final BarcodeReadEvent event) {
        this.runOnUiThread(new Runnable() {
            public void run() {
            }
        });

    }

    @Override
    public void onFailureEvent(final BarcodeFailureEvent event) {
    }

    /**
     * Receives changes of the scan trigger state.
     */
    @Override
    public void onTriggerEvent(TriggerStateChangeEvent event) {
    }

    /**
     * Uses the landscape background for ORIENTATION_LANDSCAPE and the other drawable for every
     * other value, including undefined, and sets it on the window.
     */
    private void changeBackground(int orientation)
    {
        Resources res = getResources();
        Drawable background;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            background = ResourcesCompat.getDrawable(res, R.drawable.backgroundh, null);
        }
        else
        {
            background = ResourcesCompat.getDrawable(res, R.drawable.backgroundv, null);
        }
        getWindow().setBackgroundDrawable(background);
    }

    /**
     * Vertical gradient over the given height: positions 0 to 0.5 blend the start colour into the
     * end colour, and 0.5 to 1 are the solid title colour, giving a hard step at mid-height. With
     * height 48 the top 24 pixels fade and the bottom 24 are flat; CLAMP extends the edge colours
     * beyond that range.
     */
    private ShapeDrawable getGradient(int height)
    {
        int[] colors = { _titleBarStartGradientColor, _titleBarEndGradientColor, _titleBarColor, _titleBarColor };
        float[] position = { 0f, 0.5f, 0.5f, 1 };

        LinearGradient linearGradient = new LinearGradient(0, 0, 0, height, colors, position, Shader.TileMode.CLAMP);
        ShapeDrawable shape = new ShapeDrawable(new RectShape());
        shape.getPaint().setShader(linearGradient);

        return shape;
    }

    /**
     * Styles the platform title view if the window has one and treats its parent as the title bar.
     * The gradient is applied in a posted runnable because the bar's height is only known after
     * layout, and getHeight would still be 0 at this point.
     */
    private void createTitleBarBackground() {
        View titleTextView = getWindow().findViewById(android.R.id.title);

        if (titleTextView != null) {
            TextView textView = (TextView) titleTextView;
            textView.setTypeface(FontManager.getInstance().getBoldFont());
            textView.setTextSize(TitleBarTextFontSize);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setSingleLine();

            ViewParent parent = titleTextView.getParent();

            if (parent instanceof View) {
                // Kept so showTitle can change its visibility later.
                _titleBar = (View) parent;
                _titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        _titleBar.setBackgroundDrawable(getGradient(_titleBar.getHeight()));
                    }
                });
            }
        }
    }

    /**
     * Switches the window between the always-visible and always-hidden soft input states.
     */
    public void showKeyboard(boolean showKeyboard){
        getWindow().setSoftInputMode(showKeyboard ? WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE :
                                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public int getContainerId()
    {
        ExceptionHandler.handleException(null);
        return 0;
    }

    /**
     * Stays -1 until the normal path of onCreate sets it to 0.
     */
    private int _containerBaseViewId = -1;
    @Override
    public int getContainerBaseViewId()
    {
        return _containerBaseViewId;
    }

    /**
     * Private and assigned only in onCreate, which sets it to 0.
     */
    private int _uniqueCommandContainerId;
    @Override
    public int getUniqueContainerId()
    {
        return _uniqueContainerId;
    }

    @Override
    public int getUniqueCommandContainerId()
    {
        return _uniqueCommandContainerId;
    }

    @Override
    public View getContentView()
    {
        return _contentView;
    }

    /**
     * The setContentView overloads that take a View record it, so getContentView, menu building
     * and removeBindings all walk the same tree.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        _contentView = view;
        super.setContentView(view, params);
    }

    /**
     * After inflation the layout root is the first child of the android.R.id.content frame;
     * storing it keeps _contentView in step for the layout-id variant.
     */
    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        ViewGroup contentParent = findViewById(android.R.id.content);
        _contentView = contentParent.getChildAt(0);
    }

    @Override
    public int getOrientation()
    {
        return _lastOrientation;
    }

    /**
     * The background swap and the listener call happen only when the orientation actually changes.
     * _lastOrientation is updated on every call, so the next comparison uses the newest value.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;

        if (orientation != _lastOrientation)
        {
            if (_loadBackgroundDrawable)
            {
                changeBackground(orientation);
            }

            if (_onOrientationChanged != null)
            {
                _onOrientationChanged.orientationChanged(orientation);
            }
        }

        _lastOrientation = orientation;
    }

    /**
     * When set, back presses that no listener handles are swallowed; see handleBackKey.
     */
    private boolean _ignoreBackKey = false;
    private int _commandContainerId;

    /**
     * The requested visibility is kept separately, so showTitle can record it even while no title
     * bar view is known.
     */
    private int _titleBarVisibility = View.VISIBLE;
    public View _titleBar;
    /**
     * The reader configuration is built before the split below, so onPause, onResume and onDestroy
     * can read it on both paths.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        _barcodeScannerConf = new BarcodeScannerConfiguration(Application.getInstance().getApplication()
                .getApplicationContext());

        // On API 33 and later, back gestures go through the dispatcher; this callback routes them
        // into onBackPressed so the back listeners still apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    1000,
                    new OnBackInvokedCallback() {
                        @Override
                        public void onBackInvoked() {
                            onBackPressed();
                        }
                    });
        }

        WaproMobileApplication waproApp = (WaproMobileApplication) getApplication();

        // Any activity other than LoginActivity that starts before the application is initialised
        // is replaced by the splash screen. The splash screen launches in a new task from the
        // application context, and this activity finishes and skips all the setup below, so later
        // lifecycle methods see default field values.
        if (!waproApp.isInitialized() && this.getClass() != LoginActivity.class)
        {
            Intent intent = new Intent(waproApp, SplashScreenActivity.class);
            // start the splash screen in a new task
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            waproApp.startActivity(intent);
            finish();
        }
        else
        {
            // These three container ids are private and assigned nowhere else, so they keep 0 for
            // the activity's life.
            _commandContainerId = 0;
            _uniqueCommandContainerId = 0;
            _containerBaseViewId = 0;
            Bundle bundle = getIntent().getExtras();

            if (bundle != null)
            {
                // Window features only take effect if they are requested before content is set;
                // the extras select the no-title and indeterminate-progress features.
                if (bundle.getBoolean("hideTitleBar", false))
                {
                    requestWindowFeature(Window.FEATURE_NO_TITLE);
                }

                if (bundle.getBoolean("showProgress", false))
                {
                    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
                }

                if (bundle.getBoolean("loadBackground", false))
                {
                    _loadBackgroundDrawable = true;
                }
            }

            // Without an extras bundle the windowId is 0. The id returned by addActivity
            // identifies this instance when onDestroy removes it.
            int windowId = bundle != null ? bundle.getInt("windowId") : 0;
            WaproMobileApplication application = (WaproMobileApplication) getApplicationContext();
            _uniqueContainerId = application.addActivity(windowId, this);

            // blockBackButton counts as false when the extra is absent.
            boolean ignoreBackKey = bundle != null && bundle.getBoolean("blockBackButton");

            setIgnoreBackKey(ignoreBackKey);

            // Seeded from the current configuration, so the first onConfigurationChanged reacts
            // only to a real change.
            _lastOrientation = getResources().getConfiguration().orientation;

            if (_loadBackgroundDrawable)
            {
                changeBackground(_lastOrientation);
            }

            createTitleBarBackground();

            // A handler created here is bound to the current thread's looper, and the low-memory
            // task runs on it.
            timerLowMemoryHandler = new Handler();
        }
    }

    /**
     * Closing the activity is the whole handling for the home item; every other item falls through
     * to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setDisplayHomeAsUpEnabled(boolean displayHomeAsUpEnabled) {
        final ActionBar actionBar = this.getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(displayHomeAsUpEnabled);
        }
    }

    /**
     * Teardown order: close both dialogs, remove the activity from the application with the
     * _success flag, then detach the shared reader's listeners and close the reader and the
     * manager when the configured reader matches. Because barcodeReader is static, setting it to
     * null affects every instance. Any exception goes to ExceptionHandler, and super.onDestroy
     * runs in finally whatever happens.
     */
    @Override
    protected void onDestroy()
    {
        try
        {
            if (_simpleDialog != null)
            {
                _simpleDialog.closeDialog();
            }

            if (_askDialog != null)
            {
                _askDialog.closeDialog();
            }

            WaproMobileApplication waproApp = (WaproMobileApplication) getApplicationContext();
            waproApp.removeActivity(_uniqueContainerId, _success);
            if(barcodeReader!=null && _barcodeScannerConf.getUseReader() == BARCODESCANNER_HONEYWELL) {
                // unregister barcode event listener honeywell
                barcodeReader.removeBarcodeListener(this);

                // unregister trigger state change listener
                barcodeReader.removeTriggerListener(this);
            }

            if(barcodeReader!=null && _barcodeScannerConf.getUseReader() == BARCODESCANNER_HONEYWELL) {
                barcodeReader.close();
                barcodeReader = null;
            }
            if(managerAidc!=null && _barcodeScannerConf.getUseReader() == BARCODESCANNER_HONEYWELL) {
                managerAidc.close();
            }

        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }
        finally
        {
            super.onDestroy();
        }
    }

    /**
     * Stops the low-memory poller. For a finishing activity the refresh manager is reactivated,
     * and cleanup runs after the state listener's onStop because doCleanup clears that listener.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if(timerLowMemoryHandler != null){
            timerLowMemoryHandler.removeCallbacks(timerLowMemoryTask);
        }
        boolean finishing = isFinishing();
        if (finishing)
        {
            RefreshManager.getInstance().setActive(true);
        }

        if (_activityStateChanged != null)
        {
            _activityStateChanged.onStop();
        }

        if (finishing)
            doCleanup();
    }

    private OnActivityResult _activityResult;
    private OnActivityStateChanged _activityStateChanged;

    /**
     * When a G2W model was detected, its scan keys are processed first. The search key is then
     * offered to the search listeners, and anything they leave unhandled goes to the default
     * handler. An exception is reported and the key counts as unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(modelType != null) {
            onKeyDownG2W(keyCode, event);
        }
        boolean handled = false;

        try
        {
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_SEARCH:
                    handled = handleSearchKey();
                    break;
            }

            if (!handled)
            {
                handled = super.onKeyDown(keyCode, event);
            }
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }

        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // G2W key-up processing runs only after model detection; the default key-up handling
        // always follows.
        if(modelType != null)
        {
            onKeyUpG2W(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The default back behaviour runs only when handleBackKey returns true; exceptions from
     * listeners are reported instead of propagating.
     */
    @Override
    public void onBackPressed()
    {
        try
        {
            if (handleBackKey()) {
                super.onBackPressed();
            }
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Offers the key to the search listeners in registration order and stops at the first one that
     * returns true.
     */
    private boolean handleSearchKey() throws Exception
    {
        boolean handled = false;
        Iterator<OnSearchButtonPressed> i = _searchButtonPressedList.iterator();

        while (i.hasNext() && !handled)
            handled = i.next().pressed();

        return handled;
    }

    /**
     * Asks the listeners in registration order until one returns true. The result is true only if
     * no listener handled the press and _ignoreBackKey is off. Unhandled with ignore on gives
     * !(true) = false, unhandled with ignore off gives !(false) = true, and handled gives !(true)
     * = false.
     */
    protected boolean handleBackKey() throws Exception
    {
        boolean handled = false;
        Iterator<OnBackButtonPressed> i = _backButtonPressedList.iterator();

        while (i.hasNext() && !handled)
            handled = i.next().pressed();

        // true means the default back handling should run
        return !((!handled && _ignoreBackKey) ? true : handled);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        _contentView = view;
    }

    @Override
    public void setIgnoreBackKey(boolean value)
    {
        _ignoreBackKey = value;
    }

    @Override
    public void setOnOrientationChanged(OnOrientationChanged onOrientationChangedEvent)
    {
        _onOrientationChanged = onOrientationChangedEvent;
    }

    /**
     * Stores the title and shows it with a white title colour.
     */
    @Override
    public void setWindowTitle(String title)
    {
        _title = title;
        setTitleColor(Color.WHITE);
        setTitle(_title);
    }

    /**
     * Does nothing when the activity has no support action bar.
     */
    @Override
    public void setSubtitle(String title)
    {
        final ActionBar actionBar = this.getSupportActionBar();

        if (actionBar != null)
        {
            actionBar.setSubtitle(title);
        }
    }

    @Override
    public void showToast(String message)
    {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Menu icon edge in pixels: 28 scaled through DisplayMeasure once, when the class is
     * initialised.
     */
    static int iconSize = DisplayMeasure.getInstance().scalePixelLength(28);

    @Override
    public Resources getResources()
    {
        return super.getResources();
    }

    /**
     * Defaults: margins 40 and 30, blue menu icons for the normal and pressed states, and no
     * focused state (-1).
     */
    @Deprecated
    protected void AddSpecialMenuButton(RelativeLayout layoutMain)
    {
        AddSpecialMenuButton(layoutMain, 40, 30, R.drawable.ico_menu_blue_64x64_transparent,
                R.drawable.ico_menu_blue_64x64, -1);
    }

    @Deprecated
    protected void AddSpecialMenuButton(RelativeLayout layoutMain, int leftRightMargin, int topBottomMargin)
    {
        AddSpecialMenuButton(layoutMain, leftRightMargin, topBottomMargin, R.drawable.ico_menu_blue_64x64_transparent,
                R.drawable.ico_menu_blue_64x64, -1);
    }

    /**
     * Same as the margin overload, but afterwards stores enabled in the tag, which showPopupMenu
     * reads to choose the popup over the options menu.
     */
    @Deprecated
    protected void AddSpecialMenuButton(RelativeLayout layoutMain, int leftRightMargin, int topBottomMargin,
                                        boolean enabled)
    {
        AddSpecialMenuButton(layoutMain, leftRightMargin, topBottomMargin, R.drawable.ico_menu_blue_64x64_transparent,
                R.drawable.ico_menu_blue_64x64, -1);
        _openMenuButton.setTag(enabled);
    }

    @Deprecated
    protected void AddSpecialMenuButton(RelativeLayout layoutMain, int drawableNormal, int drawablePressed,
                                        int drawableFocused)
    {
        AddSpecialMenuButton(layoutMain, 40, 30, drawableNormal, drawablePressed, drawableFocused);
    }

    /**
     * Places a wrap-content button at the top right of layoutMain, with margins scaled through
     * DisplayMeasure. The tag starts as false, so clicks open the options menu unless a caller
     * sets it to true. A PopupMenu anchored to the button is created here and reused by
     * showPopupMenu.
     */
    @Deprecated
    protected void AddSpecialMenuButton(RelativeLayout layoutMain, int leftRightMargin, int topBottomMargin,
                                        int drawableNormal, int drawablePressed, int drawableFocused)
    {
        RelativeLayout.LayoutParams layoutParams;
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DisplayMeasure.getInstance().scalePixelLength(leftRightMargin);
        layoutParams.rightMargin = DisplayMeasure.getInstance().scalePixelLength(topBottomMargin);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        _openMenuButton = new Button(this);
        _openMenuButton.setTag(false);
        _openMenuButton.setLayoutParams(layoutParams);

        StateListDrawable stateListDrawable = getStateListDrawable(drawableNormal, drawablePressed, drawableFocused);
        _openMenuButton.setBackgroundDrawable(stateListDrawable);

        _openMenuButton.setOnClickListener(view -> showPopupMenu());

        popup = new PopupMenu(this, _openMenuButton);
        layoutMain.addView(_openMenuButton);
    }

    /**
     * States are added pressed, then focused, then the empty default. StateListDrawable uses the
     * first entry that matches, so the catch-all must come last or it would hide the others. An id
     * of -1 leaves that state out.
     */
    protected StateListDrawable getStateListDrawable(int drawableNormal, int drawablePressed, int drawableFocused) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        if (drawablePressed != -1)
        {
            stateListDrawable.addState(new int[]
                    { android.R.attr.state_pressed }, ResourcesCompat.getDrawable(getResources(),
                            drawablePressed, null));
        }
        if (drawableFocused != -1)
        {
            stateListDrawable.addState(new int[]
                    { android.R.attr.state_focused }, ResourcesCompat.getDrawable(getResources(),
                            drawableFocused, null));
        }
        stateListDrawable.addState(new int[]
                {}, ResourcesCompat.getDrawable(getResources(), drawableNormal, null));
        return stateListDrawable;
    }

    /**
     * Assigned only by AddSpecialMenuButton.
     */
    PopupMenu popup = null;

    @Deprecated
    public void showPopupMenu()
    {
        // The popup is used when the button's tag is true or the activity is a
        // BaseListDocumentActivity. It is refilled through onPrepareOptionsMenu and given inline
        // icons before it shows; otherwise the standard options menu opens.
        if ((_openMenuButton != null && (boolean) _openMenuButton.getTag())
                || this instanceof BaseListDocumentActivity)
        {
            onPrepareOptionsMenu(popup.getMenu());
            insertMenuItemIcons(this, popup);
            popup.show();
        }
        else
        {
            showOptionsMenu();
        }
    }

    @Override
    public void openOptionsMenu()
    {
        // Finds the first Toolbar in the decor view and shows its overflow menu; nothing happens
        // if there is none.
        View decor = getWindow().getDecorView();
        ViewGroup actionBar = getActionBar(decor);

        if (actionBar != null)
        {
            ((Toolbar) actionBar).showOverflowMenu();
        }
    }

    /**
     * Depth-first pre-order search that returns the first Toolbar found, the starting view
     * included. A non-group view or a tree without a Toolbar gives null, and an exception is
     * printed and also gives null.
     */
    private static ViewGroup getActionBar(View view)
    {
        try
        {
            if (view instanceof ViewGroup)
            {
                ViewGroup viewGroup = (ViewGroup) view;
                if (viewGroup instanceof Toolbar)
                {
                    return viewGroup;
                }

                int childCount = viewGroup.getChildCount();

                for (int i = 0; i < childCount; i++)
                {
                    ViewGroup actionBarView = getActionBar(viewGroup.getChildAt(i));
                    if (actionBarView != null)
                    {
                        return actionBarView;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public void showOptionsMenu()
    {
        super.openOptionsMenu();

        // if current screen size is above large, temporarily change it to large
        Configuration config = getResources().getConfiguration();
        // When the screen-size bits of screenLayout exceed LARGE, the field is set to LARGE for
        // the duration of the call and then restored, so the menu opens as on a large screen;
        // otherwise it opens with the configuration unchanged.
        if ((config.screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE)
        {
            int originalScreenLayout = config.screenLayout;
            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
            super.openOptionsMenu();
            config.screenLayout = originalScreenLayout;
        }
        else
        {
            super.openOptionsMenu();
        }
    }

    /**
     * Rewrites titles only if at least one item has an icon, so menus without icons keep plain
     * titles. Items that lack an icon get a transparent placeholder so all titles line up.
     */
    public static void insertMenuItemIcons(Context context, PopupMenu popupMenu)
    {
        Menu menu = popupMenu.getMenu();
        if (hasIcon(menu))
        {
            for (int i = 0; i < menu.size(); i++)
            {
                insertMenuItemIcon(menu.getItem(i));
            }
        }
    }

    private static boolean hasIcon(Menu menu)
    {
        for (int i = 0; i < menu.size(); i++)
        {
            if (menu.getItem(i).getIcon() != null)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The title becomes seven spaces plus the original text, and the ImageSpan covers index 1 to
     * 2, so the icon is drawn in place of the second space. The icon is sized iconSize by iconSize
     * and then removed from the item so it is not drawn a second time.
     */
    private static void insertMenuItemIcon(MenuItem menuItem)
    {
        Drawable icon = menuItem.getIcon();

        if (icon == null)
        {
            icon = new ColorDrawable(Color.TRANSPARENT);
        }

        icon.setBounds(0, 0, iconSize, iconSize);
        ImageSpan imageSpan = new ImageSpan(icon);
        SpannableStringBuilder ssb = new SpannableStringBuilder("      " + " " + menuItem.getTitle());
        ssb.setSpan(imageSpan, 1, 2, 0); // span to replace "fake" icon
        menuItem.setTitle(ssb);
        menuItem.setIcon(null);
    }



    /**
     * Request codes for permission requests; onRequestPermissionsResult maps them to explanation
     * texts and follow-up actions.
     */
    protected int REQUEST_CAMERA = 10011;
    protected int REQUEST_CAMERA_SURVEY = 10022;
    protected int REQUEST_CALL_PHONE_CUSTOMER_CONTACT = 10033;
    protected int REQUEST_LOCATION_CUSTOMER_ADDRESS_ON_CLICK = 10044;
    protected int REQUEST_LOCATION_CUSTOMER_ADDRESS_WithConfirmation = 10045;
    protected int REQUEST_LOCATION_CUSTOMER_ADDRESS_WithoutConfirmation = 10046;
    protected static final int REQUEST_PRINT_WRITE_EXTERNAL_STORAGE = 10055;
    protected static final int REQUEST_EMAIL_WRITE_EXTERNAL_STORAGE = 10056;
    protected int REQUEST_WRITE_EXTERNAL_STORAGE= 10061;
    protected int REQUEST_READ_EXTERNAL_STORAGE= 10062;
    /**
     * Only grantResults[0] decides denial. On denial the chained conditionals pick an explanation
     * for the request code; the codes are distinct, so at most one matches. Without denial: camera
     * shows the scanner, survey camera finishes when a second result exists and is denied, phone
     * call finishes, and location without confirmation shows a toast. An empty grantResults skips
     * the denial branch and every follow-up that needs a result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED)
        {
            String dict = "";
            dict = requestCode == REQUEST_CAMERA ?
                    "Aparat – skanowanie kodów kreskowych, zdjęcia w ankiecie, odczyt qrcode konfiguracji." : "";
            dict = requestCode == REQUEST_CAMERA_SURVEY ?
                    "Aparat – skanowanie kodów kreskowych, zdjęcia w ankiecie, odczyt qrcode konfiguracji." : dict;
            dict = requestCode == REQUEST_CALL_PHONE_CUSTOMER_CONTACT ?
                    "Telefon – wywoływanie połączeń telefonicznych z aplikacji." : dict;
            dict = requestCode == REQUEST_WRITE_EXTERNAL_STORAGE ||
                    requestCode == REQUEST_READ_EXTERNAL_STORAGE?
                            "Pamięć – wysyłka dokumentów, zapisanie konfiguracji oraz pliku log aplikacji." : dict;
            dict = requestCode == REQUEST_LOCATION_CUSTOMER_ADDRESS_WithoutConfirmation ||
                    requestCode == REQUEST_LOCATION_CUSTOMER_ADDRESS_ON_CLICK ||
                    requestCode == REQUEST_LOCATION_CUSTOMER_ADDRESS_WithConfirmation ?
                    "Lokalizacja – lokalizacja wg adresu kontrahenta lub urządzenia w celu weryfikacji miejsca wizyty" :
                    dict;
            // An empty explanation means the code has no text here, so no dialog appears.
            if (dict.length() > 0)
            {
                String message = "Do prawidłowej pracy aplikacji, należy nadać niezbędne uprawnienia." + "\n"
                        + "Zakres wymaganych uprawnień dotyczy:" + "\n\n"
                        + dict + "\n\nCzy wyświetlić ustawienia aplikacji?";
                QuestionDialog questionDialog = new QuestionDialog();

                try
                {
                    // Dialog errors are printed and otherwise ignored.
                    questionDialog.showDialog(this, "Nadawanie uprawnień", message, _yesClick, _noClick);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        else if (requestCode == REQUEST_CAMERA)
        {
            if (grantResults.length > 0)
            {
                ((IApplication) getApplicationContext()).showBarcodeScanner(this);
            }
        }
        else if (requestCode == REQUEST_CAMERA_SURVEY)
        {
            if (grantResults.length == 2 &&
                    grantResults[1] != PackageManager.PERMISSION_GRANTED)
            {
                finish();
            }
        }
        else if (requestCode == REQUEST_CALL_PHONE_CUSTOMER_CONTACT)
        {
            if (grantResults.length > 0)
            {
                finish();
            }
        }
        else if (requestCode == REQUEST_LOCATION_CUSTOMER_ADDRESS_WithoutConfirmation)
        {
            if (grantResults.length > 0)
            {
                showToast("Zmień parametr 54 zapisu lokalizacji w Konsoli zarządzającej");
            }
        }
    }

    /**
     * Returns true as soon as any listed permission is not granted; a null context, a null array
     * or no permissions give false.
     */
    public static boolean lacksPermissions(Context context, String... permissions)
    {
        if (context != null && permissions != null)
        {
            for (String permission : permissions)
            {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens this package's system settings page in a new task. The no listener below does nothing
     * but return true.
     */
    private final OnClickListener _yesClick = view -> {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        return true;
    };

    private final OnClickListener _noClick = view -> {
        return true;
    };

    /**
     * Walks the tree children-first, then clears bindings on the view itself if it supports them;
     * a null view matches neither check and returns at once.
     */
    protected void removeBindings(View view)
    {
        if (view instanceof ViewGroup)
        {
            ViewGroup viewGroup = (ViewGroup) view;

            for (int i = 0, childCount = viewGroup.getChildCount(); i < childCount; i++)
            {
                removeBindings(viewGroup.getChildAt(i));
            }
        }

        if (view instanceof IBindingSupport)
        {
            ((IBindingSupport) view).clearBindings();
        }
    }

    @Override
    public void setOnActivityResult(OnActivityResult activityResult)
    {
        _activityResult = activityResult;
    }

    /**
     * Back listeners accumulate: each registration adds one, nulls are skipped and duplicates are
     * kept. The list is emptied only by clearOnBackButtonPressedList, which doCleanup calls.
     */
    private final List<OnBackButtonPressed> _backButtonPressedList = new ArrayList<>();

    @Override
    public void setOnBackButtonPressed(OnBackButtonPressed backButtonPressed)
    {
        if (backButtonPressed != null)
        {
            _backButtonPressedList.add(backButtonPressed);
        }
    }

    public void clearOnBackButtonPressedList()
    {
        _backButtonPressedList.clear();
    }

    /**
     * Search listeners follow the same add-only rules and are cleared in doCleanup too.
     */
    private final List<OnSearchButtonPressed> _searchButtonPressedList = new ArrayList<>();

    @Override
    public void setOnSearchButtonPressed(OnSearchButtonPressed searchButtonPressed)
    {
        if (searchButtonPressed != null)
        {
            _searchButtonPressedList.add(searchButtonPressed);
        }
    }

    public void clearOnSearchButtonPressedList()
    {
        _searchButtonPressedList.clear();
    }

    /**
     * Results are forwarded to the single registered listener, including those of the G2W scan
     * intent started with request code 0; the listener's exceptions are reported.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        try
        {
            if (_activityResult != null)
            {
                _activityResult.closed(requestCode, resultCode, data);
            }
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }
    }

    protected boolean _hideHomeMenuItem = false;

    private final LinkedList<Dialog> _dialogs = new LinkedList<>();

    @Override
    public void setHideHomeMenuItem(boolean value)
    {
        _hideHomeMenuItem = value;
    }

    @Override
    public void setOnActivityStateChanged(OnActivityStateChanged activityStateChanged)
    {
        _activityStateChanged = activityStateChanged;
    }

    /**
     * Runs on timerLowMemoryHandler every 500 ms, but every other run only counts, so memory is
     * checked about once a second. Used memory is total minus free heap. With under 6 MiB left
     * below maxMemory the activity finishes with a long red toast and polling stops; under 12 MiB
     * gives a red percentage toast, under 18 MiB a yellow one. Example: max 256 MiB and used 240
     * MiB leave 16 MiB, so a yellow toast shows 240*100/256 = 93 percent.
     */
    private final Runnable timerLowMemoryTask = new Runnable()
    {
        public void run()
        {
            if (currentTime < 1)
            {
                currentTime++;
            }
            else
            {
                currentTime = 0;
                String message = "";
                int duration = Toast.LENGTH_SHORT;
                int textColor = Color.YELLOW;

                Runtime info = Runtime.getRuntime();
                long maxMemory = info.maxMemory();
                long usedMemory = info.totalMemory() - info.freeMemory();

                if (usedMemory > (maxMemory - 6 * 1024 * 1024))
                {
                    message = CRITICAL_MEMORY_MSG;
                    duration = Toast.LENGTH_LONG;
                    finish();
                    textColor = Color.RED;
                }
                else if (usedMemory > (maxMemory - 12 * 1024 * 1024))
                {
                    message = String.format(LOW_MEMORY_MESSAGE, usedMemory * 100 / maxMemory);
                    textColor = Color.RED;
                }
                else if (usedMemory > (maxMemory - 18 * 1024 * 1024))
                    message = String.format(LOW_MEMORY_MESSAGE, usedMemory * 100 / maxMemory);
                // A warning is toasted only when it is non-empty and differs from the last one;
                // System.gc is requested after it shows.
                if ((message.length() > 0) && (!message.equals(oldMessage)))
                {
                    SpannableString toastText = new SpannableString(message);
                    toastText.setSpan(new StyleSpan(Typeface.NORMAL), 0, toastText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    toastText.setSpan(new ForegroundColorSpan(textColor), 0, toastText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    toastText.setSpan(new RelativeSizeSpan(1.2f), 0, toastText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Toast.makeText(getBaseContext(), toastText, duration).show();
                    System.gc();
                    // The long critical toast returns without reposting, which ends the loop;
                    // other warnings are remembered so that repeats are suppressed.
                    if (duration == Toast.LENGTH_LONG)
                        return;
                    else
                        oldMessage = message;
                }
            }
            // Reposting itself keeps the poll going until onStop removes the callback.
            timerLowMemoryHandler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onStart()
    {
        super.onStart();
        // The poller starts only when the LowMemoryWarning preference is true and the handler
        // exists; the state listener is notified afterwards.
        if(showLowMemoryWarning()) {
            if(timerLowMemoryHandler != null) {
                timerLowMemoryHandler.post(timerLowMemoryTask);
            }
        }
        if (_activityStateChanged != null)
        {
            _activityStateChanged.onStart();
        }
    }

    private boolean showLowMemoryWarning(){
        // Reads the application's configuration preference, which is false when unset.
        return Application.getInstance().getApplication()
                .getAppConfigurationPrefs()
                .getValue("LowMemoryWarning", false);
    }

    @Override
    protected void onPause()
    {
        // The shared reader is released while the activity is paused and claimed again in
        // onResume. For a finishing activity, bindings in the content tree are cleared here.
        // taskCanDoWork is cleared only when a state listener is registered, and super.onPause
        // runs last.
        if(barcodeReader!=null && _barcodeScannerConf.getUseReader() == BARCODESCANNER_HONEYWELL) {
            barcodeReader.release();
        }
        if (isFinishing())
        {
            RefreshManager.getInstance().setActive(true);
            removeBindings(_contentView);
        }

        if (_activityStateChanged != null)
        {
            setTaskCanDoWork(false);
            _activityStateChanged.onPause();
        }

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        // Claims the reader after super.onResume; if the scanner is unavailable the exception is
        // printed and the screen continues without it. taskCanDoWork is set to true only when a
        // state listener is registered.
        super.onResume();
        if(barcodeReader!=null && _barcodeScannerConf.getUseReader() == BARCODESCANNER_HONEYWELL) {
            try {
                barcodeReader.claim();
            } catch (ScannerUnavailableException e) {
                e.printStackTrace();
            }
        }
        if (_activityStateChanged != null)
        {
            setTaskCanDoWork(true);
            _activityStateChanged.onResume();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Clearing first keeps repeated calls from piling up duplicate items.
        menu.clear();

        List<ZallaTia.Controls.Menu.MenuItem> menuItemList = new ArrayList<>();
        // Items come from every IMenuSupport view in the content tree, in tree order, with ids
        // counting up from 1000. An exception while setting up one item is reported and the loop
        // moves on. Optional icons are made visible when the menu is a MenuBuilder, and returning
        // true lets the menu show.
        collectMenuItems(getContentView(), menuItemList);

        int id = 1000;
        for (ZallaTia.Controls.Menu.MenuItem menuItem : menuItemList)
        {
            try
            {
                android.view.MenuItem item = menu.add(Menu.NONE, id++, Menu.NONE, menuItem.getName());
                item.setIcon(menuItem.getImage());
                item.setEnabled(menuItem.isEnabled());
                item.setVisible(menuItem.isVisible());
                item.setOnMenuItemClickListener(menuItem.getOnMenuItemClickListener());
            }
            catch (Exception e)
            {
                ExceptionHandler.handleException(e);
            }
        }

        if (menu instanceof MenuBuilder)
        {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }

        return true;
    }

    private void collectMenuItems(View view, List<ZallaTia.Controls.Menu.MenuItem> result)
    {
        // Pre-order collection: a view's own items come before those of its children, and a null
        // view adds nothing.
        if (view instanceof IMenuSupport)
        {
            result.addAll(((IMenuSupport) view).getMenuItems());
        }

        if (view instanceof ViewGroup)
        {
            ViewGroup viewGroup = (ViewGroup) view;

            for (int i = 0, childCount = viewGroup.getChildCount(); i < childCount; i++)
            {
                collectMenuItems(viewGroup.getChildAt(i), result);
            }
        }
    }

    @Override
    public int getCommandContainerId()
    {
        return _commandContainerId;
    }

    @Override
    public void setSuccess(boolean value)
    {
        _success = value;
    }

    /**
     * Compared with the configured reader value to decide whether the AIDC reader is used.
     */
    private static final int BARCODESCANNER_HONEYWELL = -6;

    private BarcodeScannerConfiguration _barcodeScannerConf = null;

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {

        // Registering a BarcodeBroadcastReceiver also sets up the scanner, keyed on the filter's
        // first action. The decode-results action triggers G2W model detection, and the other
        // action starts the AIDC reader when that reader is configured. The receiver is registered
        // normally in every case.
        if(receiver instanceof BarcodeBroadcastReceiver) {
            switch (filter.getAction(0)) {
                case "com.amarula.barcodescanner.DECODE_RESULTS":
                    setupG2WVersionAndModel();
                    break;
                case "pl.wapro.honeywell":
                    if(_barcodeScannerConf.getUseReader() == BARCODESCANNER_HONEYWELL) {
                        activeHoneywellReader();
                    }
                    break;
            }
        }
        return super.registerReceiver(receiver, filter);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        super.unregisterReceiver(receiver);
    }

    private void setupG2WVersionAndModel() {
        String str2, firmver;
        // Maps the lowercased model property to modelType. An unlisted model leaves modelType
        // unchanged, so key routing stays off if it was null. isMarshMallow is true when the
        // release string starts with 6.
        str2 = getProperty("ro.product.model").toLowerCase();
        switch (str2) {
            case "rp1100":
                modelType = 1100;
                break;
            case "rp1200":
                modelType = 1200;
                break;
            case "rp1300":
                modelType = 1300;
                break;
            case "rp1400":
                modelType = 1400;
                break;
            case "rp1500":
                modelType = 1500;
                break;
            case "rp1600":
                modelType = 1600;
                break;
        }
        firmver = getProperty("ro.build.version.release");
        isMarshMallow = firmver.startsWith("6");
    }

    /**
     * Reads a system property through reflection on the hidden SystemProperties class, with - as
     * the default for an unset key; any reflection failure returns an empty string.
     */
    public static String getProperty(String key) {
        String value = "";
        try {
            @SuppressLint("PrivateApi") Class<?> c = Class.forName("android.os.SystemProperties");
            @SuppressLint("BlockedPrivateApi") Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(c, key, "-"));
        } catch (Exception ignored) {
        }
        return value;
    }

    /**
     * Null until a supported model is detected; the key handlers run only when it is set, which
     * also keeps the switch unboxing from failing.
     */
    private Integer modelType = null;
    private boolean isMarshMallow = false;

    // Key codes below are the device-specific scan keys of the G2W models
    private void onKeyDownG2W(int keyCode, KeyEvent event) {
        // Only the first press counts. For the detected model, a listed scan key starts the scan
        // intent with request code 0 and returns, and everything else, repeats included, goes to
        // the default key-down handling. For model 1600 both key sets are accepted on press, while
        // onKeyUpG2W picks one set by isMarshMallow.
        if (event.getRepeatCount() == 0) {
            switch (modelType) {
                case (1100):
                    if (keyCode == 226 || keyCode == 220 || keyCode == 66) {
                        Intent i = new Intent("com.google.zxing.client.android.SCAN");
                        startActivityForResult(i, 0);
                        return;
                    }
                    break;
                case (1200):
                    if (keyCode == 226 || keyCode == 221 || keyCode == 183) {
                        Intent i = new Intent("com.google.zxing.client.android.SCAN");
                        startActivityForResult(i, 0);
                        return;
                    }
                    break;
                case (1300):
                    if (keyCode == 226 || keyCode == 220) {
                        Intent i = new Intent("com.google.zxing.client.android.SCAN");
                        startActivityForResult(i, 0);
                        return;
                    }
                    break;
                case (1400):
                    if (keyCode == 224 || keyCode == 23 || keyCode == 57) {
                        Intent i = new Intent("com.google.zxing.client.android.SCAN");
                        startActivityForResult(i, 0);
                        return;
                    }
                    break;
                case (1500):
                    if (keyCode == 265 || keyCode == 23 || keyCode == 57) {
                        Intent i = new Intent("com.google.zxing.client.android.SCAN");
                        startActivityForResult(i, 0);
                        return;
                    }
                    break;
                case (1600):
                    if (keyCode == 220 || keyCode == 265 || keyCode == 264) {
                        Intent i = new Intent("com.google.zxing.client.android.SCAN");
                        startActivityForResult(i, 0);
                        return;
                    }
                    if (keyCode == 220 || keyCode == 223 || keyCode == 224) {
                        Intent i = new Intent("com.google.zxing.client.android.SCAN");
                        startActivityForResult(i, 0);
                        return;
                    }
                    break;
            }
            super.onKeyDown(keyCode, event);
        } else
            super.onKeyDown(keyCode, event);
    }

    public void onKeyUpG2W(int keyCode, KeyEvent event) {
        // On the first release of a model's scan key, broadcasts the decode-results action with
        // SCAN_RESULT set to 0 and returns; other keys go to the default key-up handling.
        if (event.getRepeatCount() == 0) {
            Intent result = new Intent();
            result.setAction("com.amarula.barcodescanner.DECODE_RESULTS");
            result.putExtra("SCAN_RESULT", "0");
            switch (modelType) {
                case (1100):
                    if (keyCode == 226 || keyCode == 220 || keyCode == 66) {
                        sendBroadcast(result);
                        return;
                    }
                    break;
                case (1200):
                    if (keyCode == 226 || keyCode == 221 || keyCode == 183) {
                        sendBroadcast(result);
                        return;
                    }
                    break;
                case (1300):
                    if (keyCode == 226 || keyCode == 220) {
                        sendBroadcast(result);
                        return;
                    }
                    break;
                case (1400):
                    if (keyCode == 224 || keyCode == 23 || keyCode == 57) {
                        sendBroadcast(result);
                        return;
                    }
                    break;
                case (1500):
                    if (keyCode == 265 || keyCode == 23 || keyCode == 57) {
                        sendBroadcast(result);
                        return;
                    }
                    break;
                case (1600):
                    if (isMarshMallow) {
                        if (keyCode == 220 || keyCode == 265 || keyCode == 264) {
                            sendBroadcast(result);
                            return;
                        }
                    } else {
                        if (keyCode == 220 || keyCode == 223 || keyCode == 224) {
                            sendBroadcast(result);
                            return;
                        }
                    }
                    break;
            }
            super.onKeyUp(keyCode, event);
        } else
            super.onKeyDown(keyCode, event);
    }

    public void showTitle(boolean value)
    {
        // The requested visibility is stored even when no title bar was found, and applied if
        // there is one.
        _titleBarVisibility = (value) ? View.VISIBLE : View.GONE;
        updateTitleBarVisibility();
    }

    private void updateTitleBarVisibility()
    {
        if (_titleBar != null)
        {
            _titleBar.setVisibility(_titleBarVisibility);
        }
    }

    public void showWarningDialog(CharSequence message) throws Exception
    {
        // Single-button shortcuts: the warning uses a fixed title, and both pass an OK label or
        // the given label with no listener and no icon.
        showMessageDialog("Uwaga", message, null, "OK", null);
    }

    public void showMessageDialog(String title, CharSequence message) throws Exception
    {
        showMessageDialog(title, message, null, "OK", null);
    }

    public void showMessageDialog(String title, CharSequence message, String cancelLabel) throws Exception
    {
        showMessageDialog(title, message, null, cancelLabel, null);
    }

    public void showMessageDialog(String title, CharSequence message, OnClickListener cancelClickListener,
                                  String cancelLabel, Integer dialogTitleIcon) throws Exception
    {
        // Creates the dialog on first use with the given title, message and icon; later calls
        // update those on the same instance. Cancel text and listener are set on every call, so a
        // null listener replaces any earlier one.
        if (_simpleDialog == null)
        {
            _simpleDialog = new MessageDialog();
            _simpleDialog.createDialog(this, title, message, dialogTitleIcon);
            _simpleDialog.setCancelButtonStyle(ButtonStyle.BlueSand);
        }
        else
        {
            _simpleDialog.setDialogTitle(title);
            _simpleDialog.setDialogTitleIcon(dialogTitleIcon);
            _simpleDialog.setMessage(message);
        }

        _simpleDialog.setCancelButtonText(cancelLabel);
        _simpleDialog.setCancelButtonListener(cancelClickListener);
        _simpleDialog.showDialog();
    }

    public void showMessageDialog(String title, CharSequence message, OnClickListener actionClickListener,
                                  String actionLabel, OnClickListener cancelClickListener, String cancelLabel,
                                  Integer dialogTitleIcon) throws Exception
    {
        // Two-button variant with the same reuse rules on its own instance; both button texts and
        // listeners are reset on each call.
        if (_askDialog == null)
        {
            _askDialog = new MessageDialog();
            _askDialog.createDialog(this, title, message, dialogTitleIcon);
            _askDialog.setCancelButtonStyle(ButtonStyle.Grey);
            _askDialog.setActionButtonStyle(ButtonStyle.BlueSand);
        }
        else
        {
            _askDialog.setDialogTitle(title);
            _askDialog.setMessage(message);
            _askDialog.setDialogTitleIcon(dialogTitleIcon);
        }

        _askDialog.setCancelButtonText(cancelLabel);
        _askDialog.setCancelButtonListener(cancelClickListener);

        _askDialog.setActionButtonText(actionLabel);
        _askDialog.setActionButtonListener(actionClickListener);
        _askDialog.showDialog();
    }

    // region Cleaners

    private void doCleanup()
    {
        // Runs for a finishing activity from onStop. It empties the listener lists, clears the
        // default uncaught exception handler, drops the orientation and state listeners and the
        // content view, and detaches the GPS processors from their context.
        clearOnBackButtonPressedList();
        clearOnSearchButtonPressedList();
        // setDefaultUncaughtExceptionHandler is static on Thread, so this affects the whole
        // process, not just this activity.
        Thread.setDefaultUncaughtExceptionHandler(null);
        clearOnOrientationChanged();
        clearOnActivityStateChanged();
        _contentView = null;
        clearGpsSupportList();
    }

    public void clearOnOrientationChanged()
    {
        _onOrientationChanged = null;
    }

    public void clearOnActivityStateChanged()
    {
        _activityStateChanged = null;
    }

    private void clearGpsSupportList()
    {
        // Locks on the list itself, the same lock addGpsSupport and removeGpsSupport use.
        // Processors are only told to clear their context; they stay in the list.
        synchronized (_gpsSupportProcessorList)
        {
            for (GpsSupportProcessor gpsSupportProcessor : _gpsSupportProcessorList)
            {
                gpsSupportProcessor.clearContext();
            }
        }
    }

    // endregion

    private final List<GpsSupportProcessor> _gpsSupportProcessorList = new ArrayList<>();

    public void addGpsSupport(GpsSupportProcessor gpsSupportProcessor)
    {
        synchronized (_gpsSupportProcessorList)
        {
            _gpsSupportProcessorList.add(gpsSupportProcessor);
        }
    }

    public void removeGpsSupport(GpsSupportProcessor gpsSupportProcessor)
    {
        synchronized (_gpsSupportProcessorList)
        {
            _gpsSupportProcessorList.remove(gpsSupportProcessor);
        }
    }

    /**
     * Flag for work tied to this screen; onPause and onResume toggle it only when a state listener
     * is registered.
     */
    public boolean isTaskCanDoWork()
    {
        return taskCanDoWork;
    }

    public void setTaskCanDoWork(boolean taskCanDoWork)
    {
        this.taskCanDoWork = taskCanDoWork;
    }

    /**
     * The finger hooks do nothing here; subclasses can override them.
     */
    public void showFingerOverlay() {
    }

    public void hideFingerOverlay() {
    }

    public void onFingerAuth() throws Exception {
    }

    public void onFingerAuthFailed() {
    }

    /**
     * Preference key string exposed for other classes.
     */
    public static final String KEY_DELIVERY_ADDRESS_ADDED = "preferences_delivery_address_added";
}
