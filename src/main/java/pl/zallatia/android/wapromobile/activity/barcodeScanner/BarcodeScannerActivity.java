/*
 * Runs a camera barcode scanner screen and reports what it decodes back to the activity that
 * started it. onCreate builds the title bar, fixes the orientation from a stored preference and
 * wires up the preview, viewfinder and flash toggle. onResume calls startCamera, which either
 * opens the camera at once or waits for surfaceCreated; initCamera then opens the driver, applies
 * the flash state and creates the CaptureActivityHandler that drives decoding. When a code is
 * found, handleDecode stops the camera and finishes with result 1. hasSurface, handler, flashOn
 * and inScanMode carry state between the lifecycle callbacks, the surface callbacks and the flash
 * toggle.
 */
package pl.zallatia.android.wapromobile.activity.barcodeScanner;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.FontManager;
import ZallaTia.Common.SpannableTextUtils;
import ZallaTia.Controls.BarcodeScanner.Camera.CameraManager;
import ZallaTia.Controls.BarcodeScanner.Decode.CaptureActivityHandler;
import ZallaTia.Controls.BarcodeScanner.ICaptureActivity;
import ZallaTia.Controls.BarcodeScanner.View.ViewfinderView;
import ZallaTia.Controls.DisplayMeasure;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.res.ResourcesCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;

import java.util.Collection;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.SplashScreenActivity;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.utils.ActionBarCreator;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;

@Deprecated
public class BarcodeScannerActivity extends Activity implements SurfaceHolder.Callback, ICaptureActivity
{
    /**
     * Decoding handler for the current camera session: it is created in initCamera only when null
     * and is quit and cleared in stopCamera.
     */
    protected CaptureActivityHandler handler = null;
    protected ViewfinderView viewfinderView = null;
    /**
     * Tracks whether the preview surface exists, so startCamera knows whether to open the camera
     * now or wait for surfaceCreated.
     */
    protected boolean hasSurface = false;
    /**
     * Both stay null here and are passed unchanged to the CaptureActivityHandler constructor.
     */
    protected Collection<BarcodeFormat> decodeFormats = null;
    protected String characterSet = null;

    protected CameraManager cameraManager = null;

    private final static int InformationTextColor = Color.rgb(0, 0, 0);
    private final static float InformationTextSize = 12F;
    private final static int InformationMarkTextColor = Color.rgb(112, 193, 255);
    private static final int TitleBarStartGradientColor = Color.rgb(104, 123, 149);
    private static final int TitleBarEndGradientColor = Color.rgb(29, 58, 98);
    private static final int TitleBarColor = Color.rgb(11, 42, 85);
    private static ShapeDrawable TitleBarBackground = null;
    /**
     * Each translate call here passes a key, a fallback text and a context.
     */
    private static final String TitleText = Dictionary.getInstance().translate("a22c5312-a3c5-41b8-886d-80ed54e8fbfc", "Czytnik", ContextType.UserMessage);
    private final static CharSequence InformationText;
    private final static String MSG_CANT_TURN_ON_FLASHLIGHT = "Na danym urządzeniu nie można włączyć lampy błyskowej.";

    private WaproMobileApplication application = null;
    private SurfaceView surfaceView;
    private ToggleButton flashButton;
    /**
     * True once initCamera succeeds, and false after stopCamera; onBackPressed reads it.
     */
    private boolean inScanMode = false;
    private boolean flashOn = false;
    /**
     * When true, the next initCamera with a flash-capable camera reloads flashOn from the
     * front-light preference and then clears the flag, so later restarts keep the state chosen
     * with the toggle. The settings menu item sets it again.
     */
    private boolean checkConfigurationFlashOn = true;
    private AppConfigurationPref appConfigurationPref = null;
    /**
     * Chosen once in onCreate; onResume compares the current preference against it to detect a
     * change made while the screen was away.
     */
    private boolean cameraPortrait = true;

    static
    {
        // Builds the hint as plain first text, then a bold middle phrase in the mark colour at the
        // hint size, then the plain rest. Spans keep that styling when the text is set on the
        // TextView.
        SpannableStringBuilder span = new SpannableStringBuilder();
        CharSequence firstLine = Dictionary.getInstance().translate("576bf49c-d688-4dce-9840-60441eb643ea", "Kod zostanie rozpoznany", ContextType.UserMessage);

        span.append(firstLine);
        span.append(SpannableTextUtils.createFormatedText(Dictionary.getInstance().translate("06f6ad9d-1e1b-422b-94ee-850b9287c98a", " automatycznie ", ContextType.UserMessage), InformationMarkTextColor, InformationTextSize, Typeface.BOLD));
        CharSequence secondLine = Dictionary.getInstance().translate("1768d586-3d8d-46ad-9adf-82e730219351", "po umieszczeniu go w centralnej części kadru.", ContextType.UserMessage);
        span.append(secondLine);

        InformationText = span;
    }

    /**
     * Four colour stops give a two-part bar. From 0 to 0.5 the shader blends the start colour into
     * the end colour, and at 0.5 it switches to the solid title colour through to 1.0. For a
     * height of 40 px the top 20 px are a gradient and the bottom 20 px are solid.
     */
    private ShapeDrawable getGradient(int height) {

        int[] gradientColors = new int[4];
        gradientColors[0] = TitleBarStartGradientColor;
        gradientColors[1] = TitleBarEndGradientColor;

        // Stops 2 and 3 share one colour, which makes the lower half flat.
        gradientColors[3] = gradientColors[2] = TitleBarColor;

        float[] gradientPos = new float[4];
        gradientPos[0] = 0.0f;
        gradientPos[1] = 0.5f;
        gradientPos[2] = 0.5f;
        gradientPos[3] = 1.0f;

        final Shader shader = new LinearGradient(0.0f, 0.0f, 0.0f, height, gradientColors, gradientPos,
                Shader.TileMode.CLAMP);
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.getPaint().setShader(shader);

        return shapeDrawable;
    }

    /**
     * Styles the window's built-in title view when it exists; otherwise it builds an action bar
     * with ActionBarCreator.
     */
    private void createTitleBarBackground()
    {
        int titleId = android.R.id.title;
        final View title = getWindow().findViewById(titleId);

        if (title != null) {
            TextView titleTextView = (TextView) title;
            titleTextView.setTypeface(FontManager.getInstance().getBoldFont());
            titleTextView.setTextSize(14F);

            ViewParent titleContainerParent = title.getParent();

            if (titleContainerParent instanceof View)
            {

                View titleContainer = (View) titleContainerParent;

                final TextView finalTitleTextView = titleTextView;
                final View finalTitleContainer = titleContainer;

                // The lambda is posted because the container has no measured height until layout
                // has run. The drawable is stored in a static field, so the height measured by the
                // first instance is reused by every later one.
                titleContainer.post(() -> {
                    if (TitleBarBackground == null) {
                        TitleBarBackground = getGradient(finalTitleContainer.getHeight());
                    }
                    finalTitleTextView.setText(TitleText);
                    finalTitleContainer.setBackground(TitleBarBackground);
                });
            }
        }
        else {
            ActionBarCreator.create(this,40);
        }
    }

    /**
     * Uses the custom action bar's left text view when the action bar is showing. If it is showing
     * but has no custom view, no title is set. If there is no visible action bar, it falls back to
     * the activity title.
     */
    private void setWindowTitle() {
        ActionBar actionBar = getActionBar();
        if ((actionBar != null) && (actionBar.isShowing())) {
            View actionBarView = actionBar.getCustomView();
            if(actionBarView != null) {
                TextView textView = actionBarView.findViewById(R.id.actionBarLeftTextView);
                textView.setText(TitleText);
            }
        }  else {
            this.setTitle(TitleText);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        createTitleBarBackground();
        setWindowTitle();

        application = (WaproMobileApplication) getApplication();
        appConfigurationPref = new AppConfigurationPref(this);
        // The stored flag is inverted: the default false gives portrait, and true gives landscape.
        cameraPortrait = !appConfigurationPref.getValue("preferences_camera_portrait", false);
        if (cameraPortrait)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // If the application is not initialized, the user is sent to the splash screen and this
        // screen closes. FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the
        // application context, not from an activity.
        if (application.isInitialized())
        {
            try
            {
                int backgroundImageId = R.drawable.backgroundv;

                setContentView(R.layout.barcode_scanner);
                this.getWindow().setBackgroundDrawableResource(backgroundImageId);

                this.surfaceView = this.findViewById(R.id.preview_view);
                this.viewfinderView = this.findViewById(R.id.viewfinder_view);

                TextView informationTextView = this.findViewById(R.id.information_view);
                informationTextView.setText(InformationText);
                int informationTextColor = InformationTextColor;
                informationTextView.setTextColor(informationTextColor);
                informationTextView.setTextSize(InformationTextSize);

                this.flashButton = this.findViewById(R.id.flash_button);

                Drawable flashButtonBackground = ResourcesCompat.getDrawable(getResources(), R.drawable.button_style_light, null);
                if (flashButtonBackground != null) {
                    flashButtonBackground.setBounds(0, 0, flashButtonBackground.getIntrinsicWidth(), flashButtonBackground.getIntrinsicHeight());
                }
                this.flashButton.setBackgroundDrawable(flashButtonBackground);

                Drawable flashButtonImage = null;

                flashButtonImage = ResourcesCompat.getDrawable(getResources(), R.drawable.button_camera_flash, null);
                // In portrait the toggle shows its on and off labels with the icon at its natural
                // bounds. In landscape the labels are a single space and the icon is shifted right
                // by the scaled padding of 5.
                if (cameraPortrait) {
                    this.flashButton.setTextOn("Wyłącz podświetlenie");
                    this.flashButton.setTextOff("Włącz podświetlenie");
                    if (flashButtonImage != null) {
                        flashButtonImage.setBounds(0, 0, flashButtonImage.getIntrinsicWidth(), flashButtonImage.getIntrinsicHeight());
                    }
                }
                else {
                    int textPadding = DisplayMeasure.getInstance().scalePixelLength(5);
                    this.flashButton.setTextOn(" ");
                    this.flashButton.setTextOff(" ");
                    this.flashButton.setCompoundDrawablePadding(textPadding);
                    if (flashButtonImage != null) {
                        flashButtonImage.setBounds(textPadding, 0, textPadding + flashButtonImage.getIntrinsicWidth(), flashButtonImage.getIntrinsicHeight());
                    }
                }

                this.flashButton.setCompoundDrawables(flashButtonImage, null, null, null);
                this.flashButton.setTextColor(informationTextColor);
                // Every checked-state change, including one made from code in initCamera, goes
                // through cameraFlashOn and restarts the camera.
                this.flashButton.setOnCheckedChangeListener(flashButtonCheckedChange);

                this.handler = null;
                this.hasSurface = false;
            }
            catch (Exception ex)
            {
                // Any setup failure is reported and the screen closes instead of staying half
                // built.
                ExceptionHandler.handleException(ex);
                finish();
            }
        }
        else
        {
            Intent loadingIntent = new Intent(application, SplashScreenActivity.class);
            loadingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(loadingIntent);
            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // If the orientation preference changed while the screen was hidden (for example in the
        // settings screen), the activity finishes with result 3 instead of reopening the camera in
        // the old orientation.
        boolean cameraPortraitNextValue = !appConfigurationPref.getValue("preferences_camera_portrait", false);
        if (cameraPortrait != cameraPortraitNextValue) {
            setResult(3, new Intent());
            finish();
        }
        else startCamera();
    }

    @Override
    protected void onPause()
    {
        stopCamera();
        super.onPause();
    }

    private void startCamera() {
        // Result 2 is the default outcome: it stays in place if the user leaves without a decode.
        // handleDecode replaces it with 1.
        setResult(2);

        // The CameraManager is created once per activity with the orientation fixed in onCreate,
        // and the viewfinder is given the same instance.
        if (this.cameraManager == null)
        {
            this.cameraManager = new CameraManager(getApplication(), cameraPortrait);
            this.viewfinderView.setCameraManager(cameraManager);
        }

        // The toggle is enabled only when the camera reports a flash; initCamera also forces it
        // unchecked in that case.
        flashButton.setEnabled(cameraManager.hasFlash());

        viewfinderView.setOk(false);
        viewfinderView.setEnabled(true);

        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface)
        {
            // The activity was paused but not stopped, so the surface still exists.
            // Therefore surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        }
        else
        {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
        }
    }

    /**
     * Quits the decode handler synchronously before closing the driver so that no decode work is
     * still using the camera. The callback is removed only when no surface exists, which covers
     * the case where startCamera registered it but surfaceCreated never ran.
     */
    private void stopCamera() {
        if (handler != null)
        {
            handler.quitSynchronously();
            handler = null;
        }

        this.cameraManager.closeDriver();
        this.viewfinderView.setEnabled(false);
        this.inScanMode = false;

        if (!hasSurface)
        {
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning true marks the focus and camera hardware keys as handled, so they are not
        // passed on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA)
        {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // While scanning, Back closes the screen with the result set by startCamera. Otherwise it
        // reruns the resume path, which either finishes with result 3 or starts the camera again.
        if (inScanMode)
            finish();
        else this.onResume();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder)
    {
        // The guard makes initCamera run once per surface, even if this callback comes after
        // startCamera has already opened the camera.
        if (!hasSurface)
        {
            hasSurface = true;
            initCamera(surfaceHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int holderFormat, int holderWidth, int holderHeight)
    {
        // Nothing to do here.
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder)
    {
        hasSurface = false;
    }

    @Override
    public ViewfinderView getViewfinderView()
    {
        return this.viewfinderView;
    }

    @Override
    public Handler getHandler()
    {
        return this.handler;
    }

    @Override
    public CameraManager getCameraManager()
    {
        return this.cameraManager;
    }

    /**
     * Opens the camera on the given surface, applies the flash state, creates the decode handler
     * when none exists and marks scan mode. A failure here is only reported: inScanMode stays
     * false and the screen stays open.
     */
    protected void initCamera(SurfaceHolder surfaceHolder)
    {
        try
        {
            cameraManager.openDriver(surfaceHolder);

            if (cameraManager.hasFlash())
            {
                if (checkConfigurationFlashOn) {
                    checkConfigurationFlashOn = false;
                    flashOn = appConfigurationPref.getValue("preferences_front_light", false);
                }

                // If the flash cannot be switched, a message is shown only when it was asked to be
                // on, and the toggle is unchecked. That uncheck changes the toggle's state, so the
                // listener restarts the camera with flashOn false.
                if (cameraManager.setFlashOn(flashOn))
                    flashButton.setChecked(flashOn);
                else
                {
                    if (flashOn) {
                        Toast.makeText(getApplicationContext(), MSG_CANT_TURN_ON_FLASHLIGHT, Toast.LENGTH_SHORT).show();
                    }
                    flashButton.setChecked(false);
                }
            }
            else flashButton.setChecked(false);

            if (handler == null)
                this.handler = new CaptureActivityHandler(this, decodeFormats, characterSet, cameraManager);

            inScanMode = true;
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }
    }

    @Override
    public void handleDecode(Result barcodeResult, Bitmap barcodeBitmap)
    {
        // The viewfinder is marked successful, and onPause is called directly to stop the camera
        // and handler before the result is built.
        viewfinderView.setOk(true);
        onPause();

        // ZXing's ResultParser turns the raw result into display text. That text goes into the
        // BarcodeId extra, and the format enum goes into BarcodeFormat, under result code 1.
        String result = ResultParser.parseResult(barcodeResult).getDisplayResult();
        Intent callerIntent = new Intent();
        BarcodeFormat barcodeFormat = barcodeResult.getBarcodeFormat();

        callerIntent.putExtra("BarcodeId", result);
        callerIntent.putExtra("BarcodeFormat", barcodeFormat);
        setResult(1, callerIntent);
        finish();
    }

    @Override
    public void drawViewfinder()
    {
        this.viewfinderView.drawViewfinder();
    }

    private final CompoundButton.OnCheckedChangeListener flashButtonCheckedChange = (compoundButton, checked) -> cameraFlashOn(checked);

    /**
     * The new flash state is applied by a full stop and start, because initCamera is where
     * setFlashOn is called.
     */
    private void cameraFlashOn(boolean checked) {
        flashOn = checked;
        stopCamera();
        startCamera();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The menu is cleared and rebuilt on each prepare, so there is only ever the one settings
        // item.
        menu.clear();
        Drawable configurationImg = ResourcesCompat.getDrawable(getResources(), R.drawable.ico_settings_double, null);
        MenuItem menuConfiguration = menu.add(0, 0, 0, R.string.AppSettings);

        menuConfiguration.setIcon(configurationImg);
        menuConfiguration.setOnMenuItemClickListener(menuConfigurationClickedListener);

        return true;
    }

    /**
     * Opens the configuration screen and re-arms the front-light preference read for the next
     * camera start. Returning false leaves the click unconsumed.
     */
    private final MenuItem.OnMenuItemClickListener menuConfigurationClickedListener = menuItem -> {

        showConfiguration();
        checkConfigurationFlashOn = true;

        return false;
    };

    private void showConfiguration()
    {
        // A Parameter entity with Tab set to 3 is stored under the Configuration window type
        // before that window is started, so it can read the data from the application.
        EntityData entityData = new EntityData();
        entityData.setValue(new Entity(EntityType.Parameter.getValue()), "Tab", 3);
        application.addContainerData(WindowType.Configuration.getValue(), entityData);
        application.startActivity(WindowType.Configuration);
    }
}
