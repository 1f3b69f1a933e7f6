/*
 * Builds a vertical signature pad: a weighted drawing area, an instruction bar, an optional bar
 * for picking a person or typing a reason for their absence, an optional add-contact bar, and a
 * bar with clear and switch buttons. Drawing changes reported by FreePaintView set the clear
 * button's state and are passed on to the listener registered through setOnPictureChanged. The
 * switch button alternates between two click listeners that swap the combo bar's content and
 * toggle the SignatureEdit action button. Enabled and visible state follow the IControl pattern,
 * where a hard value, once set, blocks later plain calls.
 */
package ZallaTia.Controls.FreePaint;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Drawable.DividerStyle;
import ZallaTia.Controls.Events.OnValueChangedWithValue;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.MultiRowList.BottomBar;
import ZallaTia.Controls.MultiRowList.BottomBarStyle;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.R;
import ZallaTia.Controls.Signature.SignatureEdit;
import ZallaTia.Controls.TextBox.TextBox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import java.util.UUID;

public class FreePaint extends LinearLayout implements IControl {
    /**
     * Prefilled into the lack-reason text box when reason mode is chosen, replacing whatever was
     * typed before.
     */
    private static final String DefaultReasonText = Dictionary.getInstance().translate("0c80a4d7-0032-4cce-ba7e-e5ae08092ea8", "Brak wymaganej osoby", ContextType.UserMessage);

    /**
     * Small fixed view ids given to the child bars through setId.
     */
    private static final int FreePaintContentId = 0;
    private static final int InfoBarId = 1;
    private static final int ComboBarId = 2;
    private static final int BottomBarId = 3;

    /**
     * Scaled once at class load from 10 and applied to all four sides of the drawing content.
     */
    private static final int Padding = DisplayMeasure.getInstance().scalePixelLength(10);
    private static final String SignatureInfoText = Dictionary.getInstance().translate("c16856e4-c141-4b23-83ea-ee3b05f88bbe", "Złóż podpis za pomocą palca lub piórka w obszarze powyżej.", ContextType.UserMessage);
    private static final String SwitchToComboBoxText = Dictionary.getInstance().translate("054fa96e-3b79-4049-af9e-3512ba0e141a","Wybierz osobę", ContextType.UserMessage);
    private static final String SwitchToLackReasonText = Dictionary.getInstance().translate("85f82dd7-985e-4862-b7e2-79eb74d611bf","Wybierz powód", ContextType.UserMessage);
    private static final String ClearAllText = Dictionary.getInstance().translate("2f1f2ecc-2679-4bae-adfa-c7c5b0d0c91f", "Wyczyść", ContextType.UserMessage);
    private static final String AddContactLabel = Dictionary.getInstance().translate("22528df2-a61d-40a7-8f71-b67aafb7aa73","Dodaj osobę kontaktową", ContextType.UserMessage);

    private final FreePaintContent _freePaintContent;
    private final SignatureEdit _signatureEdit;
    private final FreePaintView _freePaintView;
    private final ComboBox _comboBox;
    private final TextBox _lackReasonTextBox;
    private final Button _clearButton;
    private final Button _switchButton;
    /**
     * Not final because it stays null when no combo box is passed to the constructor; the switch
     * listeners check it before touching it.
     */
    private BottomBar _comboBar;

    private final UUID _objectId = UUID.randomUUID();
    private boolean _canBeEnabled = true;
    /**
     * Null means no hard override; a non-null value makes setEnabled or setVisible ignore later
     * plain calls.
     */
    private Boolean _hardEnabled, _hardVisible;

    private IControl.OnEnabledChanged _enabledChanged;
    private IControl.OnVisibleChanged _visibleChanged;
    private OnValueChangedWithValue _pictureChanged;

    /**
     * These IControl members do nothing; getValue always returns null, and the drawing is read
     * through getBitmap or getPNGImage instead.
     */
    public Unit getMinHeightAsUnit() { return null; }
    public Unit getMinWidthAsUnit() { return null; }
    public void setMinHeight(Unit height) { };
    public void setMinWidth(Unit width) { }
    public Object getValue() throws LibraryException { return null; }
    public void setValue(Object value) { }


    /**
     * Person mode: shows the combo box, clears the reason, points the switch button at reason
     * mode, selects the first item and disables the action button. A failure to select is passed
     * to ExceptionHandler, so the action button is still disabled afterwards.
     */
    private final View.OnClickListener _onChoosePersonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_comboBar != null) {
                _comboBar.cleanContentView();
                _comboBar.addContentView(_comboBox);
            }

            _lackReasonTextBox.setText(null);
            _switchButton.setText(SwitchToLackReasonText);
            _switchButton.setOnClickListener(_onLackReasonClick);

            try {
                _comboBox.setSelectedObject(0);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }

            _signatureEdit.setActionButtonEnabled(false);
        }
    };

    /**
     * Reason mode mirrors person mode: shows the text box with the default reason, clears the
     * combo selection to null and enables the action button. The two listeners hand the switch
     * button back and forth, so each click flips the mode.
     */
    private final View.OnClickListener _onLackReasonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_comboBar != null) {
                _comboBar.cleanContentView();
                _comboBar.addContentView(_lackReasonTextBox);
            }

            _lackReasonTextBox.setText(DefaultReasonText);
            _switchButton.setText(SwitchToComboBoxText);
            _switchButton.setOnClickListener(_onChoosePersonClick);

            try {
                _comboBox.setSelectedObject(null);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }

            _signatureEdit.setActionButtonEnabled(true);
        }
    };

    public void setSwitchButtonEnabled(boolean enabled) {
        _switchButton.setEnabled(enabled);
    }

    /**
     * Children are added at the end in their top-to-bottom order: drawing area, info bar, combo
     * bar, add-person bar, button bar. The switch button starts out wired to reason mode, so the
     * pad opens in person mode with the combo box showing.
     */
    public FreePaint(Context context, SignatureEdit signatureEdit, ComboBox comboBox, TextBox textBox, View.OnClickListener onClickListener, boolean addContactVisible) {
        super(context);
        this.setOrientation(VERTICAL);
        _signatureEdit = signatureEdit;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(VERTICAL);
        content.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        _freePaintContent = new FreePaintContent(context);
        _freePaintContent.setId(FreePaintContentId);
        // Weight 1 lets the drawing area take whatever height the bars leave over.
        _freePaintContent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
        _freePaintContent.setPadding(Padding, Padding, Padding, Padding);

        _freePaintView = new FreePaintView(context, signatureEdit);
        _freePaintView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
        // A null or false value counts as no picture and disables the clear button; the raw value
        // is forwarded unchanged.
        _freePaintView.setOnValueChangedWithValue(value -> {
            boolean isPicture = value != null && (boolean) value;
            setClearButtonEnabled(isPicture);
            if (_pictureChanged != null)
                _pictureChanged.onValueChanged(value);
        });

        BottomBar infoBar = new BottomBar(context, DividerStyle.Standard, BottomBarStyle.FreePaint);
        infoBar.setId(InfoBarId);

        Label infoLabel = new Label(context);
        infoLabel.setGravity(Gravity.CENTER);
        infoLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        infoLabel.setText(SignatureInfoText);
        infoLabel.setTypeface(Typeface.BOLD);
        infoLabel.setTextSize(14f);

        // The combo bar and add-person bar exist only when a combo box is given; otherwise only
        // the info and button bars surround the drawing.
        _comboBar = null;
        _comboBox = comboBox;
        BottomBar addPersonBar = null;
        if(_comboBox != null) {
            Panel comboPanel = new Panel(getContext());
            comboPanel.setOrientation(VERTICAL);
            comboPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            _comboBar = new BottomBar(context, DividerStyle.Standard, BottomBarStyle.FreePaint);
            addPersonBar = new BottomBar(context, DividerStyle.Standard, BottomBarStyle.FreePaint);
            // Horizontal padding only, scaled from 10 on each side.
            _comboBar.setPadding(DisplayMeasure.getInstance().scalePixelLength(10), 0, DisplayMeasure.getInstance().scalePixelLength(10), 0);
            _comboBar.setId(ComboBarId);

            _comboBar.addContentView(_comboBox);

            // When the flag is false the add-person bar stays empty and is not added to the layout
            // further down.
            if(addContactVisible) {
                Label addContactLabel = new Label(context);
                addContactLabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                addContactLabel.setText(AddContactLabel);
                addContactLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                addContactLabel.setTextColor(Color.BLACK);
                addContactLabel.setTextSize(14f);
                addContactLabel.setPadding(_comboBox.getPaddingLeft(), DisplayMeasure.getInstance().scalePixelLength(6), DisplayMeasure.getInstance().scalePixelLength(8), _comboBox.getPaddingBottom());
                Drawable drawable = ResourcesCompat.getDrawable(this.getResources(), R.drawable.ico_add_circle, null);
                // setCompoundDrawables draws with the drawable's own bounds, so without this call
                // the icon would have zero size and not appear.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                addContactLabel.setCompoundDrawables(null, null, drawable, null);
                // The caller's listener handles the add-contact tap; this class only places it.
                addContactLabel.setOnClickListener(onClickListener);
                addContactLabel.setVisible(true);

                addPersonBar.addContentView(addContactLabel);
            }
        }

        _lackReasonTextBox = textBox;

        BottomBar bottomBar = new BottomBar(context, DividerStyle.Standard, BottomBarStyle.FreePaint);
        bottomBar.setId(BottomBarId);

        LinearLayout buttonsPanel = new LinearLayout(context);
        buttonsPanel.setOrientation(HORIZONTAL);
        buttonsPanel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        buttonsPanel.setGravity(Gravity.CENTER_HORIZONTAL);

        _clearButton = new Button(context);
        _clearButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        _clearButton.setButtonStyle(ButtonStyle.RedSand);
        _clearButton.setText(ClearAllText);
        // Passes true, so clearing is delegated to SignatureEdit.clearSignature rather than done
        // locally.
        ZallaTia.Controls.Dialog.OnClickListener clearClick = (p) -> {
            clearPicture(true);
            return true;
        };

        // Clearing happens only through the dialog's action button; cancelling leaves the drawing
        // as it is.
        _clearButton.setOnClickListener((View.OnClickListener) (v) -> {
            MessageDialog dialog = new MessageDialog();

            try {
                dialog.createDialog(context, "Ostrzeżenie", "Czy na pewno chcesz wyczyścić?");
                dialog.setActionButtonText("WYCZYŚĆ");
                dialog.setCancelButtonText("Anuluj");
                dialog.setActionButtonListener(clearClick);
                dialog.showDialog();
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        });
        _clearButton.setTextSize(14f);
        _clearButton.setTypeface(Typeface.NORMAL);

        _switchButton = new Button(context);
        _switchButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        _switchButton.setButtonStyle(ButtonStyle.RedSand);
        _switchButton.setText(SwitchToLackReasonText);
        _switchButton.setTextSize(14f);
        _switchButton.setTypeface(Typeface.NORMAL);
        _switchButton.setOnClickListener(_onLackReasonClick);

        // Horizontal padding scaled from 15; vertical padding is zero.
        _switchButton.setPadding(DisplayMeasure.getInstance().scalePixelLength(15),0,DisplayMeasure.getInstance().scalePixelLength(15), 0);

        _freePaintContent.addView(_freePaintView);
        content.addView(_freePaintContent);

        infoBar.addContentView(infoLabel);
        content.addView(infoBar);

        if (_comboBar != null)
            content.addView(_comboBar);

        // The bar is added only when it reports visible children, which here means the add-contact
        // label was created.
        if(addPersonBar != null && addPersonBar.hasVisibleChildren())
            content.addView(addPersonBar);

        buttonsPanel.addView(_clearButton);
        buttonsPanel.addView(_switchButton);

        bottomBar.addContentView(buttonsPanel);
        content.addView(bottomBar);

        this.addView(content);
    }

    /**
     * Besides disabling, the button is drawn at half opacity so its state is visible.
     */
    private void setClearButtonEnabled(boolean enabled) {
        _clearButton.setEnabled(enabled);
        _clearButton.setAlpha(enabled ? 1f : 0.5f);
    }

    /**
     * With true, clearing goes through SignatureEdit; with false, the view is cleared here and the
     * action button, the SignatureEdit clear flag and the clear button are all turned off
     * directly.
     */
    public void clearPicture(boolean clearImage) {
        if (clearImage)
            _signatureEdit.clearSignature();
        else {
            _signatureEdit.setActionButtonEnabled(false);
            _signatureEdit.setCanClear(false);
            _freePaintView.clear();
            setClearButtonEnabled(false);
        }
    }

    public void setOnPictureChanged(OnValueChangedWithValue pictureChanged) {
        _pictureChanged = pictureChanged;
    }

    public Bitmap getBitmap() {
        return _freePaintView.getBitmap();
    }

    public byte[] getPNGImage() {
        return _freePaintView.getPNGImage();
    }

    public void setDrawSignatureHelperLine(boolean draw) {
        _freePaintContent.setDrawSignatureHelperLine(draw);
    }

    public boolean hasPicture() {
        return _freePaintView.hasPicture();
    }

    public boolean isEmpty() {
        return _freePaintView.isEmpty();
    }

    @Override
    public boolean isVisible() {
        return this.getVisibility() == VISIBLE;
    }

    @Override
    public void setVisible(boolean visible) {
        // Ignored while a hard visible value is set. The listener is called on every accepted
        // call, even when the visibility did not change, and its exceptions go to
        // ExceptionHandler.
        if (_hardVisible == null) {
            if (visible)
                this.setVisibility(VISIBLE);
            else
                this.setVisibility(GONE);

            if (_visibleChanged != null) {
                try {
                    _visibleChanged.visibleChanged(visible);
                } catch (Exception e) {
                    ExceptionHandler.handleException(e);
                }
            }
        }
    }

    @Override
    public void setOnVisibleChanged(OnVisibleChanged onVisibleChanged) {
        _visibleChanged = onVisibleChanged;
    }

    @Override
    public void setOnEnabledChanged(OnEnabledChanged onEnabledChanged) {
        _enabledChanged = onEnabledChanged;
    }

    public void setBrushSize(float size) {
        _freePaintView.setBrushSize(size);
    }

    public void setCropToUserDraw(boolean crop) {
        _freePaintView.setCropToUserDraw(crop);
    }

    /**
     * Returns null in reason mode, because switching to it selects null in the combo box.
     */
    public Object validateComboBox() throws LibraryException{
        return _comboBox.getSelectedObject();
    }

    /**
     * Valid only with at least 10 characters: a 9-character reason gives false, a 10-character one
     * true.
     */
    public boolean validateTextBox(){
       return _lackReasonTextBox.getTextValue() != null && _lackReasonTextBox.getTextValue().length() >= 10;
    }

    /**
     * Returns 0 when there is no text box or its text is null.
     */
    public int getLackReasonLength() {
        if(_lackReasonTextBox == null || _lackReasonTextBox.getTextValue() == null)
            return 0;

        return _lackReasonTextBox.getTextValue().length();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Ignored when a hard value is set or enabling is not allowed; otherwise enable applies
        // the change and notifies the listener.
        if (_hardEnabled == null && _canBeEnabled)
            enable(enabled);
    }

    /**
     * Applies the state with no guard checks; setCanBeEnabled and setEnabled both go through it,
     * and the listener is notified on every call.
     */
    private void enable(boolean enabled) {
        super.setEnabled(enabled);
        if (_enabledChanged != null) {
            try {
                _enabledChanged.enabledChanged(enabled);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    }

    @Override
    public void setCanBeEnabled(boolean canBeEnabled) {
        _canBeEnabled = canBeEnabled;
        // A control that may not be enabled is disabled at once. When enabling is allowed again
        // and a hard value exists, that value is reapplied directly, bypassing the guard in
        // setEnabled.
        if (!canBeEnabled)
            enable(false);
        else if (_hardEnabled != null)
            enable(_hardEnabled);
    }

    @Override
    public void setHardEnabled(Boolean enabled) {
        // The hard value is cleared first so that setEnabled's guard lets the new value through,
        // then stored. Null only removes the override. If enabling is not allowed, the value is
        // stored unapplied until setCanBeEnabled(true): for example, setCanBeEnabled(false), then
        // setHardEnabled(true), leaves the control disabled until setCanBeEnabled(true) calls
        // enable(true).
        _hardEnabled = null;
        if (enabled != null)
            setEnabled(enabled);
        _hardEnabled = enabled;
    }

    @Override
    public void setHardVisible(Boolean visible) {
        // The stored hard value is not cleared before setVisible, so a new value is applied only
        // when none was set before; otherwise only the stored value changes. Null removes the
        // override without changing visibility.
        if (visible != null)
            setVisible(visible);
        _hardVisible = visible;
    }

    @Override
    public UUID getObjectId() {
        return _objectId;
    }

    @Override
    public IControl getControlParent() {
        Object parent = getParent();
        // Returns null when the parent is not an IControl, including when there is no parent.
        return parent instanceof IControl ? (IControl)parent : null;
    }

    @Override
    public Unit getControlHeight() {
        // Converts the measured pixel size with scaleDipLength; before the first measure pass the
        // measured size is 0.
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredHeight()));
    }

    @Override
    public Unit getControlWidth() {
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredWidth()));
    }
}
