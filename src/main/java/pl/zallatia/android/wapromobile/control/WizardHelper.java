/*
 * Static factory helpers that build the form controls and layout panels for wizard pages. Each add
 * method creates one control, applies its label, layout, required and enabled settings, and ties
 * it to an entity column through a Binding on a named control property. When a container is
 * passed, the method also places the control in it at the given vertical index. Combo boxes are
 * filled either from in-memory name/value arrays or from a repository DataSource, and the
 * multi-row variants can embed filter combos that re-query the list. The signature and
 * document-title builders read stored document data and register callbacks that keep the screen in
 * step with it.
 */
package pl.zallatia.android.wapromobile.control;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.Layout.OffsetValue;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortSpecification;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Controls.BackgroundFactory;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.ComboBox.ComboBoxContentFactory;
import ZallaTia.Controls.ComboBox.ComboBoxManager;
import ZallaTia.Controls.DatePicker.DatePickerView;
import ZallaTia.Controls.DateTime.DateTimePicker;
import ZallaTia.Controls.DateTime.DateTimeRange;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.Signature.SignatureEdit;
import ZallaTia.Controls.TextBox.NumericTextBox;
import ZallaTia.Controls.TextBox.TextBox;
import ZallaTia.Controls.TimePicker.TimePickerView;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataTable;
import ZallaTia.DataSource.DataSource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import java.util.List;
import java.util.Map;

import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory;
import pl.zallatia.android.wapromobile.repository.DataSourceProvider;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueBinarySignatureRepository;
import pl.zallatia.android.wapromobile.utils.BinaryService;

/**
 * Holds only static members: one scaled height constant, one activity request code and factory
 * methods. None of the methods keep state between calls, so each call builds a fresh, independent
 * control tree.
 */
public class WizardHelper {
	/**
	 * Evaluated once when the class is initialized, from the DisplayMeasure singleton, so it is
	 * the 43-unit length scaled for the display in use at that moment. The signature picture sizes
	 * are derived from it.
	 */
	private static final int MinimumNormalControlHeight = DisplayMeasure
			.getInstance().scalePixelLength(43);
	
	/**
	 * Request code passed to startActivityForResult when a long click on a delivery address opens
	 * the address card, so the calling activity can recognise that result.
	 */
	public final static int DELETE_DELIVERY_ADDRESS = 99;

	/**
	 * Builds an enabled, sentence-capitalised text box through addTextBoxControl, then turns it
	 * into a multi-line editor with at least minLines visible lines. The binding and the container
	 * placement are done by the base method, so a null entity or container is handled the same way
	 * here.
	 */
	public static TextBox addMultiLineTextBoxControl(Context context,
			IControlContainer ctrlContainer, int verticalIndex,
			BasePersistanceEntityElement entity, String entityColumnName, String labelText,
			int minLines, Boolean required) throws Exception {
		TextBox text = addTextBoxControl(context, ctrlContainer, verticalIndex,
				entity, entityColumnName, labelText, required, true, true);

		// ORs the extra variation into the flags that addTextBoxControl already set instead of
		// replacing them, so the text class and sentence capitalisation stay in place.
		text.setInputType(text.getInputType()
				| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		// Must run after addTextBoxControl, which always calls setSingleLine(true); calling it
		// earlier would be overwritten.
		text.setSingleLine(false);
		text.setMinLines(minLines);

		return text;
	}
        /**
         * Builds a signature field for a Document or FinancialDocument, preloaded with the stored
         * signature thumbnail or the stored reason why there is no signature. The prev flag is
         * passed to both repository lookups, and next goes to the control. Unlike the other
         * builders, the container is not null-checked, so a Panel must be supplied.
         */
        public static SignatureEdit addSignatureEditControl(Context context,
			Panel ctrlContainer, int verticalIndex,
			String labelText, BasePersistanceEntityElement entity,
                        String entityColumnName, ComboBox comboBox,
			TextBox textBox,
			View.OnClickListener clickable, Map<Integer, Boolean> ticker,
			boolean available, boolean required, boolean prev, boolean next) throws Exception {
		
            
                // Used only to read the thumbnail bytes and lack-reason text for the document id
                // chosen below.
                AttributeValueBinarySignatureRepository binRepo = new AttributeValueBinarySignatureRepository(null);
                byte[] thumb = null;
                String lackReason = null;
                
                // Documents are looked up by document id and financial documents by their
                // financial id. For any other entity type both thumb and lackReason stay null, so
                // the control is returned empty, with no picture and no lack-reason text.
                if (entity instanceof Document){
                    Document document = (Document)entity;
                    thumb = binRepo.getThumbnail(document.getDocumentId(), prev);
                    lackReason = binRepo.getLackReason(document.getDocumentId(), prev);
                }else if (entity instanceof FinancialDocument){
                    FinancialDocument finDocument = (FinancialDocument)entity;
                    thumb = binRepo.getThumbnail(finDocument.getFinDocId(), prev);
                    lackReason = binRepo.getLackReason(finDocument.getFinDocId(), prev);
                }
                
                Bitmap signaturePicture = null;
                // Created before any thumbnail check so it is returned even when nothing is
                // stored. The combo box, text box, ticker map, click listener and availability
                // flag are handed to the control unchanged.
                SignatureEdit signatureEditControl = new SignatureEdit(context, comboBox, textBox, ticker, available,clickable, next);
                if(thumb!=null)
                {
                    // The raw bytes are stored on the control even if the decoding below fails, in
                    // which case no scaled picture is shown.
                    signatureEditControl.setSignaturePicture(thumb);
                    // BitmapFactory.decodeByteArray returns null when the bytes are not a
                    // decodable image, and that null is what the check below and the lack-reason
                    // condition depend on.
                    signaturePicture = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
                    
                    if(signaturePicture != null){
                        // The switch button is disabled only when a stored picture was actually
                        // decoded.
                        signatureEditControl.setSwitchButtonEnabled(false);
                        // Scale the stored signature relative to the control height
                        int height = 0;
                        int width = 0;
                        if(signaturePicture.getHeight() > signaturePicture.getWidth()){
                            // Portrait picture: the height is fixed at twice
                            // MinimumNormalControlHeight, and the width is multiplied by
                            // (MinimumNormalControlHeight * 2 / height) to keep the aspect ratio.
                            // For example, with a minimum height of 100 px, a 200x300 picture
                            // gives width 200 * (200 / 300) = 133 and height 200.
                            width = (int) (signaturePicture.getWidth()*(MinimumNormalControlHeight*2.0f/signaturePicture.getHeight()));
                            height = MinimumNormalControlHeight*2;
                        } else {
                            // Landscape or square pictures keep their height rule but have their
                            // width doubled. With a minimum height of 50 px, a 300x100 picture
                            // becomes 600 wide, and because 300 > 2*100 it gets height 50. A
                            // 200x150 picture becomes 400 wide and, since 200 is not more than
                            // 300, gets height 100.
                            width = signaturePicture.getWidth()*2;
                            // Only pictures more than twice as wide as they are tall get the
                            // single minimum height; exactly 2:1 falls to the double height.
                            if (signaturePicture.getWidth() > 2 * signaturePicture.getHeight()){
                                height = MinimumNormalControlHeight;
                            } else {
                                height = MinimumNormalControlHeight*2;
                            }
                        }
                        // The final true requests filtered scaling for a smoother result.
                        Bitmap s = Bitmap.createScaledBitmap(signaturePicture, width, height, true);
                        signatureEditControl.setSignaturePicture(new BitmapDrawable(s), false);
                        // Marks the signature as already stored, in contrast with one drawn in
                        // this session.
                        signatureEditControl.setSignatureInDatabase(true);
                    }
                }if(lackReason != null && (thumb == null || signaturePicture == null)){
                    signatureEditControl.setText(lackReason);
                    signatureEditControl.setLackReasonInDatabase(true);
                }
                signatureEditControl.setLayoutParams(new LinearLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                signatureEditControl.setLabelText(labelText);
                // Ties the entity column to the control's SignatureFile property.
                signatureEditControl.addBinding(new Binding(entity, signatureEditControl, entityColumnName,
                                "SignatureFile"));
                signatureEditControl.setRequired(required);
                
		ctrlContainer.addControl(signatureEditControl, new ControlLayoutInfo(
				verticalIndex, null));

		return signatureEditControl;
	}
        
	/**
	 * Builds a full-width text box bound to the entity column's TextValue property. The entity and
	 * container are optional: null skips the binding or the placement.
	 */
	public static TextBox addTextBoxControl(Context context,
			IControlContainer ctrlContainer, int verticalIndex,
			BasePersistanceEntityElement entity, String entityColumnName, String labelText,
			Boolean required, Boolean enabled, Boolean singleLine) throws Exception {
		TextBox textBox = new TextBox(context);
		textBox.setLabelText(labelText);
		textBox.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		textBox.setRequired(required);
		textBox.setEnabled(enabled);
		// Always single-line regardless of the singleLine argument, which only decides whether the
		// input type is replaced below. Callers that need several lines must change it afterwards,
		// as addMultiLineTextBoxControl does.
		textBox.setSingleLine(true);
		// When singleLine is false the TextBox keeps whatever input type it has by default; when
		// true the type is replaced by plain text with sentence capitalisation.
		if (singleLine) {
            textBox.setInputType(InputType.TYPE_CLASS_TEXT
            		| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        }
		// Without an entity the box is not bound, so its text is not tied to any entity column.
		if (entity != null) {
			textBox.addBinding(new Binding(entity, textBox, entityColumnName,
					"TextValue"));
		}

		// A null container leaves placement to the caller, who receives the configured control
		// either way.
		if (ctrlContainer != null) {
			ctrlContainer.addControl(textBox, new ControlLayoutInfo(
					verticalIndex, null));
		}

		return textBox;
	}

	/**
	 * Integer, always-enabled shortcut: isDecimal false and precision 0 select the IntegerValue
	 * binding in the full overload.
	 */
	public static NumericTextBox addNumericTextBoxControl(Context context,
			IControlContainer ctrlContainer, int verticalIndex,
			BasePersistanceEntityElement entity, String entityColumnName, String labelText,
			Boolean isRequired) throws Exception {
		return addNumericTextBoxControl(context, ctrlContainer, verticalIndex,
				entity, entityColumnName, labelText, false, 0, isRequired,
				true);
	}

	/**
	 * Builds a numeric text box. The isDecimal flag selects both the input mode and the bound
	 * property. The precision is passed straight to the control.
	 */
	public static NumericTextBox addNumericTextBoxControl(Context context,
			IControlContainer ctrlContainer, int verticalIndex,
			BasePersistanceEntityElement entity, String entityColumnName, String labelText,
			boolean isDecimal, int precission, Boolean isRequired, Boolean enabled)
			throws Exception {
		NumericTextBox numericTextBox = new NumericTextBox(context);
		numericTextBox.setIsDecimal(isDecimal);
		numericTextBox.setPrecision(precission);
		numericTextBox.setLabelText(labelText);
		numericTextBox.setEnabled(enabled);
		numericTextBox.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		numericTextBox.setRequired(isRequired);
		numericTextBox.setSingleLine(true);
		// Decimal boxes bind to BigDecimalValue and integer boxes to IntegerValue, so the entity
		// column type must match the flag chosen.
		String propertyName = isDecimal ? "BigDecimalValue" : "IntegerValue";

		if (entity != null) {
			numericTextBox.addBinding(new Binding(entity, numericTextBox,
					entityColumnName, propertyName));
		}

		if (ctrlContainer != null) {
			ctrlContainer.addControl(numericTextBox, new ControlLayoutInfo(
					verticalIndex, null));
		}

		return numericTextBox;
	}

	/**
	 * Builds a date field that opens its picker in a dialog and binds the entity column to the
	 * Date property.
	 */
	public static DatePickerView addDatePickerViewControl(Context context,
			IControlContainer ctrlContainer, int verticalIndex,
			BasePersistanceEntityElement entity, String entityColumnName, String labelText,
			Boolean required, Boolean enabled) throws Exception {
		DatePickerView datePickerView = new DatePickerView(context);
		datePickerView.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		datePickerView.setDialogMode(true);
		// The horizontal fading-edge length is reused as left and right padding; top and bottom
		// padding are zero.
		datePickerView.setPadding(datePickerView.getHorizontalFadingEdgeLength(), 0, datePickerView.getHorizontalFadingEdgeLength(), 0);
		datePickerView.setLabelText(labelText);
		datePickerView.setEnabled(enabled);
		datePickerView.setRequired(required);
		// Among the date and time builders here, only this one asks the control to zero the time
		// part of the chosen date.
		datePickerView.setShouldZeroTime(true);
		if (entity != null) {
			datePickerView.addBinding(new Binding(entity, datePickerView,
					entityColumnName, "Date"));
		}

		if (ctrlContainer != null) {
			ctrlContainer.addControl(datePickerView, new ControlLayoutInfo(
					verticalIndex, null));
		}

		return datePickerView;
	}
	
	/**
	 * Same construction as the date picker but for a time, still bound through the Date property
	 * and without zeroing the time.
	 */
	public static TimePickerView addTimePickerViewControl(Context context,
			IControlContainer ctrlContainer, int verticalIndex,
			BasePersistanceEntityElement entity, String entityColumnName, String labelText,
			Boolean required, Boolean enabled) throws Exception {
		TimePickerView timePickerView = new TimePickerView(context);
		timePickerView.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		timePickerView.setDialogMode(true);
		timePickerView.setPadding(timePickerView.getHorizontalFadingEdgeLength(), 0, timePickerView.getHorizontalFadingEdgeLength(), 0);
		timePickerView.setLabelText(labelText);
		timePickerView.setEnabled(enabled);
		timePickerView.setRequired(required);
		if (entity != null) {
			timePickerView.addBinding(new Binding(entity, timePickerView,
					entityColumnName, "Date"));
		}

		if (ctrlContainer != null) {
			ctrlContainer.addControl(timePickerView, new ControlLayoutInfo(
					verticalIndex, null));
		}

		return timePickerView;
	}
	
	/**
	 * Same construction for a date/time range control, also bound through the single Date property
	 * of the entity column.
	 */
	public static DateTimeRange addDateTimeRangeViewControl(Context context,
			IControlContainer ctrlContainer, int verticalIndex,
			BasePersistanceEntityElement entity, String entityColumnName, String labelText,
			Boolean required, Boolean enabled) throws Exception {
		DateTimeRange dateTimeRange = new DateTimeRange(context);
		dateTimeRange.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		dateTimeRange.setDialogMode(true);
		dateTimeRange.setPadding(dateTimeRange.getHorizontalFadingEdgeLength(), 0, dateTimeRange.getHorizontalFadingEdgeLength(), 0);
		dateTimeRange.setLabelText(labelText);
		dateTimeRange.setEnabled(enabled);
		dateTimeRange.setRequired(required);
		if (entity != null) {
			dateTimeRange.addBinding(new Binding(entity, dateTimeRange,
					entityColumnName, "Date"));
		}

		if (ctrlContainer != null) {
			ctrlContainer.addControl(dateTimeRange, new ControlLayoutInfo(
					verticalIndex, null));
		}

		return dateTimeRange;
	}
	
	/**
	 * Same construction for a combined date and time picker bound through the Date property, with
	 * the time part kept.
	 */
	public static DateTimePicker addDateTimePickerViewControl(Context context,
			IControlContainer ctrlContainer, int verticalIndex,
			BasePersistanceEntityElement entity, String entityColumnName, String labelText,
			Boolean required, Boolean enabled) throws Exception {
		DateTimePicker dateTimePicker = new DateTimePicker(context);
		dateTimePicker.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		dateTimePicker.setDialogMode(true);
		dateTimePicker.setPadding(dateTimePicker.getHorizontalFadingEdgeLength(), 0, dateTimePicker.getHorizontalFadingEdgeLength(), 0);
		dateTimePicker.setLabelText(labelText);
		dateTimePicker.setEnabled(enabled);
		dateTimePicker.setRequired(required);
		if (entity != null) {
			dateTimePicker.addBinding(new Binding(entity, dateTimePicker,
					entityColumnName, "Date"));
		}

		if (ctrlContainer != null) {
			ctrlContainer.addControl(dateTimePicker, new ControlLayoutInfo(
					verticalIndex, null));
		}

		return dateTimePicker;
	}	

	/**
	 * Builds a check box with no binding, so its state is not tied to an entity column and the
	 * caller must read or set it directly.
	 */
	public static CheckBox addAdditionalCheckBoxControl(Context context,
			IControlContainer ctrlContainer, int verticalIndex, String labelText)
			throws Exception {
    	CheckBox checkBox = new CheckBox(context);
    	checkBox.setLabelText(labelText);
    	checkBox.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
    			LayoutParams.WRAP_CONTENT));
    	
    	if (ctrlContainer != null) {
			ctrlContainer.addControl(checkBox, new ControlLayoutInfo(
					verticalIndex, null));
		}

    	return checkBox;
	}
	
	/**
	 * Builds a check box bound to the entity column through the IsChecked property; a null entity
	 * leaves it unbound.
	 */
	public static CheckBox addCheckBoxControl(Context context,
			IControlContainer ctrlContainer, int verticalIndex,
			BasePersistanceEntityElement entity, String entityColumnName, String labelText)
			throws Exception {
		CheckBox checkBox = new CheckBox(context);
		checkBox.setLabelText(labelText);
		checkBox.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		if (entity != null) {
			checkBox.addBinding(new Binding(entity, checkBox, entityColumnName, "IsChecked"));
		}

		if (ctrlContainer != null) {
			ctrlContainer.addControl(checkBox, new ControlLayoutInfo(
					verticalIndex, null));
		}

		return checkBox;
	}

	/**
	 * Builds a single-line dropdown whose items come from the repository chosen by repositoryType,
	 * with entityData as query context. columnMapping names the displayed column and valueMapping
	 * the column stored through the SelectedValue binding.
	 */
	public static ComboBox addRepositoryComboBoxControl(Context context,
			IControlContainer ctrlContainer, int verticalIndex,
			BasePersistanceEntityElement entity, String entityColumnName, RepositoryType repositoryType,
			String labelText, String columnMapping, String valueMapping, Boolean required,
			final EntityData entityData, boolean isEnabled) throws LibraryException, Exception {
		ComboBox cmbDocType = new ComboBox(context);
		cmbDocType.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		cmbDocType.setLabelText(labelText);
		cmbDocType.setDialogMode(true);            
		cmbDocType.setEnabled(true);
		cmbDocType.setRequired(required);
		// Clearing the selection is offered only for optional fields.
		cmbDocType.setEnableClear(!required);
		// Applied after the earlier setEnabled(true), so isEnabled decides the final state.
		cmbDocType.setEnabled(isEnabled);

		ComboBoxManager cmbDocTypeManager = cmbDocType.getManager();
		cmbDocTypeManager.setListType(ComboBoxContentFactory.ListType.List);
		cmbDocTypeManager.setColumnMapping(columnMapping);
		cmbDocTypeManager.setValueMapping(valueMapping);
		// With exactly one item returned, that item is selected automatically.
		cmbDocTypeManager.setSelectFirstItemIfOnlyOne(true);
        
		DataSourceProvider provider = new DataSourceProvider();
		// The repository is identified by the numeric value of its RepositoryType, and 1 is passed
		// as the DataSource's second argument.
		RepositoryIdentity id = new RepositoryIdentity(repositoryType.getValue());
		DataSource ds = new DataSource(id, 1, provider, null, null);
		// The same entityData is stored as context on the data source and passed to refresh below.
		ds.setContextData(entityData);
        
		cmbDocTypeManager.setDataSource(ds);

		if (entity != null) {
			cmbDocType.addBinding(new Binding(entity, cmbDocType, entityColumnName, "SelectedValue"));
		}

		// Loads the items through the data source configured above. It runs after the binding is
		// attached.
		cmbDocTypeManager.refresh(entityData);

		if (ctrlContainer != null) {        
			ctrlContainer.addControl(cmbDocType, new ControlLayoutInfo(verticalIndex, null));
		}

		return cmbDocType;
	}
	
	/**
	 * Same repository dropdown as addRepositoryComboBoxControl, stacked in a vertical panel above
	 * a label that acts as a button. Clearing is not configured here and the combo is always
	 * enabled.
	 */
	public static ComboBox addRepositoryComboBoxWithButtonControl(Context context,
			IControlContainer ctrlContainer, int verticalIndex,
			BasePersistanceEntityElement entity, String entityColumnName, RepositoryType repositoryType,
			String labelText, String columnMapping, String valueMapping, Boolean required,
			String labelButtonText, final EntityData entityData, View.OnClickListener clickable) throws LibraryException, Exception {
		
		ComboBox cmbDocType = new ComboBox(context);
		cmbDocType.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		cmbDocType.setLabelText(labelText);
		cmbDocType.setDialogMode(true);            
		cmbDocType.setEnabled(true);
		cmbDocType.setRequired(required);

		ComboBoxManager cmbDocTypeManager = cmbDocType.getManager();
		cmbDocTypeManager.setListType(ComboBoxContentFactory.ListType.List);
		cmbDocTypeManager.setColumnMapping(columnMapping);
		cmbDocTypeManager.setValueMapping(valueMapping);
		cmbDocTypeManager.setSelectFirstItemIfOnlyOne(true);
        
		DataSourceProvider provider = new DataSourceProvider();
		RepositoryIdentity id = new RepositoryIdentity(repositoryType.getValue());
		DataSource ds = new DataSource(id, 1, provider, null, null);
		ds.setContextData(entityData);
        
		cmbDocTypeManager.setDataSource(ds);

		if (entity != null) {
			cmbDocType.addBinding(new Binding(entity, cmbDocType, entityColumnName, "SelectedValue"));
		}

		cmbDocTypeManager.refresh(entityData);
		
		// The panel, not the combo, is what goes into ctrlContainer, holding the combo at index 0
		// and the button label at index 1.
		Panel panel = new Panel(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		
		Label addButton = new Label(context);
		addButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addButton.setText(labelButtonText);
		addButton.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		addButton.setTextColor(Color.BLACK);
		addButton.setTextSize(14.0f); 
		// Left and bottom padding follow the combo so the label lines up with it, while top and
		// right use fixed scaled offsets of 6 and 8.
		addButton.setPadding(cmbDocType.getPaddingLeft(), DisplayMeasure.getInstance().scalePixelLength(6), 
				DisplayMeasure.getInstance().scalePixelLength(8), cmbDocType.getPaddingBottom());
		// setCompoundDrawables draws a drawable only within its bounds, so the bounds are set to
		// the intrinsic size first.
		Drawable icon =  BinaryService.getInstance().getDrawable(11001);
		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		
		// The icon is placed at the end (right) side of the label text.
		addButton.setCompoundDrawables(null, null, icon, null);
		addButton.setOnClickListener(clickable);
		
		panel.addControl(cmbDocType, new ControlLayoutInfo(0, null));
		panel.addControl(addButton, new ControlLayoutInfo(1, null));

		if (ctrlContainer != null) {        
			ctrlContainer.addControl(panel, new ControlLayoutInfo(verticalIndex, null));
		}

		// Returns the combo itself, so callers get the bindable control while the container holds
		// the wrapping panel.
		return cmbDocType;
	}

	/**
	 * Shortest overload: binds SelectedValue and leaves the combo enabled through the next
	 * overloads.
	 */
	public static ComboBox addComboBoxControl(Context context,
			IControlContainer ctrlContainer, int verticalIndex,
			BasePersistanceEntityElement entity, String entityColumnName, String labelText,
			String[] names, Integer[] values, Boolean required) throws LibraryException,
			Exception {

		return addComboBoxControl(context, ctrlContainer, verticalIndex,
				entity, entityColumnName, labelText, names, values, required,
				false);
		
	}
	
	public static ComboBox addComboBoxControl(Context context,
			IControlContainer ctrlContainer, int verticalIndex,
			BasePersistanceEntityElement entity, String entityColumnName, String labelText,
			String[] names, Integer[] values, Boolean required,
			Boolean inSelectedText) throws LibraryException, Exception {

		// Passing Integer[] values makes this resolve to the Integer[] overload, with isEnabled
		// true.
		return addComboBoxControl(context, ctrlContainer, verticalIndex,
				entity, entityColumnName, labelText, names, values, required,
				inSelectedText, true);
		
	}
	
	/**
	 * Builds a dropdown from parallel arrays of display names and string values held in memory,
	 * with no repository access.
	 */
	public static ComboBox addComboBoxControl(Context context,
			IControlContainer ctrlContainer, int verticalIndex,
			BasePersistanceEntityElement entity, String entityColumnName, String labelText,
			String[] names, String[] values, Boolean required,
			Boolean inSelectedText, Boolean isEnabled) throws LibraryException,
			Exception {

		ComboBox comboBox = new ComboBox(context);
		comboBox.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		comboBox.setLabelText(labelText);
		comboBox.setDialogMode(true);
		comboBox.setEnabled(isEnabled);
		comboBox.setRequired(required);
		comboBox.setEnableClear(!required);
		ComboBoxManager comboBoxManager = comboBox.getManager();
		comboBoxManager.setListType(ComboBoxContentFactory.ListType.List);

    	// Fixed column names of the in-memory table: Name is shown and Value is stored.
    	String column_Name = "Name";
		comboBoxManager.setColumnMapping(column_Name);
		String column_Value = "Value";
		comboBoxManager.setValueMapping(column_Value);
		comboBoxManager.setSelectFirstItemIfOnlyOne(true);

		DataTable dt = new DataTable();

		DataColumnCollection dataColumns = new DataColumnCollection();
		dataColumns.add(new DataColumn(column_Name));
		dataColumns.add(new DataColumn(column_Value));

		dt.loadColumns(dataColumns);

		// Iterates over names.length, so values must have at least as many entries or indexing
		// throws ArrayIndexOutOfBoundsException. Extra values are ignored and an empty names array
		// gives an empty list.
		for (int i = 0, count = names.length; i < count; i++) {
			dt.loadDataRow(new Object[] { names[i], values[i] });
		}

		Data d = new Data(dt);
		// A data source with identity 0, second argument 0 and no provider, filled directly with
		// the prepared rows.
		DataSource ds = new DataSource(new RepositoryIdentity(0), 0, null,
				null,
				null);
		ds.setItems(d);
		comboBoxManager.setDataSource(ds);

		// With inSelectedText the entity column receives the displayed name instead of the value,
		// so it must hold text.
		String propertyName = inSelectedText ? "SelectedText" : "SelectedValue";

		if (entity != null) {
			comboBox.addBinding(new Binding(entity, comboBox, entityColumnName,
					propertyName));
		}

		if (ctrlContainer != null) {
			ctrlContainer.addControl(comboBox,
					new ControlLayoutInfo(verticalIndex, null));
		}

		return comboBox;
	}
	
	/**
	 * Same as the String[] overload but with Integer values, so SelectedValue yields the Integer
	 * from the chosen row.
	 */
	public static ComboBox addComboBoxControl(Context context,
			IControlContainer ctrlContainer, int verticalIndex,
                        BasePersistanceEntityElement entity, String entityColumnName, String labelText,
			String[] names, Integer[] values, Boolean required,
			Boolean inSelectedText, Boolean isEnabled) throws Exception {

		ComboBox comboBox = new ComboBox(context);
		comboBox.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		comboBox.setLabelText(labelText);
		comboBox.setDialogMode(true);
		comboBox.setEnabled(isEnabled);
		comboBox.setRequired(required);          
		comboBox.setEnableClear(!required);
		ComboBoxManager comboBoxManager = comboBox.getManager();            
		comboBoxManager.setListType(ComboBoxContentFactory.ListType.List);

    	String column_Name = "Name";
		comboBoxManager.setColumnMapping(column_Name);
		String column_Value = "Value";
		comboBoxManager.setValueMapping(column_Value);
		comboBoxManager.setSelectFirstItemIfOnlyOne(true);

		DataTable dt = new DataTable();

		DataColumnCollection dataColumns = new DataColumnCollection();
		dataColumns.add(new DataColumn(column_Name));
		dataColumns.add(new DataColumn(column_Value));

		dt.loadColumns(dataColumns);

		for (int i = 0, count = names.length; i < count; i++) {
			dt.loadDataRow(new Object[] { names[i], values[i] });
		}

		Data d = new Data(dt);
		DataSource ds = new DataSource(new RepositoryIdentity(0), 0, null,
				null,
				null);
		ds.setItems(d);
		comboBoxManager.setDataSource(ds);

		String propertyName = inSelectedText ? "SelectedText" : "SelectedValue";

		if (entity != null) {
			comboBox.addBinding(new Binding(entity, comboBox, entityColumnName,
					propertyName));
		}

		if (ctrlContainer != null) {
			ctrlContainer.addControl(comboBox,
					new ControlLayoutInfo(verticalIndex, null));
		}

		return comboBox;
	}

	/**
	 * Convenience overload that delegates with no sort specification.
	 */
	public static ComboBox addRepositoryMultiRowComboBoxControl(
			Context context, IControlContainer ctrlContainer, int verticalIndex,
			BasePersistanceEntityElement entity, String entityColumnName,
			RepositoryType repositoryType, String labelText, String columnMapping,
			String valueMapping, final EntityType entityType, Boolean required,
			final List<IControl> controls, List<String> controlColumnNames,
			EntityData entityData, boolean isEnabled) throws Exception {

		return addRepositoryMultiRowComboBoxControl(context, ctrlContainer,
				verticalIndex, entity, entityColumnName, repositoryType,
				labelText, columnMapping, valueMapping, entityType, required,
				controls, controlColumnNames, entityData, null, isEnabled);
	}
        
	/**
	 * Same multi-row repository dropdown as addRepositoryMultiRowComboBoxControl, plus a
	 * long-click action on an item that opens the delivery address card for the selected item
	 * through the application.
	 */
	public static ComboBox addRepositoryMultiRowComboBoxControlWithApp(
			Context context, IControlContainer ctrlContainer, int verticalIndex,
			BasePersistanceEntityElement entity, String entityColumnName,
			RepositoryType repositoryType, String labelText, String columnMapping,
			String valueMapping, final EntityType entityType, Boolean required,
			final List<IControl> controls, List<String> controlColumnNames,
			EntityData entityData, List<SortSpecification> sortSpecifications, boolean isEnabled, final WaproMobileApplication application) throws Exception {

		// Prepare control
		ComboBox comboBox = new ComboBox(context);
		comboBox.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		comboBox.setLabelText(labelText);
		comboBox.setDialogMode(true);
		comboBox.setRequired(required);
		comboBox.setEnabled(isEnabled);
		ComboBoxManager comboBoxManager = comboBox.getManager();
		comboBoxManager.setListType(ComboBoxContentFactory.ListType.MultiRowList);
		comboBoxManager.setColumnMapping(columnMapping);
		comboBoxManager.setValueMapping(valueMapping);
		comboBoxManager.setBinaryService(BinaryService.getInstance());
		comboBoxManager.setChoiceInDialog(false);
		comboBoxManager.setSelectFirstItemIfOnlyOne(true);     
        
		// Long click on an item opens the delivery address card
		comboBoxManager.setOnLongClickItemListener(position -> {
			try {
				int deliveryAddressId = (Integer) comboBoxManager.getSelectedObjectList().get(0);
				EntityData addressData = new EntityData();
				addressData.setValue(new Entity(EntityType.DeliveryAddress.getValue()), 
						"DeliveryAddressId", Integer.valueOf(deliveryAddressId));
				
				// The address data, keyed by DeliveryAddressId, is registered under the card's
				// window type before the card is started with DELETE_DELIVERY_ADDRESS as request
				// code.
				application.addContainerData(WindowType.DeliveryAddressCard.getValue(), addressData);
				application.startActivityForResult(context, WindowType.DeliveryAddressCard, DELETE_DELIVERY_ADDRESS);
			} catch (LibraryException e) {
				ExceptionHandler.handleException(e);
			}
		});
                
		// Builds the column layout for the given repository type, which defines the rows shown in
		// the multi-row list.
		ColumnsDataFactory cdf = new ColumnsDataFactory();
		cdf.createColumnsData(repositoryType);

		ColumnsData cd = cdf.getColumnsData();

		DataSourceProvider provider = new DataSourceProvider();

		DataSource ds = new DataSource(new RepositoryIdentity(repositoryType.getValue()), 1, provider, null, null);

		// Any exception in this block is reported through ExceptionHandler and the method still
		// goes on to bind, refresh and place the combo.
		try {
			comboBoxManager.addColumnCollection(cd);
			ds.setContextData(entityData);
			ds.setSortSpecification(sortSpecifications);

			comboBoxManager.setDataSource(ds);

			// Add control into container
			if (controls != null && controls.size() > 0) {
				int index = 1;
				for (IControl control : controls) {
					// Filter controls are added at indices 1, 2, 3 and so on, in list order, with
					// 1 as the second layout value.
					comboBox.addControl(control,
							new ControlLayoutInfo(index++, 1));
				}

				// On each filter application a fresh parameter set is built from the filter
				// selections and the list is reloaded with it.
				comboBox.setOnApplyFilter(() -> {
					EntityData entityDataParameters = new EntityData();

					Entity filterEntity = new Entity(entityType.getValue());

					int n = 0;
					for (IControl control : controls) {
						// Every element of controls must be a ComboBox, otherwise this cast throws
						// ClassCastException when the filter is applied.
						ComboBoxManager currentCBManager = ((ComboBox) control).getManager();
						// controlColumnNames is read in parallel with controls, so entry n names
						// the filter column for the n-th control and the list must be at least as
						// long.
						String currentColumnValue = controlColumnNames.get(n++);

						Object item = currentCBManager.getSelectedObject();
						// Filters with no selection are skipped, so they do not restrict the
						// query.
						if (item != null) {
							entityDataParameters.setValue(filterEntity, currentColumnValue, item);
						}
					}

					// The refresh receives only the filter values, not the original entityData
					// passed to the builder.
					comboBoxManager.refresh(entityDataParameters);
				});
			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}

		if (entity != null) {
			comboBox.addBinding(new Binding(entity, comboBox, entityColumnName, "SelectedValue"));
		}

		// Initial load with the caller's entityData, done after the binding is attached and before
		// the combo is placed.
		comboBoxManager.refresh(entityData);

		if (ctrlContainer != null) {
			ctrlContainer.addControl(comboBox, new ControlLayoutInfo(verticalIndex, null));
		}
        
		return comboBox;
	}
        
	/**
	 * Builds a dropdown that shows repository rows as multi-row items, using the repository's
	 * column definitions, optional sorting and optional embedded filter combos that re-query the
	 * list.
	 */
	public static ComboBox addRepositoryMultiRowComboBoxControl(
			Context context, IControlContainer ctrlContainer, int verticalIndex,
			BasePersistanceEntityElement entity, String entityColumnName,
			RepositoryType repositoryType, String labelText, String columnMapping,
			String valueMapping, final EntityType entityType, Boolean required,
			final List<IControl> controls, List<String> controlColumnNames,
			EntityData entityData, List<SortSpecification> sortSpecifications, boolean isEnabled) throws Exception {

		// Prepare control
		ComboBox comboBox = new ComboBox(context);
		comboBox.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		comboBox.setLabelText(labelText);
		comboBox.setDialogMode(true);
		comboBox.setRequired(required);
		comboBox.setEnabled(isEnabled);
		ComboBoxManager comboBoxManager = comboBox.getManager();
		comboBoxManager.setListType(ComboBoxContentFactory.ListType.MultiRowList);
		comboBoxManager.setColumnMapping(columnMapping);
		comboBoxManager.setValueMapping(valueMapping);
		comboBoxManager.setBinaryService(BinaryService.getInstance());
		comboBoxManager.setChoiceInDialog(false);
		comboBoxManager.setSelectFirstItemIfOnlyOne(true);                
                
		ColumnsDataFactory cdf = new ColumnsDataFactory();
		cdf.createColumnsData(repositoryType);

		ColumnsData cd = cdf.getColumnsData();

		DataSourceProvider provider = new DataSourceProvider();

		DataSource ds = new DataSource(new RepositoryIdentity(
				repositoryType.getValue()), 1, provider, null,
				null);

		try {
			comboBoxManager.addColumnCollection(cd);
			ds.setContextData(entityData);
			ds.setSortSpecification(sortSpecifications);

			comboBoxManager.setDataSource(ds);

			// Add control into container
			if (controls != null && controls.size() > 0) {
				int index = 1;
				for (IControl control : controls) {
					comboBox.addControl(control,
							new ControlLayoutInfo(index++, 1));
				}

				comboBox.setOnApplyFilter(() -> {
					EntityData entityDataParameters = new EntityData();

					Entity filterEntity = new Entity(entityType.getValue());

					int n = 0;
					for (IControl control : controls) {
						ComboBoxManager currentCBManager = ((ComboBox) control)
								.getManager();
						String currentColumnValue = controlColumnNames.get(n++);

						Object item = currentCBManager.getSelectedObject();
						if (item != null) {
							entityDataParameters.setValue(filterEntity, currentColumnValue,
									item);
						}
					}

					comboBoxManager.refresh(entityDataParameters);
				});

			}

		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}

		if (entity != null) {
			comboBox.addBinding(new Binding(
					entity, comboBox, entityColumnName, "SelectedValue"));
		}

		comboBoxManager.refresh(entityData);

		if (ctrlContainer != null) {
			ctrlContainer.addControl(comboBox, new ControlLayoutInfo(verticalIndex, null));
		}
                
		return comboBox;
	}

	/**
	 * Multi-row repository dropdown with filters, as in addRepositoryMultiRowComboBoxControl,
	 * wrapped in a vertical panel above a button label whose visibility is set by isVisible.
	 */
	public static ComboBox addRepositoryMultiRowComboBoxWithButtonControl(
			Context context, IControlContainer ctrlContainer, int verticalIndex,
			BasePersistanceEntityElement entity, String entityColumnName,
			RepositoryType repositoryType, String labelText, String columnMapping,
			String valueMapping, final EntityType entityType, Boolean required,
			final List<IControl> controls, List<String> controlColumnNames,
			EntityData entityData, List<SortSpecification> sortSpecifications, 
			boolean isEnabled, String buttonText, View.OnClickListener clickable, boolean isVisible) throws Exception {

		// Prepare control
		ComboBox comboBox = new ComboBox(context);
		// Unlike the other builders, the combo here uses MATCH_PARENT for its height.
		comboBox.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		comboBox.setLabelText(labelText);
		comboBox.setDialogMode(true);
		comboBox.setRequired(required);
		comboBox.setEnabled(isEnabled);
		ComboBoxManager comboBoxManager = comboBox.getManager();
		comboBoxManager.setListType(ComboBoxContentFactory.ListType.MultiRowList);
		comboBoxManager.setColumnMapping(columnMapping);
		comboBoxManager.setValueMapping(valueMapping);
		comboBoxManager.setBinaryService(BinaryService.getInstance());
		comboBoxManager.setChoiceInDialog(false);
		comboBoxManager.setSelectFirstItemIfOnlyOne(true);     
		
		// One constant serves as the DataSource's second argument, as the second layout value for
		// filter controls and as the button's index in the panel.
		final int priority = 1;
        
		ColumnsDataFactory cdf = new ColumnsDataFactory();
		cdf.createColumnsData(repositoryType);

		ColumnsData cd = cdf.getColumnsData();

		DataSourceProvider provider = new DataSourceProvider();

		DataSource ds = new DataSource(new RepositoryIdentity(repositoryType.getValue()), priority, provider, null, null);

		try {
			comboBoxManager.addColumnCollection(cd);
			ds.setContextData(entityData);
			ds.setSortSpecification(sortSpecifications);

			comboBoxManager.setDataSource(ds);

			// Add control into container
			if(controls != null && controls.size() > 0){
				int index = 1;
				for (IControl control : controls) {
					comboBox.addControl(control,
							new ControlLayoutInfo(index++, priority));
				}

				comboBox.setOnApplyFilter(() -> {
					EntityData entityDataParameters = new EntityData();

					Entity filterEntity = new Entity(entityType.getValue());

					int n = 0;
					for (IControl control : controls) {
						ComboBoxManager currentCBManager = ((ComboBox) control).getManager();
						String currentColumnValue = controlColumnNames.get(n++);

						Object item = currentCBManager.getSelectedObject();
						if (item != null) {
							entityDataParameters.setValue(filterEntity,
									currentColumnValue, item);
						}
					}

					comboBoxManager.refresh(entityDataParameters);
				});

			}

		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}

		if (entity != null) {
			comboBox.addBinding(new Binding(entity, comboBox, entityColumnName, "SelectedValue"));
		}

		comboBoxManager.refresh(entityData);
		
		Panel panel = new Panel(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		
		Label addButton = new Label(context);
		addButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addButton.setText(buttonText);
		addButton.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		addButton.setTextColor(Color.BLACK);
		addButton.setTextSize(14.0f); 
		addButton.setPadding(comboBox.getPaddingLeft(), DisplayMeasure.getInstance().scalePixelLength(6), 
				DisplayMeasure.getInstance().scalePixelLength(8), comboBox.getPaddingBottom());
		Drawable icon =  BinaryService.getInstance().getDrawable(11001);
		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		
		addButton.setCompoundDrawables(null, null, icon, null);
		addButton.setOnClickListener(clickable);
		// A hidden button still stays in the panel; only its visibility changes.
		addButton.setVisible(isVisible);
		
		panel.addControl(comboBox, new ControlLayoutInfo(0, null));
		panel.addControl(addButton, new ControlLayoutInfo(priority, null));
                
		if (ctrlContainer != null) {
			ctrlContainer.addControl(panel, new ControlLayoutInfo(verticalIndex, null));
		}
                
		return comboBox;
	}
	
	/**
	 * Adds an image from a resource id with no layout parameters set and no binding. Nothing is
	 * returned, so the caller cannot reach the view afterwards.
	 */
	public static void addImageView(Context context,
			IControlContainer ctrlContainer, int verticalIndex,
			int imageResourceId) throws Exception {
		ImageView control = new ImageView(context);
		control.setImageResource(imageResourceId);

		if (ctrlContainer != null) {
			ctrlContainer.addControl(control, new ControlLayoutInfo(
					verticalIndex, null));
		}
	}
	
	/**
	 * Builds a centred, read-only text display bound to the entity column's TextValue property.
	 */
	public static Label addLabelControl(Context context,
			IControlContainer ctrlContainer, int verticalIndex,
			BasePersistanceEntityElement entity, String entityColumnName) throws Exception {
		Label textLabel = new Label(context);
		textLabel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		textLabel.setGravity(Gravity.CENTER);

		if (entity != null) {
			textLabel.addBinding(new Binding(entity, textLabel,
					entityColumnName, "TextValue"));
		}

		if (ctrlContainer != null) {
			ctrlContainer.addControl(textLabel, new ControlLayoutInfo(
					verticalIndex, null));
		}

		return textLabel;
	}
	
	/**
	 * Same as addLabelControl but bound through BigDecimalValue, for showing decimal columns.
	 */
	public static Label addNumericLabelControl(Context context,
			IControlContainer ctrlContainer, int verticalIndex,
			BasePersistanceEntityElement entity, String entityColumnName) throws Exception {
		Label numericLabel = new Label(context);
		numericLabel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		numericLabel.setGravity(Gravity.CENTER);

		if (entity != null) {
			numericLabel.addBinding(new Binding(entity, numericLabel,
					entityColumnName, "BigDecimalValue"));
		}

		if (ctrlContainer != null) {
			ctrlContainer.addControl(numericLabel, new ControlLayoutInfo(
					verticalIndex, null));
		}

		return numericLabel;
	}
	
	/**
	 * Creates a wizard step carrying only its title and user information; content is added by the
	 * caller.
	 */
	public static Step createStep(Context context,
			String title, String userInformation) {
		Step step = new Step(context);
		step.setTitle(title);
		step.setUserInformation(userInformation);
		return step;
	}
	
	/**
	 * Creates a bold black header label with scaled padding of 7 left, 2 top, 2 right and 0
	 * bottom. It is not added to any container.
	 */
	public static Label createGroupLabel(Context context, String label) {
		Label txtGroup = new Label(context);
		txtGroup.setText(label);
		txtGroup.setTextColor(Color.BLACK);
		txtGroup.setTypeface(null, Typeface.BOLD);
		txtGroup.setPadding(DisplayMeasure.getInstance()
				.scalePixelLength(7), 
				DisplayMeasure.getInstance()
				.scalePixelLength(2), 
				DisplayMeasure.getInstance()
				.scalePixelLength(2), 
				DisplayMeasure.getInstance()
				.scalePixelLength(0));
		
		return txtGroup;
	}
	
	/**
	 * Creates a plain vertical panel with no padding or margin, for holding a page's groups.
	 */
	public static Panel createPagePanel(Context context) {
		Panel pnl = new Panel(context);
		pnl.setOrientation(LinearLayout.VERTICAL);
		
		return pnl;
	}
	
	/**
	 * Vertical group panel with scaled padding of 2 on three sides and 15 at the bottom, and
	 * margins of 4 horizontally and 5 vertically.
	 */
	public static Panel createGroupPanel(Context context) {
		Panel pnlGroup = new Panel(context);
		pnlGroup.setOrientation(LinearLayout.VERTICAL);
		pnlGroup.setPadding(DisplayMeasure.getInstance()
				.scalePixelLength(2), DisplayMeasure.getInstance()
				.scalePixelLength(2), DisplayMeasure.getInstance()
				.scalePixelLength(2), DisplayMeasure.getInstance()
				.scalePixelLength(15));
		pnlGroup.setMargin(new OffsetValue(DisplayMeasure.getInstance()
				.scalePixelLength(4), DisplayMeasure.getInstance()
				.scalePixelLength(5), DisplayMeasure.getInstance()
				.scalePixelLength(4), DisplayMeasure.getInstance()
				.scalePixelLength(5)));
		
		return pnlGroup;
	}
	
	/**
	 * Vertical panel with a Frame-style background, scaled padding of 2, 10, 2 and 15 (left, top,
	 * right, bottom), and margins of 7 horizontally and 5 vertically.
	 */
	public static Panel createFrame(Context context) {
		Panel pnlDocument = new Panel(context);
		pnlDocument.setOrientation(LinearLayout.VERTICAL);
		pnlDocument.setBackgroundDrawable(BackgroundFactory.createBackgroundDrawable(context, BackgroundStyle.Frame, 0));
		pnlDocument.setPadding(DisplayMeasure.getInstance()
				.scalePixelLength(2), DisplayMeasure.getInstance()
				.scalePixelLength(10), DisplayMeasure.getInstance()
				.scalePixelLength(2), DisplayMeasure.getInstance()
				.scalePixelLength(15));
		pnlDocument.setMargin(new OffsetValue(DisplayMeasure.getInstance()
				.scalePixelLength(7), DisplayMeasure.getInstance()
				.scalePixelLength(5), DisplayMeasure.getInstance()
				.scalePixelLength(7), DisplayMeasure.getInstance()
				.scalePixelLength(5)));
		
		return pnlDocument;
	}
        
	/**
	 * Inserts a header at the top of pnlDocument: a 64-unit icon beside two stacked labels, the
	 * type name and the document number. It works for Document and FinancialDocument records and
	 * keeps the number label updated through the record's number-change callback.
	 */
	public static void addDocumentTitle(Context context, Panel pnlDocument,
			final BasePersistanceEntityElement record) throws Exception {
		
		Integer documentType;
		SpannableString title = null;
		SpannableStringBuilder text = new SpannableStringBuilder();
		// The type comes from whichever of the two document classes the record is. Any other
		// record yields null, which is still passed to DocumentType.getType.
		boolean isDocument = record instanceof Document;
		documentType = isDocument ? ((Document) record).getType() 
				: (record instanceof FinancialDocument ? ((FinancialDocument) record).getType() : null);
		
		title = new SpannableString(DocumentType.getName(DocumentType.getType(documentType)));
		// The NORMAL style span covers the whole title, so it renders without bold even inside
		// styled text.
		title.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL),
				0, title.length(), 0);
		text.append(title);
		
		Panel pnlDocumentTitle = new Panel(context);
		pnlDocumentTitle.setOrientation(LinearLayout.HORIZONTAL);
		pnlDocumentTitle.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		pnlDocumentTitle.setGravity(Gravity.CENTER_VERTICAL);
		// Scaled margins of 15 left, 15 top, 4 right and 5 bottom separate the header from the
		// frame edges.
		pnlDocumentTitle.setMargin(new OffsetValue(DisplayMeasure.getInstance()
				.scalePixelLength(15), DisplayMeasure.getInstance()
				.scalePixelLength(15), DisplayMeasure.getInstance()
				.scalePixelLength(4), DisplayMeasure.getInstance()
				.scalePixelLength(5)));
								
		ImageView imgDocumentTitle = new ImageView(context);
		imgDocumentTitle.setLayoutParams(new LayoutParams(
				DisplayMeasure.getInstance()
						.scalePixelLength(64),
				DisplayMeasure.getInstance()
						.scalePixelLength(64)));
		imgDocumentTitle.setImageDrawable(BinaryService.getInstance().getDrawable(106));
        imgDocumentTitle.setPadding(DisplayMeasure.getInstance()
				.scalePixelLength(8), 0, 
				DisplayMeasure.getInstance()
				.scalePixelLength(8), 0);
		
		// The 1.0 weight makes the name panel take all horizontal space left after the fixed-size
		// icon.
		Panel pnlDocumentName = new Panel(context);
		pnlDocumentName.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 1.0f));
		int documentNumberHorizontalOffset = DisplayMeasure
				.getInstance().scalePixelLength(10);
		pnlDocumentName.setPadding(documentNumberHorizontalOffset, DisplayMeasure
				.getInstance().scalePixelLength(7), 0, DisplayMeasure
				.getInstance().scalePixelLength(7));
		pnlDocumentName.setOrientation(LinearLayout.VERTICAL);
		pnlDocumentName.setGravity(Gravity.CENTER_VERTICAL);
		
		Label txtDocumentTypeName = new Label(context);
		txtDocumentTypeName.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		txtDocumentTypeName.setTextSize(14.7f);
    	txtDocumentTypeName.setText(text);
		// A long type name is cut with an ellipsis at the end instead of pushing the layout wider.
		txtDocumentTypeName.setEllipsize(TextUtils.TruncateAt.END);
		
		
		Label txtDocumentNumber = new Label(context);
		txtDocumentNumber.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));			
		txtDocumentNumber.setTypeface(Typeface.BOLD);			
		txtDocumentNumber.setTextSize(14.7f);
		
		pnlDocumentName.addView(txtDocumentTypeName);
		pnlDocumentName.addView(txtDocumentNumber);
				
		
		// The number is shown now, and a number-change callback re-reads it into the same label
		// later. For a record of neither type the number label stays empty.
		if(isDocument){
            final Document document = (Document) record;
					
			txtDocumentNumber.setText(document.getNumber());
	
			document.setOnNumberChange(() -> txtDocumentNumber.setText(document.getNumber()));	
		}else if(record instanceof FinancialDocument){
			final FinancialDocument document = (FinancialDocument) record;
			
			txtDocumentNumber.setText(document.getNumber());
			
			document.setOnNumberChange(() -> txtDocumentNumber.setText(document.getNumber()));
		}
		
		pnlDocumentTitle.addView(imgDocumentTitle);
		pnlDocumentTitle.addView(pnlDocumentName);
                
		// Placed at index 0 so the header comes before anything else in the document panel.
		pnlDocument.addControl(pnlDocumentTitle, new ControlLayoutInfo(0, null));
	}

}
