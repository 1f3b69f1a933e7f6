/*
 * SignatureEdit is a text-view control that collects a handwritten signature, or a written reason
 * why there is none, through a fullscreen dialog. The dialog holds a FreePaint canvas and can also
 * hold a signed-by combo. When Ready is accepted, the drawing is written as a PNG temp file and
 * wrapped in a SignatureFile. That entity's state (New, Changed or Deleted) follows the two
 * in-database flags the caller sets. The control then shows a thumbnail with an eraser icon, and
 * touching the eraser asks before clearing. Validation, label and dialog mode go through a
 * ControlExtension, whose validation state picks the custom drawable states. The flags
 * _canOpenDialog, _hasPicture and _isPaintDialogOpen are shared by the click, touch, back-button
 * and dialog handlers.
 */
package ZallaTia.Controls.Signature;

import ZallaTia.Common.Bitmap.BitmapResizer;
import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Files.ExternalFileManager;
import ZallaTia.Common.IActivity;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlExtension;
import ZallaTia.Common.IControlExtensionSupport;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnControlValidation;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Common.Validation.IBindingSupport;
import ZallaTia.Common.Validation.IValidationInfoSupport;
import ZallaTia.Common.Validation.PropertyChangeHandler;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationInfo;
import ZallaTia.Common.Validation.ValidationState;
import ZallaTia.Common.Validation.ValidationType;
import ZallaTia.Controls.Buttons.ImageButton;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.ComboBox.ComboBoxManager;
import ZallaTia.Controls.ControlExtension;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Drawable.DividerDrawable;
import ZallaTia.Controls.Drawable.DividerStyle;
import ZallaTia.Controls.FreePaint.FreePaint;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.R;
import ZallaTia.Controls.TextBox.TextBox;
import ZallaTia.Controls.VerticalSpacer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Acts as an IControl whose real value is the SignatureFile exposed by getSignatureFile; getValue
 * and setValue do not carry it.
 */
public class SignatureEdit extends androidx.appcompat.widget.AppCompatTextView implements IControl, IControlExtensionSupport, IBindingSupport, IValidationInfoSupport {
    /**
     * Appended both when writing the temp PNG and when clearSignature deletes it, so both paths
     * build the same file name.
     */
    private static final String SIGNATURE_FILE_TYPE = ".png"; //$NON-NLS-1$
    /**
     * Passed as the quality argument to Bitmap.compress; Android ignores quality for the lossless
     * PNG format.
     */
    private static final int DefaultCompressionRatio = 70;
    /**
     * Target size given to BitmapResizer.resize for the small image stored in the SignatureFile.
     */
    private static final int DefaultThumbSize = 120;
    /**
     * Key under which ExternalFileManager supplies the temp directory for signature files.
     */
    private static final String TABLE_NAME = "dbo_Signature";
    private final static String ADD_SIGNATURE_TEXT = Dictionary.getInstance().translate("a7e2a22c-cb3e-4a66-aca9-ea3e5f94c96d", "Dodaj podpis", ContextType.UserMessage);
    private final static String OK_TEXT = Dictionary.getInstance().translate("bdf60e01-f11e-4c44-b223-6011f4203c8a", "OK", ContextType.UserMessage);
    private final static String WARNING_TEXT = Dictionary.getInstance().translate("eb8030ed-13e1-44b6-8ebc-09d546ac2202", "Ostrzeżenie", ContextType.UserMessage);
    private final static int COMBO_LAYOUT_HORIZONTAL_PADDING = DisplayMeasure.getInstance().scalePixelLength(10);
    /**
     * Used as the height of the divider strip under the signed-by combo, not as padding.
     */
    private final static int COMBO_LAYOUT_VERTICAL_PADDING = DisplayMeasure.getInstance().scalePixelLength(10);
    private final static String CAN_CLEAR_TEXT = Dictionary.getInstance().translate("9699c8d3-27e1-4b37-90a4-56b01f18e5e8", "Czy na pewno chcesz wyczyścić?", ContextType.UserMessage);
    private final static String CLEAR_TEXT = Dictionary.getInstance().translate("9052081d-eb18-4a12-8235-e1224ec79115", "WYCZYŚĆ", ContextType.UserMessage);
    private final static String CLOSE_TEXT = Dictionary.getInstance().translate("e5cc0558-8a99-43fe-ae8b-21bc87790b66", "Anuluj", ContextType.UserMessage);
    /**
     * Combo column mappings: NAME is the shown column and VALUE the selected value, which a
     * Binding ties to SignedByPartyRoleId.
     */
    private final static String SIGNED_BY_NAME_MAPPING = "Name";
    private final static String SIGNED_BY_VALUE_MAPPING = "PartyRoleId";
    private final static String CUSTOMER_CONTACT_REQUIRED_TEXT = Dictionary.getInstance().translate("8839ec37-20f9-4ae7-99e4-0319e7f29712", "Wymagane dodanie osoby kontaktowej", ContextType.UserMessage);
    private final static String CHOOSE_ANY_PERSON = Dictionary.getInstance().translate("36cc2450-4da6-4519-8e54-6cc5ad6af8fb", "Wybierz osobę lub podaj powód", ContextType.UserMessage);
    private final static String REASON_NOT_LONG_ENOUGH = Dictionary.getInstance().translate("44dfa200-813a-4dc4-87e1-47d0e1b68a1a",  "Powód musi zawierać co najmniej 10 znaków", ContextType.UserMessage);
    private final static String CHOOSE_ASSIGNMENT_TEXT = Dictionary.getInstance().translate("8d0fa8d8-2e81-4782-9b60-fb436a9000ef", "Wybierz wymagany typ przypisania", ContextType.UserMessage);
    private final static String EXIT_TEXT = Dictionary.getInstance().translate("9d116a66-8d98-4a6c-9a54-73f17b7ebd9b", "Czy na pewno chcesz wyjść? Wyjście spowoduje wyczyszczenie podpisu", ContextType.UserMessage);
    private final static String YES_TEXT = Dictionary.getInstance().translate("60a73f09-a0f9-4e50-8619-4693e94f14e6", "Tak", ContextType.UserMessage);
    private final static String NO_TEXT = Dictionary.getInstance().translate("ef830081-e784-4667-bc15-ba8a878d6974", "Nie", ContextType.UserMessage);
    private static final String CONTROL_REQUIREMENT_ERROR_MESSAGE = Dictionary.getInstance().translate("6969f9d2-c848-4876-b56d-9486dd8aaf14", "Pole jest wymagane.", ContextType.UserMessage);
    private static final String CONTROL_VALIDATION_NAME = Dictionary.getInstance().translate("e1b0dc94-c719-4526-8e3f-59681e1a0169", "Wartość", ContextType.UserMessage);
    private static final String READY_TEXT = Dictionary.getInstance().translate("d2a67f04-3059-45db-847f-0f525b6580a5", "Gotowe", ContextType.UserMessage);
    private static final String SIGNE_BY_TEXT = Dictionary.getInstance().translate("d919f8c4-7424-4a67-95d6-2756a1062eed", "Osoba podpisująca", ContextType.UserMessage);
    /**
     * Custom states that onCreateDrawableState merges in when the ControlExtension reports Valid
     * or Invalid.
     */
    private static final int[] STATE_INVALID = {R.attr.state_invalid};
    private static final int[] STATE_VALID = {R.attr.state_valid};
    private static final int MARGIN = DisplayMeasure.getInstance().scalePixelLength(7);
    /**
     * Also bounds the thumbnail height in saveSignaturePicture, which uses this value minus 10
     * scaled pixels.
     */
    private static final int MinimumNormalControlHeight = DisplayMeasure.getInstance().scalePixelLength(43);
    /**
     * Filled through addBinding and emptied, after each binding is released, by clearBindings.
     */
    protected final List<Binding> _bindings = new ArrayList<Binding>();
    private final String SignatureExitText = Dictionary.getInstance().translate("7966b580-70ea-437a-94b5-a9aa06a478e8", "Wyjdź", ContextType.UserMessage);
    /**
     * Random per instance, so two SignatureEdit controls never share an object id.
     */
    private final UUID _objectId = UUID.randomUUID();
    private final PropertyChangeHandler _propertyChangeHandler = new PropertyChangeHandler(this);
    private final Context _context;
    private final IControlExtension _controlExtension;
    private final FreePaint _freePaint;
    /**
     * When true, Ready only accepts a valid lack reason from the text box and never saves a
     * drawing.
     */
    private final boolean _blockSave;
    /**
     * Stays null until saveFile first resolves it from ExternalFileManager; clearSignature builds
     * the delete path from it.
     */
    private File _directory; // uzywac ExternalFileManager.getInstance().getTempDirectory(dbo_table)
    private final TextBox _textBox;
    /**
     * Maps party role ids to flags; an id is an accepted signer type when its entry is TRUE, and
     * any TRUE entry makes the type check mandatory. A null map turns off both combo checks.
     */
    private final Map<Integer, Boolean> _validationMap;
    /**
     * Created on first dialog build when null and reused afterwards; the constructor's combo
     * argument goes to FreePaint, not here.
     */
    private ComboBox _partyRoleCombo;    
    /**
     * Null means no signature; a Deleted state marks a persisted signature that was cleared.
     * hasValue treats both as empty.
     */
    private SignatureFile _signatureFile;
    /**
     * Decides whether createPaintDialogContentView fills the combo panel; the panel is added empty
     * otherwise.
     */
    private boolean _showSignedByCombo;
    /**
     * Built lazily by the first showFreePaintDialog call, then reused for every later opening.
     */
    private Dialog _paintDialog;
    private Label _isRequiredInfoLabel;
    /**
     * When true, the dialog's exit button asks for confirmation and clears the signature instead
     * of closing at once.
     */
    private boolean _canClear = false;
    /**
     * Set on each setSignaturePicture call; when false, clicks do not open the dialog and the
     * required check cannot fail.
     */
    private boolean _canOpenDialog = true;
    /**
     * True only while a thumbnail is shown; the touch listener ignores touches without it.
     */
    private boolean _hasPicture;
    /**
     * Both in-database flags come from the caller. They make a new save Changed instead of New,
     * and make clearing produce a Deleted marker.
     */
    private boolean _signatureInDatabase = false;
    private boolean _lackReasonInDatabase = false;
    private ImageButton _dialogSaveButton;
    private byte[] _signaturePicture;
    /**
     * Set after the dialog is shown. It is cleared by the dismiss listener, and by
     * saveSignaturePicture when there is no bitmap; the back-button hook reads it.
     */
    private boolean _isPaintDialogOpen;

    /**
     * Wiring order matters: the ControlExtension is created before anything can ask for drawable
     * state, and FreePaint before the click and back handlers that use it.
     */
    public SignatureEdit(Context context, ComboBox partyRoleCombo, TextBox textBox, Map<Integer, Boolean> validationMap, boolean blockSave,
                         OnClickListener onSaveListener, boolean showSaveCancelButtons) {
        super(context);
        _context = context;
        _validationMap = validationMap;
        _blockSave = blockSave;
        _textBox = textBox;
        _controlExtension = new ControlExtension(context, this);
        // Dialog mode is switched on from the start; setDialogMode can change it later.
        _controlExtension.setDialogMode(true);
        setMinimumHeight(MinimumNormalControlHeight);
        setCompoundDrawablePadding(DisplayMeasure.getInstance().scalePixelLength(5));
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        setPadding(MARGIN, 0, MARGIN, 0);
        // FreePaint receives this control together with the combo, text box and save listener, so
        // the canvas and its reason field share them.
        _freePaint = new FreePaint(context, this, partyRoleCombo, textBox, onSaveListener, showSaveCancelButtons);
        _freePaint.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        _freePaint.setDrawSignatureHelperLine(true);
        _freePaint.setCropToUserDraw(true);
        _freePaint.setBrushSize(5f);
        _freePaint.setOnPictureChanged(picture -> { });
        // A plain click opens the paint dialog; any failure while building or showing it goes to
        // ExceptionHandler instead of propagating.
        setOnClickListener(view -> {
            try {
                showFreePaintDialog();
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        });
        setBackground(getDrawables());
        ((IActivity) getContext()).setOnBackButtonPressed(() -> {
            if (_isPaintDialogOpen) {
                handleCancelClick();
            }
            return _isPaintDialogOpen;            
        });
        // Removing the pending runnable before posting means many layout changes in one frame
        // leave a single queued run.
        this.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            removeCallbacks(_onLayoutChangeRunnable);
            post(_onLayoutChangeRunnable);
        });
    }

    @Override
    public void addBinding(Binding binding) {
        _bindings.add(binding);
    }

    /**
     * Each binding is released before the list is emptied, so no binding stays attached once it
     * leaves the list.
     */
    @Override
    public void clearBindings() {
        for (Binding binding : _bindings) {
            binding.clearBinding();
        }
        _bindings.clear();
    }

    /**
     * Removes the thumbnail and re-allows the dialog, deletes the temp PNG, replaces the entity,
     * wipes the canvas, resets the required label to the primary colour and re-enables FreePaint's
     * switch button.
     */
    public void clearSignature() {
        setSignaturePicture(null, true);
        _signaturePicture = null;
        if(_signatureFile!= null) {
            // Deletes the file named after the current entity's file name plus the extension,
            // inside the directory saveFile resolved.
            new File(_directory, _signatureFile.getFileName() + SIGNATURE_FILE_TYPE).delete();
        }
        setText(null);
        // Example: with _signatureInDatabase true, a fresh SignatureFile in Deleted state is
        // published so the stored row can be removed; with false, the entity becomes null and
        // hasValue turns false.
        SignatureFile signatureFile = new SignatureFile();
        if (_signatureInDatabase) {
            signatureFile.setState(EntityState.Deleted);
        } else {
            signatureFile = null;
        }
        setSignatureFile(signatureFile);
        _freePaint.clearPicture(false);
        if(_isRequiredInfoLabel != null) {
            _isRequiredInfoLabel.setTextColor(ColorManager.ColorPrimary);
        }
        setText(null);
        setSwitchButtonEnabled(true);
    }

    @Override
    public List<Binding> getBindings() {
        return _bindings;
    }

    @Override
    public IControlExtension getControlExtension() {
        return _controlExtension;
    }

    /**
     * Measured pixels are converted to dip, so before the first measure pass this reports zero.
     */
    @Override
    public Unit getControlHeight() {
        int heightPixels = getMeasuredHeight();
        heightPixels = DisplayMeasure.getInstance().scaleDipLength(heightPixels);
        return new Unit(heightPixels);
    }

    /**
     * Returns the parent only when it is itself an IControl; a plain ViewGroup parent gives null.
     */
    @Override
    public IControl getControlParent() {
        ViewParent parent = getParent();
        return (parent instanceof IControl) ? (IControl) parent : null;
    }

    @Override
    public Unit getControlWidth() {
        int widthPixels = getMeasuredWidth();
        widthPixels = DisplayMeasure.getInstance().scaleDipLength(widthPixels);
        return new Unit(widthPixels);
    }

    @Override
    public String getLabelText() {
        return _controlExtension.getLabelText();
    }

    public void setIsRequiredInfoLabel(Label isRequiredInfoLabel) {
        this._isRequiredInfoLabel = isRequiredInfoLabel;
    }

    @Override
    public void setLabelText(String value) {
        _controlExtension.setLabelText(value);
    }

    public void setSignatureInDatabase(boolean signatureInDatabase) {
        this._signatureInDatabase = signatureInDatabase;
    }

    public void setLackReasonInDatabase(boolean lackReasonInDatabase) {
        this._lackReasonInDatabase = lackReasonInDatabase;
    }

    @Override
    public String getNotificationInfo() {
        return _controlExtension.getNotificationInfo();
    }

    @Override
    public UUID getObjectId() {
        return _objectId;
    }

    @Override
    public PropertyChangeHandler getPropertyHandler() {
        return _propertyChangeHandler;
    }

    /**
     * Stores raw PNG bytes only; the overload taking a Drawable changes the shown thumbnail.
     */
    public void setSignaturePicture(byte[] picture) {
        this._signaturePicture = picture;
    }

    public byte[] getSignaturePicture() {
        return _signaturePicture;
    }

    public SignatureFile getSignatureFile() {
        return _signatureFile;
    }

    /**
     * Every entity change fires a "SignatureFile" property change through the handler.
     */
    public void setSignatureFile(SignatureFile signatureFile) {
        this._signatureFile = signatureFile;
        onPropertyChange("SignatureFile", signatureFile);
    }

    @Override
    public Object getValue() throws LibraryException {
        return null;
    }

    @Override
    public void setValue(Object value) {
    }

    /**
     * Builds a list only when validation is enabled and the control is required. In that case the
     * list is stored on the extension and refreshDrawableState makes onCreateDrawableState read
     * the new state. Otherwise an empty list is returned and the extension is left untouched.
     */
    @Override
    public List<PropertyValidation> getValidationInfo() throws Exception {
        List<PropertyValidation> validationInfo = new ArrayList<>();
        boolean isControlNeedsValidation = false;
        if (_controlExtension.isValidationEnabled()) {
            if (_controlExtension.isRequired()) {
                PropertyValidation controlValidationInfo = getControlValidationInfo();
                validationInfo.add(controlValidationInfo);
                isControlNeedsValidation = true;
            }
            if (isControlNeedsValidation) {
                _controlExtension.setValidationInfoCollection(validationInfo);
                refreshDrawableState();
            }
        }
        return validationInfo;
    }

    @Override
    public boolean isHideValidation() {
        return false;
    }

    /**
     * Does nothing until the dialog has been built, so it only affects the Ready button after the
     * first opening.
     */
    public void setActionButtonEnabled(boolean actionButtonEnabled) {
        if (_paintDialog != null) {
            _paintDialog.setActionButtonEnabled(actionButtonEnabled);
        }
    }

    public void setCanClear(boolean canClear) {
        this._canClear = canClear;
    }

    /**
     * Reacts to a validation error by simulating a click, which opens the paint dialog through the
     * click listener.
     */
    @Override
    public void onError() throws Exception {
        performClick();
    }

    /**
     * This and the following empty IControl overrides ignore their argument; the min-size getters
     * report null instead of a Unit.
     */
    @Override
    public void setMinHeight(Unit minHeight) {
    }

    @Override
    public Unit getMinHeightAsUnit() {
        return null;
    }

    @Override
    public Unit getMinWidthAsUnit() {
        return null;
    }

    @Override
    public void setMinWidth(Unit minWidth) {
    }

    @Override
    public void setOnControlValidation(OnControlValidation onControlValidation) {
    }

    @Override
    public void setHideValidation(boolean value) {
    }

    @Override
    public IControl getValidationView() {
        return _controlExtension.getValidationView();
    }

    @Override
    public void setValidationView(IControl value) {
        _controlExtension.setValidationView(value);
    }

    @Override
    public void setOnEnabledChanged(IControl.OnEnabledChanged onEnabledChanged) {
    }

    @Override
    public void setOnVisibleChanged(OnVisibleChanged onVisibleChanged) {
    }

    @Override
    public void setCanBeEnabled(boolean value) {
    }

    /**
     * A value exists only when an entity is present and not marked Deleted, whether it holds a
     * drawing or a lack reason.
     */
    public boolean hasValue() {
        return (_signatureFile != null && _signatureFile.getState() != EntityState.Deleted);
    }

    @Override
    public boolean isDialogMode() {
        return _controlExtension.isDialogMode();
    }

    @Override
    public void setDialogMode(boolean value) {
        _controlExtension.setDialogMode(value);
    }

    @Override
    @SuppressWarnings("squid:sonarjava:S4275")
    public boolean isRequired() {
        return _controlExtension.isRequired();
    }

    @Override
    public void setRequired(boolean value) {
        _controlExtension.setRequired(value);
    }

    @Override
    public void setHardRequired(Boolean value) {
    }

    /**
     * INVISIBLE counts as not visible, and setVisible(false) uses GONE, so hiding also frees the
     * layout space.
     */
    @Override
    public boolean isVisible() {
        return (getVisibility() == View.VISIBLE) ? true : false;
    }

    @Override
    public void setVisible(boolean value) {
        setVisibility(value ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setHardVisible(Boolean value) {
    }

    @Override
    public void setHardEnabled(Boolean value) {
    }

    /**
     * Forwards to the PropertyChangeHandler; the null check covers any call made before that field
     * is initialised.
     */
    @Override
    public void onPropertyChange(String propertyName, Object newValue) {
        if (_propertyChangeHandler != null) {
            _propertyChangeHandler.firePropertyChange(propertyName, newValue);
        }
    }

    @Override
    public void setEnableValidation(boolean value) {
        _controlExtension.setValidationEnabled(value);
    }

    @Override
    public void setNotificationInfo(String value) {
    }

    /**
     * For Valid or Invalid, the superclass is asked for one extra slot that receives the matching
     * custom state. Any other state keeps the plain array. The null check covers drawable-state
     * requests made before the constructor assigns _controlExtension.
     */
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] drawableState = super.onCreateDrawableState(extraSpace);

        if (_controlExtension != null) {
            ValidationState validationState = _controlExtension.getValidationState();

            switch (validationState) {
                case Valid:
                    int[] stateWithValid = super.onCreateDrawableState(extraSpace + 1);
                    drawableState = mergeDrawableStates(stateWithValid, SignatureEdit.STATE_VALID);
                    break;
                case Invalid:
                    int[] stateWithInvalid = super.onCreateDrawableState(extraSpace + 1);
                    drawableState = mergeDrawableStates(stateWithInvalid, SignatureEdit.STATE_INVALID);
                    break;
                default:
                    drawableState = super.onCreateDrawableState(extraSpace);
                    break;
            }
        }
        return drawableState;
    }

    /**
     * Resets the open flag however the dialog closes: Ready, exit, cancel or back.
     */
    private final DialogInterface.OnDismissListener _paintDialogDismissListener = new DialogInterface.OnDismissListener() {
        public void onDismiss(DialogInterface dialog) {
            _isPaintDialogOpen = false;
        }
    };

    /**
     * Stacks, top to bottom, an empty panel, a spacer, the combo panel (empty unless
     * _showSignedByCombo) and the FreePaint canvas. The canvas is added with 2 as the first
     * ControlLayoutInfo argument, against 0 for the combo panel.
     */
    private View createPaintDialogContentView() throws Exception {
        Panel innerPanel = new Panel(getContext());
        innerPanel.setOrientation(Panel.VERTICAL);
        innerPanel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        innerPanel.setPadding(0, 0, 0, 0);

        Panel softKeyboardPanel = new Panel(_context);
        VerticalSpacer verticalSpacer = new VerticalSpacer(_context);
        verticalSpacer.setStyle(DividerStyle.Standard);

        Panel comboBoxPanel = new Panel(getContext());
        if(_showSignedByCombo){
            comboBoxPanel.setOrientation(Panel.VERTICAL);
            comboBoxPanel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            comboBoxPanel.setPadding(COMBO_LAYOUT_HORIZONTAL_PADDING, 0, COMBO_LAYOUT_HORIZONTAL_PADDING, 0);
            DividerDrawable drawable = new DividerDrawable(getContext(), DividerStyle.Standard, Gravity.BOTTOM);
            drawable.setFirstLineHeight(2);
            drawable.setSecondLineHeight(0);
            drawable.showSecondLine(false);

            LinearLayout dividerLayout = new LinearLayout(getContext());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, COMBO_LAYOUT_VERTICAL_PADDING);
            dividerLayout.setLayoutParams(layoutParams);
            dividerLayout.setBackground(drawable);

            // The combo survives repeated builds, so its selection and binding are set up on the
            // same instance.
            if(_partyRoleCombo == null) {
                _partyRoleCombo = new ComboBox(getContext());
            }
            _partyRoleCombo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _partyRoleCombo.setLabelText(SIGNE_BY_TEXT);

            ComboBoxManager comboManager = _partyRoleCombo.getManager();
            comboManager.setValueMapping(SIGNED_BY_VALUE_MAPPING);
            comboManager.setColumnMapping(SIGNED_BY_NAME_MAPPING);
            // Links this control's SignedByPartyRoleId property to the combo's SelectedValue,
            // using the value mapping set above.
            Binding signedByBinding = new Binding(this, _partyRoleCombo, "SignedByPartyRoleId", "SelectedValue");

            comboManager.addBinding(signedByBinding);
            // Loads the combo's items from an empty EntityData.
            comboManager.refresh(new EntityData());

            comboBoxPanel.addControl(_partyRoleCombo, new ControlLayoutInfo(0, null));
            comboBoxPanel.addView(dividerLayout);
        }

        innerPanel.addView(softKeyboardPanel);
        innerPanel.addView(verticalSpacer);
        innerPanel.addControl(comboBoxPanel, new ControlLayoutInfo(0, null));
        innerPanel.addControl(_freePaint, new ControlLayoutInfo(2, null));
        return innerPanel;
    }

    /**
     * Adds an error only when all four hold: no value, the dialog can open, no lack reason in the
     * database, and FreePaint's text box fails validation. Example: with no entity, _canOpenDialog
     * true and an invalid text box, the message is CONTROL_REQUIREMENT_ERROR_MESSAGE.
     */
    private PropertyValidation getControlValidationInfo() {
        PropertyValidation propertyValidation = new PropertyValidation();
        propertyValidation.setPropertyName(CONTROL_VALIDATION_NAME);
        List<ValidationInfo> internalValidationInfo = propertyValidation.getValidationInfoCollection();
        if (!hasValue() && _canOpenDialog && !_lackReasonInDatabase) {
            if (!_freePaint.validateTextBox()) {
                ValidationInfo validationInfo = new ValidationInfo();
                validationInfo.setValidationType(ValidationType.Error);
                validationInfo.setMessage(CONTROL_REQUIREMENT_ERROR_MESSAGE);
                internalValidationInfo.add(validationInfo);
            }
        }
        // When nothing failed, a blank ValidationInfo is added so the returned collection is never
        // empty.
        if (propertyValidation.getValidationInfoCollection().isEmpty()) {
            internalValidationInfo.add(new ValidationInfo());
        }
        return propertyValidation;
    }

    /**
     * Needs the dialog to exist; the back-button hook only calls it while _isPaintDialogOpen is
     * true.
     */
    public void handleCancelClick() {
        _freePaint.clearPicture(false);
        _paintDialog.dismiss();
    }

    /**
     * StateListDrawable uses the first entry that matches, so the specific combinations of enabled
     * and fake-active come before the bare enabled fallback.
     */
    private Drawable getDrawables() {
        StateListDrawable drawable = new StateListDrawable();
        final int state_fake_active = R.attr.state_fake_active;
        Resources resources = getResources();
        drawable.addState(new int[]{android.R.attr.state_enabled, -state_fake_active},
                ResourcesCompat.getDrawable(resources, R.drawable.textbox_style_normal, null));
        drawable.addState(new int[]{-android.R.attr.state_enabled, -state_fake_active},
                ResourcesCompat.getDrawable(resources, R.drawable.textbox_style_disabled, null));
        drawable.addState(new int[]{android.R.attr.state_enabled, state_fake_active},
                ResourcesCompat.getDrawable(resources, R.drawable.textbox_style_focused, null));
        drawable.addState(new int[]{android.R.attr.state_enabled},
                ResourcesCompat.getDrawable(resources, R.drawable.textbox_style_normal, null));
        return drawable;
    }

    /**
     * Resolves the temp directory on first use, writes the bitmap as PNG into it under the given
     * name plus extension, and returns the written file.
     */
    private File saveFile(String filenameWithoutExtension, final Bitmap bitmap) throws Exception {
        ExternalFileManager externalFileManager = ExternalFileManager.getInstance();
        if (_directory == null) {
            _directory = externalFileManager.getTempDirectory(TABLE_NAME);
        }
        File imageFile = new File(_directory, filenameWithoutExtension + SIGNATURE_FILE_TYPE);
        FileOutputStream fos = new FileOutputStream(imageFile);
        bitmap.compress(Bitmap.CompressFormat.PNG, DefaultCompressionRatio, fos);
        fos.flush();
        fos.close();
        return imageFile;
    }
    
    /**
     * Reads the PNG bytes from FreePaint; a null result leaves everything else unchanged. With a
     * live bitmap it saves the drawing as the signature; without one it falls back to the
     * lack-reason path.
     */
    private void saveSignaturePicture() throws Exception {
        _signaturePicture = _freePaint.getPNGImage();
        if (_signaturePicture != null) {
            final Bitmap bitmap = _freePaint.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                // Scale factor fitting the bitmap into a 64-pixel-wide box and a box of the
                // control's minimum height minus 10, using the tighter side. Example at scale 1: a
                // 640x200 drawing gives max(640/64, 200/33) = 10, so the thumbnail is 64x20.
                float ratio = Math.max(bitmap.getWidth() / (float) (DisplayMeasure.getInstance().scalePixelLength(64)),
                        bitmap.getHeight() / (float) (MinimumNormalControlHeight - DisplayMeasure.getInstance().scalePixelLength(10)));

                Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / ratio), (int) (bitmap.getHeight() / ratio), true);
                String filenameWithoutExtension = tempFilename();
                // The PNG file is written from the full-size bitmap; the scaled copy above serves
                // only as the on-control thumbnail.
                File x = saveFile(filenameWithoutExtension, bitmap);

                Bitmap originalImage = BitmapResizer.resize(bitmap, DefaultThumbSize);
                Bitmap fullImage = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                // Recycled only after the thumbnail, small image and full-size copy have been
                // derived from it, since a recycled bitmap can no longer be read.
                bitmap.recycle();

                SignatureFile tempSignatureFile = new SignatureFile(x.getPath(), originalImage, fullImage,
                        filenameWithoutExtension, x.length(), SIGNATURE_FILE_TYPE, new Date());

                // Either kind of stored data (signature or lack reason) makes this an update;
                // otherwise it is a new row.
                if (_signatureInDatabase || _lackReasonInDatabase) {
                    tempSignatureFile.setState(EntityState.Changed);
                } else {
                    tempSignatureFile.setState(EntityState.New);
                }
                setSignatureFile(tempSignatureFile);
                setSignaturePicture(new BitmapDrawable(getResources(), bitmap1), true);
                // FreePaint's switch button is enabled only when a lack-reason text is present.
                setSwitchButtonEnabled(_freePaint.getLackReasonLength() != 0);
                setText(null);
                if(_isRequiredInfoLabel != null) {
                    _isRequiredInfoLabel.setTextColor(ColorManager.GreenColor);
                }
            } else {
                _isPaintDialogOpen = false;
                handleLackReason();
            }
        }
    }

    public void setSwitchButtonEnabled(boolean enabled) {
        _freePaint.setSwitchButtonEnabled(enabled);
    }

    /**
     * The canOpenDialog flag is stored in both branches. A drawable is shown on the left with an
     * eraser on the right and the touch listener is attached; null removes both icons and detaches
     * the listener, so taps go back to the click listener.
     */
    public void setSignaturePicture(Drawable drawable, boolean canOpenDialog) {
        _canOpenDialog = canOpenDialog;
        if (drawable != null) {
            _hasPicture = true;
            setCompoundDrawablesWithIntrinsicBounds(drawable, null, ResourcesCompat.getDrawable(getResources(), R.drawable.eraser, null), null);
            setOnTouchListener(_onTouchListener);
        } else {
            _hasPicture = false;
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            setOnTouchListener(null);
        }
    }

    /**
     * Builds the dialog once and then shows it on each call, while _canOpenDialog allows it. Ready
     * returns true after saving and false after showing a warning.
     */
    private void showFreePaintDialog() throws Exception {
        if (_canOpenDialog) {
            if (_paintDialog == null) {
                Dialog.Builder builder = new Dialog.Builder(getContext());
                builder.setActionButtonText(READY_TEXT);
                builder.setActionButtonListener(view -> {
                    // The combo value from FreePaint is cast to Integer; null means no signer was
                    // chosen.
                    Integer partyRoleId = (Integer) _freePaint.validateComboBox();
                    boolean isPartyRoleTypeCorrect =            _validationMap != null && Boolean.TRUE.equals(_validationMap.get(partyRoleId)) ? true : false;
                    boolean isComboValidationEnabled =          _validationMap != null ? true : false;
                    boolean isPartyRoleTypeSignatureMandatory = false; 
                    
                    // Scans the map for any TRUE entry, and the first one found makes the
                    // party-role type check mandatory.
                    if(isComboValidationEnabled){
                        for (Integer key : _validationMap.keySet()) {
                            if (_validationMap.get(key) == Boolean.TRUE){
                                isPartyRoleTypeSignatureMandatory = true;
                                break;
                            }
                        }
                    }                    
                    final boolean validateTextBox = _freePaint.validateTextBox();
                    final int lackReasonLength = _freePaint.getLackReasonLength();
                    // In block-save mode, only a valid text box is accepted; it is recorded as a
                    // lack reason and no drawing is saved.
                    if (_blockSave) {
                        if (validateTextBox) {
                            handleLackReason();
                            return true;
                        } else {
                            MessageDialog messageDialog = new MessageDialog();
                            messageDialog.createDialog(getContext(), WARNING_TEXT, CUSTOMER_CONTACT_REQUIRED_TEXT);
                            messageDialog.setCancelButtonText(OK_TEXT);
                            messageDialog.showDialog();
                            return false;
                        }
                    } else {
                        // Without a signer and without a valid reason, the warning depends on the
                        // reason length: 1 to 9 characters gives REASON_NOT_LONG_ENOUGH, and 0
                        // gives CHOOSE_ANY_PERSON.
                        if (partyRoleId == null && !validateTextBox) {
                            MessageDialog messageDialog = new MessageDialog();
                            boolean longEnoughReason = lackReasonLength < 10 && lackReasonLength > 0;
                            messageDialog.createDialog(getContext(), WARNING_TEXT, longEnoughReason ? REASON_NOT_LONG_ENOUGH : CHOOSE_ANY_PERSON);                            
                            messageDialog.setCancelButtonText(OK_TEXT);
                            messageDialog.showDialog();
                            return false;
                        }   
                        // Runs only when the map has a TRUE entry, the chosen id is not one of
                        // them and no valid reason was given. Example: a map of {3 to TRUE, 5 to
                        // FALSE} with id 5 fails here.
                        if (!isPartyRoleTypeCorrect && _validationMap != null && isPartyRoleTypeSignatureMandatory && !validateTextBox) {
                            MessageDialog messageDialog = new MessageDialog();
                            messageDialog.createDialog(getContext(), WARNING_TEXT, CHOOSE_ASSIGNMENT_TEXT);
                            messageDialog.setCancelButtonText(OK_TEXT);
                            messageDialog.showDialog();
                            return false;
                        }
                    }
                    saveSignaturePicture();

                    return true;
                });
                builder.setCancelButtonText(SignatureExitText);
                // With _canClear, exit asks first: Yes clears the signature and dismisses the
                // dialog, and the listener returns false. Without it, the listener returns true.
                builder.setCancelButtonListener(view -> {
                    if (_canClear) {
                        MessageDialog messageDialog = new MessageDialog();
                        try {
                            messageDialog.createDialog(_context, WARNING_TEXT, EXIT_TEXT);
                            messageDialog.setActionButtonText(YES_TEXT);
                            messageDialog.setCancelButtonText(NO_TEXT);
                            messageDialog.setActionButtonListener(view1 -> {
                                clearSignature();
                                _paintDialog.dismiss();
                                return true;
                            });
                            messageDialog.showDialog();
                        } catch (Exception e) {
                            ExceptionHandler.handleException(e);
                        }
                        return false;
                    } else {
                        return true;
                    }
                });
                builder.setDialogFullscreen(true);
                builder.setTitle(ADD_SIGNATURE_TEXT);
                builder.setContentView(createPaintDialogContentView());
                _paintDialog = builder.create();
                _paintDialog.setOnDismissListener(_paintDialogDismissListener);
                // The Ready button starts disabled until setActionButtonEnabled(true) is called.
                setActionButtonEnabled(false);
                requestLayout();
            }
            _paintDialog.show();
            _isPaintDialogOpen = true;
        }
    }

    /**
     * Builds a timestamped name from the current time with the literals 'sig_' and '_' embedded,
     * and no extension.
     */
    private String tempFilename() {
        return (DateFormat.format("'sig_'yyyyMMddkkmmss'_'sss", new GregorianCalendar()).toString());
    }

    /**
     * Reacts only to ACTION_DOWN on an enabled control that shows a picture and an eraser;
     * anything else returns false and goes on to the click listener.
     */
    private final View.OnTouchListener _onTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent event) {
            Drawable[] drawables = ((TextView) view).getCompoundDrawables();
            if (drawables[2] == null || event.getAction() != MotionEvent.ACTION_DOWN || !isEnabled() || !_hasPicture)
                return false;

            // The 10-pixel slack is raw pixels, not scaled through DisplayMeasure.
            int drawablePadding = 10;
            int touchAreaMax = drawablePadding;

            int xTouch = (int) event.getX();
            int yTouch = (int) event.getY();
            Rect bounds = drawables[2].getBounds();
            int width = view.getWidth();
            int height = view.getHeight();
            int intrinsicWidth = bounds.width();
            int bottomPadding = view.getPaddingBottom();
            int topPadding = view.getPaddingTop();

            // Horizontal hit zone runs from the eraser's left edge minus 10 to the width plus 10.
            // Example: width 300 and eraser width 48 accept x from 242.
            boolean tappedX = xTouch >= (width - intrinsicWidth - touchAreaMax)
                    && xTouch <= (width + touchAreaMax);
            // Top padding is 0 from the constructor, so the vertical zone starts at -10 and covers
            // the whole height.
            topPadding = topPadding - drawablePadding;
            boolean tappedY = yTouch >= topPadding
                    && yTouch <= height - bottomPadding + drawablePadding;

            // A hit on the eraser asks before clearing; any other touch reopens the dialog.
            // Returning true consumes the event so the click listener does not fire as well.
            if (tappedX && tappedY) {
                MessageDialog messageDialog = new MessageDialog();
                try {
                    messageDialog.createDialog(_context, WARNING_TEXT, CAN_CLEAR_TEXT);
                    messageDialog.setActionButtonText(CLEAR_TEXT);
                    messageDialog.setCancelButtonText(CLOSE_TEXT);
                    messageDialog.setActionButtonListener(view1 -> {
                        clearSignature();
                        return true;
                    });
                    messageDialog.showDialog();
                } catch (Exception e) {
                    ExceptionHandler.handleException(e);
                    // If the confirmation cannot be shown, the touch is reported as unhandled.
                    return false;
                }
            } else {
                try {
                    showFreePaintDialog();
                } catch (Exception e) {
                    ExceptionHandler.handleException(e);
                }
            }
            return true;
        }
    };

    private final Runnable _onLayoutChangeRunnable = () -> { };

    /**
     * Ignores an empty or null text box. Otherwise the reason becomes the control's text and is
     * stored as a file-less SignatureFile, marked Changed when data is already stored and New
     * otherwise, and the required label turns green.
     */
    private void handleLackReason() {
        if (_textBox.getTextValue() != null && !_textBox.getTextValue().equals("")) {
            setText(_textBox.getTextValue());
            SignatureFile tempSignatureFile = new SignatureFile();
            if (_lackReasonInDatabase || _signatureInDatabase) {
                tempSignatureFile.setState(EntityState.Changed);
            } else {
                tempSignatureFile.setState(EntityState.New);
            }
            setSignatureFile(tempSignatureFile);
            if(_isRequiredInfoLabel != null) {
                _isRequiredInfoLabel.setTextColor(ColorManager.GreenColor);
            }
        }
    }
}
