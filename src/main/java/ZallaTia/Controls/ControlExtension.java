/*
 * Wraps an input control with a label, a required marker and validation feedback, and builds the
 * views that host it. The static createExtendedView chooses the hosting view: an unlabelled
 * checkbox row, a RelativeLayout with the label beside or above the control in dialog mode, or the
 * control unchanged. The layout builders pass the created label and layout back to the extension
 * through setLabel and setMainLayout, so later calls to setLabelText, setRequired, setEnabled and
 * setVisible update those views. setValidationInfo turns a list of results into one error message
 * and a state. showError and hideError then toggle the warning icon and an anchored popup that
 * shows that message.
 */
package ZallaTia.Controls;

import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlExtension;
import ZallaTia.Common.IControlExtensionSupport;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.SpannableTextUtils;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationInfo;
import ZallaTia.Common.Validation.ValidationState;
import ZallaTia.Common.Validation.ValidationType;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.RadioButtons.TriStateButton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the label, required and validation state for one control and drives its error icon and
 * popup.
 */
public class ControlExtension implements IControlExtension
{
    /**
     * The control whose icon and popup this extension manages; every error method does nothing
     * while it is null.
     */
    private IControl _validatedControl;
    /**
     * Set by createMainLayout; setEnabled and setVisible forward to it only when it is a different
     * object from the validated control.
     */
    private View _mainLayout;

    private boolean _enabled                  = true;
    private boolean _visible                  = true;
    private boolean _validationEnabled        = true;
    private boolean _disableControlExtensionPadding = false;
    private boolean _isRequired;
    private boolean _dialogMode;

    private final Drawable _errorIconDrawable;

    /**
     * Created once in initialize with a placeholder 200 by 100 size; setErrorPopupSize resizes it
     * before each showing.
     */
    private ErrorPopup _popup;
    /**
     * The joined error text from the last invalid setValidationInfo call; null means no error, and
     * both the icon and the popup depend on it.
     */
    private CharSequence _message;
    private TextView _label;
    private String _labelText;
    private String _notificationInfo                 = "*";
    /**
     * Only stored and returned here.
     */
    private Boolean _hideValidation                  = false;
    /**
     * The first constructor keeps this empty list; the second and setValidationInfo may replace it
     * with null.
     */
    private List<ValidationInfo> _validationInfo     = new ArrayList<>();

    private ValidationState _validationState = ValidationState.NotValidated;

    private static final float TextSize           = 10.65f;
    /**
     * Fixed ids used only for RelativeLayout rules; the control is placed relative to the label's
     * id, so each built layout resolves them among its own children.
     */
    private static final int LabelId              = 1;
    private static final int ControlId            = 3;

    private static final float DefaultLabelSize   = 12f;

    private static final int Padding              = DisplayMeasure.getInstance().scalePixelLength(7);
    private static final int TopLabelPadding      = DisplayMeasure.getInstance().scalePixelLength(10);
    private static final int BottomLabelPadding   = DisplayMeasure.getInstance().scalePixelLength(3);
    private static final int LeftLabelPadding     = 0;
    private static final int LeftCheckPadding     = DisplayMeasure.getInstance().scalePixelLength(3);
    private static final int DefaultLabelColor    = Color.rgb(102, 102, 102);
    private static final int ErrorIconRightPadding = DisplayMeasure.getInstance().scalePixelLength(14);
    private static final int ErrorIconPadding     = DisplayMeasure.getInstance().scalePixelLength(8);

    /**
     * Uses the field defaults: no label text, the default marker, an empty validation list and
     * dialog mode off.
     */
    public ControlExtension(Context context, IControl control)
    {
        _errorIconDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ico_warning_box, null);

        _validatedControl = control;

        initialize(context);
    }

    /**
     * Takes the notification marker and validation list as given and does not evaluate the list;
     * only setValidationInfo computes a message and a state.
     */
    public ControlExtension(Context context,
                            IControl control,
                            String labelText,
                            String notificationInfo,
                            List<ValidationInfo> validationInfo,
                            boolean dialogMode)
    {
        _labelText = labelText;
        _notificationInfo = notificationInfo;
        _validationInfo = validationInfo;
        _dialogMode = dialogMode;
        _validatedControl = control;

        _errorIconDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ico_warning_box, null);

        initialize(context);
    }

    /**
     * Passes -1 as the orientation; createMainLayout replaces any value other than VERTICAL or
     * HORIZONTAL with VERTICAL.
     */
    public static View createExtendedView(Context context, View view)
    {
        return createExtendedView(context, view, -1);
    }

    /**
     * Views without extension support, and supported views that are neither two-state checkboxes
     * nor in dialog mode, come back unchanged. The checkbox test runs first, so a two-state
     * checkbox never gets the labelled dialog layout even in dialog mode.
     */
    public static View createExtendedView(Context context, View elementView, int orientation)
    {
        if (elementView instanceof IControlExtensionSupport)
        {
            IControlExtensionSupport support = (IControlExtensionSupport)elementView;
            IControlExtension controlExtension = support.getControlExtension();

            // A three-state checkbox fails this test and goes to the dialog-mode branch like any
            // other control.
            boolean isCheckBox = elementView instanceof CheckBox && !((CheckBox)elementView).isThreeState();

            if (isCheckBox)
            {
                int leftCheckBoxPadding = 15;

                CheckBox checkBox = (CheckBox)elementView;
                // The checkbox shows the label as its own text, so no separate label view is
                // created for it.
                checkBox.setText(controlExtension.getLabelText());
                LinearLayout linearlayout = new LinearLayout(context);
                // The wrapper takes over the checkbox's layout params, so it occupies the space
                // the checkbox was given.
                linearlayout.setLayoutParams(elementView.getLayoutParams());

                linearlayout.setOrientation(orientation);
                linearlayout.setPadding(leftCheckBoxPadding, 0, 0, 0);
                linearlayout.addView(checkBox);
                elementView = linearlayout;
            }
            else if (controlExtension.isDialogMode())
            {
                elementView = createMainLayout(context, support, orientation);
                elementView.setFocusable(true);
                elementView.setFocusableInTouchMode(true);
            }
        }

        return elementView;
    }

    /**
     * The control must already carry layout params, because their width and height are read to
     * size both the control and the main layout.
     */
    private static RelativeLayout createMainLayout(Context context,
                                                   IControlExtensionSupport controlSupport,
                                                   int orientation)
    {
        IControlExtension controlExtension = controlSupport.getControlExtension();

        RelativeLayout.LayoutParams labelLayoutParams;

        RelativeLayout mainLayout = new RelativeLayout(context);

        if (orientation != LinearLayout.VERTICAL && orientation!= LinearLayout.HORIZONTAL)
            orientation = LinearLayout.VERTICAL;

        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.setPadding(Padding, 0, Padding, 0);


        //LABEL
        TextView label = createLabelControl(context, controlExtension, orientation);
        labelLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Horizontal layouts center the label vertically so it lines up with the control to its
        // right; vertical layouts pin it to the top.
        labelLayoutParams.addRule(orientation == LinearLayout.HORIZONTAL ? RelativeLayout.CENTER_VERTICAL : RelativeLayout.ALIGN_PARENT_TOP);
        label.setLayoutParams(labelLayoutParams);

        mainLayout.addView(label);

        //CONTROL
        View control = (View)controlSupport;
        control.setId(ControlId);

        IControl iControlSupport = (IControl)controlSupport;
        ViewGroup.LayoutParams controlViewParams = control.getLayoutParams();
        RelativeLayout.LayoutParams controlLayoutParams;
        Unit minWidth = iControlSupport.getMinWidthAsUnit();

        // A minimum width from the control replaces the control's own width after scaling; its
        // height is kept either way.
        if (minWidth != null)
        {
            int width = DisplayMeasure.getInstance().scalePixelLength(minWidth.getLength());
            controlLayoutParams = new RelativeLayout.LayoutParams(width, controlViewParams.height);
        }
        else
        {
            controlLayoutParams = new RelativeLayout.LayoutParams(controlViewParams.width, controlViewParams.height);
        }

        //CheckBox
        if (iControlSupport instanceof TriStateButton)
        {
            controlLayoutParams.setMargins(LeftCheckPadding, 0, 0, 0);
            mainLayout.setGravity(Gravity.LEFT);
            mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
        else
        {
            mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(controlViewParams.width, controlViewParams.height));
        }

        // Places the control right of the label or below it, using the id set in
        // createLabelControl.
        if (orientation == LinearLayout.HORIZONTAL)
        {
            controlLayoutParams.addRule(RelativeLayout.RIGHT_OF, label.getId());
        }
        else
        {
            controlLayoutParams.addRule(RelativeLayout.BELOW, label.getId());
        }
        controlLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT);
        controlLayoutParams.alignWithParent = false;

        control.setLayoutParams(controlLayoutParams);
        mainLayout.addView(control);

        // Copies the extension's current enabled and visible flags so a layout built after
        // setEnabled or setVisible starts in the same state.
        boolean enabled = controlExtension.isEnabled();
        int visibility = controlExtension.isVisible() ? View.VISIBLE : View.GONE;
        mainLayout.setEnabled(enabled);
        mainLayout.setVisibility(visibility);

        // Registers the layout so later setEnabled and setVisible calls reach it.
        controlExtension.setMainLayout(mainLayout);

        return mainLayout;
    }

    /**
     * The text comes from buildLabelText, so it already includes the required marker when the
     * extension is required.
     */
    private static TextView createLabelControl(Context context, IControlExtension ice, int orientation)
    {
        CharSequence labelText = ice.buildLabelText();

        Label label = new Label(context);

        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setText(labelText);

        // Skipped when padding is disabled; otherwise the right gap separates the label from the
        // control, and top and bottom padding apply only in vertical layouts.
        if (!ice.getDisableControlExtensionPadding())
        {
            int top    = orientation == LinearLayout.VERTICAL ? TopLabelPadding : 0;
            int right  = Padding;
            int bottom = orientation == LinearLayout.VERTICAL ? BottomLabelPadding : 0;
            label.setPadding(0, top, right, bottom);
        }

        label.setId(LabelId);
        // Registers the label so updateLabelText can rebuild its text after the label text or the
        // required flag changes.
        ice.setLabel(label);

        return label;
    }

    /**
     * Builds a standalone red text view holding only the notification marker, with the same
     * padding rules as the main label; unlike createLabelControl it always pads and does not
     * register the view with the extension.
     */
    public static TextView createReqLabelControl(Context context, IControlExtension ice, int orientation)
    {
        TextView label = new TextView(context);

        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setTextColor(Color.RED);
        label.setText(ice.getNotificationInfo());

        int top           = orientation == LinearLayout.VERTICAL ? TopLabelPadding : 0;
        int right         = Padding;
        int bottom        = orientation == LinearLayout.VERTICAL ? BottomLabelPadding : 0;
        label.setPadding(0, top, right, bottom);

        return label;
    }

    /**
     * Builds the popup's text view with the inline error background and small black text.
     */
    private void initialize(Context context)
    {
        Label textView = new Label(context);

        int background = R.drawable.popup_inline_error;

        textView.setBackgroundResource(background);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TextSize);

        _popup = new ErrorPopup(textView, 200, 100);
        // A non-focusable popup leaves focus on the control, which matters because showError only
        // shows the message while the control has focus.
        _popup.setFocusable(false);
        _popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    }

    @Override
    public String getLabelText()
    {
        return _labelText;
    }

    @Override
    public String getNotificationInfo()
    {
        return _notificationInfo;
    }

    public List<ValidationInfo> getValidationInfo()
    {
        return _validationInfo;
    }

    @Override
    public IControl getValidationView()
    {
        return _validatedControl;
    }

    /**
     * Dismisses the popup but leaves the warning icon in place while a message exists, so the
     * field still shows it is invalid.
     */
    @Override
    public void hideError()
    {
        if (_validatedControl != null)
        {
            boolean hasMessage = _message != null;
            setErrorIcon(hasMessage);
            hideMessage();
        }
    }

    private void hideMessage()
    {
        if (_popup != null && _popup.isShowing())
        {
            _popup.dismiss();
        }
    }

    @Override
    public boolean isDialogMode()
    {
        return _dialogMode;
    }

    @Override
    public boolean isHideValidation()
    {
        return _hideValidation;
    }

    @Override
    public boolean isRequired()
    {
        return _isRequired;
    }

    @Override
    public void setMainLayout(View view)
    {
        this._mainLayout = view;
    }

    @Override
    public void setDialogMode(boolean value)
    {
        _dialogMode = value;
    }

    /**
     * A null message removes the icon and any other value shows it; the popup is not touched here.
     */
    private void setError(String message)
    {
        if (_validatedControl != null)
        {
            _message = message;
            boolean hasMessage = _message != null;
            setErrorIcon(hasMessage);
        }
    }

    @Override
    public void setHideValidation(boolean hideValidation)
    {
        _hideValidation = hideValidation;
    }

    @Override
    public void setLabelText(String labelText)
    {
        _labelText = labelText;

        updateLabelText();
    }

    @Override
    public void setNotificationInfo(String notificationInfo)
    {
        _notificationInfo = notificationInfo;
    }

    /**
     * A disabled extension is never required, whatever is passed; the label is rebuilt either way
     * so the marker appears or disappears at once.
     */
    @Override
    public void setRequired(boolean isRequired)
    {
        if (!_enabled)
        {
            _isRequired = false;
        }
        else
        {
            _isRequired = isRequired;
        }

        updateLabelText();
    }

    /**
     * Any item whose type is not Ok adds its message, and messages are joined by newlines. For
     * example Ok, then an item with message A, then one with message B give "A\nB" and Invalid. An
     * empty list gives Valid and clears the error. A null list is stored but leaves the state and
     * message unchanged.
     */
    @Override
    public void setValidationInfo(List<ValidationInfo> value)
    {
        _validationInfo = value;

        if (value != null)
        {
            StringBuilder sb = new StringBuilder();
            boolean isValid = true;
            boolean first = true;

            for (ValidationInfo validationItem : _validationInfo)
            {
                if (!validationItem.getValidationType().equals(ValidationType.Ok))
                {
                    if (!first)
                    {
                        sb.append("\n");
                    }

                    sb.append(validationItem.getMessage());
                    first = false;
                    isValid = false;
                }
            }

            String message = sb.toString();

            if (!isValid)
            {
                setError(message);
                _validationState = ValidationState.Invalid;
            }
            else
            {
                setError(null);
                _validationState = ValidationState.Valid;
            }
        }
    }

    @Override
    public ValidationState getValidationState()
    {
        return _validationState;
    }

    /**
     * Flattens the results of every non-null property into one list before evaluating it; a null
     * collection changes nothing.
     */
    @Override
    public void setValidationInfoCollection(List<PropertyValidation> value)
    {
        if (value != null)
        {
            Iterator<PropertyValidation> iter = value.iterator();
            List<ValidationInfo> resultValidationInfo = new ArrayList<>();

            while (iter.hasNext())
            {
                PropertyValidation item = iter.next();

                if (item != null)
                {
                    resultValidationInfo.addAll(item.getValidationInfoCollection());
                }
            }

            setValidationInfo(resultValidationInfo);
        }
    }

    @Override
    public void setValidationView(IControl view)
    {
        _validatedControl = view;
    }

    /**
     * Does nothing when there is no message. Otherwise it shows the icon, and the popup only while
     * the control has focus, which also dismisses a stale popup after focus leaves.
     */
    @Override
    public void showError()
    {
        if (_validatedControl != null)
        {
            boolean hasMessage = _message != null;

            if (hasMessage)
            {
                setErrorIcon(true);

                // The control is cast to TextView here, so this path expects a TextView-based
                // control.
                if (((TextView)_validatedControl).hasFocus())
                {
                    showMessage();
                }
                else
                {
                    hideMessage();
                }
            }
        }
    }

    private void showMessage()
    {
        if (_message != null)
        {
            // Sizes the popup to the current text before showing, since its width feeds into the X
            // offset.
            setErrorPopupSize(_message);

            _popup.showAsDropDown((View)_validatedControl, getMessageX(), getMessageY());
            // Passes whether the window was placed above its anchor to the popup, after
            // showAsDropDown has decided where it fits.
            _popup.fixDirection(_popup.isAboveAnchor());
        }
        else
        {
            hideMessage();
        }
    }

    /**
     * Aligns the popup's right edge near the error icon. For a 300 px wide control with a 200 px
     * popup, 10 px right padding and a 24 px icon, targetX is 300 - 200 - 10 = 90, and x is 90 -
     * 12 + ErrorIconRightPadding. Controls that are not TextViews get 0.
     */
    private int getMessageX()
    {
        int x = 0;

        if (_validatedControl instanceof TextView)
        {
            TextView baseTargetView = (TextView)_validatedControl;
            Drawable[] drawables = baseTargetView.getCompoundDrawables();

            int targetX = baseTargetView.getWidth() - _popup.getWidth() - baseTargetView .getPaddingRight();
            // Index 2 is the right compound drawable, the slot setErrorIcon uses for the warning
            // icon.
            int drawableWidth = drawables[2] != null ? drawables[2].getIntrinsicWidth() : 0;

            x = targetX - drawableWidth / 2 + ErrorIconRightPadding;
        }

        return x;
    }

    private int getMessageY()
    {
        return 0;
    }

    private void setErrorPopupSize(CharSequence commands)
    {
        Label labelTextview = _popup.getTextView();
        labelTextview.setText(commands);
        int paddingWidth = labelTextview.getPaddingLeft() + labelTextview.getPaddingRight();
        int paddingHeight = labelTextview.getPaddingTop() + labelTextview.getPaddingBottom();

        int width = ((View)_validatedControl).getWidth() - paddingWidth;

        // A control narrower than the padding, such as one not yet laid out with width 0, falls
        // back to a 200 px wrap width.
        if (width < 0)
        {
            width = 200;
        }

        // Uses the text view's own paint, so the measured lines match how the popup draws the
        // text.
        Layout layout = new StaticLayout(commands, labelTextview.getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);

        float maxLineWidth = 0f;

        for (int i = 0; i < layout.getLineCount(); i++)
        {
            maxLineWidth = Math.max(maxLineWidth, layout.getLineWidth(i));
        }

        width = (int)Math.ceil(maxLineWidth) + paddingWidth;
        int height = layout.getHeight() + paddingHeight;

        _popup.setWidth(width);
        _popup.setHeight(height);
    }

    /**
     * Replaces only the right compound drawable and keeps the other three, so icons set elsewhere
     * survive. ComboBox and controls that are not TextViews are left alone.
     */
    private void setErrorIcon(boolean pShow)
    {
        if (_validatedControl instanceof TextView && !(_validatedControl instanceof ComboBox))
        {
            TextView labelTextView = (TextView)_validatedControl;
            Drawable[] compoundDrawables = labelTextView.getCompoundDrawables();

            labelTextView.setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0],
                    compoundDrawables[1],
                    pShow ? _errorIconDrawable : null,
                    compoundDrawables[3]);
            labelTextView.setCompoundDrawablePadding(pShow ? ErrorIconPadding : 0);
        }
    }

    /**
     * Calls setRequired with the current flag, so disabling clears the required flag and the
     * marker. A later enable keeps it cleared until setRequired(true) is called again.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        _enabled = enabled;

        if (_mainLayout != null && _validatedControl != _mainLayout) _mainLayout.setEnabled(enabled);

        if (_enabled && _isRequired)
        {
            setRequired(true);
        }
        else
        {
            setRequired(false);
        }
    }

    @Override
    public void setVisible(boolean visible)
    {
        _visible = visible;
        // GONE rather than INVISIBLE, so a hidden field frees its space in the form.
        if (_mainLayout != null && _validatedControl != _mainLayout) _mainLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isEnabled()
    {
        return _enabled;
    }

    @Override
    public boolean isVisible()
    {
        return _visible;
    }

    /**
     * Null is ignored, so the state always keeps a value.
     */
    public void setValidationState(ValidationState value)
    {
        if (value != null)
        {
            _validationState = value;
        }
    }


    @Override
    public boolean isValidationEnabled()
    {
        return _validationEnabled;
    }

    @Override
    public void setValidationEnabled(boolean value)
    {
        _validationEnabled = value;
    }

    /**
     * Does nothing until a label has been registered through setLabel.
     */
    private void updateLabelText()
    {
        if (_label != null)
        {
            CharSequence label = buildLabelText();

            _label.setText(label);
        }
    }

    /**
     * Formats the label text in the default gray at the default size, then, when required, adds a
     * space and the notification marker in red superscript.
     */
    @Override
    public CharSequence buildLabelText()
    {
        SpannableStringBuilder result = new SpannableStringBuilder();

        SpannableString str = SpannableTextUtils.createFormatedText(_labelText, DefaultLabelColor, DefaultLabelSize, null);

        // The formatting helper's result is checked for null before appending, so in that case the
        // label holds only the marker or nothing.
        if (str != null)
        {
            result.append(str);
        }

        if (_isRequired)
        {
            SpannableString strReq = SpannableTextUtils.createFormatedText(_notificationInfo, Color.RED, DefaultLabelSize, null);
            SpannableTextUtils.setupSuperscript(strReq);

            result.append(' ').append(strReq);
        }

        return result;
    }

    @Override
    public void setLabel(TextView value)
    {
        _label = value;
    }

    @Override
    public void setDisableControlExtensionPadding(boolean value)
    {
        _disableControlExtensionPadding = value;
    }

    @Override
    public boolean getDisableControlExtensionPadding()
    {
        return _disableControlExtensionPadding;
    }

    @Override
    public boolean getEnabled()
    {
        return _enabled;
    }
}
