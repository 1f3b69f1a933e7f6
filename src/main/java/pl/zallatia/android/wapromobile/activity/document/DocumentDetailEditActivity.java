/*
 * Builds the screen that edits one position of a document: quantity, an optional reservation,
 * unit, price list, discount or markup, net and gross prices and remarks, plus an attribute tab
 * when the document's attribute type defines attributes. onCreate takes a DocumentDetail and its
 * Document from the application's container for this window. It then works on a clone, or on a
 * fresh detail when the incoming one equals DocumentDetail.EMPTY, builds the views, binds them to
 * that working detail and applies parameter-driven enablement. Callbacks on the working detail
 * reapply the document's header discount and redraw the worth summary, and text listeners keep the
 * reservation in step with the quantity. Saving either copies the working values back into the
 * original and recalculates the document, or hands the new detail to the document editing window's
 * container.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.OnValueChange;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.SpannableTextUtils;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.BackgroundFactory;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.Buttons.Bottom.BottomButtonStyle;
import ZallaTia.Controls.Buttons.Bottom.BottomButtonsFactory;
import ZallaTia.Controls.Buttons.Bottom.TextBottomButtons;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Buttons.ImageButton;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.ComboBox.ComboBoxStyle;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.ScrollPanel;
import ZallaTia.Controls.Section;
import ZallaTia.Controls.Tab.Tab;
import ZallaTia.Controls.Tab.TabPage;
import ZallaTia.Controls.Tab.TabsStyle;
import ZallaTia.Controls.TextBox.NumericTextBox;
import ZallaTia.Controls.TextBox.OnTextChanged;
import ZallaTia.Controls.TextBox.Style;
import ZallaTia.Controls.TextBox.TextBox;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.opt.domain.model.DocumentDetailAttributeService;
import pl.zallatia.android.opt.presentation.control.DocumentDetailAttributeView;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.product.price.PriceChooseListener;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.attributes.Attribute;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetailFactory;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.HdrDiscountMode;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.entity.sku.TradeOperationType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeRepository;

/**
 * Screen state lives in instance fields shared by the builders and listeners, so the calls in
 * onCreate must keep their order.
 */
public class DocumentDetailEditActivity
		extends BaseActivity
{
	/**
	 * Controls created in detailsScrollPanel and bound to _documentDetail in fillDocumentDetail;
	 * they stay null until createContentView has run.
	 */
	private Label _productNameLabel = null;
	private Label _productIndexLabel = null;
	private NumericTextBox _quantityEdit = null;
	/**
	 * Created only when the detail allows reservation changes (isReservedChange), so every use of
	 * it checks for null first.
	 */
	private NumericTextBox _reservedEdit = null;	
	private Label _worthLabel = null;
	private ComboBox _discountCombo = null;
	private ComboBox _priceTypeCombo = null;
	private NumericTextBox _priceNetEdit = null;
	private NumericTextBox _priceGrossEdit = null;
	private NumericTextBox _discountEdit = null;
	private NumericTextBox _priceNetDiscountEdit = null;
	private NumericTextBox _priceGrossDiscountEdit = null;
	private TextBox _remarksEdit = null;
	private Label _priceDiscountLabel = null;

	/**
	 * Document the position belongs to, read from the incoming container data; its type, status,
	 * header discount and attribute type steer layout, unit choice and totals.
	 */
	private Document _document = null;

	/**
	 * Detail received from the caller; when it is the same as DocumentDetail.EMPTY the screen adds
	 * a new position, otherwise it is overwritten from the working copy only when Save succeeds.
	 */
	private DocumentDetail _originalDocumentDetail = null;
	/**
	 * Working copy that every control is bound to, so leaving with Cancel discards the edits and
	 * the original is never changed.
	 */
	private DocumentDetail _documentDetail = null;
	private Product _product = null;
	/**
	 * Decimal places for the quantity edit; onCreate replaces the 2 with the QuantityDecPlaces
	 * parameter before the quantity edit is built.
	 */
	private Integer _quantityDecPlaces = 2;

	/**
	 * Product id taken from the container data; duplicatePosition needs it and does nothing while
	 * it is null.
	 */
	private Integer _productUniqueId;

	/**
	 * Row position received in the "Position" extra and sent back unchanged in the save result so
	 * the caller can find the row; it stays -1 only until onCreate reads it.
	 */
	private int _selectedPosition = -1;

	/**
	 * Set only when the attribute tab is built; saveDocumentDetail validates attributes only when
	 * this is non-null.
	 */
	private DocumentDetailAttributeView documentDetailAttributeView = null;

	/**
	 * Sizes are scaled by DisplayMeasure once, when the class is initialised, so every instance
	 * shares the same pixel values.
	 */
	private static final int _editFieldWidth = DisplayMeasure.getInstance()
			.scalePixelLength(78);
	private static final int _editFieldHeight = DisplayMeasure.getInstance()
			.scalePixelLength(32);
	private static final int _productImageButtonWidth = DisplayMeasure
			.getInstance().scalePixelLength(65);
	private static final int _productImageButtonHeight = DisplayMeasure
			.getInstance().scalePixelLength(65);
	private static final int LeftRightPadding = DisplayMeasure.getInstance()
			.scalePixelLength(7);
	private static final int TopBottomPadding = DisplayMeasure.getInstance()
			.scalePixelLength(7);
	private static final int EditLeftPadding = DisplayMeasure.getInstance()
			.scalePixelLength(7);
	private static final int EditTopPadding = DisplayMeasure.getInstance()
			.scalePixelLength(7);
	private static final int EditRightPadding = DisplayMeasure.getInstance()
			.scalePixelLength(7);
	private static final int EditBottomPadding = DisplayMeasure.getInstance()
			.scalePixelLength(7);
	private static final int InnerPanelLeftPadding = DisplayMeasure
			.getInstance().scalePixelLength(8);
	private static final int InnerPanelTopPadding = DisplayMeasure
			.getInstance().scalePixelLength(3);
	private static final int InnerPanelRightPadding = DisplayMeasure
			.getInstance().scalePixelLength(8);
	private static final int InnerPanelBottomPadding = DisplayMeasure
			.getInstance().scalePixelLength(0);
	private static final int InnerPanelSmallLeftPadding = DisplayMeasure
			.getInstance().scalePixelLength(3);
	private static final int InnerPanelSmallRightPadding = DisplayMeasure
			.getInstance().scalePixelLength(3);
	private static final float ProductNameLabelSize = 14;
	private static final float DefaultLabelSize = 12;
	private static final int BigPadding = DisplayMeasure.getInstance()
			.scalePixelLength(25);

	/**
	 * Ids read by RelativeLayout rules (BELOW, LEFT_OF, RIGHT_OF, ALIGN_*) to place panels against
	 * each other; ids used inside one RelativeLayout must stay distinct or the rules point at the
	 * wrong view.
	 */
	private static final int PRICE_NET_PANEL_ID = 107;
	private static final int PRICE_GROSS_PANEL_ID = 108;
	private static final int PRICE_NET_DISCOUNT_PANEL_ID = 109;
	private static final int PRICE_GROSS_DISCOUNT_PANEL_ID = 110;
	private static final int PRODUCT_NAME_PANEL_ID = 100;
	private static final int QUANTITY_PANEL_ID = 103;
	private static final int DISCOUNT_PANEL_ID = 106;
	private static final int PRICE_TYPE_PANEL_ID = 105;
	private static final int PRICE_SECTION_ID = 104;
	private static final int INFO_SECTION_ID = 111;
	private static final int PRODUCT_IMAGE_BUTTON_ID = 101;
	private static final int SECTION_QUANTITY_ID = 102;

	/**
	 * Mid grey used for every caption and for the product labels.
	 */
	private static final int DefaultLabelColor = Color.rgb(102, 102, 102);
	private static final Integer TextValueStyle = Typeface.BOLD;
	private static final Integer TextDescriptionStyle = Typeface.NORMAL;
	/**
	 * Id of the bottom buttons container; prepareTabPages lays the tab out ABOVE this id, so both
	 * must use the same constant.
	 */
	private static final int _BUTTONS_ID = 1;

	/**
	 * Id of the duplicate item added in onPrepareOptionsMenu and matched in onOptionsItemSelected.
	 */
	private static final int MenuDuplicatePosition = 1;

    /**
     * Registered on the working detail in getDocumentDetail. The document's header discount mode
     * and value are applied before updateDetailInfo so the shown worth already includes the header
     * discount.
     */
    private OnValueChange _onValueChange = new OnValueChange() {
		@Override
		public void changed() throws Exception {
			_documentDetail.setHeaderDiscount(HdrDiscountMode.getType(_document.getDiscountMode()), _document.getDiscount());
			updateDetailInfo();
		}
	};

    /**
     * Registered on the working detail in getDocumentDetail; the price list offered depends on the
     * chosen unit, so a unit change reloads the price combo.
     */
    private OnValueChange _onUnitIdChanged = new OnValueChange()
    {
        @Override
        public void changed() throws Exception
        {
            refreshPriceTypeCombo();
        }
    };

    /**
     * Rebuilds the price combo's entries from the product warehouse and the working detail. It
     * does nothing before the combo exists and is also called after a price is picked in
     * onActivityResult.
     */
    private void refreshPriceTypeCombo() throws Exception
    {
        if (_priceTypeCombo != null)
        {
            Entity productWarehouseEntity = new Entity(EntityType.ProductWarehouse.getValue());
            Entity documentDetailEntity = new Entity(EntityType.DocumentDetail.getValue());
            EntityData entityData = new EntityData();
            entityData.addEntityElement(productWarehouseEntity, _documentDetail.getProductWarehouse());
            entityData.addEntityElement(documentDetailEntity, _documentDetail);

            // The detail's price index is read once, before the manager reloads, and set again
            // after the reload so the combo still points at that index when its entries are
            // replaced.
            Integer priceIndex = _documentDetail.getPriceIndex();
            _priceTypeCombo.setSelectedValue(priceIndex);

            _priceTypeCombo.getManager().refresh(entityData);

            _priceTypeCombo.setSelectedValue(priceIndex);
            // The caption is reset to the fixed "Cennik" text, the same text set when the combo is
            // created.
            _priceTypeCombo.setText("Cennik");
        }
    }

	/**
	 * A tap selects the whole quantity; the quantity edit has setSelectAllOnFocus(false), so focus
	 * alone leaves the caret where it lands.
	 */
	private View.OnClickListener _quantityClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			_quantityEdit.selectAll();
		}
	};

	/**
	 * Finishing without setResult gives the caller RESULT_CANCELED, and the original detail keeps
	 * its values because only the clone was edited.
	 */
	private View.OnClickListener _cancelButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			finish();
		}
	};

	/**
	 * Caps the reservation at the quantity. The incoming text is trimmed and a decimal comma
	 * turned into a dot before the numeric check, e.g. "5,0" becomes "5.0". Example: quantity 3
	 * and reservation typed as 5 gives 5 > 3, so the reservation is set back to 3; typing 2 leaves
	 * it alone.
	 */
	private OnTextChanged onReservedTextChanged = new OnTextChanged() {
		@Override
		public void changed(String oldText) {
			String textReplaced = oldText.trim();
			textReplaced = textReplaced.replace(',', '.');
			if (textReplaced.length() > 0 && SysUtils.isNumeric(textReplaced)) {
				float tmp = Float.parseFloat(textReplaced);
				if ((_reservedEdit != null) && (_quantityEdit != null)) {
					if (tmp > _quantityEdit.getFloatValue()) {
						try {
							_reservedEdit.setFloatValue(_quantityEdit.getFloatValue());
						}
						catch (Exception ex) {
							// If writing the capped value fails, the reservation falls back to "0"
							// instead of keeping a value above the quantity.
							_reservedEdit.setText("0");
						}
					}
				}
			}
		}
	};

	/**
	 * Copies each valid quantity into the reservation and shows the product warning when a
	 * position moves away from zero. Text is normalised the same way as for the reservation, so
	 * "2,5" is read as 2.5.
	 */
	private OnTextChanged onQuantityTextChanged = new OnTextChanged() {
		@Override
		public void changed(String oldText) {
			String textReplaced = oldText.trim();
			textReplaced = textReplaced.replace(',', '.');
			if (textReplaced.length() > 0 && SysUtils.isNumeric(textReplaced)) {
				float tmp = Float.parseFloat(textReplaced);
				BigDecimal prevQuantity = _documentDetail.getPreviousQuantity();
				// The reservation is written only when it differs, e.g. quantity 2.5 and
				// reservation 1 sets the reservation to 2.5; equal values cause no write.
				if ((_reservedEdit != null) && (tmp != _reservedEdit.getFloatValue())) {
					try {
						_reservedEdit.setFloatValue(tmp);
					}
					catch (Exception ex) {
						_reservedEdit.setText("0");
					}
				}
				// All of these must hold: a previous quantity exists and equals exactly zero, the
				// new value is non-zero, and the product's ShowWarning flag is true. Example:
				// previous 0 and typed 1 shows the warning; previous 2 and typed 3 does not.
				if (prevQuantity != null
						&& prevQuantity.floatValue() == 0 && tmp != 0f
						&& _product.getShowWarning() != null && _product.getShowWarning()) {
					// A warning that is blank after trimming produces no toast.
					String warning = _product.getWarning().trim();
					if (warning.length() > 0) {
						try {
							// The whole warning text gets normal style, white colour and 1.4 times
							// the default size before it is shown as a long toast; any failure is
							// only reported.
							SpannableString ss = new SpannableString(warning);
							ss.setSpan(new StyleSpan(Typeface.NORMAL), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							ss.setSpan(new RelativeSizeSpan(1.4f), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							Toast toast = Toast.makeText(getApplicationContext(), ss, Toast.LENGTH_LONG);
							toast.show();
						} catch (Exception ex) {
							ExceptionHandler.handleException(ex);
						}
					}
				}
			} else {
				// Empty or non-numeric quantity text resets the reservation to "0".
				if (_reservedEdit != null) { _reservedEdit.setText("0"); }
			}
		}
	};

	/**
	 * Reads the row position, titles the screen, then loads data and builds the views; the
	 * keyboard is hidden afterwards even when loading failed.
	 */
	@Override
	public void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);

		Bundle extras = getIntent().getExtras();
		// Bundle.getInt returns 0 when the "Position" key is absent.
		_selectedPosition = extras.getInt("Position");
		setWindowTitle("Szczegóły pozycji");
		setDisplayHomeAsUpEnabled(true);

		try {
			// Order matters: getDocumentDetail sets the working detail, document and product that
			// createContentView reads; fillDocumentDetail binds controls that exist only after
			// createContentView; enableControls needs the combos and edits made there. An
			// exception skips the remaining steps and goes to ExceptionHandler.
			_quantityDecPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);

			getDocumentDetail();
			createContentView();
			fillDocumentDetail();
			enableControls();
		}
		catch (LibraryException ex) {
			ExceptionHandler.handleException(ex);
		}
		catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}

		showKeyboard(false);
	}

	/**
	 * Loads the attribute definitions for a card identifier through a repository queried by the
	 * "AppCardId" identity; chceckAttribut only looks at how many are returned.
	 */
	private List<Attribute> GetAttributes(AppCardIdentifier appCardId) throws Exception {
		AttributeRepository attributeRepository = new AttributeRepository(null);

		return attributeRepository.getAttributeList(new EntityIdentity("AppCardId", appCardId.getValue()));
	}

	/**
	 * Runs from the Save button. Attribute validation comes first, then the working values reach
	 * either the document editor or the original detail, and the activity finishes with RESULT_OK.
	 */
	protected void saveDocumentDetail()
	{
		try
		{
			if (documentDetailAttributeView != null) {
				List<DocumentDetailAttributeService> attributeServiceList = documentDetailAttributeView.getAttributeServiceList();
				// The first attribute that fails validation shows its message in a warning dialog
				// and returns, so nothing is saved and the screen stays open.
				for (DocumentDetailAttributeService attributeService : attributeServiceList) {
					if (!attributeService.validate()) {
						showMessageDialog("Ostrzeżenie", attributeService.getMessage(), null, "Wróć", null);
						return;
					}
				}
				// Only after every attribute passed are the collected values stored on the working
				// detail.
				updateAttributeValueList(attributeServiceList);
			}

			boolean isNewPositionAdd = false;

			// An original equal to DocumentDetail.EMPTY means this screen was opened to add a new
			// position.
			if (this._originalDocumentDetail.sameAs(DocumentDetail.EMPTY))
			{
				WaproMobileApplication application = (WaproMobileApplication) this.getApplication();
				Entity document = new Entity(EntityType.DocumentDetail.getValue());
				EntityData entityData = new EntityData();
				entityData.addEntityElement(document, this._documentDetail);
				// The new detail is placed in the DocumentEdit window's container for the caller
				// to pick up, and the result reports AddDocumentDetail as true.
				application.addContainerData(WindowType.DocumentEdit.getValue(), entityData);

				isNewPositionAdd = true;
			}
			else
			{
				// For an existing position the working values and state are copied back into the
				// caller's object, and the document's totals are recalculated so they include the
				// changed line.
				this._originalDocumentDetail.copyValues(this._documentDetail);
				this._originalDocumentDetail.setState(_documentDetail.getState());

				this._document.calculateValue();
			}

			// The caller receives the original row position and whether a new detail was added.
			Intent returnIntent = new Intent();
			returnIntent.putExtra("Position", this._selectedPosition);
			returnIntent.putExtra("AddDocumentDetail", isNewPositionAdd);
			this.setResult(RESULT_OK, returnIntent);
			this.finish();
		}
		catch (CloneNotSupportedException ex)
		{
			ExceptionHandler.handleException(ex);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleException(ex);
		}
	}

	/**
	 * Collects the attribute values worth storing. Values in state New whose value is still null
	 * are skipped, and the list stays null when nothing is kept, so the detail then gets null
	 * rather than an empty list. Example: three services with one New/null value give a list of
	 * two.
	 */
	private void updateAttributeValueList(List<DocumentDetailAttributeService> attributeServiceList) throws Exception {
		List<AttributeValue> attributeValueList = null;
		for (DocumentDetailAttributeService attributeService : attributeServiceList) {
			if (!(attributeService.getAttributeValue().getState() == EntityState.New && attributeService.getAttributeValue().getValue() == null)) {
				if (attributeValueList == null) {
					attributeValueList = new ArrayList<AttributeValue>();
				}
				attributeValueList.add(attributeService.getAttributeValue());
			}
		}
		_documentDetail.setDocAttributeValueList(attributeValueList);
	}

	/**
	 * Builds the worth text: a "Wartość pozycji" title line, then net and gross worth after all
	 * discounts, each formatted with the "C" format, shown bold and followed by " zł". Runs once
	 * in fillDocumentDetail and again on every value change of the working detail.
	 */
	private void updateDetailInfo() throws Exception {
		// The value-change callback is attached in getDocumentDetail, before any view exists, so
		// this check lets calls made before the label is created pass without effect.
		if (this._worthLabel != null)
		{
			SpannableString STitle = SpannableTextUtils.createFormatedText(
					"Wartość pozycji\n", Color.BLACK, DefaultLabelSize,
					Typeface.NORMAL);
			SpannableString SNetHeader = SpannableTextUtils
					.createFormatedText("Netto: ", Color.BLACK,
							DefaultLabelSize, Typeface.NORMAL);
			SpannableString SNetVal = SpannableTextUtils.createFormatedText(
					ValueFormatter.formatBigDecimalValue(
							this._documentDetail.getWorthNetAllDiscounts(),
							"C"), Color.BLACK, DefaultLabelSize, Typeface.BOLD);
			SpannableString SNetVal1 = SpannableTextUtils.createFormatedText(
					" zł", Color.BLACK, DefaultLabelSize, Typeface.NORMAL);
			SpannableString SGrossHeader = SpannableTextUtils
					.createFormatedText("   Brutto: ", Color.BLACK,
							DefaultLabelSize, Typeface.NORMAL);
			SpannableString SGrossVal = SpannableTextUtils.createFormatedText(
					ValueFormatter.formatBigDecimalValue(
							this._documentDetail
									.getWorthGrossAllDiscounts(), "C"),
					Color.BLACK, DefaultLabelSize, Typeface.BOLD);
			SpannableString SGrossVal1 = SpannableTextUtils
					.createFormatedText(" zł", Color.BLACK, DefaultLabelSize,
							Typeface.NORMAL);

			SpannableStringBuilder ValueText = new SpannableStringBuilder();
			ValueText.append(STitle);
			ValueText.append(SNetHeader);
			ValueText.append(SNetVal);
			ValueText.append(SNetVal1);
			ValueText.append(SGrossHeader);
			ValueText.append(SGrossVal);
			ValueText.append(SGrossVal1);

			_worthLabel.setTextValue(ValueText);
		}
	}

	/**
	 * Shows the product's name and indexes, then binds every edit to a property of the working
	 * detail; a binding's property name must match a property of DocumentDetail or of the control.
	 */
	private void fillDocumentDetail() throws Exception
	{
		if (this._documentDetail != null)
		{
			// The product is taken from the working detail's product warehouse, the same source
			// getDocumentDetail used for _product.
			Product product = _documentDetail.getProductWarehouse().getProduct();
			// The name label gets the full name in the larger bold style; the index label gets the
			// catalog index on its first line and the trade index on its second.
			SpannableString S1 = SpannableTextUtils.createFormatedText(product.getFullNameWithParameterCheck(), DefaultLabelColor, ProductNameLabelSize, TextValueStyle);
			SpannableString S2 = SpannableTextUtils.createFormatedText("Ind. kat.: ", DefaultLabelColor, DefaultLabelSize, TextDescriptionStyle);
			SpannableString S3 = SpannableTextUtils.createFormatedText(product.getCatalogIndex() + "\n", DefaultLabelColor, DefaultLabelSize, TextValueStyle);
			SpannableString S4 = SpannableTextUtils.createFormatedText("Ind. handl.: ", DefaultLabelColor, DefaultLabelSize, TextDescriptionStyle);
			SpannableString S5 = SpannableTextUtils.createFormatedText(product.getTradeIndex(), DefaultLabelColor, DefaultLabelSize, TextValueStyle);

			this._productNameLabel.setTextValue(S1);

			SpannableStringBuilder ValueText = new SpannableStringBuilder();
			ValueText.append(S2);
			ValueText.append(S3);
			ValueText.append(S4);
			ValueText.append(S5);

			this._productIndexLabel.setTextValue(ValueText);

			// Each Binding pairs a detail property with a control property: "BigDecimalValue" for
			// numeric edits, "TextValue" for the remarks box and the discount caption.
			Binding binding = new Binding(this._documentDetail,this._quantityEdit, "UserQuantity","BigDecimalValue");
			this._quantityEdit.addBinding(binding);
			binding = new Binding(this._documentDetail,this._priceNetEdit, "NetPrice","BigDecimalValue");
			this._priceNetEdit.addBinding(binding);
			binding = new Binding(this._documentDetail,this._priceGrossEdit, "GrossPrice","BigDecimalValue");
			this._priceGrossEdit.addBinding(binding);
			binding = new Binding(this._documentDetail,this._discountEdit, "Discount","BigDecimalValue");
			this._discountEdit.addBinding(binding);
			binding = new Binding(this._documentDetail,this._priceNetDiscountEdit, "NetPriceDiscount","BigDecimalValue");
			this._priceNetDiscountEdit.addBinding(binding);
			binding = new Binding(this._documentDetail,this._priceGrossDiscountEdit, "GrossPriceDiscount","BigDecimalValue");
			this._priceGrossDiscountEdit.addBinding(binding);
			binding = new Binding(this._documentDetail,this._remarksEdit, "Remarks","TextValue");
			this._remarksEdit.addBinding(binding);
			// The caption above the discount edit is bound to DiscountLabel, so the "Rabat" text
			// set at build time can be replaced from the detail.
			binding = new Binding(this._documentDetail,this._priceDiscountLabel, "DiscountLabel","TextValue");
			this._priceDiscountLabel.addBinding(binding);
			// The reservation binding exists only when the reservation column was built.
			if (this._reservedEdit != null) {
				binding = new Binding(this._documentDetail,this._reservedEdit, "UserReserved","BigDecimalValue");
				this._reservedEdit.addBinding(binding);
			}
			
			// Draws the worth label once with the values loaded so far.
			this.updateDetailInfo();
		}
	}

	/**
	 * Loads the detail, its document and the product id from this window's container and prepares
	 * the working copy; when no data is present the fields stay null.
	 */
	private void getDocumentDetail()
	{
		WaproMobileApplication application = (WaproMobileApplication) this
				.getApplication();

		try
		{
			EntityData incomingData = (EntityData) application
					.getContainerData(WindowType.DocumentDetailEdit
							.getValue());
			if (incomingData != null)
			{
				Entity documentDetailEntity = new Entity(
						EntityType.DocumentDetail.getValue());
				this._originalDocumentDetail = (DocumentDetail) incomingData
						.getFirstElement(documentDetailEntity);

				Entity documentEntity = new Entity(EntityType.Document.getValue());
				this._document = (Document) incomingData.getFirstElement(documentEntity);

				// The product id is read from the data stored under the document detail entity,
				// not from the detail itself.
				this._productUniqueId = (Integer) incomingData.getEntityValueFromDataCollection("ProductUniqueId", documentDetailEntity);

				// For a new position a detail is created by the factory for the document type and
				// product and initialised with the document and the current time; otherwise the
				// incoming detail is cloned so edits stay off the original until Save.
				if (this._originalDocumentDetail.sameAs(DocumentDetail.EMPTY)) {
					this._documentDetail = new DocumentDetailFactory()
							.createDocumentDetail(_document.getType(), this._productUniqueId, null);
					this._documentDetail.initialize(this._document, new Date(), false);
				}
				else {
					this._documentDetail = (DocumentDetail) this._originalDocumentDetail.clone();
				}
				// Callbacks are attached only to the working copy, so changes made here never
				// trigger them on the caller's object.
				_documentDetail.setValueChanged(this._onValueChange);
				_documentDetail.setOnUnitIdChanged(this._onUnitIdChanged);
				// The original's state is copied so that saveDocumentDetail can copy the working
				// state back unchanged when nothing else altered it.
				this._documentDetail.setState(this._originalDocumentDetail.getState());

				this._product = _documentDetail.getProductWarehouse().getProduct();
			}
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleException(ex);
			this.finish();
		}
	}

	/**
	 * Builds the scrolling details page from top to bottom: product name and indexes beside an
	 * image button, the quantity section (quantity, optional reservation, unit and worth label),
	 * the price section and the remarks section. It reads _documentDetail, _document and _product,
	 * so getDocumentDetail must have run first.
	 */
	private ScrollPanel detailsScrollPanel() throws Exception
	{
		ScrollPanel detailsScrollPanel = new ScrollPanel(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		detailsScrollPanel.setLayoutParams(layoutParams);
		detailsScrollPanel.setPadding(0, 0, 0, 0);

		LinearLayout mainLinearLayout = new LinearLayout(this);
		mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams mainLinearLayoutLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mainLinearLayout.setLayoutParams(mainLinearLayoutLayoutParams);
		mainLinearLayout.setPadding(0, 0, 0, 0);
		detailsScrollPanel.addView(mainLinearLayout);

		// Product name
		RelativeLayout RLProductNameAndImage = new RelativeLayout(this);
		LinearLayout.LayoutParams RLProductNameAndImageParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		RLProductNameAndImage.setLayoutParams(RLProductNameAndImageParam);
		RLProductNameAndImage.setPadding(LeftRightPadding, TopBottomPadding,
				LeftRightPadding, TopBottomPadding);
		mainLinearLayout.addView(RLProductNameAndImage);

		// Shared layout parameters: a fixed size for every small edit and combo, and full width
		// with wrapped height for labels.
		LinearLayout.LayoutParams layoutParamsEdit = new LinearLayout.LayoutParams(
				_editFieldWidth, _editFieldHeight);
		LinearLayout.LayoutParams layoutParamsEditMatcParent = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		Panel pNameInfo = new Panel(this);
		pNameInfo.setId(PRODUCT_NAME_PANEL_ID);
		pNameInfo.setOrientation(LinearLayout.VERTICAL);
		pNameInfo.setPadding(EditLeftPadding, 0, EditRightPadding,
				EditBottomPadding);
		RelativeLayout.LayoutParams LPpNameInfo = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LPpNameInfo.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		LPpNameInfo.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		pNameInfo.setLayoutParams(LPpNameInfo);
		RLProductNameAndImage.addView(pNameInfo);
		_productNameLabel = new Label(this);
		_productNameLabel.setLayoutParams(layoutParamsEditMatcParent);
		_productNameLabel.setTextSize(ProductNameLabelSize);
		_productNameLabel.setTextColor(DefaultLabelColor);
		pNameInfo.addView(_productNameLabel);

		_productIndexLabel = new Label(this);
		_productIndexLabel.setLayoutParams(layoutParamsEditMatcParent);
		_productIndexLabel.setTextSize(DefaultLabelSize);
		_productIndexLabel.setTextColor(DefaultLabelColor);
		pNameInfo.addView(_productIndexLabel);

		ImageButton productImageButton = new ImageButton(this);
		productImageButton.setId(PRODUCT_IMAGE_BUTTON_ID);
		RelativeLayout.LayoutParams LPProductImageButton = new RelativeLayout.LayoutParams(
				_productImageButtonWidth, _productImageButtonHeight);
		LPProductImageButton.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		LPProductImageButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		productImageButton.setLayoutParams(LPProductImageButton);
		// LEFT_OF is added to the parameters already set on the name panel, keeping the name text
		// from running under the image button on the right.
		RelativeLayout.LayoutParams LPpNameInfoContainer = (RelativeLayout.LayoutParams) pNameInfo
				.getLayoutParams();
		LPpNameInfoContainer.addRule(RelativeLayout.LEFT_OF,
				PRODUCT_IMAGE_BUTTON_ID);
		productImageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// Picks the header icon by product type code 0, 1 or 2; any other code leaves the button
		// with no image. mutate() gives the drawable its own state so the white tint does not
		// reach other users of the same resource.
		switch (_product.getProductType()) {
		case 0:
			productImageButton
					.setImageDrawable(ColorManager.setTint(ResourcesCompat
							.getDrawable(getResources(),
									R.drawable.ico_header_product, null)
							.mutate(), Color.WHITE));
			break;
		case 1:
			productImageButton
					.setImageDrawable(ColorManager.setTint(ResourcesCompat
							.getDrawable(getResources(),
									R.drawable.ico_header_services, null)
							.mutate(), Color.WHITE));
			break;
		case 2:
			productImageButton
					.setImageDrawable(ColorManager.setTint(ResourcesCompat
							.getDrawable(getResources(),
									R.drawable.ico_header_packages, null)
							.mutate(), Color.WHITE));
			break;
		}
		// Tapping the product image opens the product card for this position.
		productImageButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showProductCard();
					}
				});
		RLProductNameAndImage.addView(productImageButton);

		Section sQuantity = new Section(this);
		sQuantity.setId(SECTION_QUANTITY_ID);
		sQuantity.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams LP_sQuantity = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		sQuantity.setLayoutParams(LP_sQuantity);
		sQuantity.setHeaderStyle(BackgroundStyle.WaproGray);
		sQuantity.setHeaderText("Ilość");
		mainLinearLayout.addView(sQuantity);

		LinearLayout innerContainer0 = new LinearLayout(this);
		LinearLayout.LayoutParams LPinnerContainer0 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		innerContainer0.setLayoutParams(LPinnerContainer0);
		innerContainer0.setOrientation(LinearLayout.VERTICAL);
		innerContainer0.setPadding(InnerPanelLeftPadding,
				InnerPanelLeftPadding, InnerPanelLeftPadding,
				InnerPanelLeftPadding);
		sQuantity.addView(innerContainer0);

		// The quantity panel gets a yellow background; the worth label is placed inside this same
		// panel further down.
		Drawable sectionDrawableContent = BackgroundFactory
				.createBackgroundDrawable(this,
						BackgroundStyle.YellowBackground, 0);
		Panel qantityPanel = new Panel(this);
		qantityPanel.setId(QUANTITY_PANEL_ID);
		qantityPanel.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams LPquantityPanel = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		qantityPanel.setLayoutParams(LPquantityPanel);
		qantityPanel.setBackground(sectionDrawableContent);
		qantityPanel.setPadding(2, 3, 2, 3);
		innerContainer0.addView(qantityPanel);

		Panel qantityInnerPanel0 = new Panel(this);
		qantityInnerPanel0.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams LPqantityInnerPanel0 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		qantityInnerPanel0.setLayoutParams(LPqantityInnerPanel0);
		qantityInnerPanel0.setGravity(Gravity.CENTER_HORIZONTAL);
		qantityInnerPanel0.setPadding(0, 3, 0, 0);
		qantityPanel.addView(qantityInnerPanel0);

		LinearLayout.LayoutParams LPqantityInnerContainer0 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		Panel qantityInnerContainer0 = new Panel(this);
		qantityInnerContainer0.setOrientation(LinearLayout.VERTICAL);
		qantityInnerContainer0.setLayoutParams(LPqantityInnerContainer0);

		qantityInnerContainer0.setPadding(3, InnerPanelTopPadding, 3,
				InnerPanelBottomPadding);
		qantityInnerPanel0.addView(qantityInnerContainer0);

		Label label_quantity = new Label(this);
		label_quantity.setLayoutParams(layoutParamsEditMatcParent);
		label_quantity.setGravity(Gravity.CENTER_HORIZONTAL);
		label_quantity.setText("Ilość");
		label_quantity.setTextSize(DefaultLabelSize);
		label_quantity.setTextColor(DefaultLabelColor);
		qantityInnerContainer0.addView(label_quantity);

		_quantityEdit = new NumericTextBox(this);
		_quantityEdit.setIsDecimal(true);
		if (_documentDetail.canAddMinus()) {
			_quantityEdit.setOnlyNatural(true);
		}
		_quantityEdit.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
		_quantityEdit.setStyle(Style.Mini);
		_quantityEdit.setLayoutParams(layoutParamsEdit);
		// Focus does not select the text; the click listener does it instead.
		_quantityEdit.setSelectAllOnFocus(false);
		_quantityEdit.setPadding(EditLeftPadding, EditTopPadding,
				EditRightPadding, EditBottomPadding);
		_quantityEdit.setOnClickListener(_quantityClickListener);
		// Quantity precision follows the parameter, and trailing zeros are trimmed from the shown
		// value.
		_quantityEdit.setPrecision(_quantityDecPlaces);
		_quantityEdit.setTrimTrailingZeros(true);
		_quantityEdit.setOnTextChanged(onQuantityTextChanged);
		qantityInnerContainer0.addView(_quantityEdit);

		// The reservation column is built only when the detail allows reservation changes;
		// otherwise _reservedEdit stays null.
		if (_documentDetail.isReservedChange()) {
			LinearLayout.LayoutParams LPqantityInnerContainer2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			Panel qantityInnerContainer2 = new Panel(this);
			qantityInnerContainer2.setOrientation(LinearLayout.VERTICAL);
			qantityInnerContainer2.setLayoutParams(LPqantityInnerContainer2);

			qantityInnerContainer2.setPadding(3, InnerPanelTopPadding, 3, InnerPanelBottomPadding);
			qantityInnerPanel0.addView(qantityInnerContainer2);

			Label label_reserved = new Label(this);
			label_reserved.setLayoutParams(layoutParamsEditMatcParent);
			label_reserved.setGravity(Gravity.CENTER_HORIZONTAL);
			label_reserved.setText("Rezerwacja");
			label_reserved.setTextSize(DefaultLabelSize);
			label_reserved.setTextColor(DefaultLabelColor);
			qantityInnerContainer2.addView(label_reserved);

			_reservedEdit = new NumericTextBox(this);
			_reservedEdit.setIsDecimal(true);
			_reservedEdit.setOnlyNatural(true);
			_reservedEdit.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
			_reservedEdit.setStyle(Style.Mini);
			_reservedEdit.setLayoutParams(layoutParamsEdit);
			_reservedEdit.setSelectAllOnFocus(true);
			_reservedEdit.setPadding(EditLeftPadding, EditTopPadding, EditRightPadding, EditBottomPadding);
			_reservedEdit.setOnTextChanged(onReservedTextChanged);
			qantityInnerContainer2.addView(_reservedEdit);
		}
		//***************************** Jednostka *************************************************************
		LinearLayout.LayoutParams LPqantityInnerContainer1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		Panel qantityInnerContainer1 = new Panel(this);
		qantityInnerContainer1.setOrientation(LinearLayout.VERTICAL);
		qantityInnerContainer1.setLayoutParams(LPqantityInnerContainer1);

		qantityInnerContainer1.setPadding(3, InnerPanelTopPadding, 3, InnerPanelBottomPadding);
		qantityInnerPanel0.addView(qantityInnerContainer1);

		Label label_UnitName = new Label(this);
		label_UnitName.setLayoutParams(layoutParamsEditMatcParent);
		label_UnitName.setGravity(Gravity.CENTER_HORIZONTAL);
		label_UnitName.setText("J.m.");
		label_UnitName.setTextSize(DefaultLabelSize);
		label_UnitName.setTextColor(DefaultLabelColor);
		qantityInnerContainer1.addView(label_UnitName);


		// Unit list source: a KReceivedForEdit document uses ProductUnitForWerify; otherwise save
		// mode 1 with Sale or mode 4 with Sale gives ProductUnitSale, mode 1 or 5 with Purchase
		// gives ProductUnitPurchase, and every other case keeps ProductUnitList. Example: mode 4
		// with Purchase gives ProductUnitList.
		int detailSaveMode = ParameterManager.getInteger(ParameterType.DetailSaveMode);

		RepositoryType repositoryType = RepositoryType.ProductUnitList;
		if (_document.getStatus() != DocumentStatus.KReceivedForEdit.getValue() && detailSaveMode == 1 && _documentDetail.getTradeOperationType() == (TradeOperationType.Sale)) {
			repositoryType = RepositoryType.ProductUnitSale;
		} else if (_document.getStatus() != DocumentStatus.KReceivedForEdit.getValue() && detailSaveMode == 1 && _documentDetail.getTradeOperationType() == (TradeOperationType.Purchase)) {
			repositoryType = RepositoryType.ProductUnitPurchase;
		} else if (_document.getStatus() != DocumentStatus.KReceivedForEdit.getValue() && detailSaveMode == 4 && _documentDetail.getTradeOperationType() == (TradeOperationType.Sale)) {
			repositoryType = RepositoryType.ProductUnitSale;
		} else if (_document.getStatus() != DocumentStatus.KReceivedForEdit.getValue() && detailSaveMode == 5 && _documentDetail.getTradeOperationType() == (TradeOperationType.Purchase)) {
			repositoryType = RepositoryType.ProductUnitPurchase;
		} else if (_document.getStatus() == DocumentStatus.KReceivedForEdit.getValue()) {
			// Weryfikacja
			repositoryType = RepositoryType.ProductUnitForWerify;
		}

		Entity mainEntity = new Entity(EntityType.ProductWarehouse.getValue());
		EntityData entityData = new EntityData();
		// The product's unique id is passed so the unit combo lists units of this product only.
		entityData.setValue(mainEntity, "ProductUniqueId", _documentDetail.getProductUniqueId());
		ComboBox comboBoxJm = WizardHelper.addRepositoryComboBoxControl(this, null, 0, _documentDetail,
				"UnitId", repositoryType, "J.m.", "UnitName", "UnitId", false, entityData, true);
		comboBoxJm.setGravity(Gravity.CENTER_HORIZONTAL);
		comboBoxJm.setBackgroundStyle(ComboBoxStyle.Button);
		comboBoxJm.setEnableClear(false);
		comboBoxJm.setTextColor(Color.WHITE);
		comboBoxJm.setLayoutParams(layoutParamsEdit);
		comboBoxJm.setPadding(EditLeftPadding, EditTopPadding, EditRightPadding, EditBottomPadding);
		// Because && binds tighter than ||, the unit is editable when the mode is 0 or 2 and the
		// document is not KReceivedForEdit, or when it is KReceivedForEdit and
		// CanChangeUnitWhileWerify is 1. Example: mode 1 on a normal document gives a disabled
		// combo.
		boolean enableEdit = (detailSaveMode == 0 || detailSaveMode == 2)
				&& _document.getStatus() != DocumentStatus.KReceivedForEdit.getValue() ||
				(_document.getStatus() == DocumentStatus.KReceivedForEdit.getValue() && ParameterManager.getInteger(ParameterType.CanChangeUnitWhileWerify) == 1);

		comboBoxJm.setEnabled(enableEdit);
		qantityInnerContainer1.addView(comboBoxJm);

		// *********************************** Ceny ********************************** //
		Panel pricePanelStateInfo = new Panel(this);
		pricePanelStateInfo.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams LPSpricePanelStateInfo = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pricePanelStateInfo.setLayoutParams(LPSpricePanelStateInfo);
		pricePanelStateInfo.setPadding(LeftRightPadding, TopBottomPadding,
				LeftRightPadding, TopBottomPadding);
		qantityPanel.addView(pricePanelStateInfo);

        // A ShowPriceViewOnDocumentDetail value of 4 selects the warehouse view, which hides
        // prices; if the parameter cannot be read the error is only printed and the full view is
        // kept.
        boolean settingForWarehouseUI = false;
		try {
			Integer val = ParameterManager.getInteger(ParameterType.ShowPriceViewOnDocumentDetail);
			if (val != null && val.equals(4)) {
                settingForWarehouseUI = true;
            }
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		_worthLabel = new Label(this);
		_worthLabel.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		_worthLabel.setGravity(Gravity.CENTER);
		// The worth label is created in every case but attached only outside REM documents and the
		// warehouse view, so updateDetailInfo can still write to it.
		if (DocumentType.getType(_document.getType()) != DocumentType.REM && !settingForWarehouseUI) {
			pricePanelStateInfo.addView(_worthLabel);
		}

		Section sPriceCenter = new Section(this);
		sPriceCenter.setId(PRICE_SECTION_ID);
		sPriceCenter.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams LP_sPriceCenter = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		sPriceCenter.setLayoutParams(LP_sPriceCenter);
		sPriceCenter.setHeaderStyle(BackgroundStyle.WaproGray);
		sPriceCenter.setHeaderText("Ceny");
		// The price section and its controls are always created and only attached conditionally,
		// so the bindings and enableControls still find non-null controls when prices are hidden.
		if (DocumentType.getType(_document.getType()) != DocumentType.REM && !settingForWarehouseUI) mainLinearLayout.addView(sPriceCenter);

		RelativeLayout sPriceRL = new RelativeLayout(this);
		LinearLayout.LayoutParams LPsPriceRL = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		sPriceRL.setLayoutParams(LPsPriceRL);
		sPriceRL.setPadding(LeftRightPadding, TopBottomPadding,
				LeftRightPadding, TopBottomPadding);
		sPriceCenter.addView(sPriceRL);

		Panel sPriceRLContainer0 = new Panel(this);
		sPriceRLContainer0.setId(PRICE_TYPE_PANEL_ID);
		sPriceRLContainer0.setOrientation(LinearLayout.HORIZONTAL);
		sPriceRLContainer0.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams sPriceRLContainer0LayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		sPriceRLContainer0.setLayoutParams(sPriceRLContainer0LayoutParams);
		sPriceRLContainer0.setPadding(BigPadding, InnerPanelTopPadding,
				BigPadding, InnerPanelBottomPadding);
		sPriceRL.addView(sPriceRLContainer0);

		// Labels and values are paired by index: "Rabat" is -1 and "Narzut" is 1. A discount above
		// zero selects 1, and anything else, zero included, selects -1; e.g. 5 gives 1, while -5
		// and 0 give -1.
		String[] labels = new String[]{"Rabat", "Narzut"};
		Integer[] values = new Integer[]{-1, 1};
		if (_documentDetail.getDiscount().compareTo(BigDecimal.ZERO) > 0)
		{
			_documentDetail.setDiscountModifier(values[1]);
		}
		else
		{
			_documentDetail.setDiscountModifier(values[0]);
		}

		_discountCombo = WizardHelper.addComboBoxControl(this, null, 0, _documentDetail, "DiscountModifier", "Rabat/Narzut", labels, values, false);
		_discountCombo.setBackgroundStyle(ComboBoxStyle.Button);
		_discountCombo.setEnableClear(false);
		_discountCombo.setLayoutParams(new LinearLayout.LayoutParams(_editFieldWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		_discountCombo.setGravity(Gravity.CENTER);
		_discountCombo.setTextColor(Color.WHITE);

		// The discount combo is attached only when ChangeDiscountInPositionDetails_ON_OFF is true,
		// which is also the default; enableControls still sets its enabled state either way.
		boolean visible = ParameterManager.getBoolean(ParameterType.ChangeDiscountInPositionDetails_ON_OFF, true);
		if (visible)
			sPriceRLContainer0.addView(_discountCombo);

		Entity productWarehouseEntity = new Entity(EntityType.ProductWarehouse.getValue());
		Entity documentDetailEntity = new Entity(EntityType.DocumentDetail.getValue());
		EntityData entityData2 = new EntityData();
		entityData2.addEntityElement(productWarehouseEntity, _documentDetail.getProductWarehouse());
		entityData2.addEntityElement(documentDetailEntity, _documentDetail);


		Integer documentType = _document.getType();
		// WithPurchase is true for PZ, PW and ZamowienieDost documents and travels with the
		// product warehouse and the detail to the price repository.
		entityData2.setValue(documentDetailEntity, "WithPurchase", (documentType == DocumentType.PZ.getValue()) || (documentType == DocumentType.PW.getValue()) || (documentType == DocumentType.ZamowienieDost.getValue()));
		_priceTypeCombo = WizardHelper.addRepositoryMultiRowComboBoxControl(this, null, 0, _documentDetail, "PriceIndex",
				RepositoryType.DataProductCardPrice, "Cena", "PriceFakeName", "PriceIndex", EntityType.ProductWarehouse, false,
				null, null, entityData2, true);

		_priceTypeCombo.setBackgroundStyle(ComboBoxStyle.Button);
		_priceTypeCombo.setEnableClear(false);
		_priceTypeCombo.setGravity(Gravity.CENTER);
		_priceTypeCombo.setLayoutParams(new LinearLayout.LayoutParams(_editFieldWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		_priceTypeCombo.setText("Cennik");
		_priceTypeCombo.setTextColor(Color.WHITE);
		// The price combo and its PriceChooseListener are set up only when
		// ChangePriceListInPositionDetails_ON_OFF is true (default true); the combo itself exists
		// in both cases.
		boolean visiblePrice = ParameterManager.getBoolean(ParameterType.ChangePriceListInPositionDetails_ON_OFF, true);
		if (visiblePrice) {
			sPriceRLContainer0.addView(_priceTypeCombo);

			PriceChooseListener listener = new PriceChooseListener(this, entityData2);
			_priceTypeCombo.setOnClickListener(listener);
		}

		Panel sPriceRLContainer1 = new Panel(this);
		sPriceRLContainer1.setId(PRICE_NET_PANEL_ID);
		sPriceRLContainer1.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams LPsPriceRLContainer1 = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The net panel sits below the price-type row, centred; the gross, discount and
		// discounted-price panels are all positioned from it.
		LPsPriceRLContainer1.addRule(RelativeLayout.BELOW, PRICE_TYPE_PANEL_ID);
		LPsPriceRLContainer1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		sPriceRLContainer1.setLayoutParams(LPsPriceRLContainer1);
		sPriceRLContainer1.setPadding(InnerPanelLeftPadding, InnerPanelTopPadding, InnerPanelRightPadding, InnerPanelBottomPadding);
		sPriceRL.addView(sPriceRLContainer1);

		Label label_priceNet = new Label(this);
		label_priceNet.setLayoutParams(layoutParamsEditMatcParent);
		label_priceNet.setGravity(Gravity.CENTER_HORIZONTAL);
		label_priceNet.setText("Netto");
		label_priceNet.setTextSize(DefaultLabelSize);
		label_priceNet.setTextColor(DefaultLabelColor);
		sPriceRLContainer1.addView(label_priceNet);

		_priceNetEdit = new NumericTextBox(this);
		_priceNetEdit.setIsDecimal(true);
		_priceNetEdit.setOnlyNatural(true);
		_priceNetEdit.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
		_priceNetEdit.setStyle(Style.Mini);
		_priceNetEdit.setSelectAllOnFocus(true);
		_priceNetEdit.setLayoutParams(layoutParamsEdit);
		_priceNetEdit.setPadding(EditLeftPadding, EditTopPadding,
				EditRightPadding, EditBottomPadding);
		sPriceRLContainer1.addView(_priceNetEdit);

		Panel sPriceRLContainer2 = new Panel(this);
		sPriceRLContainer2.setId(PRICE_GROSS_PANEL_ID);
		sPriceRLContainer2.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams LPsPriceRLContainer2 = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The gross panel sits to the right of the net panel with matching bottoms, so both edits
		// line up.
		LPsPriceRLContainer2.addRule(RelativeLayout.ALIGN_BOTTOM,
				PRICE_NET_PANEL_ID);
		LPsPriceRLContainer2.addRule(RelativeLayout.RIGHT_OF, PRICE_NET_PANEL_ID);
		sPriceRLContainer2.setLayoutParams(LPsPriceRLContainer2);
		sPriceRLContainer2.setPadding(InnerPanelSmallLeftPadding,
				InnerPanelTopPadding, 0, InnerPanelBottomPadding);
		sPriceRL.addView(sPriceRLContainer2);

		Label label_priceGross = new Label(this);
		label_priceGross.setLayoutParams(layoutParamsEditMatcParent);
		label_priceGross.setGravity(Gravity.CENTER_HORIZONTAL);
		label_priceGross.setText("Brutto");
		label_priceGross.setTextSize(DefaultLabelSize);
		label_priceGross.setTextColor(DefaultLabelColor);
		sPriceRLContainer2.addView(label_priceGross);

		_priceGrossEdit = new NumericTextBox(this);
		_priceGrossEdit.setIsDecimal(true);
		_priceGrossEdit.setOnlyNatural(true);
		_priceGrossEdit.setGravity(Gravity.NO_GRAVITY | Gravity.END);
		_priceGrossEdit.setStyle(Style.Mini);
		_priceGrossEdit.setSelectAllOnFocus(true);
		_priceGrossEdit.setLayoutParams(layoutParamsEdit);
		_priceGrossEdit.setPadding(EditLeftPadding, EditTopPadding,
				EditRightPadding, EditBottomPadding);
		sPriceRLContainer2.addView(_priceGrossEdit);

		Panel sPriceRLContainer2_1 = new Panel(this);
		sPriceRLContainer2_1.setId(DISCOUNT_PANEL_ID);
		sPriceRLContainer2_1.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams LPsPriceRLContainer2_1 = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The discount panel sits to the left of the net panel, bottoms aligned, which puts the
		// discount, net and gross edits on one row.
		LPsPriceRLContainer2_1.addRule(RelativeLayout.ALIGN_BOTTOM, PRICE_NET_PANEL_ID);
		LPsPriceRLContainer2_1.addRule(RelativeLayout.LEFT_OF, PRICE_NET_PANEL_ID);
		sPriceRLContainer2_1.setLayoutParams(LPsPriceRLContainer2_1);
		sPriceRLContainer2_1.setPadding(0, InnerPanelTopPadding,
				InnerPanelSmallRightPadding, InnerPanelBottomPadding);
		sPriceRL.addView(sPriceRLContainer2_1);

		_priceDiscountLabel = new Label(this);
		_priceDiscountLabel.setLayoutParams(layoutParamsEditMatcParent);
		_priceDiscountLabel.setGravity(Gravity.CENTER_HORIZONTAL);
		_priceDiscountLabel.setText("Rabat");
		_priceDiscountLabel.setTextSize(DefaultLabelSize);
		_priceDiscountLabel.setTextColor(DefaultLabelColor);
		sPriceRLContainer2_1.addView(_priceDiscountLabel);

		_discountEdit = new NumericTextBox(this);
		_discountEdit.setIsDecimal(true);
		_discountEdit.setStyle(Style.Mini);
		_discountEdit.setGravity(Gravity.NO_GRAVITY | Gravity.END);
		_discountEdit.setSelectAllOnFocus(true);
		_discountEdit.setLayoutParams(layoutParamsEdit);
		// When the detail's discount prints as "-" plus the entered text plus ".00", the caret
		// moves to the comma in the edit's string value, if it has one. Example: discount -5.00
		// and text "5" match; with no detail the text is "" and never matches.
		_discountEdit.setOnTextChanged(new OnTextChanged() {
			@Override
			public void changed(String oldText) throws Exception {
				String someText = _documentDetail != null ? _documentDetail.getDiscount().toString() : "";

				if (someText.compareTo("-" + oldText + ".00") == 0) {
					int index = _discountEdit.getStringValue().indexOf(",");
					if (index != -1) {
						Selection.setSelection(_discountEdit.getText(), index);
					}
				}
			}
		});
		_discountEdit.setPadding(EditLeftPadding, EditTopPadding, EditRightPadding, EditBottomPadding);
		sPriceRLContainer2_1.addView(_discountEdit);

		Panel sPriceRLContainer3 = new Panel(this);
		sPriceRLContainer3.setId(PRICE_NET_DISCOUNT_PANEL_ID);
		sPriceRLContainer3.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams LPsPriceRLContainer3 = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The net-after-discount panel sits below the net panel with right edges aligned.
		LPsPriceRLContainer3.addRule(RelativeLayout.BELOW, PRICE_NET_PANEL_ID);
		LPsPriceRLContainer3.addRule(RelativeLayout.ALIGN_RIGHT, PRICE_NET_PANEL_ID);
		sPriceRLContainer3.setLayoutParams(LPsPriceRLContainer3);
		sPriceRLContainer3.setPadding(InnerPanelLeftPadding,
				InnerPanelTopPadding, InnerPanelRightPadding,
				InnerPanelBottomPadding);
		sPriceRL.addView(sPriceRLContainer3);

		Label label_priceNetDiscount = new Label(this);
		label_priceNetDiscount.setLayoutParams(layoutParamsEditMatcParent);
		label_priceNetDiscount.setGravity(Gravity.CENTER_HORIZONTAL);
		label_priceNetDiscount.setText("Netto z rab.");
		label_priceNetDiscount.setTextSize(DefaultLabelSize);
		label_priceNetDiscount.setTextColor(DefaultLabelColor);
		sPriceRLContainer3.addView(label_priceNetDiscount);

		_priceNetDiscountEdit = new NumericTextBox(this);
		_priceNetDiscountEdit.setIsDecimal(true);
		_priceNetDiscountEdit.setStyle(Style.Mini);
		_priceNetDiscountEdit.setGravity(Gravity.NO_GRAVITY | Gravity.END);
		_priceNetDiscountEdit.setLayoutParams(layoutParamsEdit);
		_priceNetDiscountEdit.setPadding(EditLeftPadding, EditTopPadding,
				EditRightPadding, EditBottomPadding);
		// Prices after discount are read-only; only their bindings change them.
		_priceNetDiscountEdit.setEnabled(false);
		sPriceRLContainer3.addView(_priceNetDiscountEdit);

		Panel sPriceRLContainer4 = new Panel(this);
		sPriceRLContainer4.setId(PRICE_GROSS_DISCOUNT_PANEL_ID);
		sPriceRLContainer4.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams LPsPriceRLContainer4 = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The gross-after-discount panel sits below the gross panel, right edges aligned, with its
		// bottom matching the net-after-discount panel.
		LPsPriceRLContainer4.addRule(RelativeLayout.BELOW, PRICE_GROSS_PANEL_ID);
		LPsPriceRLContainer4.addRule(RelativeLayout.ALIGN_RIGHT, PRICE_GROSS_PANEL_ID);
		LPsPriceRLContainer4.addRule(RelativeLayout.ALIGN_BOTTOM, PRICE_NET_DISCOUNT_PANEL_ID);
		sPriceRLContainer4.setLayoutParams(LPsPriceRLContainer4);
		sPriceRLContainer4.setPadding(InnerPanelSmallLeftPadding,
				InnerPanelTopPadding, 0, InnerPanelBottomPadding);
		sPriceRL.addView(sPriceRLContainer4);

		Label label_priceGrossDiscount = new Label(this);
		label_priceGrossDiscount.setLayoutParams(layoutParamsEditMatcParent);
		label_priceGrossDiscount.setGravity(Gravity.CENTER_HORIZONTAL);
		label_priceGrossDiscount.setText("Brutto z rab.");
		label_priceGrossDiscount.setTextSize(DefaultLabelSize);
		label_priceGrossDiscount.setTextColor(DefaultLabelColor);
		sPriceRLContainer4.addView(label_priceGrossDiscount);

		_priceGrossDiscountEdit = new NumericTextBox(this);
		_priceGrossDiscountEdit.setIsDecimal(true);
		_priceGrossDiscountEdit.setGravity(Gravity.NO_GRAVITY | Gravity.END);
		_priceGrossDiscountEdit.setStyle(Style.Mini);
		_priceGrossDiscountEdit.setLayoutParams(layoutParamsEdit);
		_priceGrossDiscountEdit.setPadding(EditLeftPadding, EditTopPadding,
				EditRightPadding, EditBottomPadding);
		_priceGrossDiscountEdit.setEnabled(false);
		sPriceRLContainer4.addView(_priceGrossDiscountEdit);

		Section sInfo = new Section(this);
		sInfo.setId(INFO_SECTION_ID);
		sInfo.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams sInfoLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		sInfo.setLayoutParams(sInfoLayoutParams);
		sInfo.setHeaderStyle(BackgroundStyle.WaproGray);
		sInfo.setHeaderText("Pozostałe informacje");
		mainLinearLayout.addView(sInfo);

		LinearLayout innerContainer1 = new LinearLayout(this);
		LinearLayout.LayoutParams innerContainer1LayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		innerContainer1.setLayoutParams(innerContainer1LayoutParams);
		innerContainer1.setOrientation(LinearLayout.VERTICAL);
		innerContainer1.setPadding(InnerPanelLeftPadding,
				InnerPanelLeftPadding, InnerPanelLeftPadding,
				InnerPanelLeftPadding);
		sInfo.addView(innerContainer1);

		Label label_remarks = new Label(this);
		LinearLayout.LayoutParams label_remarksLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		label_remarks.setLayoutParams(label_remarksLayoutParams);
		label_remarks.setGravity(Gravity.START);
		label_remarks.setText("Uwagi do pozycji");
		label_remarks.setTextSize(DefaultLabelSize);
		label_remarks.setTextColor(DefaultLabelColor);
		innerContainer1.addView(label_remarks);

		_remarksEdit = new TextBox(this);
		// Remarks take four visible lines of multi-line text, capped at 500 characters.
		_remarksEdit.setLines(4);
		_remarksEdit.setSingleLine(false);
		_remarksEdit.setGravity(Gravity.TOP);
		_remarksEdit.setSelectAllOnFocus(true);
		_remarksEdit.setMaxLength(500);
		_remarksEdit.setLayoutParams(layoutParamsEditMatcParent);
		_remarksEdit.setPadding(EditLeftPadding, EditTopPadding,
				EditRightPadding, EditBottomPadding);
		innerContainer1.addView(_remarksEdit);

		return detailsScrollPanel;
	}

	/**
	 * Puts the bottom buttons and the tab into one RelativeLayout; the tab fills the space ABOVE
	 * the buttons through _BUTTONS_ID.
	 */
	private void createContentView() throws Exception
	{
		RelativeLayout mainRelativeLayout = new RelativeLayout(this);
		LinearLayout.LayoutParams mainRelativeLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mainRelativeLayout.setLayoutParams(mainRelativeLayoutParams);
		mainRelativeLayout.addView(this.initializeButtons());
		mainRelativeLayout.addView(this.prepareTabPages());

		this.setContentView(mainRelativeLayout);
	}

	/**
	 * True only when the document has an attribute type and the repository returns at least one
	 * attribute for it.
	 */
	private boolean chceckAttribut() throws Exception {
		AppCardIdentifier appCardId = _document.getAttributeType();
		boolean isAttribute = false;
		if (appCardId != null) {
			List<Attribute> attributeList = GetAttributes(appCardId);
			if (attributeList.size() > 0) {
				isAttribute = true;
			}
		}
		return isAttribute;
	}

	/**
	 * Builds the tab with a details page and, when attributes exist, an attribute page; without
	 * attributes the tab strip is hidden and only the details page is added.
	 */
	private Tab prepareTabPages() throws Exception {
		boolean isAttribute = chceckAttribut();
		Tab tab = new Tab(this, 1);
		tab.setTabsStyle(isAttribute ? TabsStyle.Normal : TabsStyle.Hidden);
		RelativeLayout.LayoutParams tabLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		tabLayoutParams.addRule(RelativeLayout.ABOVE, _BUTTONS_ID);
		tab.setLayoutParams(tabLayoutParams);
		tab.setTabPageWidth(-1);

		TabPage detailsTab = new TabPage(this);
		detailsTab.setIndicator("Szczegóły");
		detailsTab.addView(detailsScrollPanel());
		tab.addPage("Szczegóły", detailsTab);
		if (isAttribute) {
			TabPage attributeTab = new TabPage(this);
			attributeTab.setIndicator("Atrybuty");
			// The attribute view works on the working detail and the document's attribute type;
			// saveDocumentDetail later validates its services.
			documentDetailAttributeView = new DocumentDetailAttributeView(this, _document.getAttributeType(), _documentDetail);
			attributeTab.addView(documentDetailAttributeView);
			tab.addPage("Atrybuty", attributeTab);
		}
		return tab;
	}

	/**
	 * Creates Cancel and Save buttons in a full-width container pinned to the bottom and tagged
	 * with _BUTTONS_ID for the tab's ABOVE rule.
	 */
	private LinearLayout initializeButtons()
	{
		TextBottomButtons bottomButtons = (TextBottomButtons) BottomButtonsFactory.createBottomButtons(BottomButtonStyle.Normal, this);
		LinearLayout.LayoutParams bottomButtonsLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		bottomButtons.setLayoutParams(bottomButtonsLayoutParams);
		bottomButtons.setCancelButtonStyle(ButtonStyle.Grey);
		bottomButtons.setCancelButtonText("Anuluj");
		bottomButtons.setOnCancelButtonClickListener(_cancelButtonListener);

		bottomButtons.setActionButtonText("Zapisz");
		bottomButtons.setActionButtonStyle(ButtonStyle.Blue);
		bottomButtons.setOnActionButtonClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				saveDocumentDetail();
			}
		});

		LinearLayout mainLinearLayout = new LinearLayout(this);
		RelativeLayout.LayoutParams mainLinearLayoutLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mainLinearLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mainLinearLayoutLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mainLinearLayout.setLayoutParams(mainLinearLayoutLayoutParams);
		mainLinearLayout.setId(_BUTTONS_ID);
		mainLinearLayout.addView(bottomButtons);

		return mainLinearLayout;
	}

	/**
	 * Applies parameter-driven edit rights once the controls exist. The discount edit and combo
	 * follow one flag; the net and gross prices follow ChangePriceByHand; the price list follows
	 * ChangePriceFromPriceList.
	 */
	private void enableControls()
	{
		// The discount is editable only when the product is discountable and ChangeDiscountByHand
		// is set.
		boolean discountByHand = _product.isDiscountable() && ParameterManager.getBoolean(ParameterType.ChangeDiscountByHand);

		Boolean priceByHand = ParameterManager.getBoolean(ParameterType.ChangePriceByHand);
		Boolean priceForHandDefault = priceByHand;
		Boolean priceFromList = ParameterManager.getBoolean(ParameterType.ChangePriceFromPriceList);
		Boolean priceFromListDefault = priceFromList;

		_priceTypeCombo.setEnabled(priceFromListDefault);

		_discountEdit.setEnabled(discountByHand);
		_discountCombo.setEnabled(discountByHand);

		_priceNetEdit.setEnabled(priceForHandDefault);
		_priceGrossEdit.setEnabled(priceForHandDefault);

		if (_reservedEdit != null) {
			// With automatic reservation the reservation field is locked; otherwise it is
			// editable.
			_reservedEdit.setEnabled(!_documentDetail.isAutoReservation());
		}

	}

	/**
	 * Opens the product card and passes it the product's unique id, the warehouse product id and
	 * the working detail through the ProductCard container.
	 */
	private void showProductCard() {
		Integer productUniqueId = this._documentDetail
				.getProductUniqueId();
		Integer dwProductId = this._documentDetail.getProductWarehouse()
				.getProductId();
		EntityData entityData = new EntityData();
		Entity productWarehouseEntity = new Entity(
				EntityType.ProductWarehouse.getValue());
		entityData.setValue(productWarehouseEntity, "ProductUniqueId",
				productUniqueId);
		entityData.setValue(productWarehouseEntity, "ProductId",
				dwProductId);
		Entity documentDetailEntity = new Entity(
				EntityType.DocumentDetail.getValue());
		entityData.addEntityElement(documentDetailEntity,
				_documentDetail);
		WaproMobileApplication application = (WaproMobileApplication) getApplication();
		application.addContainerData(WindowType.ProductCard.getValue(),
				entityData);
		application.startActivity(WindowType.ProductCard);
	}

	/**
	 * For REM documents false is returned so no menu is shown; otherwise the duplicate item is
	 * added only when the base class agrees, and true is returned.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (DocumentType.getType(_document.getType()) == DocumentType.REM)
			return false;

		boolean out = super.onPrepareOptionsMenu(menu);
		if (out)
		{
			menu.add(1, MenuDuplicatePosition, Menu.NONE, "Duplikuj pozycję");
		}

		return true;
	}

	/**
	 * Handles the duplicate item itself and passes other items to the base class; if an exception
	 * is thrown it is reported and false is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;

		try
		{
			int itemId = item.getItemId();
			switch (itemId)
			{
				case MenuDuplicatePosition:
					duplicatePosition();
					result = true;
					break;
				default:
					result = super.onOptionsItemSelected(item);
					break;
			}
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleException(ex);
		}

		return result;
	}

	/**
	 * Handles only results for request code 10002 with RESULT_OK. The chosen index comes from the
	 * "PriceIndex" extra: -1 when the extra is missing, 0 when no data came back, and neither is
	 * applied. Example: PriceIndex 3 sets the detail's index and reloads the combo.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		final int SELECT_PRICE = 10002;

		if (requestCode == SELECT_PRICE) {
			if (resultCode == RESULT_OK) {
				try {
					int typCena = data != null ? data.getIntExtra("PriceIndex", -1) : 0;

					if (typCena > 0) {
						this._documentDetail.setPriceIndex(typCena);
						refreshPriceTypeCombo();
					}
				} catch (Exception ex) {
					ExceptionHandler.handleException(ex);
				}
			}
		}
	}

	/**
	 * Starts a new position for the same product: a fresh detail made by the factory, initialised
	 * with the document and the current time and flagged as a duplicate, is passed to the
	 * DocumentEdit container. The result carries DuplicatePosition, and edits made on this screen
	 * are not copied to the original.
	 */
	private void duplicatePosition() throws Exception {
		if (this._productUniqueId != null) {
			DocumentDetail documentDetail = new DocumentDetailFactory().createDocumentDetail(this._document.getType(), this._productUniqueId, null);
			documentDetail.initialize(this._document, new Date(), false);
			documentDetail.setDuplicate(true);

			WaproMobileApplication application = (WaproMobileApplication) this
					.getApplication();

			EntityData entityData = new EntityData();
			entityData.addEntityElement(new Entity(EntityType.DocumentDetail.getValue()), documentDetail);
			application.addContainerData(WindowType.DocumentEdit.getValue(), entityData);

			Intent returnIntent = new Intent();
			returnIntent.putExtra("DuplicatePosition", true);
			this.setResult(RESULT_OK, returnIntent);
			this.finish();
		}
	}
}
