/*
 * Shows a strip under a list after a barcode scan, with up and down arrows, an "n/m" counter and a
 * cancel icon, so the user can step through every record that matches the code.
 * handleBarcodeScanned is the entry point: it normalises the text, asks the get-items listener to
 * fill mItemsIdsList, marks the first id through the mark-item listener and shows the strip. The
 * arrow keys move mCurrentItemIndex around that shared list. Hiding clears the list and fires the
 * close listener. When nothing matches, the panel offers similar codes or shows a toast and beeps.
 */
package pl.zallatia.android.opt.presentation.control;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Logger;
import ZallaTia.Controls.BarcodeScanner.Util.QRCodeUtils;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.HorizontalSpacer;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Keyboard.Key;
import ZallaTia.Controls.Keyboard.OnKeyClickListener;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.MultiRowList.RowPanel;
import ZallaTia.Controls.Spacer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.opt.domain.model.Barcode;
import pl.zallatia.android.opt.presentation.shared.OnScannedCode;
import pl.zallatia.android.opt.presentation.shared.OnScannedCodeNotFound;
import pl.zallatia.android.opt.repository.BarcodeRepository;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.activity.customer.BarcodeChooseListener;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.IndexPanel;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;

public class BarcodeFinderPanel extends RowPanel {

    /**
     * Tag name passed to QRCodeUtils to pull the serial number out of a QR code that matches
     * mBarCodeScannerPattern.
     */
    final static private String SERIAL_NUMBER_TAG = "SerialNumber";
    /**
     * Suffix appended to the "current/total" counter text.
     */
    final static private String FOUNDED_TEXT = "znalezionych";
    final static private String BARCODE_NOT_FOUND_MESSAGE = "Nie znaleziono elementu o zeskanowanym kodzie.";
    final static private String QR_CODE_PATTERN_MISSING_ERROR_MESSAGE = "Nie ustawiono wzoru dla kodów QR.";
    private final static int PANEL_BACKGROUND_COLOR = android.graphics.Color.WHITE;
    private final static int BOTTOM_PANEL_BACKGROUND = android.graphics.Color.WHITE;
    /**
     * Dimensions are scaled through DisplayMeasure once, when the class loads, so they follow the
     * device density.
     */
    private final static int PANEL_PADDING = DisplayMeasure.getInstance().scalePixelLength(6);
    private static final int SELECTED_ITEM_BUTTON_WIDTH = DisplayMeasure.getInstance().scalePixelLength(64);
    private static final int SELECTED_ITEM_BUTTON_HEIGHT = DisplayMeasure.getInstance().scalePixelLength(32);
    private static final int SELECTED_ITEM_SPACER_HEIGHT = DisplayMeasure.getInstance().scalePixelLength(32);
    private static final int SELECTED_ITEM_SPACER_WIDTH = DisplayMeasure.getInstance().scalePixelLength(40);

    private static final Integer SELECTED_TEXT_COLOR = Color.BLACK;
    private static final int SPACER_WIDTH = DisplayMeasure.getInstance().scalePixelLength(2);


    private String mBarCodeScannerPattern;
    private OnScannedCode mScannedCode;
    private BarcodeFinderGetItemsListener mGetItemsListener;
    private OnScannedCodeNotFound mScannedCodeNotFound;
    private BarcodeFinderMarkItemListener mSelectedListener;
    private BarcodeFinderCloseListener mCloseListener;
    private BarcodeFinderOpenListener mOpenListener;
    private Context mContext;
    private ImageView mSelectedItemCancelButton;
    private Key mSelectedItemUpButton;
    private Key mSelectedItemDownButton;
    private ZallaTia.Controls.Label mSelectedItemTextView;

    /**
     * Count of ids returned by the last scan; the navigation wrap-around and the counter use it.
     */
    private int mItemsSize;

    /**
     * Read from the application on each scan that finds no match.
     */
    AppConfigurationPref _appConfig = null;

    /**
     * Zero-based position in mItemsIdsList; -1 means no item is selected.
     */
    private int mCurrentItemIndex;

    /**
     * Shared list that the get-items listener fills in place. A new scan or hiding the panel
     * clears it.
     */
    private List<Integer> mItemsIdsList = new ArrayList<Integer>();

    public void setBarCodeScannerPattern(String mBarCodeScannerPattern) {
        this.mBarCodeScannerPattern = mBarCodeScannerPattern;
    }

    public void setOnScannedCode(OnScannedCode scannedCode) {
        this.mScannedCode = scannedCode;
    }

    public void setScannedCodeNotFound(OnScannedCodeNotFound scannedCodeNotFound) {
        this.mScannedCodeNotFound = scannedCodeNotFound;
    }

    public void setSelectedListener(BarcodeFinderMarkItemListener selectedListener) {
        this.mSelectedListener = selectedListener;
    }

    public void setGetItemsListener(BarcodeFinderGetItemsListener getItemsListener) {
        this.mGetItemsListener = getItemsListener;
    }

    public void setCloseListener(BarcodeFinderCloseListener closeListener) {
        this.mCloseListener = closeListener;
    }

    public void setOpenListener(BarcodeFinderOpenListener openListener) {
        this.mOpenListener = openListener;
    }

    /**
     * Return value tells the caller only whether the scanner was cancelled (request code 3).
     * Request code 1 reads the "BarcodeId" extra and handles it with a null format, so QR pattern
     * parsing is skipped. Any other code does nothing and returns false.
     */
    public boolean handleBarcodeScannerClosed(int requestCode, Intent data) throws Exception {
        // 3 - scanner canceled, 1 - code scanned
        boolean isBarCodeScannerCanceled = requestCode == 3;

        if (requestCode == 1) {
            Bundle bundle = data.getExtras();
            String barcodeText = bundle.getString("BarcodeId");

            this.handleBarcodeScanned(barcodeText, null);
        }

        return isBarCodeScannerCanceled;
    }

    /**
     * Public hide that passes any failure to ExceptionHandler instead of throwing, so callers and
     * the single-match scan path need no try block.
     */
    public void hide() {
        try {
            hideSelectedItemPanel();
        } catch (LibraryException e) {
            ExceptionHandler.handleException(e);
        } catch (Exception e) {
            Logger.logMessage(Logger.LogType.Error, "BarcodeFinderPanel/hide()... " + e.getMessage());
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Builds the horizontal row: up key, small spacer, down key, weighted counter label, divider
     * and cancel icon. The panel starts GONE and only a scan with matches makes it visible. Being
     * clickable, it keeps taps on its empty area from passing to the views below.
     */
    private  void initializeView() {
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
        // The right padding is IndexPanel.IndexPanelWidth rather than PANEL_PADDING.
        this.setPadding(PANEL_PADDING,
                PANEL_PADDING,
                IndexPanel.IndexPanelWidth,
                PANEL_PADDING);

        this.setVisibility(View.GONE);
        this.setBackgroundColor(PANEL_BACKGROUND_COLOR);
        this.setClickable(true);

        this.setFirstLineColor(BOTTOM_PANEL_BACKGROUND);
        this.showSecondLine(false);

        // The listener fields used here are instance initializers, so they are already set when
        // the constructor body calls initialize().
        mSelectedItemUpButton = createSelectedItemButton(mContext, R.drawable.ico_step_up, 1, mSelectedItemUpButtonClicked);
        mSelectedItemDownButton = createSelectedItemButton(mContext, R.drawable.ico_step_down, 0, mSelectedItemDownButtonClicked);
        mSelectedItemTextView = createSelectedTextView(mContext);
        HorizontalSpacer selectedItemSpacer = createHorizontalSpacer(mContext);
        mSelectedItemCancelButton = createSelectedItemCancelButton(mContext);

        addView(mSelectedItemUpButton);
        addView(Spacer.getHSpacer(mContext, SPACER_WIDTH));
        addView(mSelectedItemDownButton);
        addView(mSelectedItemTextView);
        addView(selectedItemSpacer);
        addView(mSelectedItemCancelButton);
    }

    private void initialize() {
        this.initializeView();

        mCurrentItemIndex = -1;
    }

    /**
     * Overload that sets handledCode for this one scan only; the main overload resets it to false
     * before returning. With true, a failed lookup skips the similar-codes question and shows the
     * message about no code matching the displayed data.
     */
    public boolean handleBarcodeScanned(String barcodeText, BarcodeFormat format, boolean bCodeHandled) throws Exception {
        this.handledCode = bCodeHandled;

        return this.handleBarcodeScanned(barcodeText, format);
    }
    private boolean handledCode = false;

    /**
     * Returns true when at least one id was found. With one match, the id is marked and the strip
     * is hidden again at once. With several, the strip stays open at "1/m". With none, the strip
     * is hidden and the no-match handling runs.
     */
    public boolean handleBarcodeScanned(String barcodeText, BarcodeFormat format) throws Exception {
        boolean isScanned = false;
        Integer cropTo20 = ParameterManager.getInteger(ParameterType.CropQrTo20, 0);
        // When the CropQrTo20 parameter is 1, text longer than 20 characters is cut to its first
        // 20. The cut text is also the one used later for the similar-code lookup and the
        // messages.
        if (cropTo20 == 1) {
            if (barcodeText.length() > 20)
                barcodeText = barcodeText.substring(0,20);
        }

        // Only a QR_CODE format goes through the pattern parser. Any other format, or a null
        // format, uses the text as it is.
        String serialNumber = (format != null && format.equals(BarcodeFormat.QR_CODE)) ? getSerialNumberFromQRCode(barcodeText) : barcodeText;

        if (mScannedCode != null)
            mScannedCode.scannedCode(serialNumber);

        // Resets the selection and the list before the listener refills it, so results from the
        // previous scan never mix in.
        mCurrentItemIndex = -1;

        if (mItemsIdsList != null) {
            mItemsIdsList.clear();
        }

        if (mGetItemsListener != null) {
            mGetItemsListener.getItems(serialNumber, mItemsIdsList);
        }

        mItemsSize = mItemsIdsList == null ? 0 : mItemsIdsList.size();

        if (mItemsSize > 0) {
            mCurrentItemIndex = 0;

            this.setVisibility(BarcodeFinderPanel.VISIBLE);

            if (mOpenListener != null) {
                mOpenListener.onOpen();
            }

            if (mSelectedListener != null && mItemsIdsList != null) {
                // The first id is marked with true as the second argument. Later arrow moves go
                // through handleSelectedItemChanged instead.
                mSelectedListener.userSelectOption(mItemsIdsList.get(mCurrentItemIndex), true, serialNumber);
            }

            updateSelectedItemText();

            isScanned = true;
        }

        // With exactly one match, hide() clears the list and calls the close listener right after
        // the item was marked, so the strip never stays on screen.
        if (mItemsSize == 1) {
            hide();
        }
        else {
            if (mItemsSize == 0) {
                hide();
                _appConfig = Application.getInstance().getApplication().getAppConfigurationPrefs();

                // Czy jest alike code
                BarcodeRepository cRep = new BarcodeRepository(barcodeText);
                // Similar codes are looked up with the cut scan text, not with the serial number
                // taken from a QR code.
                List<Barcode> lstBarCode =  cRep.getAlikeBarcodesList();

                //Ask the question ...
                if (handledCode==false && lstBarCode.size()>0
                    && _appConfig.getValue("preferences_alike_barcodes", false)) {
                    // The question appears only when there are similar codes, the scan was not
                    // flagged as handled, and the "preferences_alike_barcodes" setting (default
                    // false) is on. In every other no-match case the toast and beep run.
                    QuestionDialog questionDialog = new QuestionDialog("Tak", "Nie");

                    String message = "Brak kodu kreskowego " + barcodeText +" w bazie danych. \nWyświetlić listę podobnych kodów?";

                    EntityData data =  new EntityData();

                    BarcodeChooseListener barcodeChooseListener = new BarcodeChooseListener(mContext, data, questionDialog);
                    // The scanned text is stored under "Barcode" in the EntityData shared with
                    // BarcodeChooseListener, which was built with the same data object.
                    data.setValue(new Entity(EntityType.Barcode.getValue()),
                            "Barcode",
                            barcodeText);



                    questionDialog.showDialog(mContext, "Kod kreskowy", message, barcodeChooseListener, null);
                }
                else
                {

                    if (handledCode)
                        Toast.makeText(mContext, "Brak kodu kreskowego " + barcodeText +" pasującego do wyświetlonych danych.", Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(mContext, "Brak kodu kreskowego " + barcodeText +" w bazie danych.", Toast.LENGTH_LONG).show();

                    // Plays a 400 ms notification-stream beep at volume 100 as an audible sign
                    // that no match was found.
                    ToneGenerator tg = new android.media.ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
                    tg.startTone(ToneGenerator.TONE_PROP_BEEP2, 400);
                }
            }
        }

        handledCode = false;
        return isScanned;
    }

    /**
     * Moves the selection cyclically. With 3 items, "next" (true) from index 2 wraps to 0, and
     * "previous" (false) from index 0 wraps to 2. It then reports the new id with its direction
     * and refreshes the counter.
     */
    protected void handleSelectedItemChangedClicked(boolean isDownButton) throws Exception {
        if (isDownButton == true) {
            if (mCurrentItemIndex < mItemsSize - 1) {
                mCurrentItemIndex++;
            }
            else {
                mCurrentItemIndex = 0;
            }
        }
        else {
            if (mCurrentItemIndex > 0) {
                mCurrentItemIndex --;
            }
            else {
                mCurrentItemIndex = mItemsSize - 1;
            }
        }

        // The index check guards the list access when the panel has not selected anything yet.
        if (mSelectedListener != null && mItemsIdsList != null && mCurrentItemIndex > -1) {
            int id = mItemsIdsList.get(mCurrentItemIndex);
            mSelectedListener.handleSelectedItemChanged(id, isDownButton);
        }

        updateSelectedItemText();
    }

    protected void handleSelectedItemCancelClicked() throws LibraryException {
        hideSelectedItemPanel();
    }

    /**
     * Throws LibraryException when no pattern is set, so a QR scan fails before any lookup. A code
     * that does not match the pattern is returned unchanged.
     */
    private String getSerialNumberFromQRCode(String code) throws Exception {
        String serialNumber = code;

        if (mBarCodeScannerPattern == null || mBarCodeScannerPattern.length() == 0) {
            throw new LibraryException(QR_CODE_PATTERN_MISSING_ERROR_MESSAGE);
        }

        if (QRCodeUtils.isCodeCorrect(code, mBarCodeScannerPattern)) {

            serialNumber = QRCodeUtils.getValueByTag(code, mBarCodeScannerPattern, SERIAL_NUMBER_TAG);
        }

        return serialNumber;
    }

    private void notifyCodeNotFound(String code) {
        Toast.makeText(mContext.getApplicationContext(), "NIEZNALEZIONO\n" + code, android.widget.Toast.LENGTH_SHORT).show();
    }

    private HorizontalSpacer createHorizontalSpacer(Context context) {
        // Thin vertical divider, 2 unscaled pixels wide, the same height as the cancel icon.
        HorizontalSpacer horizontalSpacer = new HorizontalSpacer(context, Color.rgb(27, 51, 91), Color.rgb(0, 1, 4));
        horizontalSpacer.setLayoutParams(new LinearLayout.LayoutParams(2, SELECTED_ITEM_SPACER_HEIGHT));
        return horizontalSpacer;
    }

    private ImageView createSelectedItemCancelButton(Context context) {
        ImageView cancelButton = new ImageView(context);

        cancelButton.setScaleType(android.widget.ImageView.ScaleType.CENTER);
        cancelButton.setLayoutParams(new LinearLayout.LayoutParams(SELECTED_ITEM_SPACER_WIDTH, SELECTED_ITEM_SPACER_HEIGHT));
        cancelButton.setImageResource(R.drawable.ico_cancel);
        cancelButton.setClickable(true);
        cancelButton.setOnClickListener(mSelectedItemCancelButtonClicked);

        return cancelButton;
    }

    private Label createSelectedTextView(Context context)
    {
        ZallaTia.Controls.Label selectedItemTextView = new ZallaTia.Controls.Label(context);
        // Weight 1 lets the counter label take all the width left between the arrow keys and the
        // cancel icon.
        selectedItemTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        selectedItemTextView.setPadding(PANEL_PADDING, 0, PANEL_PADDING, 0);
        selectedItemTextView.setTextSize(12.0f);
        selectedItemTextView.setTypeface(android.graphics.Typeface.BOLD);
        selectedItemTextView.setTextColor(SELECTED_TEXT_COLOR);

        return selectedItemTextView;
    }

    private Key createSelectedItemButton(Context context, int resourceId, int text, OnKeyClickListener listener) {
        // The int argument is the key's value passed to Key. The up key gets 1 and the down key
        // gets 0, but the click listeners ignore it.
        Key selectedItemButton = new Key(context, text, Key.KeyView.Image, Key.KeyType.Custom, Key.KeyBackgroundStyle.Seconary);
        selectedItemButton.setLayoutParams(new LinearLayout.LayoutParams(SELECTED_ITEM_BUTTON_WIDTH, SELECTED_ITEM_BUTTON_HEIGHT));
        selectedItemButton.setImage(resourceId);
        selectedItemButton.setOnKeyClickListener(listener);

        return selectedItemButton;
    }

    private void updateSelectedItemText() {
        // Shows the one-based position over the total, for example index 1 of 3 gives "2/3
        // znalezionych".
        String text = String.valueOf(mCurrentItemIndex + 1) + "/" + String.valueOf(mItemsSize) + " " + FOUNDED_TEXT;

        mSelectedItemTextView.setText(text);
    }

    private void hideSelectedItemPanel() throws LibraryException {
        // Does nothing when the panel is already GONE, so the close listener fires once per
        // showing and repeated hides are harmless.
        if (this.getVisibility() != View.GONE) {
            this.setVisibility(BarcodeFinderPanel.GONE);

            if (mCloseListener != null) {
                mCloseListener.onClose();
            }

            mItemsIdsList.clear();
        }
    }

    private View.OnClickListener mSelectedItemCancelButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                handleSelectedItemCancelClicked();
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    };

    /**
     * The up arrow steps to the previous item, so it passes false (not down).
     */
    private OnKeyClickListener mSelectedItemUpButtonClicked = new OnKeyClickListener() {
        @Override
        public void keyClicked(int key) {
            try {
                handleSelectedItemChangedClicked(false);
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    };

    private OnKeyClickListener mSelectedItemDownButtonClicked = new OnKeyClickListener() {
        @Override
        public void keyClicked(int key) {
            try {
                handleSelectedItemChangedClicked(true);
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    };

    /**
     * mContext is stored before initialize() because the view builders use it.
     */
    public BarcodeFinderPanel(Context context) {
        super(context);

        mContext = context;
        initialize();
    }
}
