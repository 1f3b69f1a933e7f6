/*
 * Builds an Android dialog window made of an optional rounded title bar (icon plus a title of at
 * most two lines), a content area that fills the remaining height, and a bottom panel with an
 * action button and a cancel button. The constructor lays out the views, and the nested Builder
 * collects settings and applies them in create(), which also attaches the layout to the window. A
 * button click asks the matching registered listener whether to close, and dismisses when it
 * answers true or when no listener is set. The content view tree is also walked to collect menu
 * items for the options menu, and on stop to clear data bindings.
 */
package ZallaTia.Controls.Dialog;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IActivity;
import ZallaTia.Common.IContainerWindow;
import ZallaTia.Common.RefreshManager;
import ZallaTia.Common.Validation.IBindingSupport;
import ZallaTia.Controls.Buttons.Bottom.TextBottomButtons;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.IMenuSupport;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Dialog extends android.app.Dialog implements IContainerWindow {
  /**
   * View ids for the three panels, so each panel can be found by id inside the dialog layout.
   */
  private static final int ButtonPanelID = 3;
  private static final int ContentPanelID = 2;
  private static final int MaxTitleLines = 2;
  private static final int TitlePanelID = 1;
  private static final int TitleTextColor = 0xffffffff;
  private static final float TitleTextSize = 16f;
  /**
   * Computed once, when the class is first loaded, from the DisplayMeasure singleton, so every
   * dialog shares the same corner radius.
   */
  private static final float RoundValue = DisplayMeasure.getInstance().scaleDipLength(10);
  /**
   * RoundRectShape reads eight values as x/y radius pairs for top-left, top-right, bottom-right
   * and bottom-left, so this array rounds only the two top corners (used for the title bar).
   */
  private static final float[] UpCorners = {RoundValue, RoundValue, RoundValue, RoundValue, 0, 0, 0, 0};
  /**
   * Rounds only the two bottom corners, used for the button panel so the dialog looks rounded at
   * both ends.
   */
  private static final float[] DownCorners = {0, 0, 0, 0, RoundValue, RoundValue, RoundValue, RoundValue};
  private static final int TitlePanelHeight = DisplayMeasure.getInstance().scalePixelLength(50);
  private static final int ButtonPanelHeight = DisplayMeasure.getInstance().scalePixelLength(65);
  private static final int PanelColor = ColorManager.BackgroundGrayColor;
  private static final int IconLeftPadding = DisplayMeasure.getInstance().scalePixelLength(12);
  private static final int TitleLeftPadding = DisplayMeasure.getInstance().scalePixelLength(10);
  private static final int TitleLabelTopPadding = DisplayMeasure.getInstance().scalePixelLength(10);
  /**
   * Looked up per instance through the Dictionary, with the literal as the fallback text;
   * createButtons applies it as the default cancel label.
   */
  private final String CancelText = Dictionary.getInstance().translate("4aae815e-7fa4-43c2-911e-e1df09525eac", "Anuluj", ContextType.UserMessage);
  /**
   * Changed only through setResult; the button handlers never touch it, so callers must set it
   * themselves before dismissing.
   */
  private boolean _result = false;
  private ZallaTia.Controls.Dialog.OnClickListener _actionClickListener = null;
  private ZallaTia.Controls.Dialog.OnClickListener _cancelClickListener = null;
  private TextBottomButtons _bottomButtons;
  private LinearLayout _contentLayout;
  private LinearLayout _dialogLayout;
  private ImageView _iconView;
  private Label _titleLabel;
  private LinearLayout _titlePanel;
  /**
   * Wraps the handler so an exception from a listener goes to ExceptionHandler instead of escaping
   * the click callback.
   */
  private final View.OnClickListener _leftButtonClick = view -> {
    try {
      handleLeftButtonClick(view);
    } catch (Exception e) {
      ExceptionHandler.handleException(e);
    }
  };
  private final View.OnClickListener _rightButtonClick = view -> {
    try {
      handleRightButtonClick(view);
    } catch (Exception e) {
      ExceptionHandler.handleException(e);
    }
  };
  /**
   * Cast from the constructor context, which therefore must implement IActivity or the constructor
   * throws ClassCastException; used only as the title target when no title label exists.
   */
  private final IActivity _activity;
  private Object _tag;

  /**
   * Konstruktor klasy.
   *
   * @param context - obiekt kontekstu.
   */
  public Dialog(Context context, boolean fullScreen) {
    // Full-screen mode uses the platform's base Theme; 0 lets the dialog use its default theme.
    super(context,
        fullScreen ? android.R.style.Theme : 0);
    _activity = (IActivity) context;
    // requireNonNull makes a missing window fail right away with NullPointerException instead of
    // failing later in the layout code.
    Objects.requireNonNull(getWindow()).addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    getWindow().setStatusBarColor(ColorManager.ColorPrimaryDark);
    // initialize calls requestWindowFeature, which must run before any content is added to the
    // window; Builder.create adds content only after this constructor returns.
    initialize(context, fullScreen);
  }

  /**
   * Takes a boxed Integer, so passing null throws NullPointerException on unboxing.
   */
  public void setBackgroundColor(Integer backgroundColor) {
    _contentLayout.setBackgroundColor(backgroundColor);
  }

  /**
   * Buduje interfejs użytkownika na podstawie przekazanego obiektu.
   *
   * @param context obiekt kontekstu.
   */
  private void buildUI(Context context, boolean fullScreen) {
    // setupDialogWidth runs before any other child is added, because in windowed mode it adds the
    // title panel, and that makes the title the first child above the content and the buttons.
    _dialogLayout = new LinearLayout(context);
    setupDialogWidth(fullScreen);
    _dialogLayout.setOrientation(LinearLayout.VERTICAL);
    _contentLayout = new LinearLayout(context);
    _contentLayout.setBackgroundColor(Color.WHITE);
    _contentLayout.setOrientation(LinearLayout.VERTICAL);
    _contentLayout.setId(ContentPanelID);
    // The panel is created here, before the content is added to the dialog layout, but it is added
    // last so it sits at the bottom.
    createButtonsPanel(context);
    LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        ButtonPanelHeight);

    _bottomButtons.setLayoutParams(buttonLayoutParams);
    // Weight 1 lets the content area take all the height the buttons leave, and in full-screen
    // mode this pushes the buttons to the bottom edge.
    LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT,
        1f);

    _contentLayout.setLayoutParams(mainLayoutParams);

    _dialogLayout.addView(_contentLayout);
    _dialogLayout.addView(_bottomButtons);
  }

  /**
   * Chooses the size of the dialog layout; only windowed mode creates the title panel, so in
   * full-screen mode _titlePanel, _iconView and _titleLabel stay null, which is why the title
   * methods check for null.
   */
  private void setupDialogWidth(boolean fullScreen) {

    FrameLayout.LayoutParams mainLayoutParams;

    if (fullScreen) {
      mainLayoutParams = new FrameLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.MATCH_PARENT);
    } else {
      DisplayMetrics metrics = new DisplayMetrics();
      if (getWindow() != null) {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
      }

      int paddingLeft;
      int paddingRight;

      Window window = getWindow();
      View decorView = window.getDecorView();

      paddingLeft = decorView.getPaddingLeft();
      paddingRight = decorView.getPaddingRight();

      // Using the shorter screen side keeps the same width in portrait and landscape; for example,
      // a 1080x2340 display with 16 px decor padding on each side gives 1080 - 16 - 16 = 1048 px.
      int width = Math.min(metrics.widthPixels, metrics.heightPixels) - paddingLeft - paddingRight;

      mainLayoutParams = new FrameLayout.LayoutParams(
          width,
          LinearLayout.LayoutParams.WRAP_CONTENT);

      // Also set as a minimum width, so the layout does not shrink below this width when its
      // parent measures it with less room.
      _dialogLayout.setMinimumWidth(width);

      _titlePanel = createTitlePanel(getContext());

      _dialogLayout.addView(_titlePanel);
    }

    _dialogLayout.setLayoutParams(mainLayoutParams);
  }

  /**
   * Sets the default look of the buttons: blue action, grey cancel with the translated text, and
   * the two handlers. The Builder overrides only the values the caller set.
   */
  private void createButtons() {
    _bottomButtons.setActionButtonStyle(ButtonStyle.Blue);
    _bottomButtons.setOnActionButtonClickListener(_leftButtonClick);

    _bottomButtons.setCancelButtonStyle(ButtonStyle.Grey);
    _bottomButtons.setCancelButtonText(CancelText);
    _bottomButtons.setOnCancelButtonClickListener(_rightButtonClick);
    // Bottom-rounded background, matching the top-rounded title bar.
    Drawable backgroundSelector = createRoundDrawable(true);
    _bottomButtons.setBackgroundDrawable(backgroundSelector);
  }

  /**
   * Tworzy obiekt panelu z przyciskami.
   *
   * @param context - obiekt kontekstu.
   */
  private void createButtonsPanel(Context context) {
    _bottomButtons = new TextBottomButtons(context);
    _bottomButtons.setId(ButtonPanelID);
    createButtons();
  }

  /**
   * Makes a new ShapeDrawable on each call, so the title panel and the button panel never share
   * one drawable instance or its paint.
   */
  private Drawable createRoundDrawable(boolean isBottom) {
    float[] cornerRadii;
    if (isBottom) {
      cornerRadii = DownCorners;
    } else {
      cornerRadii = UpCorners;
    }
    ShapeDrawable backgroundSelector = new ShapeDrawable(new RoundRectShape(cornerRadii, null, null));
    backgroundSelector.getPaint().setColor(PanelColor);
    return backgroundSelector;
  }

  private void createTitleIcon(Context context) {
    _iconView = new ImageView(context);
    _iconView.setPadding(IconLeftPadding, 0, 0, 0);
    // Default icon, which setWindowIcon replaces.
    Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ico_dial_default, null);
    _iconView.setImageDrawable(drawable);
  }

  private void createTitleLabel(Context context) {
    _titleLabel = new Label(context);
    _titleLabel.setTextColor(TitleTextColor);
    _titleLabel.setTextSize(TitleTextSize);
    // The right padding reuses the icon's left padding, so the text keeps the same gap from the
    // right edge as the icon keeps from the left edge.
    _titleLabel.setPadding(TitleLeftPadding, TitleLabelTopPadding, IconLeftPadding, TitleLabelTopPadding);
    // Long titles wrap to two lines and are then cut with an ellipsis at the end, so the title bar
    // stays near TitlePanelHeight.
    _titleLabel.setMaxLines(MaxTitleLines);
    _titleLabel.setEllipsize(TextUtils.TruncateAt.END);
    _titleLabel.setTypeface(Typeface.BOLD);
    _titleLabel.setId(android.R.id.title);
  }

  /**
   * Builds a horizontal row (icon, then label), vertically centred, with at least TitlePanelHeight
   * of height; it grows if the two-line label needs more room.
   */
  private LinearLayout createTitlePanel(Context context) {
    LinearLayout.LayoutParams layoutParams;
    LinearLayout titlePanel = new LinearLayout(context);
    titlePanel.setGravity(Gravity.CENTER_VERTICAL);
    layoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    titlePanel.setLayoutParams(layoutParams);
    titlePanel.setMinimumHeight(TitlePanelHeight);
    titlePanel.setId(TitlePanelID);
    Drawable backgroundSelector = createRoundDrawable(false);
    titlePanel.setBackgroundDrawable(backgroundSelector);
    createTitleIcon(context);
    createTitleLabel(context);

    titlePanel.addView(_iconView);
    titlePanel.addView(_titleLabel);
    return titlePanel;
  }

  /**
   * Pobiera obiekt wskazujący panel z przyciskami.
   *
   * @return obiekt typu TextBottomButtons
   */
  public TextBottomButtons getBottomButtons() {
    return _bottomButtons;
  }

  /**
   * Pobiera obiekt wskazujący kontener z kontrolkami dialogu.
   *
   * @return obiekt typu LinearLayout
   */
  public LinearLayout getContentLayout() {
    return _contentLayout;
  }

  /**
   * Pobiera tytuł dialogu.
   *
   * @return tekst.
   */
  public String getDialogTitle() {
    return _titleLabel.getTextValue();
  }

  /**
   * Pobiera obiekt wskazujący główny kontener.
   *
   * @return obiekt typu LinearLayout
   */
  public LinearLayout getMainLayout() {
    return _dialogLayout;
  }

  /**
   * Pobiera wynik dialogu.
   *
   * @return wynik dialogu.
   */
  public boolean getResult() {
    return _result;
  }

  /**
   * Returns null in full-screen mode, where no title panel is built.
   */
  public View getTitlePanel() {
    return _titlePanel;
  }

  @Override
  public String getWindowTitle() {
    // Null in full-screen mode, where there is no title label.
    return _titleLabel != null ? _titleLabel.getTextValue() : null;
  }

  /**
   * Obsługuje naciśnięcie lewego przycisku.
   *
   * @param view obiekt wskazujący naciśnięty przycisk.
   * @throws Exception - wyjątek zgłoszony przez listener przycisku.
   */
  protected void handleLeftButtonClick(View view) throws Exception {
    boolean shouldClose = true;

    if (_actionClickListener != null) {
      shouldClose = _actionClickListener.onClick(view);
    }

    if (shouldClose) {
      dismiss();
    }
  }

  /**
   * Obsługuje naciśnięcie prawego przycisku.
   *
   * @param view obiekt wskazujący naciśnięty przycisk.
   * @throws Exception - wyjątek zgłoszony przez listener przycisku.
   */
  protected void handleRightButtonClick(View view) throws Exception {
    boolean shouldClose = true;

    if (_cancelClickListener != null) {
      shouldClose = _cancelClickListener.onClick(view);
    }

    if (shouldClose) {
      dismiss();
    }
  }

  @Override
  public void hideButtons(Boolean hideButtons) {
    _bottomButtons.setVisibility(hideButtons ? View.GONE : View.VISIBLE);
  }

  /**
   * Inicjalizuje obiekt.
   *
   * @param context - obiekt kontekstu.
   */
  private void initialize(Context context, boolean fullScreen) {
    // Removes the platform title bar, because the dialog draws its own title panel.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    buildUI(context, fullScreen);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    IActivity activity = (IActivity) getOwnerActivity();
    if (activity != null) {
      return activity.onKeyDown(keyCode, event);
    } else {
      return false;
    }
  }

  @Override
  protected void onStop() {
    // Sets the RefreshManager active flag before the base stop logic runs, so it is set even if
    // the binding cleanup below throws.
    RefreshManager.getInstance().setActive(true);
    super.onStop();
    // IBindingSupport-removeBindings
    removeBindings(_contentLayout);
  }

  /**
   * Depth-first walk that clears the bindings of all children before those of their parent; views
   * that are neither groups nor IBindingSupport are skipped.
   */
  private void removeBindings(View view) {
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0, count = group.getChildCount(); i < count; i++) {
        removeBindings(group.getChildAt(i));
      }
    }
    if (view instanceof IBindingSupport) {
      IBindingSupport bindingSupport = (IBindingSupport) view;
      bindingSupport.clearBindings();
    }
  }

  /**
   * Ustala właściwość Enabled dla lewego przycisku.
   *
   * @param isEnabled - true, jeśli przycisk ma być włączony.
   */
  public void setActionButtonEnabled(boolean isEnabled) {
    _bottomButtons.setActionButtonEnabled(isEnabled);
  }

  /**
   * Ustala listener dla lewego przycisku.
   *
   * @param listener - obiekt implementujący interfejs OnClickListener.
   */
  public void setActionButtonListener(ZallaTia.Controls.Dialog.OnClickListener listener) {
    _actionClickListener = listener;
  }

  /**
   * Ustala kolory wypełnienia dla przycisku akcji.
   *
   * @param buttonStyle - obiekt typu ButtonStyle.
   */
  public void setActionButtonStyle(ButtonStyle buttonStyle) {
    _bottomButtons.setActionButtonStyle(buttonStyle);
  }

  /**
   * Ustala tekst dla lewego przycisku.
   *
   * @param text - tekst.
   */
  @Override
  public void setActionButtonText(String text) {
    _bottomButtons.setActionButtonText(text);
  }

  /**
   * Metoda ustala listener dla prawego przycisku.
   *
   * @param listener - obiekt implementujący interfejs OnClickListener.
   */
  public void setCancelButtonListener(ZallaTia.Controls.Dialog.OnClickListener listener) {
    _cancelClickListener = listener;
  }

  /**
   * Ustala kolory wypełnienia dla przycisku anulowania.
   *
   * @param buttonStyle - obiekt typu ButtonStyle.
   */
  public void setCancelButtonStyle(ButtonStyle buttonStyle) {
    _bottomButtons.setCancelButtonStyle(buttonStyle);
  }

  /**
   * Ustala tekst dla prawego przycisku.
   *
   * @param text - tekst.
   */
  @Override
  public void setCancelButtonText(String text) {
    _bottomButtons.setCancelButtonText(text);
  }

  public void addDialogContent(View view) {
    _contentLayout.addView(view);
  }

  public void clearDialogContent() {
    _contentLayout.removeAllViews();
  }

  /**
   * Ustala właściwość Visible dla lewego przycisku.
   *
   * @param isVisible - true, jeśli przycisk ma być widoczny.
   */
  public void setLeftButtonVisible(boolean isVisible) {
    _bottomButtons.setActionButtonVisible(isVisible);
  }

  /**
   * Ustala pole właściwości Result.
   *
   * @param result wynik dialogu.
   */
  public void setResult(boolean result) {
    _result = result;
  }

  /**
   * Ustala właściwość Visible dla prawego przycisku.
   *
   * @param isVisible - true, jeśli przycisk ma być widoczny.
   */
  public void setCancelButtonVisible(boolean isVisible) {
    _bottomButtons.setCancelButtonVisible(isVisible);
  }

  @Override
  public void setWindowIcon(Drawable drawable) {
    if (_iconView != null) {
      _iconView.setImageDrawable(drawable);
    }
  }

  /**
   * Ustala tekst okna Dialogu.
   *
   * @param title - tytuł okna dialogu.
   */
  @Override
  public void setWindowTitle(String title) throws Exception {
    if (_titleLabel != null) {
      _titleLabel.setTextValue(title);
    } else {
      _activity.setWindowTitle(title);
    }
  }

  @Override
  public void showTitle(boolean showTitle) {
    if (_titlePanel != null) {
      _titlePanel.setVisibility(showTitle ?
          View.VISIBLE : View.GONE);
    }
  }

  /**
   * Pre-order walk: a view's own items are added before those of its descendants, so the menu
   * order follows the view tree from top to bottom.
   */
  private void collectMenuItems(View view, List<MenuItem> items) {
    if (view instanceof IMenuSupport) {
      items.addAll(((IMenuSupport) view).getMenuItems());
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0, count = group.getChildCount(); i < count; i++) {
        collectMenuItems(group.getChildAt(i), items);
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(android.view.MenuItem item) {
    boolean returnValue = false;
    try {
      returnValue = super.onOptionsItemSelected(item);
    } catch (Exception e) {
      ExceptionHandler.handleException(e);
    }
    return returnValue;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // The menu is cleared and rebuilt from the current content on each prepare, so items from
    // views that were removed do not stay.
    menu.clear();
    List<MenuItem> menuItems = new ArrayList<>();
    collectMenuItems(getContentLayout(), menuItems);
    for (MenuItem menuItem : menuItems) {
      try {
        // Every item gets id 0, so clicks are told apart only by the per-item listener set below,
        // not by the id.
        android.view.MenuItem item = menu.add(0, 0, 0, menuItem.getName());
        item.setIcon(menuItem.getImage());
        item.setEnabled(menuItem.isEnabled());
        item.setVisible(menuItem.isVisible());
        item.setOnMenuItemClickListener(menuItem.getOnMenuItemClickListener());
      } catch (Exception e) {
        ExceptionHandler.handleException(e);
      }
    }
    // Returning true lets the menu be shown, even when no view supplied any items.
    return true;
  }

  public View getCurrentContent() {
    // ViewGroup.getChildAt returns null when the content area is empty.
    return _contentLayout.getChildAt(0);
  }

  public void setTag(Object tag) {
    _tag = tag;
  }

  public Object getTag() {
    return _tag;
  }

  /**
   * Ustala identyfikator obrazu tła dialogu.
   *
   * @param resID identyfikator obrazu.
   */
  public void setBackgroundId(int resID) {
    _contentLayout.setBackgroundResource(resID);
  }

  /**
   * Holds the settings until create(), so the order of setter calls does not matter; fields left
   * unset keep the defaults the Dialog constructor applied.
   */
  public static class Builder {
    private final Context _context;
    private ZallaTia.Controls.Dialog.OnClickListener _actionButtonClickListener;
    private ButtonStyle _actionButtonStyle;
    private String _actionButtonText;
    private Integer _backgroundColor;
    private ZallaTia.Controls.Dialog.OnClickListener _cancelButtonClickListener;
    private ButtonStyle _cancelButtonStyle;
    private String _cancelButtonText;
    private View _contentView;
    private boolean _fullScreen;
    private boolean _hideButtons;
    private String _title;
    private Drawable _titleIcon;

    public Builder(Context context) {
      _context = context;
    }

    /**
     * Tworzy obiekt dialogu.
     *
     * @return obiekt typu Dialog
     */
    public Dialog create() throws Exception {
      // The context must be an Activity for setOwnerActivity, and an IActivity for the
      // constructor, or one of the casts throws.
      Dialog dialog = new Dialog(_context, _fullScreen);
      dialog.setOwnerActivity(((Activity) _context));
      // The layout is attached right away, before the title, icon and content are applied.
      dialog.addContentView(dialog.getMainLayout(), new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT));

      TextBottomButtons buttons = dialog.getBottomButtons();
      // Applied unconditionally, so buttons are visible unless setHideButtons(true) was called.
      buttons.setVisible(!_hideButtons);
      // Each value is applied only when it was set, so, for example, the translated default cancel
      // text stays unless setCancelButtonText gave another.
      if (_actionButtonText != null) {
        buttons.setActionButtonText(_actionButtonText);
      }
      if (_actionButtonClickListener != null) {
        dialog.setActionButtonListener(_actionButtonClickListener);
      }
      if (_actionButtonStyle != null) {
        buttons.setActionButtonStyle(_actionButtonStyle);
      }
      if (_cancelButtonText != null) {
        buttons.setCancelButtonText(_cancelButtonText);
      }
      if (_cancelButtonClickListener != null) {
        dialog.setCancelButtonListener(_cancelButtonClickListener);
      }
      if (_cancelButtonStyle != null) {
        buttons.setCancelButtonStyle(_cancelButtonStyle);
      }
      if (_titleIcon != null) {
        dialog.setWindowIcon(_titleIcon);
      }
      if (_title != null) {
        // In full-screen mode there is no title label, so this sets the owner activity's title
        // instead.
        dialog.setWindowTitle(_title);
      }
      if (_backgroundColor != null) {
        dialog.setBackgroundColor(_backgroundColor);
      }
      LinearLayout dialogContent = dialog.getContentLayout();
      if (_contentView != null) {
        // Any existing content is removed first, so the given view becomes the only child and
        // getCurrentContent returns it.
        dialogContent.removeAllViews();
        dialogContent.addView(_contentView);
      }
      // Runs last, so the window content becomes the main layout with all settings applied.
      dialog.setContentView(dialog.getMainLayout());

      return dialog;
    }

    /**
     * Ustala listener dla lewego przycisku.
     *
     * @param listener - obiekt implementujący interfejs OnClickListener.
     * @return obiekt typu Builder.
     */
    public Builder setActionButtonListener(ZallaTia.Controls.Dialog.OnClickListener listener) {
      _actionButtonClickListener = listener;
      return this;
    }

    /**
     * Ustala kolory wypełnienia dla przycisku akcji.
     *
     * @param buttonStyle - obiekt typu ButtonStyle.
     * @return obiekt typu Builder.
     */
    public Builder setActionButtonStyle(ButtonStyle buttonStyle) {
      _actionButtonStyle = buttonStyle;
      return this;
    }

    /**
     * Ustala tekst dla lewego przycisku.
     *
     * @param text - tekst.
     * @return obiekt typu Builder.
     */
    public Builder setActionButtonText(String text) {
      _actionButtonText = text;
      return this;
    }

    /**
     * Ustala listener dla prawego przycisku.
     *
     * @param listener - obiekt implementujący interfejs OnClickListener.
     * @return obiekt typu Builder.
     */
    public Builder setCancelButtonListener(ZallaTia.Controls.Dialog.OnClickListener listener) {
      _cancelButtonClickListener = listener;
      return this;
    }

    /**
     * Ustala kolory wypełnienia dla przycisku anulowania.
     *
     * @param buttonStyle - obiekt typu ButtonStyle.
     * @return obiekt typu Builder.
     */
    public Builder setCancelButtonStyle(ButtonStyle buttonStyle) {
      _cancelButtonStyle = buttonStyle;
      return this;
    }

    /**
     * Ustala tekst dla prawego przycisku.
     *
     * @param text - tekst.
     * @return obiekt typu Builder.
     */
    public Builder setCancelButtonText(String text) {
      _cancelButtonText = text;
      return this;
    }

    /**
     * Ustala obiekt zawartości okna dialogu.
     *
     * @param view kontrolka umieszczana w dialogu.
     * @return obiekt typu Builder.
     */
    public Builder setContentView(View view) {
      _contentView = view;
      return this;
    }

    /**
     * Ustala tytuł okna dialogu.
     *
     * @param title - tytuł okna.
     */
    public Builder setTitle(String title) {
      _title = title;
      return this;
    }

    /**
     * Ustala ikonę tytułu.
     *
     * @param drawable - obiekt typu Drawable.
     */
    public Builder setTitleIcon(Drawable drawable) {
      _titleIcon = drawable;
      return this;
    }

    /**
     * Ustala ikonę tytułu.
     *
     * @param resourceID - identyfikator obrazu ikony.
     */
    public Builder setTitleIcon(int resourceID) {
      // The resource is resolved when this is called, not in create(), using the builder's
      // context.
      _titleIcon = ResourcesCompat.getDrawable(
          _context.getResources(), resourceID, null);
      return this;
    }

    /**
     * Returns void, so it cannot be chained; it must be called before create(), which reads the
     * flag when it constructs the dialog.
     */
    public void setDialogFullscreen(boolean fullScreen) {
      _fullScreen = fullScreen;
    }

    public Builder setBackgroundColor(int color) {
      _backgroundColor = color;
      return this;
    }

    /**
     * Also returns void and is read only in create(); when true, the button panel is hidden from
     * the start.
     */
    public void setHideButtons(boolean hideButtons) {
      this._hideButtons = hideButtons;
    }
  }
}
