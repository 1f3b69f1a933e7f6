/*
 * Shared base for the document-editing wizards. It builds the details step (a
 * DocumentDetailListComponent, an optional index panel and a header button with net, gross and
 * discount totals) and validates the document's positions. It also builds the recipient and issuer
 * signature section. isDetailsCorrect runs a chain of checks on _document, each only while the
 * earlier ones passed. It shows a warning or question dialog for the first failure and sets
 * _filterDetails so the list can narrow to the failing positions. createDetailsStep creates
 * mDetailListComponent and loads _appConfig, so it must run before the back handler or the list
 * helpers do real work. The signature code creates missing SignatureAssignment rows through
 * repositories before filling its combo boxes, and refreshSignature rebuilds that section in
 * place.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Controls.Buttons.Bottom.BottomButtonStyle;
import ZallaTia.Controls.Buttons.PanelButton;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.Signature.SignatureEdit;
import ZallaTia.Controls.TextBox.TextBox;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.Wizard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.zallatia.android.opt.presentation.control.DocumentDetailListComponent;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.FakeStepType;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.ConfirmDialog;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.IndexPanel;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.CustomerContact;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.signature.Signature;
import pl.zallatia.android.wapromobile.entity.signature.SignatureAssignment;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.customer.CustomerContactRepository;
import pl.zallatia.android.wapromobile.repository.signature.SignatureAssignmentRepository;
import pl.zallatia.android.wapromobile.repository.signature.SignatureRepository;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;

public abstract class BaseDocumentEditWizard {
	/**
	 * Each message below is resolved once, when the class is initialised, through the Dictionary
	 * singleton; being static final, the stored text does not change afterwards. These two label
	 * the recipient and issuer signature editors.
	 */
	protected static final String SignatureCustomerLabel = Dictionary.getInstance().translate("3b7d377e-d260-4db9-8831-3a6be9bef229", "Podpis osoby odbierającej", ContextType.UserMessage);
	protected static final String SignatureUserLabel = Dictionary.getInstance().translate("b8b0df64-6bae-436c-b917-c7d73d7408d2", "Podpis osoby wystawiającej", ContextType.UserMessage);
	/**
	 * Public because it is the message shown by checkProductsUnavailable; the first time the
	 * product check fails it appears in a confirm dialog.
	 */
	public static final String DocumentDetailOutOfStock = Dictionary.getInstance().translate("a1ac3011-390d-4e05-a5bb-e5c8be89dc99", "Co najmniej jedna pozycja do weryfikacji nie jest na stanie", ContextType.UserMessage);

	/**
	 * ChoosePersonText is the prompt of both signature combo boxes, LackReasonText labels their
	 * reason-for-missing-signature text boxes, and RequiredText is the issuer's required-signature
	 * hint.
	 */
	protected static final String ChoosePersonText = Dictionary.getInstance().translate("54d10eb1-82e5-4952-8b56-f138721b9791", "Wybierz osobę", ContextType.UserMessage);
	protected static final String LackReasonText = Dictionary.getInstance().translate("13a2ac19-3314-43c4-b5a3-939745791727", "Powód braku podpisu", ContextType.UserMessage);
	protected static final String RequiredText = Dictionary.getInstance().translate("016cf78f-731f-44b5-9a91-4312beb04692", "Podpis wymagany dla pracownika", ContextType.UserMessage);

	static Integer AllowedWriteToRemarks = 0;
	static String SeparatorInRemarks = "***";

	/**
	 * Loaded lazily by createDetailsStep or displayIndex; it stays null until one of them runs,
	 * and the constructor's back handler reads it.
	 */
	AppConfigurationPref _appConfig = null;

	/**
	 * Step positions inside the wizard, with _stepsCount as the total. The back handler in the
	 * constructor compares the current step against the literal 1 rather than _detailsStepIndex,
	 * so both must be kept in step if the order changes.
	 */
	Integer _chooseUserStepIndex = 0;
	Integer _detailsStepIndex = 1;
	Integer _baseHeaderStepIndex = 2;
	Integer _fakeSummaryStepIndex = 3;
	protected Integer _stepsCount = 4;

	/**
	 * Set to true by a failed validation that should narrow the detail list to the failing rows.
	 * filterWrongDetails consumes it and resets it to false; isDetailsCorrect also clears it at
	 * the start so a flag from an earlier run does not carry over.
	 */
	private boolean _filterDetails = false;
	/**
	 * Container for the signature editors; addCustomerSignatureComboBox adds the recipient editor
	 * at position 0 and the issuer editor at position 1, and refreshSignature empties it before
	 * rebuilding.
	 */
	protected Panel _signaturePanel;
	protected SignatureEdit _signatureEdit;
	protected ComboBox _signatureCustomerComboBox;
	protected ComboBox _signatureUserComboBox;

	boolean _onlyHeader;

	boolean _loadData = true;
	/**
	 * Created in createDetailsStep; most list helpers below check it for null and do nothing
	 * before then, while isDetailsCorrect and the back handler use it directly.
	 */
	public DocumentDetailListComponent mDetailListComponent = null;
	protected String _activityName = "BaseDocumentEditWizzard";
	private Boolean _isFilterRememberingOn = false;
	private ArrayList<String> _rememberingFilterColumnsList = new ArrayList<String>();

	/**
	 * Shared by every method. _context is also cast to BaseActivity when the header button is
	 * clicked, so on that path it must be a BaseActivity.
	 */
	protected Wizard _wizard;
	protected Context _context;
	protected Document _document;

	/**
	 * Together these make the unavailable-product check block only once. The first failure shows
	 * the dialog and sets UserInformedUnavailableProductOnList. isDetailsCorrect then sets
	 * InformUserUnavailableProductOnList, so a later attempt with both flags true is allowed
	 * through.
	 */
	private boolean UserInformedUnavailableProductOnList = false;
	private boolean InformUserUnavailableProductOnList = false;
	
	/**
	 * Hooks the concrete wizards implement. This class only declares them and never calls them.
	 */
	public abstract void loadData(boolean refresh);

	public abstract void duplicatePosition(DocumentDetail documentDetail) throws Exception;

	public abstract void refreshCustomerCombo() throws Exception;

	public abstract void refreshDeliveryAddressComboBox() throws Exception;

	/**
	 * Package-private, so only classes in this package can build a wizard. It stores the
	 * collaborators and installs the back handler. The handler's boolean result tells the wizard
	 * whether it may leave the current step.
	 */
	BaseDocumentEditWizard(Context context, Wizard wizard, Document document, boolean onlyHeader) {
		super();
		_context = context;
		_wizard = wizard;
		_document = document;
		_onlyHeader = onlyHeader;

		_wizard.setOnSwitchToBackClicked(() -> {
			int currentStepIndex = _wizard.getCurrentStepIndex();
			boolean result = true;
			// Index 1 is the details step. A new document that already has positions is not
			// allowed to go back directly. Instead the user is asked to confirm, and returning
			// false keeps the wizard where it is until the dialog's yes handler clears the list
			// and calls backClicked itself.
			if(currentStepIndex == 1) {
				if (_document.getState() == EntityState.New && _document.hasDetails()) {
					clearDocumentDetails();
					result = false;
				} else {
					// A new document without positions goes back at once; its list is still
					// cleared so stale rows do not reappear. An existing document keeps its
					// positions and only loses the search text.
					if(_document.getState() == EntityState.New)
						mDetailListComponent.clearDetails();

					mDetailListComponent.clearSearch();
				}

			}

			// Going back can reset the list's padding, so the right padding reserved for the index
			// panel is applied again. This needs _appConfig and mDetailListComponent, which
			// createDetailsStep sets up.
			if (_appConfig.getValue("UseIndexPanelOnDocumentPositions", false))
			{
				mDetailListComponent.getListView().setPadding(0, 0, IndexPanel.IndexPanelWidth, 0);
			}

			return result;
		});
	}

	static final String AddNewCustomer = "Dodaj nowego kontrahenta  ";

	/**
	 * Handed to the recipient signature editor as its add-new-contact action. Exceptions are
	 * passed to ExceptionHandler so none leave the click handler.
	 */
	private final View.OnClickListener _onClickButtonNewContact = view -> {
        try {
            addCustomerContact();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    };

	static final int CustomerRequestCode = 110;

	/**
	 * Opens the customer-contact editor pre-filled with the document's customer. The EntityData
	 * holding CustomerId is stored in the application container under the CustomerContactEdit
	 * window key before the activity starts, so the editor can pick it up. The
	 * FakeStepType.CUSTOMER_CONTACT value is used as the request code. Without a customer only a
	 * short toast is shown.
	 */
	private void addCustomerContact() {
		if (_document.getCustomerId() != null) {
			WaproMobileApplication application = Application.getInstance().getApplication();

			EntityData entityData = new EntityData();
			entityData.setValue(new Entity(EntityType.CustomerContact.getValue()), "CustomerId", _document.getCustomerId());
			application.addContainerData(WindowType.CustomerContactEdit.getValue(), entityData);
			application.startActivityForResult(_context, WindowType.CustomerContactEdit, FakeStepType.CUSTOMER_CONTACT.getValue());
		} else {
			Toast.makeText(_context, "Najpierw wybierz Kontrahenta", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Asks for confirmation before the details are discarded. On yes it clears the positions,
	 * filters and search, and turns off the selected-position filter. Only then does it call
	 * backClicked, so the wizard moves back after the list is empty. Passing null as the no
	 * listener means declining leaves everything as it was.
	 */
	private void clearDocumentDetails() throws Exception {
		showQuestionDialog("Czy na pewno chcesz powrócić do pierwszego kroku kreatora?\nWszystkie wprowadzone dane zostaną usunięte.",
				view -> {
					try {
                        mDetailListComponent.clearDetails();
                        mDetailListComponent.clearFiltersAndSearch(false);
                        mDetailListComponent.filterSelectedPosition(false);
				        _wizard.backClicked();
					} catch (Exception e) {
						ExceptionHandler.handleException(e);
					}
					return true;
				},
                null
		);
	}

	/**
	 * Adds the alphabetical index strip beside the detail list when the
	 * UseIndexPanelOnDocumentPositions preference is on. Right padding equal to
	 * IndexPanel.IndexPanelWidth keeps list rows from being drawn under the strip. The strip fills
	 * the full height and is anchored to the end edge of the FrameLayout. setClipChildren(false)
	 * lets the strip's content draw outside its bounds.
	 */
	private void displayIndex()
	{
		// Same lazy load as in createDetailsStep, so this works whichever of the two runs first.
		if (_appConfig == null)
		{
			_appConfig = Application.getInstance().getApplication().getAppConfigurationPrefs();
			_appConfig.loadPreferences();
		}

		if (_appConfig.getValue("UseIndexPanelOnDocumentPositions", false))
		{
			final ListView listView = mDetailListComponent.getListView();
			listView.setPadding(0, 0, IndexPanel.IndexPanelWidth, 0);
			IndexPanel indexPanel = new IndexPanel(_context, listView);
			FrameLayout.LayoutParams indexPanelLayoutParams  = new FrameLayout.LayoutParams(IndexPanel.IndexPanelWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			indexPanelLayoutParams.gravity = Gravity.END;
			indexPanel.setLayoutParams(indexPanelLayoutParams);
			indexPanel.setBackgroundColor(Color.rgb(242,243,244));
			indexPanel.setGravity(Gravity.CENTER_HORIZONTAL);
			indexPanel.setOrientation(LinearLayout.VERTICAL);
			indexPanel.setOnClickListener(null);

			mDetailListComponent.setClipChildren(false);
			mDetailListComponent.addIndexLayout(indexPanel);
		}
	}

	public DocumentDetailListComponent getmDetailListComponent() {
		return mDetailListComponent;
	}

	public void invalidateListViews() {
	}

	/**
	 * Builds the wizard step that holds the position list and the totals header button. Exceptions
	 * while building are reported through ExceptionHandler and the step is still returned,
	 * possibly only partly filled. The header button is stored in documentHeaderPanelButton and is
	 * not attached to detailsStep in this method.
	 */
	Step createDetailsStep(String name, Boolean onStock) {
		Step detailsStep = WizardHelper.createStep(_context, name, name);
		final Integer cmdZero = 0;

		// The list scrolls by itself; a scrolling step around it would compete for the gestures.
		detailsStep.setScrollingEnabled(false);

		if (_appConfig == null) {
			_appConfig = Application.getInstance().getApplication().getAppConfigurationPrefs();
			_appConfig.loadPreferences();
		}
		try {
			mDetailListComponent = new DocumentDetailListComponent(_context, _document);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			mDetailListComponent.setLayoutParams(lp);

			// With onStock true, the list starts filtered to products that are in stock.
			if (onStock)
				mDetailListComponent.filterOnlyOnStock(true);

			// When the document already has positions or a producer order, and the
			// SortByDocumentPos preference (default true) is off, the list opens showing only the
			// selected positions.
			if ((_document.hasDetails() || _document.getDocOrderProducer() != null) && !_appConfig.getValue("SortByDocumentPos", true)) {
				mDetailListComponent.filterSelectedPosition(true);
			}

			detailsStep.addViewControl(mDetailListComponent, new ControlLayoutInfo(cmdZero, null));
			detailsStep.setStepButtonStyle(BottomButtonStyle.None);

			displayIndex();

			// Scaled sizes: 48 for the header button's height, 10 for its left and right padding,
			// 3 for the top and bottom padding.
			int padding = DisplayMeasure.getInstance().scalePixelLength(48);
			int padding2 = DisplayMeasure.getInstance().scalePixelLength(10);
			int padding3 = DisplayMeasure.getInstance().scalePixelLength(3);

			documentHeaderPanelButton = new PanelButton(_context);
			documentHeaderPanelButton.setOrientation(LinearLayout.HORIZONTAL);
			documentHeaderPanelButton.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					padding));

			documentHeaderPanelButton.setGravity(Gravity.CENTER);
			documentHeaderPanelButton.setPadding(padding2, padding3, padding2, padding3);
			documentHeaderPanelButton.setWeight(3.0f);
			// Opens the header options window for this document. The document is placed in the
			// container data under the window's key before startActivity, so the new window can
			// read it.
			documentHeaderPanelButton.setOnClickListener(view -> {
				try {
					WaproMobileApplication application = (WaproMobileApplication) ((BaseActivity) _context).getApplication();
					EntityData entityData = new EntityData();
					entityData.addEntityElement(new Entity(EntityType.Document.getValue()), _document);
					application.addContainerData(WindowType.DocumentHeaderOptions.getValue(), entityData);
					application.startActivity(WindowType.DocumentHeaderOptions);
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
				}
			});

			Panel firstStepPanel = new Panel(_context);
			firstStepPanel.setOrientation(LinearLayout.HORIZONTAL);
			firstStepPanel.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			firstStepPanel.setGravity(Gravity.CENTER);

			documentHeaderPanelButton.addControl(firstStepPanel, new ControlLayoutInfo(cmdZero, null));

			Panel qPanel = new Panel(_context);
			qPanel.setOrientation(LinearLayout.VERTICAL);
			qPanel.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			qPanel.setPadding(0, 0, 0, padding3);

			firstStepPanel.addControl(qPanel, new ControlLayoutInfo(cmdZero, null));

			// REM documents get no totals. In that case the button holds only the empty
			// firstStepPanel and qPanel.
			if (_document.getType() != DocumentType.REM.getValue()) {
				Label qLabel = new Label(_context);
				qLabel.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				// Two captions stacked vertically in qPanel: N for the net value and B for the
				// gross value, matching worthNetText and worthGrossText in the next column.
				qLabel.setText("N:");
				qLabel.setTextSize(12.0f);
				qLabel.setTypeface(Typeface.BOLD);
				qLabel.setTextColor(Color.WHITE);
				qLabel.setGravity(Gravity.END);
				qLabel.setTextScaleX(1.0f);
				qPanel.addControl(qLabel, new ControlLayoutInfo(cmdZero, null));

				Label bLabel = new Label(_context);
				bLabel.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				bLabel.setText("B:");
				bLabel.setTextSize(12.0f);
				bLabel.setTypeface(Typeface.BOLD);
				bLabel.setTextColor(Color.WHITE);
				bLabel.setGravity(Gravity.END);
				bLabel.setTextScaleX(1.0f);
				qPanel.addControl(bLabel, new ControlLayoutInfo(cmdZero + 1, null));

				Panel valuePanel = new Panel(_context);
				valuePanel.setOrientation(LinearLayout.VERTICAL);
				valuePanel.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				valuePanel.setPadding(padding3, 0, 0, padding3);
				valuePanel.setGravity(Gravity.CENTER);

				firstStepPanel.addControl(valuePanel, new ControlLayoutInfo(cmdZero + 1, null));

				final Label worthNetText = new Label(_context);
				worthNetText.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				worthNetText.setText("0.00");
				worthNetText.setTextSize(12.0f);
				worthNetText.setTypeface(Typeface.BOLD);
				worthNetText.setTextColor(Color.WHITE);
				worthNetText.setGravity(Gravity.END);
				worthNetText.setTextScaleX(1.0f);
				// The binding keeps the label's TextValue in step with the document's WorthNetText
				// property; "0.00" only shows until the binding delivers a value. The gross and
				// discount labels below are bound the same way.
				worthNetText.addBinding(new Binding(_document, worthNetText, "WorthNetText", "TextValue"));
				valuePanel.addControl(worthNetText, new ControlLayoutInfo(cmdZero, null));

				final Label worthGrossText = new Label(_context);
				worthGrossText.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				worthGrossText.setText("0.00");
				worthGrossText.setTextSize(12.0f);
				worthGrossText.setTypeface(Typeface.BOLD);
				worthGrossText.setEnabled(true);
				worthGrossText.setTextColor(Color.WHITE);
				worthGrossText.setGravity(Gravity.END);
				worthGrossText.setTextScaleX(1.0f);
				worthGrossText.addBinding(new Binding(_document, worthGrossText, "WorthGrossText", "TextValue"));
				valuePanel.addControl(worthGrossText, new ControlLayoutInfo(cmdZero + 1, null));

				// Third column with the currency sign beside each of the two amounts.
				Panel currPanel = new Panel(_context);
				currPanel.setOrientation(LinearLayout.VERTICAL);
				currPanel.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				currPanel.setPadding(padding3, 0, 0, padding3);

				firstStepPanel.addControl(currPanel, new ControlLayoutInfo(cmdZero + 2, null));

				Label worthNetCurr = new Label(_context);
				worthNetCurr.setText("zł");
				worthNetCurr.setTextSize(12.0f);
				worthNetCurr.setTypeface(Typeface.BOLD);
				worthNetCurr.setTextColor(Color.WHITE);
				worthNetCurr.setTextScaleX(1.0f);
				currPanel.addControl(worthNetCurr, new ControlLayoutInfo(cmdZero, null));

				Label worthGrossCurr = new Label(_context);
				worthGrossCurr.setText("zł");
				worthGrossCurr.setTextSize(12.0f);
				worthGrossCurr.setTypeface(Typeface.BOLD);
				worthGrossCurr.setTextColor(Color.WHITE);
				worthGrossCurr.setTextScaleX(1.0f);
				currPanel.addControl(worthGrossCurr, new ControlLayoutInfo(cmdZero + 1, null));

				// A vertical separator image between the totals block and the discount block; the
				// scaled values give it 8 units of side padding, 1 on top and 5 at the bottom.
				int sizeTextView = DisplayMeasure.getInstance().scalePixelLength(8);
				int paddingTop = DisplayMeasure.getInstance().scalePixelLength(1);
				int paddingBottom = DisplayMeasure.getInstance().scalePixelLength(5);
				ImageView lineImageView = new ImageView(_context);
				lineImageView.setImageResource(R.drawable.separator);
				lineImageView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
				lineImageView.setPadding(sizeTextView, paddingTop, sizeTextView, paddingBottom);
				lineImageView.setScaleType(android.widget.ImageView.ScaleType.CENTER_INSIDE);
				documentHeaderPanelButton.addControl(lineImageView, new ControlLayoutInfo(cmdZero + 1, null));

				Panel panelCenter = new Panel(_context);
				panelCenter.setOrientation(LinearLayout.HORIZONTAL);
				panelCenter.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				panelCenter.setGravity(Gravity.CENTER);

				documentHeaderPanelButton.addControl(panelCenter, new ControlLayoutInfo(cmdZero + 2, null));


				Panel panelZawiera = new Panel(_context);
				panelZawiera.setOrientation(LinearLayout.VERTICAL);
				panelZawiera.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				panelZawiera.setPadding(0, 0, 0, padding3);
				panelZawiera.setGravity(Gravity.CENTER);

				panelCenter.addControl(panelZawiera, new ControlLayoutInfo(cmdZero, null));

				// The discount value and the percent sign use a larger text size (18) than the
				// totals (12).
				final Label discountText = new Label(_context);
				discountText.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				discountText.setText("0.00");
				discountText.setTextSize(18.0f);
				discountText.setTypeface(Typeface.BOLD);
				discountText.setTextColor(Color.WHITE);
				discountText.setGravity(Gravity.END);
				discountText.setTextScaleX(1.0f);
				discountText.addBinding(new Binding(_document, discountText, "DiscountText", "TextValue"));
				panelZawiera.addControl(discountText, new ControlLayoutInfo(cmdZero, null));


				Panel procentPanel = new Panel(_context);
				procentPanel.setOrientation(LinearLayout.VERTICAL);
				procentPanel.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				procentPanel.setPadding(padding3, 0, 0, padding3);

				panelCenter.addControl(procentPanel, new ControlLayoutInfo(cmdZero + 1, null));

				Label procentLabel = new Label(_context);
				procentLabel.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				procentLabel.setText("%");
				procentLabel.setTextSize(18.0f);
				procentLabel.setTypeface(Typeface.BOLD);
				procentLabel.setTextColor(Color.WHITE);
				procentLabel.setTextScaleX(1.0f);
				procentPanel.addControl(procentLabel, new ControlLayoutInfo(cmdZero, null));
			}

		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}

		return detailsStep;
	}

	/**
	 * The header button built by createDetailsStep; null until that method has run.
	 */
	PanelButton documentHeaderPanelButton = null;

	/**
	 * A step with no controls; the only setting applied is turning scrolling off.
	 */
	Step createFakeEndStep(String name) {
		Step fakeEndStep = WizardHelper.createStep(_context, name, name);
		try {
			fakeEndStep.setScrollingEnabled(false);
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}

		return fakeEndStep;
	}

	/**
	 * Returns false when there is no list yet. Otherwise it returns the list component's own
	 * answer from closing its filter dialog.
	 */
	boolean closeFiltersDialog() throws Exception {
		boolean result = false;

		if (mDetailListComponent != null)
			result = mDetailListComponent.closeFilterDialog();

		return result;
	}

	/**
	 * This and the next three methods forward to the list component and do nothing if
	 * createDetailsStep has not created it yet.
	 */
	void addDocumentDetail(DocumentDetail doc, int docDetailAction) {
		if (mDetailListComponent != null)
			mDetailListComponent.addDocumentDetail(doc, docDetailAction);
	}

	void refreshDetailsList(int action) {
		if (mDetailListComponent != null)
			mDetailListComponent.refreshAdapter(action);
	}

	void detailInfoWindowClosed() {
		if (mDetailListComponent != null)
			mDetailListComponent.detailInfoWindowClosed();
	}

	void barcodeScannerClosed(int requestCode, int resultCode, Intent data) throws Exception {
		if (mDetailListComponent != null)
			mDetailListComponent.barcodeScannerClosed(requestCode, resultCode, data);
	}

	/**
	 * Checks the document before it can be confirmed and returns false on the first failed check.
	 * Each check runs only while result is still true, so at most one blocking dialog is shown per
	 * call. Question dialogs return here at once, so their yes handlers go on to the next step
	 * themselves.
	 */
	boolean isDetailsCorrect() throws Exception {
		_filterDetails = false;
		mDetailListComponent.clearErrors();
		// A document passes the first check if it has positions, or if it is kept without
		// positions but has position attribute values. Customer orders and supplier orders
		// (ZamowienieOdb, ZamowienieDost) pass even when empty.
		boolean result = _document.hasDetails() ||
				(_document.WithoutDetails() && _document.hasDetailsAttributeValue())
				|| _document.getType() == DocumentType.ZamowienieOdb.getValue()
				|| _document.getType() == DocumentType.ZamowienieDost.getValue();
		if (!result) {
			showNoDetailsDialog();
		}

		// Runs whatever the earlier result was. It only informs the user which zero-quantity
		// positions were dropped and does not block.
		if ((_document.zeroQuantityPositions().size() > 0) && (!_document.WithoutDetails()))
		{
			showRemovedPositionsToast();
		}

		if (result) {
			result = _document.validateUnitDivisible();

			if (!result) {
				_filterDetails = true;
				showDetailsNotDivisbleDialog(false);
			}
		}

		if (result) {
			result = _document.validateReservedUnitDivisible();

			if (!result) {
				_filterDetails = true;
				showDetailsNotDivisbleDialog(true);
			}
		}

		if (result) {
			result = _document.validateRequiredAttribute();

			if (!result) {
				_filterDetails = true;
				showDetailsRequiredAttributeDialog();
			}
		}

		if (result) {
			result = _document.validateBelowMinMarkUpSaleOrRequest();
			if (!result) {
				_filterDetails = true;
				showDetailsBelowMinMarkUpSaleOrRequestDialog();
			}
		}

		// Base quantity is checked only for customer orders in the MobileStorekeeper variant.
		if (Variant.getVariant() == ApplicationVariant.MobileStorekeeper
				&& _document.getType() == DocumentType.ZamowienieOdb.getValue()) {
			if (result) {
				result = _document.validateBaseQuantity();
				if (!result) {
					_filterDetails = true;
					showDetailsWrongQuantityDialog();
				}
			}
		}

		if (result)
		{
			if (_document.getType() == DocumentType.ZamowienieOdb.getValue()) {
				// The AddProductBelowStock parameter (default 1) picks the stock rule for customer
				// orders: 1 means no check, 2 checks against stock on hand, 3 checks against
				// available quantity; any other value also skips the check.
				int addProductBelowStockMethod = ParameterManager.getInteger(ParameterType.AddProductBelowStock, 1);
				if (addProductBelowStockMethod != 1)
				{
					if(addProductBelowStockMethod == 2)
					{
						result = _document.validateBelowOnStock();
						if (!result) {
							_filterDetails = true;
							showDetailsWrongQuantityDialog();
						}
					}
					else if(addProductBelowStockMethod == 3)
					{
						result = _document.validateBelowOnAvailable();
						if (!result) {
							_filterDetails = true;
							showDetailsWrongQuantityDialog();
						}
					}
				}
			}
		}

		if (result)
		{
			// Only when this wizard is an OrderDocumentEditActivity and the document is received
			// for edit or postponed. Trace: the first failing call shows the dialog and sets
			// UserInformed. The flag InformUser is still false, so result stays false, and
			// InformUser is then set. On the next call the check fails again with no dialog, both
			// flags are true, and result becomes true.
			if (this instanceof OrderDocumentEditActivity) {
				if (_document.getStatus() == DocumentStatus.KReceivedForEdit.getValue() || _document.getStatus() == DocumentStatus.KPostponed.getValue()) {
					result = checkProductsUnavailable(true);
					if (!result && UserInformedUnavailableProductOnList && InformUserUnavailableProductOnList) {
						result = true;
					}
					InformUserUnavailableProductOnList = true;
				}
			}
		}

		if (result)
		{
			result = _document.validateSaleBelowPurchasePrice();

			if (!result) {
				// Positions priced below purchase price are filtered only when such sales are not
				// allowed. When they are allowed, the question dialog's no answer applies the
				// filter instead.
				_filterDetails = !ParameterManager.getBoolean(ParameterType.SaleBelowPurchasePrice);
				showDetailsWrongPriceDialog();
			}
		}

		// Orders and offers may not have an ordered quantity below what has already been realised.
		if (result && (   (_document.getType() == DocumentType.ZamowienieOdb.getValue())
				|| (_document.getType() == DocumentType.ZamowienieDost.getValue())
				|| (_document.getType() == DocumentType.Offer.getValue()))) {
			result = _document.validateQuantityRealised();
			if (!result) {
				_filterDetails = true;
				showDetailsWrongQuantityRealisedDialog();
			}
		}

		// The stock check runs last and only when all else passed. Any earlier failure instead
		// applies the filter requested by _filterDetails.
		if (result)
			result = checkSaleBelowStock(true);
		else
			filterWrongDetails();

		return result;
	}

	/**
	 * Checks positions that issue more than is in stock; REM documents always pass. On failure,
	 * filtering is requested only when the SaleBelowStock parameter forbids such sales. showDialog
	 * lets callers run the check without a dialog.
	 */
	public boolean checkSaleBelowStock(boolean showDialog) throws Exception {
		boolean result;
		if (DocumentType.getType(_document.getType()) == DocumentType.REM)
		{
			result = true;
		}
		else
		{
			result = _document.validateBelowStock();

			if (!result)
			{
				_filterDetails = !ParameterManager.getBoolean(ParameterType.SaleBelowStock);
				if (showDialog)
					showBelowStockDialog();
			}
		}

		return result;
	}

	/**
	 * On failure the list is always marked for filtering. The dialog appears only when showDialog
	 * is true and the user has not yet been told, and UserInformedUnavailableProductOnList then
	 * records that they have. The first failure therefore shows the dialog, and later failures are
	 * silent.
	 */
	public boolean checkProductsUnavailable(boolean showDialog) throws Exception {
		boolean result;
		result = _document.validateProductsUnavailable();

		if (!result)
		{
			_filterDetails = true;
			if (showDialog && !UserInformedUnavailableProductOnList)
				showConfirmDialog(DocumentDetailOutOfStock);

			UserInformedUnavailableProductOnList = true;
		}

		return result;
	}

	/**
	 * Applies the error filter once and resets the flag, so repeated calls without a new failure
	 * do nothing.
	 */
	private void filterWrongDetails() throws Exception {
		if (_filterDetails) {
			mDetailListComponent.filterErrorDetails();
			_filterDetails = false;
		}
	}

	/**
	 * If sales below purchase price are not allowed, the dialog only informs and blocks. Otherwise
	 * the user may accept. Yes re-runs the stock check, because isDetailsCorrect stopped before
	 * it, and advances only if that passes. No marks the list for filtering and applies it.
	 */
	private void showDetailsWrongPriceDialog() throws Exception {
		if (!ParameterManager.getBoolean(ParameterType.SaleBelowPurchasePrice)) {
			String message = "Na dokumencie znajdują się pozycje w cenach poniżej ceny zakupu.\nZatwierdzenie niemożliwe.";
			showConfirmDialog(message);
		}
		else {
            String message = "Na dokumencie znajdują się pozycje w cenach poniżej ceny zakupu.\nAkceptujesz?.";
            showQuestionDialog(message,
                    view -> {
                        try {
                            if (checkSaleBelowStock(true)) {
                                _wizard.nextClicked();
                            }
                        } catch (Exception e) {
                            ExceptionHandler.handleException(e);
                        }
                        return true;
                    },
                    view -> {
                        _filterDetails = true;
                        try {
                            filterWrongDetails();
                        } catch (Exception e) {
                            ExceptionHandler.handleException(e);
                        }
                        return true;
                    }
            );
        }
	}

	/**
	 * If sales above stock are not allowed, the dialog only informs and blocks. Otherwise yes
	 * advances the wizard, since this is the last check, and no filters the list down to the
	 * affected positions.
	 */
	private void showBelowStockDialog() throws Exception {
		if (!ParameterManager.getBoolean(ParameterType.SaleBelowStock)) {
			String message = "Na dokumencie znajdują się wydania powyżej stanu.\nZatwierdzenie niemożliwe.";
			showConfirmDialog(message);
		}else
		{

			String message = "Na dokumencie znajdują się wydania powyżej stanu.\nAkceptujesz?";
			showQuestionDialog(message,
					view -> {
						try {
							_wizard.nextClicked();
						} catch (Exception e) {
							ExceptionHandler.handleException(e);
						}
						return true;
					},
					view -> {
						_filterDetails = true;
						try {
							filterWrongDetails();
						} catch (Exception e) {
							ExceptionHandler.handleException(e);
						}
						return true;
					}
			);
		}
	}

	/**
	 * Both listeners return true; a null listener, as in clearDocumentDetails, means that button
	 * has no extra action.
	 */
	private void showQuestionDialog(String message, OnClickListener yesListener, OnClickListener noListener) throws Exception {
		final QuestionDialog dialog = new QuestionDialog("Zatwierdź", "Anuluj");
		dialog.showDialog(_context, "Ostrzeżenie", message, yesListener, noListener);
	}

	/**
	 * The document's validation text, when present, is placed between the warning and the request
	 * to change the discount or price. Its own line breaks decide the layout.
	 */
	private void showDetailsBelowMinMarkUpSaleOrRequestDialog() throws Exception {
		String message = "UWAGA! Na dokumencie znajdują się pozycje w cenach nie spełniających warunku minimalnego narzutu!\n";
		message += _document.getValidationText() != null ?_document.getValidationText(): "";
		message += "Proszę zmienić rabat lub cenę sprzedaży.\nZatwierdzenie niemożliwe.";
		showConfirmDialog(message);
	}

	private void showDetailsWrongQuantityRealisedDialog() throws Exception {
		String message = "UWAGA! Ilość zamówiona nie może być mniejsza niż już zrealizowana!";
		showConfirmDialog(message);
	}

	private void showDetailsWrongQuantityDialog() throws Exception {
		String message = "Przekroczona ilość weryfikowana do wybranych pozycji.";
		showConfirmDialog(message);
	}

	private void showDetailsRequiredAttributeDialog() throws Exception {
		String message = "Do wybranych pozycji istnieją wymagane niewybrane atrybuty.\nMusisz je wybrać.";
		showConfirmDialog(message);
	}

	private void showNoDetailsDialog() throws Exception {
		String message = "Nie wybrano żadnych pozycji.\nZatwierdzenie niemożliwe.";
		showConfirmDialog(message);
	}

	/**
	 * Joins the catalogue indexes of zero-quantity positions with ", " for a long toast.
	 */
	private void showRemovedPositionsToast() {
		StringBuilder indexes = new StringBuilder();
		List<String> skipList;

		skipList = _document.zeroQuantityPositions();

		for (String skip : skipList) {
			indexes.append(skip);
			indexes.append(", ");
		}

		// For ["A1", "B2"] the builder holds "A1, B2, " and deleting the last two characters
		// leaves "A1, B2". With an empty list nothing is deleted, so the message ends after the
		// colon.
		if (skipList.size() > 0) //removing last ", "
			indexes.delete(indexes.length() - 2, indexes.length());

		String info = indexes.toString();
		String message = "Wycofano pozycje o indeksach katalogowych: " + info;
		Toast.makeText(_context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * The same message covers both checks; reserved true adds the word for reserved quantities.
	 */
	private void showDetailsNotDivisbleDialog(boolean reserved) throws Exception {
		String reservedMsg = (reserved ? "zarezerwowane ": "");
		String message = "Na dokumencie znajdują się pozycje " + reservedMsg + "w jednostkach niepodzielnych.\nZatwierdzenie niemożliwe.";
		showConfirmDialog(message);
	}

	private void showConfirmDialog(String message) throws Exception {
		final ConfirmDialog dialog = new ConfirmDialog();
		dialog.showDialog(_context, "Ostrzeżenie", message, null);
	}

	/**
	 * Switches on remembering of filters for the given columns and sets _activityName to
	 * OrderDocumentEditActivity. The list is stored as passed, not copied.
	 */
	protected void setRememberingFilterData(ArrayList<String> columnname) {
		this._isFilterRememberingOn = true;
		this._rememberingFilterColumnsList = columnname;
		this._activityName = "OrderDocumentEditActivity";

	}

	/**
	 * Builds the signature section for the current document type. The recipient part (combo box,
	 * missing-signature reason and editor at position 0) appears when
	 * checkSignatureControlActivity allows it. The issuer part (position 1) is built the same way
	 * for the issuer signature. Missing SignatureAssignment rows are created first, so the combo
	 * boxes can list them. customerContactId, when given, preselects that contact's assignment in
	 * the recipient combo box.
	 */
	protected void addCustomerSignatureComboBox(Integer customerContactId) throws Exception {
		final ApplicationInfo applicationInfo;
		Integer currentUserId, documentType, customerId;
		Signature customerSignature, contactSignature, userSignature;
		Entity entity;
		EntityData data;
		ApplicationContext ac = ApplicationContext.getInstance();
		applicationInfo = ac.getApplicationInfo();

		// Without an ApplicationInfo in the context, the user id comes from a newly created
		// ApplicationInfo.
		if (applicationInfo == null) {
			ApplicationInfo ai = new ApplicationInfo();
			currentUserId = ai.getUserId();
		} else {
			currentUserId = applicationInfo.getUserId();
		}

        documentType = _document.getType();

		entity = new Entity(EntityType.SignatureAssignment.getValue());
		customerId = _document.getCustomerId();
		// Filter for the SignatureAssignmentList combo box rows: document type, customer, user and
		// party role 1. The *IfNeeded helpers add UserIsVisible or ContactIsVisible to it.
		data = new EntityData();
		data.setValue(entity, "DocumentTypeId" , documentType);
		data.setValue(entity, "CustomerId", customerId);
		data.setValue(entity, "UserId", currentUserId);
		data.setValue(entity, "PartyRoleId", 1);

		// entity types: 1 customer, 5 customer contact, 14 user; party roles: 1 recipient, 2 issuer
		SignatureRepository signatureRepository = new SignatureRepository(null);
		customerSignature = signatureRepository.getSignatureByDocumentTypeAndEntityType(documentType, 1, 1);
		contactSignature = signatureRepository.getSignatureByDocumentTypeAndEntityType(documentType, 5, 1);
		userSignature = signatureRepository.getSignatureByDocumentTypeAndEntityType(documentType, 14, 1);
		Signature userSignatureIssue = signatureRepository.getSignatureByDocumentTypeAndEntityType(documentType, 14, 2);

		// The issuer section only depends on the issuer signature. Passing null for customer and
		// contact makes the result true when that signature is active with party role 2. For PZ,
		// PW, RW, Mw and REM documents, party role 1 also makes it true.
		boolean activeSignatureControl = checkSignatureControlActivity(customerSignature, contactSignature, userSignature);
		boolean activeSignatureIssuerControl = checkSignatureControlActivity(null, null, userSignatureIssue);

		if (activeSignatureControl) {

			// The customer and contact helpers take int parameters, so a null customer id would
			// fail on unboxing; without a customer no customer or contact assignments are created.
			if (customerId != null) {
				addCustomerAssignmentIfNeeded(customerSignature, customerId, documentType);
				addCustomerContactAssignmentsIfNeeded(contactSignature, data, entity, customerId, documentType);
			}
			addUserAssignmentIfNeeded(userSignature, data, entity, currentUserId, documentType);
			// Maps each signature assignment id to whether its signature is required; the editor
			// uses it to decide which choices need a signature.
			Map<Integer, Boolean> map = createValidationMap(customerSignature, contactSignature, userSignature, customerId, documentType);
           	boolean isRequiredContact = false;
				// A contact signature counts as required on its own only when the customer has no
				// contacts at all.
				if(!hasCustomerContact(customerId))
				{
					isRequiredContact = contactSignature != null && contactSignature.isActive()
							&& contactSignature.isRequired();
				}
			// True if any active recipient signature (customer, contact or user) is required. It
			// controls the hint label and is passed to the editor.
			boolean isRequiredAll = false;
			if ((customerSignature != null && customerSignature.isActive()
					&& customerSignature.isRequired())
					|| (contactSignature != null && contactSignature.isActive()
					&& contactSignature.isRequired())
					|| (userSignature != null && userSignature.isActive()
					&& userSignature.isRequired()))
			{
				isRequiredAll = true;
			}

			// The add-new-contact button is offered only for document types other than Mw and REM,
			// and only while the contact signature is active.
			boolean addNewContact = documentType != DocumentType.Mw.getValue() && (documentType != DocumentType.REM.getValue())
					&& (contactSignature != null && contactSignature.isActive());

			_signatureCustomerComboBox = WizardHelper.addRepositoryMultiRowComboBoxControl(_context, null,
					0, _document, "SignatureAssignmentCustomerId", RepositoryType.SignatureAssignmentList,
					ChoosePersonText, "Name", "SignatureAssignmentId", EntityType.SignatureAssignment, true,
					null, null, data, null, true);

			// Preselection needs contactSignature to be non-null, since its id is read here. A
			// result of 0 means the contact has no assignment, and the combo box is then left
			// unselected.
			if (customerContactId != null) {
				SignatureAssignmentRepository signatureAssignmentRepository = new SignatureAssignmentRepository(null);
				int signatureId = contactSignature.getSignatureId();
				int signatureAssignmentId = signatureAssignmentRepository.getSignatureAssignmentForCustomerContactId(customerContactId, signatureId);

				if (signatureAssignmentId != 0) {
					_signatureCustomerComboBox.setSelectedObject(signatureAssignmentId);
				}
			}

			TextBox textBox = WizardHelper.addTextBoxControl(_context, null, 1,
					_document, "LackReasonCustomer", LackReasonText, false, true, true);

			// The recipient editor gets the combo box, the reason text box, the new-contact
			// handler and the validation map, and is kept in _signatureEdit for refreshSignature.
			_signatureEdit = WizardHelper.addSignatureEditControl(_context, _signaturePanel, 0, SignatureCustomerLabel, _document,
					"SignatureCustomerFile", _signatureCustomerComboBox, textBox, _onClickButtonNewContact, map,
					isRequiredContact, isRequiredAll, true, addNewContact);

			if (isRequiredAll) {
				Label addSignatureLabel = new Label(_context);
				addSignatureLabel.setText(getRequiredText(customerSignature, contactSignature, userSignature));
				addSignatureLabel.setPadding(DisplayMeasure.getInstance().scalePixelLength(18), DisplayMeasure.getInstance().scalePixelLength(5), DisplayMeasure.getInstance().scalePixelLength(18), 0);
				addSignatureLabel.setGravity(Gravity.CENTER);
				addSignatureLabel.setTextColor(ColorManager.ColorPrimary);
				_signaturePanel.addView(addSignatureLabel);
				_signatureEdit.setIsRequiredInfoLabel(addSignatureLabel);

				// && binds tighter than ||, so the hint turns green when a signature picture
				// exists or the text is non-empty; otherwise it keeps the primary color.
				if (_signatureEdit.getSignaturePicture() != null || _signatureEdit.getText() != null && !_signatureEdit.getText().equals(""))
					addSignatureLabel.setTextColor(ColorManager.GreenColor);
			}
		}

		if (activeSignatureIssuerControl) {
			// data is the same EntityData object given to the recipient combo box. Here it gets
			// the issuer's UserIsVisible value and party role 2 before the issuer combo box is
			// built.
			addUserAssignmentIfNeeded(userSignatureIssue, data, entity, currentUserId, documentType);
			data.setValue(entity, "PartyRoleId", 2);
			boolean IsRequiredUserIssuer = userSignatureIssue != null && userSignatureIssue.isActive()
					&& userSignatureIssue.isRequired();
			_signatureUserComboBox = WizardHelper.addRepositoryMultiRowComboBoxControl(_context, null,
					0, _document, "SignatureAssignmentUserId", RepositoryType.SignatureAssignmentList,
					ChoosePersonText, "Name", "SignatureAssignmentId", EntityType.SignatureAssignment, true,
					null, null, data, null, true);

			TextBox textBox = WizardHelper.addTextBoxControl(_context, null, 1,
					_document, "LackReasonUser", LackReasonText, false, true, true);

			// The issuer editor has no validation map, new-contact handler or add-new-contact
			// button. Only IsRequiredUserIssuer decides whether a signature is needed.
			SignatureEdit signatureEdit = WizardHelper.addSignatureEditControl(_context, _signaturePanel, 1, SignatureUserLabel, _document,
					"SignatureUserFile", _signatureUserComboBox, textBox, null, null,
					false, IsRequiredUserIssuer, false, false);

			if (IsRequiredUserIssuer) {
				Label addSignatureLabel = new Label(_context);
				addSignatureLabel.setText(RequiredText);
				addSignatureLabel.setPadding(DisplayMeasure.getInstance().scalePixelLength(18), DisplayMeasure.getInstance().scalePixelLength(5), DisplayMeasure.getInstance().scalePixelLength(18), 0);
				addSignatureLabel.setGravity(Gravity.CENTER);
				addSignatureLabel.setTextColor(ColorManager.ColorPrimary);
				_signaturePanel.addView(addSignatureLabel);
				signatureEdit.setIsRequiredInfoLabel(addSignatureLabel);

				if (signatureEdit.getSignaturePicture() != null || signatureEdit.getText() != null && !signatureEdit.getText().equals(""))
					addSignatureLabel.setTextColor(ColorManager.GreenColor);
			}
		}
	}


	/**
	 * True only when the repository returns a non-empty list; a null list counts as no contacts.
	 */
	private boolean hasCustomerContact(Integer customerId) throws Exception {
		List<CustomerContact> contacts = new CustomerContactRepository(null).getCustomerContactsForCustomer(customerId);
		return contacts != null && contacts.size() != 0;
	}

	/**
	 * Builds the required-signature hint from the required flags, without checking isActive.
	 * Example: customer and user required, contact not, gives "Podpis wymagany dla kontrahenta lub
	 * pracownika". If all three are required, the contact wording is added before "lub
	 * pracownika". If none is required, the bare prefix is returned.
	 */
	private String getRequiredText(Signature customerSignature, Signature contactSignature,
								   Signature usersigawait){
		String returnValue = "";
		if(customerSignature != null && customerSignature.isRequired())
		{
			returnValue = "Podpis wymagany dla kontrahenta ";
			if(contactSignature != null && contactSignature.isRequired())
			{
				returnValue = "Podpis wymagany dla kontrahenta lub osoby kontaktowej ";
			}
			if(usersigawait != null && usersigawait.isRequired())
			{
				returnValue = returnValue + "lub pracownika";
			}
		}
		else if(contactSignature != null && contactSignature.isRequired())
		{
			returnValue = "Podpis wymagany dla osoby kontaktowej ";
			if(usersigawait != null && usersigawait.isRequired())
			{
				returnValue = "Podpis wymagany dla osoby kontaktowej lub pracownika";
			}
		}
		else if(usersigawait != null && usersigawait.isRequired())
		{
			returnValue = "Podpis wymagany dla pracownika";
		}else {
			returnValue = "Podpis wymagany dla ";
		}

		return returnValue;
	}

	/**
	 * Collects assignment ids per active signature with their required flag. Later puts overwrite
	 * earlier ones for the same id, so the user entries win over contact entries, which win over
	 * the customer entry.
	 */
	private Map<Integer, Boolean> createValidationMap(Signature customerSignature, Signature contactSignature,
													  Signature userSignature, Integer customerId, Integer documentType) throws Exception {
		Map<Integer, Boolean> signatureAssignmentRequiredMap = new HashMap<>();
		SignatureAssignmentRepository signatureAssignmentRepository = new SignatureAssignmentRepository(null);
		Integer required = 1;
		Integer checkBusinessPlace = 0;
		List<Integer> signatureAssignmentId;

		if (customerSignature != null && customerSignature.isActive()) {
			// Only the first customer assignment id is used, so the query is expected to return at
			// least one id here, for example the one created by addCustomerAssignmentIfNeeded.
			signatureAssignmentId = signatureAssignmentRepository.getSignatureCustomerAssignmentIds(customerSignature.getSignatureId(), 1, customerId,
					documentType, checkBusinessPlace);
			if (customerSignature.isRequired())
				signatureAssignmentRequiredMap.put(signatureAssignmentId.get(0), true);
			else
				signatureAssignmentRequiredMap.put(signatureAssignmentId.get(0), false);
		}

		if (contactSignature != null && contactSignature.isActive()) {
			List<CustomerContact> customerContactList = new CustomerContactRepository(null).getCustomerContactsForCustomer(customerId);
			if (!customerContactList.isEmpty()) {
				// The last argument is 0 (checkBusinessPlace) while this customer has no contact
				// assignments yet, and 1 (required) once some exist.
				if (!signatureAssignmentRepository.assignmentsExistForCustomer(contactSignature.getSignatureId(), customerId)) {
					signatureAssignmentId = signatureAssignmentRepository.getSignatureCustomerContactAssignmentIds(contactSignature.getSignatureId(), 5, customerId, documentType, checkBusinessPlace);
				} else {
					signatureAssignmentId = signatureAssignmentRepository.getSignatureCustomerContactAssignmentIds(contactSignature.getSignatureId(), 5, customerId, documentType, required);
				}
				if (contactSignature.isRequired())
					for (Integer id : signatureAssignmentId) {
						signatureAssignmentRequiredMap.put(id, true);
					}
				else
					for (Integer id : signatureAssignmentId) {
						signatureAssignmentRequiredMap.put(id, false);
					}
			}
		}

		if (userSignature != null && userSignature.isActive()) {
			// For users the choice is reversed: 1 when any user assignment exists for the
			// signature, 0 otherwise.
			if (signatureAssignmentRepository.assignmentsExist(userSignature.getSignatureId(), 14, null, true)) {
				signatureAssignmentId = signatureAssignmentRepository.getSignatureUserAssignmentIds(userSignature.getSignatureId(), 14, documentType, required);
			} else {
				signatureAssignmentId = signatureAssignmentRepository.getSignatureUserAssignmentIds(userSignature.getSignatureId(), 14, documentType, checkBusinessPlace);
			}
			if (userSignature.isRequired())
				for (Integer id : signatureAssignmentId) {
					signatureAssignmentRequiredMap.put(id, true);
				}
			else
				for (Integer id : signatureAssignmentId) {
					signatureAssignmentRequiredMap.put(id, false);
				}
		}
		return signatureAssignmentRequiredMap;
	}

	/**
	 * Creates the customer's assignment (entity type 1) for this signature and document type if
	 * none exists. A null id marks a new row, which modify stores.
	 */
	private void addCustomerAssignmentIfNeeded(Signature customerSignature, int customerId, int documentType) throws Exception {
		int entityId = 1;
		SignatureAssignmentRepository signatureAssignmentRepository = new SignatureAssignmentRepository(null);
		if (customerSignature != null) {
			if (signatureAssignmentRepository.getAssignmentIdForSignature(customerSignature, entityId, customerId, documentType) == null) {
				SignatureAssignment assignment = new SignatureAssignment(null, customerSignature.getSignatureId(), entityId, customerId, documentType, 0);
				signatureAssignmentRepository.modify(assignment);
			}

		}
	}

	/**
	 * If none of the customer's contacts has an assignment for this signature yet,
	 * ContactIsVisible is set to 0 in the filter. An assignment is then created for each contact
	 * that lacks one. Otherwise ContactIsVisible is set to 1 and nothing is created. A customer
	 * with no contacts leaves the filter unchanged.
	 */
	private void addCustomerContactAssignmentsIfNeeded(Signature contactSignature, EntityData entityData, Entity entity, int customerId,
													   int documentType) throws Exception {
		int entityId = 5;
		Integer partnerId;
		SignatureAssignmentRepository signatureAssignmentRepository = new SignatureAssignmentRepository(null);
		if (contactSignature != null) {
			List<CustomerContact> customerContactList = new CustomerContactRepository(null).getCustomerContactsForCustomer(customerId);

			if (!customerContactList.isEmpty()) {

				if (!signatureAssignmentRepository.assignmentsExistForCustomer(contactSignature.getSignatureId(), customerId)) {
					entityData.setValue(entity, "ContactIsVisible", 0);
					for (CustomerContact customerContact : customerContactList) {
						partnerId = customerContact.getContactId();
						if (!signatureAssignmentRepository.assignmentsExist(contactSignature.getSignatureId(), entityId, partnerId, false)) {
							SignatureAssignment assignment = new SignatureAssignment(null,
									contactSignature.getSignatureId(), entityId, partnerId, documentType, 0);
							signatureAssignmentRepository.modify(assignment);
						}
					}
				} else {
					entityData.setValue(entity, "ContactIsVisible", 1);
				}

			}
		}
	}

	/**
	 * If the signature has no user assignments at all, UserIsVisible is set to 0 and the current
	 * user gets an assignment if missing. If any user assignment exists, UserIsVisible is set to 1
	 * and nothing is created. userId is an int, so the caller's user id must not be null.
	 */
	private void addUserAssignmentIfNeeded(Signature userSignature, EntityData entityData, Entity entity, int userId,
                                           int documentType) throws Exception {
		int entityId = 14;
		SignatureAssignmentRepository signatureAssignmentRepository = new SignatureAssignmentRepository(null);
		if (userSignature != null) {
			if (!signatureAssignmentRepository.assignmentsExist(userSignature.getSignatureId(), entityId, null, true)) {
				entityData.setValue(entity, "UserIsVisible", 0);
				if (!signatureAssignmentRepository.assignmentsExist(userSignature.getSignatureId(), entityId, userId, false)) {
					SignatureAssignment assignment = new SignatureAssignment(null, userSignature.getSignatureId(),
							entityId, userId, documentType, 0);
					signatureAssignmentRepository.modify(assignment);
				}
			} else {
				entityData.setValue(entity, "UserIsVisible", 1);
			}
		}
	}

	/**
	 * Returns true when the customer signature is active. Otherwise it is true when the contact
	 * signature is active, or when the user signature is active with party role 2. For PZ, PW, RW,
	 * Mw and REM documents, an active user signature with party role 1 also counts. Example: a PZ
	 * with no customer or contact signature and an active role 1 user signature gives true.
	 */
	private boolean checkSignatureControlActivity(Signature customerSignature, Signature contactSignature, Signature userSignature) {
		boolean activeControl = true;
		if ((customerSignature == null || !customerSignature.isActive())) {
			activeControl = false;

			if(contactSignature != null && contactSignature.isActive())
				activeControl = true;

			int docType = _document.getType();
			if (docType == DocumentType.PZ.getValue() || docType == DocumentType.PW.getValue() || docType == DocumentType.RW.getValue()
					|| docType == DocumentType.Mw.getValue() || docType == DocumentType.REM.getValue() ) {

					if ((userSignature != null && userSignature.isActive() && 1 == userSignature.getPartyRoleId())
							)
					activeControl = true;
			}

			if ((userSignature != null && userSignature.isActive() && 2 == userSignature.getPartyRoleId())
					)
				activeControl = true;

		}
		return activeControl;
	}

	/**
	 * Needs a recipient editor from an earlier build, since _signatureEdit is used first. The old
	 * editor's input is cancelled before the panel is emptied and rebuilt for the given contact.
	 * performClick then acts on the new _signatureEdit, which the rebuild assigns when the
	 * recipient section is active.
	 */
	public void refreshSignature(Integer customerContactId) throws Exception {
		_signatureEdit.handleCancelClick();
		_signaturePanel.removeAllViews();
		addCustomerSignatureComboBox(customerContactId);
		_signatureEdit.performClick();
	}

}
