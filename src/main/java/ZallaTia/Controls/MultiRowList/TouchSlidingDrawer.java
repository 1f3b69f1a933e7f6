/*
 * Hosts a vertical, collapsible panel: a header bar, a content area that slides in and out above
 * or below it, an optional pull handle and an optional search panel. Opening and closing run
 * through a small state machine: initChange moves from READY to ABOUT_TO_ANIMATE, startAnimation
 * builds a TranslateAnimation from the current offset to the target, and the animation listener
 * (or the zero-duration path) returns to READY and calls postProcess to swap the handle icon and
 * notify the listener. Drag and fling gestures feed _trackX/_trackY, which dispatchDraw applies as
 * a canvas offset until startAnimation takes over. onLayout records the content size that every
 * distance and duration depends on.
 */
package ZallaTia.Controls.MultiRowList;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Logger;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnValueChanged;
import ZallaTia.Controls.Header;
import ZallaTia.Controls.MultiRowList.Filter.QuickSearchView;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

public class TouchSlidingDrawer extends LinearLayout {
    public final static int TOP = 0;
    public final static int BOTTOM = 1;
    public final static int LEFT = 2;
    public final static int RIGHT = 3;
    /**
     * Used by onMeasure to cap the open drawer's height against the full display height rather
     * than the parent's height.
     */
    final WindowManager _windowManager = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE));
    private final int _headerHeight = DisplayMeasure.getInstance().getTitleHeight();
    private final int _headerToolbarHeight = DisplayMeasure.getInstance().getToolbarHeight();
    /**
     * The handle image is this height minus _handlerIconBottomPadding, so the handle row plus its
     * bottom padding adds up to exactly this value; getHandlerHeight counts it only when the
     * handle is shown and the header is not a fake toolbar.
     */
    private final int _handlerHeight = DisplayMeasure.getInstance().scalePixelLength(20);
    private final int _searchViewHeight = DisplayMeasure.getInstance().scalePixelLength(55);
    private final int _handlerIconBottomPadding = DisplayMeasure.getInstance().scalePixelLength(4);
    private final int _handlerRightMargin = DisplayMeasure.getInstance().scalePixelLength(11);
    private final ImageView _handle;
    private final boolean _isFakeToolbar;
    private final Header _header;
    private final LinearLayout _content;
    private final InputMethodManager _inputMethodManager;
    /**
     * Shared by every TranslateAnimation that startAnimation creates. The start callback fires
     * beforeProcess, which does something only when opening. The end callback hides the content
     * after a close so isOpen reports false, then calls postProcess.
     */
    private final Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
            try {
                _state = State.READY;
                if (_isShrinking) {
                    _content.setVisibility(View.GONE);
                }

                postProcess();
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }

        public void onAnimationStart(Animation animation) {
            beforeProcess();
            _state = State.ANIMATING;
        }

        public void onAnimationRepeat(Animation animation) {
        }
    };
    /**
     * Posted rather than run directly, so it runs after the visibility change made by initChange
     * has gone through a frame. dX/dY is the start offset and tX/tY the end offset. For BOTTOM,
     * open means -contentHeight to 0 and close means 0 to -contentHeight. Duration scales with the
     * remaining distance over a full travel of 500 ms: with contentHeight 400 and a drag left at
     * -100 while opening, it is 500*100/400 = 125 ms.
     */
    Runnable startAnimation = new Runnable() {

        public void run() {
            try {
                int dX = 0;
                int dY = 0;

                int tX = 0;
                int tY = 0;

                int duration = 0;

                // After a fling, the direction comes only from velocity: a positive velocity
                // (downward for BOTTOM) opens, and zero or negative closes.
                if (_state == State.FLYING) {
                    _isShrinking = !(_velocity > 0);
                }

                if (_orientation == BOTTOM) {
                    int tHeight = _contentHeight;
                    if (!_isShrinking) {
                        dY = -tHeight;
                        tY = 0;
                    } else {
                        dY = 0;
                        tY = -tHeight;
                    }

                    // When a drag is released nearer the start than the target, the change is
                    // reversed. While opening (dY=-400, tY=0) a release at -300 is 100 from the
                    // start and 300 from the target, so the drawer closes instead, animating from
                    // -300 back to -400.
                    if (_state == State.TRACKING) {
                        if (Math.abs(_trackY - dY) < Math.abs(_trackY - tY)) {
                            _isShrinking = !_isShrinking;
                            tY = dY;
                        }

                        // Both tracked cases start the animation from where the finger left the
                        // content, so it does not jump back to a fully open or closed position.
                        dY = (int) _trackY;
                    } else if (_state == State.FLYING) {
                        dY = (int) _trackY;
                    }

                    // Dividing by 1 when the height is 0 avoids a divide-by-zero before the first
                    // layout; the distance is then 0 as well, so the duration is 0 and the change
                    // completes without animating.
                    duration = 500 * Math.abs(tY - dY)
                            / (_contentHeight != 0 ? _contentHeight : 1);
                } else {

                    int tWidth = _contentWidth;
                    if (!_isShrinking) {
                        dX = tWidth;
                        tX = 0;
                    } else {
                        dX = 0;
                        tX = tWidth;
                    }
                    if (_state == State.TRACKING) {
                        if (Math.abs(_trackX - dX) < Math.abs(_trackX - tX)) {
                            // Same nearer-to-start reversal as in the BOTTOM branch, measured
                            // along X against _contentWidth.
                            _isShrinking = !_isShrinking ? true : false;
                            tX = dX;
                        }
                        dX = (int) _trackX;
                    } else if (_state == State.FLYING) {
                        dX = (int) _trackX;
                    }
                    duration = _contentWidth != 0 ? 500 * Math.abs(tX - dX)
                            / _contentWidth : 0;
                }

                // Offsets are cleared before the animation starts, so dispatchDraw stops adding
                // them once the state leaves TRACKING or FLYING.
                _trackX = _trackY = 0;
                // A zero duration (already at the target, or no measured size) ends the change
                // right here with the same steps onAnimationEnd would take, because no animation
                // will run to call it.
                if (duration == 0) {
                    _state = State.READY;
                    if (_isShrinking) {
                        _content.setVisibility(View.GONE);
                    }
                    postProcess();
                } else {
                    TranslateAnimation translateAnimation = new TranslateAnimation(dX, tX, dY, tY);
                    translateAnimation.setDuration(duration);
                    translateAnimation.setAnimationListener(animationListener);
                    // In fake-toolbar mode the header sits above the content and stays still.
                    // Raising its Z keeps the sliding content drawn beneath it. Otherwise the
                    // header sits below the content and moves with it, sharing the same animation
                    // instance.
                    if (_isFakeToolbar) {
                        _header.setZ(100);
                        _content.startAnimation(translateAnimation);
                    } else {
                        _content.startAnimation(translateAnimation);
                        _header.startAnimation(translateAnimation);
                    }
                }
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    };
    private OnTouchSlidingDrawerListener _onTouchSlidingDrawerListener;
    private LinearLayout _searchPanel = null;

    /**
     * _bringToFront is set in onAttachedToWindow only when the parent is a FrameLayout.
     * _isShrinking holds the direction of the change in progress and is read by postProcess,
     * beforeProcess and dispatchDraw.
     */
    private boolean _bringToFront, _isShrinking;
    private int _contentHeight, _orientation;
    /**
     * Fraction of the display height the open drawer may take in onMeasure. A value of 0 turns
     * that limit off.
     */
    private float _weight = 0.75f;
    /**
     * Toggles the drawer from a tap on the handle or the header. The toggle is ignored unless the
     * state is READY, because initChange returns false in every other state. Focus is then moved
     * to the parent view.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (_bringToFront)
                bringToFront();

            if (initChange()) {
                post(startAnimation);
            }

            View parentView = (View) getParent();
            if (parentView != null) {
                parentView.requestFocus();
            }
        }
    };

    // Private Members

    private OnValueChanged _dimensionChanged;
    private GestureDetector _gestureDetector;

    private PanelOnGestureListener _gestureListener;

    private LinearLayout _handlerLayout;
    private View _leftHandleCorner;
    private View _rightHandleCorner;

    private Panel _handlerPanel;
    private Panel _touchableHandlerPanel;

    /**
     * Pixel offsets of an ongoing drag, clamped in onScroll and applied as a canvas translation in
     * dispatchDraw; for BOTTOM _trackY lies in [-contentHeight, 0].
     */
    private float _trackX, _trackY;
    /**
     * Fling velocity along the drawer's axis; only its sign is used, in startAnimation.
     */
    private float _velocity;

    private State _state;
    private int _contentWidth;
    private Drawable _openedHandle;
    private Drawable _closedHandle;
    private SlidingDrawerStyle _currentStyle;

    /**
     * The header is required: its fake-toolbar flag picks the header height and the child order,
     * and it is dereferenced before any null check.
     */
    public TouchSlidingDrawer(Context context, Header header) {
        super(context);

        _header = header;

        _isFakeToolbar = _header.isFakeToolbar();
        int headerHeight = _isFakeToolbar ? _headerToolbarHeight : _headerHeight;
        _header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));

        _handle = new ImageView(context);
        int handleWidth = DisplayMeasure.getInstance().scalePixelLength(55);
        _handle.setLayoutParams(new LinearLayout.LayoutParams(handleWidth, _handlerHeight - _handlerIconBottomPadding));
        _handle.setScaleType(ScaleType.CENTER_INSIDE);
        _handle.setClickable(false);

        _content = new LinearLayout(context);
        _content.setOrientation(VERTICAL);
        _content.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        // A weight outside [0, 1] is reset to 0, which turns off the height limit in onMeasure.
        if (_weight < 0 || _weight > 1) {
            _weight = 0.0f;
            Logger.logMessage(Logger.LogType.Warning, ": weight must be > 0 and <= 1");
        }

        _inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        initialize();
    }

    public void setOnTouchSlidingDrawerListener(
            OnTouchSlidingDrawerListener onTouchSlidingDrawerListener) {
        _onTouchSlidingDrawerListener = onTouchSlidingDrawerListener;
    }

    public View getHandle() {
        return _handle;
    }

    /**
     * Sums the height of the visible chrome around the content. For a normal header with handle
     * and search panel all visible this is 20 scaled px plus the title height plus 55 scaled px.
     * The handle is not counted in fake-toolbar mode.
     */
    public int getHandlerHeight() {
        int sum = 0;
        if (_handle.getVisibility() == View.VISIBLE && !_isFakeToolbar) {
            sum += _handlerHeight;
        }
        if (_header.getVisibility() == View.VISIBLE) {
            sum += _isFakeToolbar ? _headerToolbarHeight : _headerHeight;
        }
        if (_searchPanel != null && _searchPanel.getVisibility() == VISIBLE) {
            sum += _searchViewHeight;
        }
        return sum;
    }

    public View getContent() {
        return _content;
    }

    public void addContentView(LinearLayout view) {
        if (_content != null)
            _content.addView(view);
    }

    /**
     * Does nothing and returns false unless the drawer is READY and the requested state differs
     * from the current one; the XOR checks the second condition. A true result means the change
     * has started. Without animation it finishes at once, and postProcess fires the listener
     * synchronously.
     */
    public boolean setOpen(boolean isOpen, boolean animatedChange)
            throws Exception {

        boolean eventFired = false;
        if (_state == State.READY && isOpen() ^ isOpen) {
            eventFired = initChange();

            if (eventFired) {
                // initChange already derives _isShrinking from the current visibility; because of
                // the XOR guard this assignment gives the same value.
                _isShrinking = !isOpen;
                if (animatedChange) {
                    _state = State.ABOUT_TO_ANIMATE;

                    if (!_isShrinking) {
                        _content.setVisibility(View.VISIBLE);
                    }
                    post(startAnimation);
                } else {
                    _state = State.READY;
                    _content.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                    postProcess();
                }
            }
        }

        return eventFired;
    }

    /**
     * Repeated calls with the current style do nothing. The default handle colour and header style
     * depend on fake-toolbar mode, and Yellow and Red override both. The handle icon is refreshed
     * to match the current open state. A search panel, if set, is restyled, and it must be a
     * QuickSearchView.
     */
    public void setStyle(SlidingDrawerStyle style) {
        if (_currentStyle == null || !_currentStyle.equals(style)) {
            int handlerPanelColor = _isFakeToolbar ? RedHandlerColor : BlueHandlerColor;
            BackgroundStyle headerStyle = _isFakeToolbar ? BackgroundStyle.HeaderToolbar : BackgroundStyle.HeaderDark;
            Context context = getContext();

            switch (style) {
                case Yellow:
                    handlerPanelColor = YellowHandlerColor;
                    _openedHandle = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, R.drawable.rollup_yellow);
                    _closedHandle = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, R.drawable.rolldown_yellow);
                    headerStyle = BackgroundStyle.HeaderFiltered;
                    break;
                case Red:
                    handlerPanelColor = RedHandlerColor;
                    _openedHandle = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, R.drawable.rollup_red);
                    _closedHandle = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, R.drawable.rolldown_red);
                    headerStyle = BackgroundStyle.HeaderError;
                    break;
                default:
                    _openedHandle = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, R.drawable.rollup_blue);
                    _closedHandle = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, R.drawable.rolldown_blue);
                    break;
            }

            setHandlerPanelBackground(handlerPanelColor);
            if (_header != null) {
                _header.setStyle(headerStyle);
            }

            if (isOpen()) {
                _handle.setImageDrawable(_openedHandle);
            } else {
                _handle.setImageDrawable(_closedHandle);
            }

            if (_searchPanel != null) {
                ((QuickSearchView) _searchPanel).setBackgroundStyle(style);
            }

            _currentStyle = style;
        }
    }

    /**
     * Openness is defined only by the content's visibility. During a close animation this still
     * reads true until onAnimationEnd hides the content.
     */
    public boolean isOpen() {
        return _content.getVisibility() == View.VISIBLE;
    }

    /**
     * The corners must be built before createHandlerLayout, which adds them as children.
     * createHandlerLayout must run before setStyle, because setStyle recolours the handle panel's
     * background.
     */
    private void initialize() {

        createHandlerRoundedCorners();

        _orientation = BOTTOM;
        setOrientation(VERTICAL);

        _state = State.READY;

        _gestureListener = new PanelOnGestureListener();

        _gestureDetector = new GestureDetector(_gestureListener);
        _gestureDetector.setIsLongpressEnabled(false);

        setBaselineAligned(false);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        if (_handle == null) {
            throw new RuntimeException(
                    "Your Panel must have a mHandle child View");
        }

        if (_content == null) {
            throw new RuntimeException(
                    "Your Panel must have a mContent child View");
        }

        // Removing the children first clears any child views before they are added in the order
        // the header mode needs.
        removeView(_handlerLayout);
        removeView(_content);

        if (_header != null) {
            removeView(_header);
        }

        // Normal mode puts the content above the header so it unrolls upward from the header;
        // fake-toolbar mode puts the header first. The handler layout is built here but added only
        // by setHandlerVisibility.
        if (_header != null) {
            if (!_isFakeToolbar) {
                _handlerLayout = createHandlerLayout();
                addView(_content);
                addView(_header);
            } else {
                _handlerLayout = createHandlerLayout();
                addView(_header);
                addView(_content);
            }
        } else {
            addView(_content);
        }

        _touchableHandlerPanel.setClickable(true);
        _touchableHandlerPanel.setOnClickListener(clickListener);

        if (_header != null) {
            _header.setClickable(true);
            if (!_isFakeToolbar) {
                _header.setOnClickListener(clickListener);
            }
        }
        _content.setClickable(true);

        // The drawer starts closed, matching the closed-handle icon set below and the READY state.
        _content.setVisibility(View.GONE);
        setStyle(SlidingDrawerStyle.Blue);
        _handle.setImageDrawable(_closedHandle);
    }

    /**
     * Builds the handle row, aligned right: a left corner, the rounded handle panel and a right
     * corner. The right padding is a fifth of the screen width (a fifth of 1080 is 216 px), which
     * keeps the handle away from the right edge.
     */
    private LinearLayout createHandlerLayout() {

        Context context = getContext();
        LinearLayout panelLayout = new LinearLayout(context);
        panelLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        panelLayout.setGravity(Gravity.RIGHT);

        _touchableHandlerPanel = new Panel(context);
        _touchableHandlerPanel.setGravity(Gravity.RIGHT);
        Point size = new Point();

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        display.getSize(size);
        int maxHandlerWidth = (getOrientation() == HORIZONTAL ? size.y : size.x) / 5;
        _touchableHandlerPanel.setPadding(_handlerRightMargin, 0, maxHandlerWidth, 0);
        panelLayout.addView(_touchableHandlerPanel);

        _handlerPanel = new Panel(context);
        _handlerPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        _handlerPanel.addView(_handle);

        _handlerPanel.setPadding(8, 0, 8, _handlerIconBottomPadding);
        _handlerPanel.setGravity(Gravity.CENTER);

        // Outer radii in pairs for top-left, top-right, bottom-right and bottom-left. The top is
        // almost square and the bottom is rounded, so the handle hangs like a tab under the
        // header.
        float[] outerSide = {0.1f, 0.1f, 0.1f, 0.1f, 9.0f, 9.0f, 9.0f, 9.0f};

        RoundRectShape lineShape = new RoundRectShape(outerSide, null, null);
        ShapeDrawable currentDrawableToBuild = new ShapeDrawable(lineShape);
        _handlerPanel.setBackgroundDrawable(currentDrawableToBuild);

        _touchableHandlerPanel.addView(_leftHandleCorner);
        _touchableHandlerPanel.addView(_handlerPanel);
        _touchableHandlerPanel.addView(_rightHandleCorner);

        return panelLayout;
    }

    /**
     * Each corner view paints the area outside a circle (inverse even-odd fill), which gives a
     * concave fillet that blends the handle tab into the bar above. The path shape's
     * CornerRadius-sized standard box is stretched to the view's 2×CornerRadius size.
     */
    private void createHandlerRoundedCorners() {
        Context context = getContext();

        // Left handle corner
        Path leftTopCorner = new Path();
        leftTopCorner.addCircle(0, CornerRadius, CornerRadius, Path.Direction.CCW);
        leftTopCorner.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        PathShape leftShape = new PathShape(leftTopCorner, CornerRadius, CornerRadius);
        ShapeDrawable leftDrawable = new ShapeDrawable(leftShape);

        _leftHandleCorner = new View(context);
        _leftHandleCorner.setLayoutParams(new LinearLayout.LayoutParams(CornerRadius * 2, CornerRadius * 2));
        _leftHandleCorner.setBackgroundDrawable(leftDrawable);

        // Right handle corner
        Path rightTopCorner = new Path();
        rightTopCorner.addCircle(CornerRadius, CornerRadius, CornerRadius, Path.Direction.CCW);
        rightTopCorner.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        PathShape rightShape = new PathShape(rightTopCorner, CornerRadius, CornerRadius);
        ShapeDrawable rightDrawable = new ShapeDrawable(rightShape);
        rightDrawable.getPaint().setColor(Color.BLUE);

        _rightHandleCorner = new View(context);
        _rightHandleCorner.setLayoutParams(new LinearLayout.LayoutParams(CornerRadius * 2, CornerRadius * 2));
        _rightHandleCorner.setBackgroundDrawable(rightDrawable);
    }

    public void setHeaderText(String header) {
        if (_header != null) {
            _header.setTextValue(header);
        }
    }

    /**
     * Assumes all three backgrounds are ShapeDrawables, as set by createHandlerLayout and
     * createHandlerRoundedCorners; all three get the same colour so the tab and its fillets read
     * as one shape.
     */
    private void setHandlerPanelBackground(int color) {
        ShapeDrawable shapeDrawable = (ShapeDrawable) _handlerPanel.getBackground();
        shapeDrawable.getPaint().setColor(color);
        shapeDrawable.invalidateSelf();

        shapeDrawable = (ShapeDrawable) _leftHandleCorner.getBackground();
        shapeDrawable.getPaint().setColor(color);
        shapeDrawable.invalidateSelf();

        shapeDrawable = (ShapeDrawable) _rightHandleCorner.getBackground();
        shapeDrawable.getPaint().setColor(color);
        shapeDrawable.invalidateSelf();
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (getParent() instanceof FrameLayout)
            _bringToFront = true;
    }

    /**
     * Only while the drawer is open, the size it may take is capped: for BOTTOM the height is at
     * most weight × display height (0.75 × 1920 = 1440 px). The other orientation forces an exact
     * width from the parent's width.
     */
    protected void onMeasure(int widthMesurSpec, int heightMesureSpec) {
        if (_weight > 0 && _content.getVisibility() == VISIBLE) {
            View parent = (View) getParent();
            if (parent != null) {
                if (_orientation == BOTTOM) {
                    heightMesureSpec = MeasureSpec.makeMeasureSpec(
                            (int) (_windowManager.getDefaultDisplay().getHeight() * _weight),
                            MeasureSpec.AT_MOST);
                } else {
                    widthMesurSpec = MeasureSpec.makeMeasureSpec((int) (parent
                                    .getWidth() * _weight),
                            MeasureSpec.EXACTLY);
                }
            }
        }
        super.onMeasure(widthMesurSpec, heightMesureSpec);
    }

    /**
     * The content size stored here is the travel distance for animations and the clamp range for
     * drags, so it must be laid out before those values are right. The dimension-change callback
     * runs after every layout pass.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        _contentWidth = _content.getWidth();
        _contentHeight = _content.getHeight();
        if (_dimensionChanged != null) {
            try {
                _dimensionChanged.valueChanged();
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    }

    /**
     * Between initChange making the content visible and the posted animation starting, the open
     * content would be drawn fully open for a frame. Shifting the canvas by the full content
     * height hides it until the animation takes over.
     */
    protected void dispatchDraw(Canvas canvas) {
        if (_state == State.ABOUT_TO_ANIMATE && !_isShrinking) {
            int dX, dY;
            if (_orientation == BOTTOM) {
                dY = -_contentHeight;
                dX = 0;
            } else {
                dY = 0;
                dX = -_contentWidth;
            }

            if (_orientation == BOTTOM) {
                canvas.translate(0, dY);
            } else {
                canvas.translate(dX, 0);
            }
        }

        // While a drag or fling is in progress, all children are drawn at the tracked offset
        // rather than moving the views themselves.
        if (_state == State.TRACKING || _state == State.FLYING) {

            canvas.translate(_trackX, _trackY);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Clamps v to [min, max]; for example, with min -400 and max 0, -500 becomes -400 and 20
     * becomes 0.
     */
    private float ensureRange(float v, int min, int max) {
        return Math.min(Math.max(v, min), max);
    }

    /**
     * Public entry for starting a toggle. It works only from READY, sets the direction from the
     * current visibility, and makes the content visible for an opening so it can be measured and
     * animated. Callers still have to post startAnimation or finish the change themselves, as
     * setOpen does.
     */
    public boolean initChange() {

        boolean eventFired = false;

        if (_state == State.READY) {
            _state = State.ABOUT_TO_ANIMATE;
            _isShrinking = _content.getVisibility() == View.VISIBLE;

            if (!_isShrinking) {
                beforeProcess();
                _content.setVisibility(View.VISIBLE);
            }

            eventFired = true;
        }

        return eventFired;
    }

    /**
     * Runs once per finished change, after _state is back to READY. It swaps the handle icon for
     * the new state, then reports closed or opened. Only on close is the drawer brought to the
     * front again, and only when a listener is set.
     */
    private void postProcess() throws Exception {

        if (_isShrinking && _closedHandle != null) {
            _handle.setImageDrawable(_closedHandle);
        } else {
            if (!_isShrinking && _openedHandle != null) {
                _handle.setImageDrawable(_openedHandle);
            }
        }

        if (_onTouchSlidingDrawerListener != null) {
            if (_isShrinking) {
                if (_bringToFront)
                    bringToFront();
                _onTouchSlidingDrawerListener.onTouchSlidingDrawerClosed(this);
            } else {
                _onTouchSlidingDrawerListener.onTouchSlidingDrawerOpened(this);
            }
        }
    }

    /**
     * Listener hook that runs only before an opening. On the animated path it can run twice, once
     * from initChange and again when the animation starts.
     */
    private void beforeProcess() {
        if (_onTouchSlidingDrawerListener != null && !_isShrinking) {
            _onTouchSlidingDrawerListener.onTouchSlidingDrawerBeforeOpen(this);
        }
    }

    /**
     * Rebuilds the children from scratch. When visible, the order is content, header, then handle
     * row below the header. When hidden, only the header remains and it stops responding to taps.
     */
    public void setHandlerVisibility(int visibility) {
        removeAllViews();
        if (visibility == View.VISIBLE) {
            if (_handlerLayout == null) {
                _handlerLayout = createHandlerLayout();
            }
            addView(_content);
            addView(_header);
            addView(_handlerLayout);
        } else {
            addView(_header);
        }

        _handle.setVisibility(visibility);
        if (_handlerLayout != null) {
            _handlerLayout.setVisibility(visibility);
        }
        if (_touchableHandlerPanel != null) {
            _touchableHandlerPanel.setVisibility(visibility);
        }

        boolean isVisible = visibility == View.VISIBLE;
        if (_header != null) {
            _header.showFilterLayout(isVisible);
            _header.setClickable(isVisible);
            if (!_isFakeToolbar) {
                _header.setOnClickListener(isVisible ? clickListener : null);
            }
        }
    }

    public boolean isHandlerVisible() {
        return _handle.getVisibility() == VISIBLE;
    }

    public void setHeaderValue(Integer value) throws Exception {
        if (_header != null) {
            _header.setHeaderValue(value);
        }
    }

    public void setHeaderIconVisible(boolean isVisible) {
        if (_header != null) {
            _header.showInfoIcon(isVisible);
        }
    }

    /**
     * The view must be a QuickSearchView, because it is cast when styled here and in setStyle. It
     * is added last and hidden. A previously set panel is removed first, so there is at most one.
     */
    public void setSearchPanelView(LinearLayout view) {
        if (_searchPanel != null) {
            removeView(_searchPanel);
        }

        _searchPanel = view;
        addView(_searchPanel);
        _searchPanel.setVisibility(GONE);

        if (_searchPanel != null) {
            ((QuickSearchView) _searchPanel).setBackgroundStyle(_currentStyle);
        }
    }

    /**
     * Closes the drawer without animation before switching, then swaps the handle for the search
     * panel: the handle and header tap are off while the search panel shows. Requires a search
     * panel and handler layout to exist. Hiding the panel also hides the soft keyboard.
     */
    public void setSearchPanelVisibility(int visibility) throws Exception {
        if (_content.getVisibility() == View.VISIBLE) {
            setOpen(false, false);
        }

        _handlerLayout.setVisibility(visibility == VISIBLE ? GONE : VISIBLE);
        _handle.setVisibility(visibility == VISIBLE ? GONE : VISIBLE);
        if (_header != null) {
            _header.setClickable(visibility != VISIBLE);
        }

        _searchPanel.setVisibility(visibility);

        if (visibility == GONE) {
            _inputMethodManager.hideSoftInputFromWindow(this.getWindowToken(), 0);
        }
    }

    public void setDimensionChanged(OnValueChanged dimensionChanged) {
        _dimensionChanged = dimensionChanged;
    }

    public void hideSystemSoftwareKeyboard() {
        _inputMethodManager.hideSoftInputFromWindow(this.getWindowToken(), 0);
    }

    /**
     * Callbacks for the drawer's state changes. Closed is raised only after the content is already
     * hidden, and opened only after the content is fully shown.
     */
    public interface OnTouchSlidingDrawerListener {
        void onTouchSlidingDrawerOpened(TouchSlidingDrawer drawer);

        void onTouchSlidingDrawerClosed(TouchSlidingDrawer drawer) throws Exception;

        void onTouchSlidingDrawerBeforeOpen(TouchSlidingDrawer drawer);
    }

    private enum State {
        ABOUT_TO_ANIMATE, // when the on/off method was called
        ANIMATING, // when an animation is occurring
        READY, // when nothing is happening
        TRACKING, // when the user is tracking
        FLYING // when the user has released the drawer to the auto
        // animation calculated by the widget
    }

    /**
     * Turns drag gestures into tracked offsets. onDown starts a change and resets the accumulated
     * scroll. Each onScroll subtracts the reported distance and clamps it to the content size.
     * onFling hands the final direction to startAnimation through _velocity.
     */
    class PanelOnGestureListener implements GestureDetector.OnGestureListener {

        float scrollX;
        float scrollY;

        public void setScroll(int sc, int kl) {
            scrollX = sc;
            scrollY = kl;
        }

        public boolean onDown(MotionEvent e) {
            // initChange makes the content visible at the start of a drag that opens the drawer,
            // so there is something to drag into view.
            scrollX = scrollY = 0;
            initChange();
            return true;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            _state = State.FLYING;

            _velocity = _orientation == BOTTOM ? velocityY : velocityX;
            beforeProcess();
            post(startAnimation);

            return true;
        }

        public void onLongPress(MotionEvent e) {
        }

        /**
         * The state becomes TRACKING before any offset changes, so dispatchDraw applies
         * _trackX/_trackY. A redraw is requested only when the clamped value actually moves, for
         * example not while the drag stays past a limit.
         */
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            _state = State.TRACKING;

            float newScrollX, newScrollY;
            if (_orientation == BOTTOM) {
                scrollY -= distanceY;
                newScrollY = ensureRange(scrollY, -_contentHeight, 0);
                newScrollX = 0;
            } else {
                scrollX -= distanceX;
                newScrollX = ensureRange(scrollX, 0, _contentWidth);
                newScrollY = 0;
            }
            if (newScrollX != _trackX || newScrollY != _trackY) {
                _trackX = newScrollX;
                _trackY = newScrollY;
                invalidate();
            }

            return true;
        }

        public void onShowPress(MotionEvent e) {
        }

        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    }

    /**
     * Static and computed once from the DisplayMeasure singleton when the class loads; it sizes
     * both corner views and their circles.
     */
    private static final int CornerRadius = DisplayMeasure.getInstance().scalePixelLength(3);

    private static final int BlueHandlerColor = Color.rgb(11, 42, 85);
    private static final int YellowHandlerColor = Color.rgb(253, 214, 101);
    private static final int RedHandlerColor = Color.rgb(220, 57, 41);
}
