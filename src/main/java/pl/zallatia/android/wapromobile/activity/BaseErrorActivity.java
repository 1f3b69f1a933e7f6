/*
 * Abstract base screen for error activities, which subclasses extend by supplying the error view
 * through createErrorView. During onCreate it styles the title area, sets the window title and
 * registers a process-wide uncaught exception handler bound to this activity. It also sets a
 * full-screen window background for the current orientation. Background bitmaps are decoded,
 * stretched to the display size and cached per instance on first use. onConfigurationChanged
 * rebuilds or reuses them only when the orientation actually changes.
 */
package pl.zallatia.android.wapromobile.activity;

import ZallaTia.Common.FontManager;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.activity.error.ErrorView;
import pl.zallatia.android.wapromobile.errorhandle.WaproUncaughtExceptionHandler;
import pl.zallatia.android.wapromobile.utils.ActionBarCreator;

public abstract class BaseErrorActivity extends Activity
{
    private static final float TitleBarTextFontSize = 14.0f;
    private static final int _titleBarColor = 0xFF0B2A55;

    private static final int _titleBarEndGradientColor = 0xFF1D3A62;
    private static final int _titleBarStartGradientColor = 0xFF687B95;
    /**
     * Static, so it is shared by every instance of every subclass; it is built once from the
     * height of the first title bar measured and then reused unchanged.
     */
    private static ShapeDrawable _titleBarBackground;

    /**
     * Starts at 0, which is Configuration.ORIENTATION_UNDEFINED, so the first real orientation
     * always counts as a change.
     */
    private int _lastOrientation = 0;

    /**
     * Created lazily by changeBackground and kept for the activity's lifetime, so rotating back
     * and forth does not decode the bitmap again.
     */
    private Drawable HorizontalDrawable = null;
    private Drawable VerticalDrawable  = null;

    protected abstract ErrorView createErrorView();

    /**
     * ORIENTATION_LANDSCAPE selects the horizontal image; any other value, including portrait or
     * undefined, selects the vertical one.
     */
    private void changeBackground(int orientation){
        Drawable drawable = null;
        if (orientation ==  Configuration.ORIENTATION_LANDSCAPE){
            if (HorizontalDrawable  == null) {
                Bitmap backgroundH = prepareBitmap(R.drawable.backgroundh);
                HorizontalDrawable = new BitmapDrawable(backgroundH);
            }
            drawable =HorizontalDrawable;
        }else {
            if (VerticalDrawable  == null) {
                Bitmap backgroundV = prepareBitmap(R.drawable.backgroundv);
                VerticalDrawable = new BitmapDrawable(backgroundV);
            }
            drawable = VerticalDrawable;
        }
        getWindow().setBackgroundDrawable(drawable);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        // Configuration changes that leave orientation alone skip resetting the background.
        if (orientation != _lastOrientation){
            changeBackground(orientation);
        }
        _lastOrientation = orientation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        createTitleBarBackground();
        setWindowTitle(getTitle().toString());

        // The default handler is process-wide, so each newly created activity replaces the one
        // registered by the previous activity.
        Thread.setDefaultUncaughtExceptionHandler(new WaproUncaughtExceptionHandler(this));

        int orientation = this.getResources().getConfiguration().orientation;
        changeBackground(orientation);
        _lastOrientation = orientation;

    }

    /**
     * Without a visible action bar the standard window title is used; otherwise the text goes into
     * the custom action bar view, and is silently dropped if that view is absent.
     */
    public void setWindowTitle(String title)
    {
        ActionBar actionBar = this.getActionBar();
        if (actionBar == null || actionBar.isShowing() == false)
            setTitle(title);
        else
        {
            View customActionBar = actionBar.getCustomView();
            if (customActionBar != null)
            {
                ((TextView)customActionBar.findViewById(R.id.actionBarLeftTextView)).setText(title);
            }
        }
    }

    private ShapeDrawable getGradient(int height)
    {

        int[] colors = {_titleBarStartGradientColor, _titleBarEndGradientColor, _titleBarColor, _titleBarColor};
        // The repeated 0.5 stop makes the top half a blend between the two gradient colours and
        // the bottom half solid, with a hard edge at the middle.
        float[] positions = {0f, 0.5f, 0.5f, 1f};

        // Vertical gradient from y=0 to the given height; CLAMP repeats the edge colours outside
        // that range.
        LinearGradient gradient = new LinearGradient(0, 0, 0, height, colors, positions, Shader.TileMode.CLAMP);
        ShapeDrawable shape = new ShapeDrawable(new RectShape());

        shape.getPaint().setShader(gradient);

        return shape;
    }

    private void createTitleBarBackground() {
        // The classic title view exists only when the window has a standard title bar; null sends
        // control to the action bar branch.
        View titleView =  getWindow().findViewById(android.R.id.title);
        if(titleView != null) {
            TextView titleTextView = (TextView)titleView;
            titleTextView.setTypeface(FontManager.getInstance().getBoldFont());
            titleTextView.setTextSize(TitleBarTextFontSize);
            ViewParent vp = titleView.getParent();
            if (vp != null && vp instanceof View) {
                final View titleBar = (View) vp;
                // Posting defers the work until after layout, so getHeight returns the measured
                // bar height rather than 0.
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if (_titleBarBackground == null) {
                            _titleBarBackground = getGradient(titleBar.getHeight());
                        }
                        titleBar.setBackgroundDrawable(_titleBarBackground);
                    }
                });
            }
        }else {//ActionBar
            ActionBarCreator.create(this, 40);
        }
    }

    private Bitmap prepareBitmap(int backgroundRes){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Bitmap background = BitmapFactory.decodeResource(getResources(), backgroundRes);
        // Stretches to the display's full pixel width and height without keeping the aspect ratio;
        // on a 1080x1920 display every source image becomes 1080x1920.
        background = Bitmap.createScaledBitmap(background, displayMetrics.widthPixels, displayMetrics.heightPixels, true);
        return background;
    }
}
