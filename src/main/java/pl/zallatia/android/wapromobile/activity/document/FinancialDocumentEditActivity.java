/*
 * Runs a four-step wizard that creates or edits one financial document. In onCreate it reads the
 * container data left for this window. From that data it either builds a new document of the
 * requested type, fed with any bill documents passed in, or loads an existing document by id. It
 * then builds the customer, details, header and end steps. Leaving the details step checks the
 * positions and rebuilds the signature section, and for Kp documents it first asks the user to
 * confirm the cash amount. Leaving the header step checks the cash limit and hands the document to
 * a separate summary screen, whose result comes back through onActivityResult to save or cancel.
 * _documentEntity, _wizard and _signaturePanel are shared by every path, so initializeWizard must
 * run before createWizard, and the steps must exist before any listener fires.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.ElementDescription;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.SortSpecification;
import ZallaTia.Common.SqlDateFormatter;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.Buttons.Bottom.BottomButtonStyle;
import ZallaTia.Controls.Buttons.PanelButton;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.DatePicker.DatePickerView;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.Signature.SignatureEdit;
import ZallaTia.Controls.TextBox.TextBox;
import ZallaTia.Controls.Wizard.OnEndClicked;
import ZallaTia.Controls.Wizard.OnSaveClicked;
import ZallaTia.Controls.Wizard.OnSwitchClicked;
import ZallaTia.Controls.Wizard.OnSwitchStep;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.StepType;
import ZallaTia.Controls.Wizard.Wizard;
import ZallaTia.Data.DataRow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.BaseEditActivity;
import pl.zallatia.android.wapromobile.activity.FakeStepType;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.activity.customer.CustomerChooseListener;
import pl.zallatia.android.wapromobile.activity.filter.BusinessFilterFactory;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.component.FinDocDetailListControl;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.CustomerContact;
import pl.zallatia.android.wapromobile.entity.docRemarks.DocRemarksService;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentBL;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentDetail;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.signature.Signature;
import pl.zallatia.android.wapromobile.entity.signature.SignatureAssignment;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.SynchInfoRepository;
import pl.zallatia.android.wapromobile.repository.customer.CustomerContactRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentErrorRepository;
import pl.zallatia.android.wapromobile.repository.signature.SignatureAssignmentRepository;
import pl.zallatia.android.wapromobile.repository.signature.SignatureRepository;
import pl.zallatia.android.wapromobile.service.MessageService;

/**
 * Edit screen that keeps a single financial document across all wizard steps; most fields below
 * are filled in onCreate or by the step builders it calls.
 */
public class FinancialDocumentEditActivity extends BaseEditActivity
{
	/**
	 * Holds the activity itself so that anonymous listeners can pass it to dialogs and helpers and
	 * cast it to BaseActivity to reach the application.
	 */
	private Context _context;

	private Wizard _wizard;

	/**
	 * Set only in the edit branch, from the "DocumentId" container value; it stays null for a
	 * newly created document.
	 */
	private Integer _finDocId = null;
	/**
	 * Customer preselected by the caller, read from the Customer entity of the container data;
	 * when non-null it is copied into a new document, and createChoseUserStep then locks the
	 * customer combo.
	 */
	protected Integer _customerId = null;
	/**
	 * The document being edited: a FinancialDocumentBL when creating, or the result of
	 * FinancialDocument.find when editing; while it is null no wizard is built.
	 */
	private FinancialDocument _documentEntity;
	/**
	 * Detail-row list control, created in createDetailsStep; it is refreshed when the currency
	 * changes and when onResume brings back new rows.
	 */
	protected FinDocDetailListControl _financialListExt = null;
	/**
	 * Customer-side signature control; it is replaced each time addSignatureComboBoxes runs and is
	 * used again after a new contact is created.
	 */
	protected SignatureEdit _signatureEdit;
	protected ComboBox _signatureUserComboBox;
	protected ComboBox _signatureCustomerComboBox;

	/**
	 * Steps sit in the wizard at indexes 0 to 3 in declaration order; _switchToNextClicked relies
	 * on index 1 for details and index 2 for the header.
	 */
	private Step _stepChoseUser;
	private Step _stepDetails;
	private Step _stepBaseHeader;
	private Step _stepEndHeader;

	/**
	 * Group panel inside the header step that holds the signature controls; it stays empty until
	 * leaving the details step fills it, and it is emptied before each rebuild.
	 */
	private Panel _signaturePanel;

	/**
	 * Becomes true only after a new document is created successfully; it then unlocks the currency
	 * combo and suppresses the delete and error menu items.
	 */
	private boolean _createNew = false;
	private ComboBox _currencyCombo = null;
	private ComboBox _customerCombo = null;

	/**
	 * Taken from the first element of the DocumentCreate array when creating, or from the loaded
	 * document when editing; compared with Kp to decide whether cash confirmation is asked.
	 */
	private int _documentType;
	/**
	 * Element 0 is parsed as the type number and element 1 is shown in the window title, so the
	 * array needs at least two entries.
	 */
	private String[] _documentTypeTab;

	/**
	 * Filled only by setNewDocumentTitle; when editing it stays null, and changeToolBarTitle
	 * passes it to setTitle as it is.
	 */
	private String _windowMainTitle = null;

	private static final String TypeLabel = "Typ";
	private static final String NumberLabel = "Numer dokumentu";
	private static final String IssueDateLabel = "Data wystawienia";
	private static final String RemarksLabel = "Uwagi";
	private static final String TillLabel = "Kasa";
	private static final String CurrencyLabel = "Waluta";
	private static final String CurrencyInfoText = "Zmiana waluty dokumentu nie będzie możliwa.\n\nPowód: zostały dodane już pozycje.";
	private static final String CustomerName = "Kontrahent";
	private static final String AmountLabel = "Suma:";
	private static final String DocumentDeleteTitle = "Potwierdzenie usunięcia";
	private static final String DocumentDeleteMessage = "Czy na pewno chcesz usunąć ten dokument?";
	private static final String CloseButtonText = "Zamknij";
	private static final String RouteKindName = "Rodzaj kontaktu";
	private static final String MenuDocumentDeleteLabel = "Usuń";
	private static final String MenuDocumentErrorsLabel = "Wykaz błędów";

	private static final String TitleNewDocument = "Nowy dokument";
	private static final String TitleEditDocument = "Edycja dokumentu";
	private static final String StepDetailsTitle = "Pozycje";
	private static final String StepBaseHeaderTitle = "Nagłówek";
	private static final String StepEndTitle = "Podsumowanie dokumentu";

	private static final String StepChoseUser = "Wybór kontrahenta";

	private static final String FilterCustomerClassificationLabel = "Klasyfikacja";
	private static final String FilterCustomerTypeLabel = "Typ kontrahenta";
	private static final String FilterCustomerGroupLabel = "Grupa cenowa";

	/**
	 * Shared by the "Suma:" caption and the bound amount label so that both lines of the bottom
	 * panel look the same.
	 */
	private static final float TextScaleX = 0.9f;
	private static final float DefaultLabelTextSize = 16;
	/**
	 * Height of the bottom sum panel, scaled once by DisplayMeasure from 48 units when the class
	 * is loaded.
	 */
	private static final int _bottomPanelHeight = DisplayMeasure.getInstance().scalePixelLength(48);
	private static final int BlueColor = Color.rgb(19, 75, 137);

	/**
	 * Created lazily on the first cash confirmation and reused for later ones.
	 */
	private QuestionDialog _questionDialog = null;
	/**
	 * Opening of the cash confirmation question; showDialogConfirmAcceptanceCash appends the bold
	 * amount with "zł" and then " ?".
	 */
	private static final String ConfirmAcceptanceCashQuestion = "Czy potwierdzasz przyjęcie gotówki w kwocie ";

	/**
	 * Wizard index of the header step; it is also reused as the layout index of the signature
	 * panel inside the header panel.
	 */
	private static final int StepNrHeader = 2;

	public FinancialDocumentEditActivity()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The base class must finish its setup before the content view, the toolbar or any dialog
		// is created below.
		super.onCreate(savedInstanceState);
		_context = this;

		try
		{
			// Container data stored by the launching screen under the FinDocumentEdit window key;
			// when it is null, _documentEntity stays null and nothing is built.
			WaproMobileApplication appActivity = (WaproMobileApplication) this.getApplication();
			EntityData result = (EntityData) appActivity.getContainerData(
					WindowType.FinDocumentEdit.getValue());
			// Turns false only when createNewDocument fails; the wizard is then skipped and only
			// the warning dialog, if any, is shown.
			boolean isCorrectData = true;
			if (result != null)
			{
				Entity documentCreateEntity = new Entity(EntityType.DocumentCreate.getValue());
				Entity documentEditEntity = new Entity(EntityType.DocumentEdit.getValue());
				Entity customerEntity = new Entity(EntityType.Customer.getValue());
				// May be null when the caller did not pick a customer.
				_customerId = (Integer) result.getValue(customerEntity,
						"CustomerId");
				// The DocumentCreate value selects creation; otherwise a DocumentId value selects
				// editing. If neither is present, no document is set and the screen stays empty.
				if (result.isEntityValueFromDataCollection("DocumentCreate", documentCreateEntity))
				{
					_documentTypeTab = (String[]) result.getValue(documentCreateEntity,
							"DocumentCreate");
					// For an array such as {"12", "X"}, the type becomes 12 and the title becomes
					// the new-document text followed by " - X".
					_documentType = Integer.parseInt(_documentTypeTab[0]);
					List lstBillDocuments = null;

					// Bill documents are optional; an empty list is substituted below so that
					// createFinancialDocument never receives null.
					if (result.isEntityValueFromDataCollection("BillDocuments", documentCreateEntity))
						lstBillDocuments = (List) result.getValue(documentCreateEntity,
								"BillDocuments");

					if (lstBillDocuments == null)
						lstBillDocuments = new ArrayList<>();

					Application application = Application.getInstance();
					WaproMobileApplication ActiveApplication = application.getApplication();
					// The business-logic document is built with the application's current
					// date-time rather than the device clock.
					_documentEntity = new FinancialDocumentBL(ActiveApplication.getCurrentDateTime());

					// On failure the document's message is shown with _blockEditListener, whose
					// button closes the activity; with an empty message no dialog appears and the
					// activity stays open without content.
					if (!_documentEntity.createNewDocument(_documentType))
					{
						if (_documentEntity.getMessage().length() > 0)
						{
							showMessageDialog("Ostrzeżenie", _documentEntity.getMessage(), _blockEditListener, CloseButtonText, R.drawable.toast_warning_ico);
						}
						isCorrectData = false;
					}
					else
					{
						// The preset customer must be set before createFinancialDocument so that
						// the document is built for that customer.
						if (_customerId != null)
							_documentEntity.setCustomerId(_customerId);

						((FinancialDocumentBL) _documentEntity).createFinancialDocument(lstBillDocuments, true);

						_createNew = true;
					}
					// Runs whether or not creation succeeded, so the title always reflects the
					// requested type.
					setNewDocumentTitle();
				}
				else if (result.isEntityValueFromDataCollection("DocumentId", documentEditEntity))
				{
					_finDocId = (Integer) result.getValue(documentEditEntity,
							"DocumentId");
					// Loads the stored document by id and switches it to edit mode; the document
					// type then comes from the entity instead of the container.
					_documentEntity = FinancialDocument.find(_finDocId);
					_documentEntity.editDocument();
					_documentType = _documentEntity.getType();
					setWindowTitle(TitleEditDocument);
				}
			}

			// Builds the UI only when a document exists and creation did not fail.
			if (isCorrectData && _documentEntity != null)
			{
				initializeWizard();

				// Menu items exist only for existing documents; they are created before
				// createWizard because the step builders add them only when they are non-null.
				if (!_createNew)
				{
					_menuDelete = new MenuItem();
					_menuDelete.setName(MenuDocumentDeleteLabel);
					_menuDelete.setImage(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_file_delete, null));
					_menuDelete.setOnClickListener(_deleteClick);

					// The error list entry is offered only for documents whose status is
					// KIncorrect.
					if (_documentEntity.getStatus().intValue() == DocumentStatus.KIncorrect.getValue())
					{
						_menuErrors = new MenuItem();
						_menuErrors.setName(MenuDocumentErrorsLabel);
						_menuErrors.setImage(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_file_warning, null));
						_menuErrors.setOnClickListener(_showErrorsClick);
					}
				}

				// createWizard needs _wizard from initializeWizard and the menu items from the
				// block above.
				createWizard();

				// After the steps are in place the wizard is finalized, and the subtitle shows the
				// title of the first step.
				_wizard.afterInitialize();
				setSubtitle(_wizard.getCurrentStepTitle());
			}
		}
		catch (Exception e)
		{
			// Any failure goes to the shared handler; the screen keeps whatever was built before
			// the exception.
			ExceptionHandler.handleException(e);
		}
	}

	private void setNewDocumentTitle()
	{
		_windowMainTitle = TitleNewDocument + " - " + _documentTypeTab[1];
		setWindowTitle(_windowMainTitle);
	}

	/**
	 * Adds the four steps at fixed indexes 0 to 3; only the last is marked End, and the next-click
	 * interceptor decides what leaving each step does.
	 */
	private void createWizard() throws LibraryException
	{
		_stepChoseUser = createChoseUserStep();
		_wizard.addControl(_stepChoseUser, new ControlLayoutInfo(0, null));

		_stepDetails = createDetailsStep();
		_wizard.addControl(_stepDetails, new ControlLayoutInfo(1, null));

		_stepBaseHeader = createBaseHeaderStep();
		_wizard.addControl(_stepBaseHeader, new ControlLayoutInfo(2, null));

		_stepEndHeader = createFakeEndStep();
		_stepEndHeader.setStepType(StepType.End);
		_wizard.addControl(_stepEndHeader, new ControlLayoutInfo(3, null));

		// Registered last, so leaving a step is intercepted by _switchToNextClicked, which may
		// refuse the move or open other screens.
		_wizard.setOnSwitchToNextClicked(_switchToNextClicked);
	}

	/**
	 * Builds the first step: document title, customer filters, currency, customer, till and route
	 * kind, all bound to _documentEntity fields through WizardHelper.
	 */
	private Step createChoseUserStep()
	{
		final String HeaderPanelLabel = "Wybór kontrahenta";

		Step step = WizardHelper.createStep(this, StepChoseUser, HeaderPanelLabel);

		try
		{
			Panel basePanel = WizardHelper.createPagePanel(this);
			int controlIndex = 0;

			// Menu items placed on this page panel with layout index -1.
			if (_menuDelete != null)
				basePanel.addControl(_menuDelete, new ControlLayoutInfo(-1, 1));

			if (_menuErrors != null)
				basePanel.addControl(_menuErrors, new ControlLayoutInfo(-1, 1));

			step.addControl(basePanel, new ControlLayoutInfo(controlIndex++, null));

			WizardHelper.addDocumentTitle(_context, basePanel, _documentEntity);

			Panel headerPanel = WizardHelper.createGroupPanel(this);
			basePanel.addControl(headerPanel, new ControlLayoutInfo(1, null));

			// Controls inside headerPanel are numbered from 1: currency, customer, then till.
			int panelIndex = 1;

			// The two lists are parallel: entry i of filterControlList filters on entry i of
			// filterPathList, for example classification on ClassificationId and group on GroupId.
			List<IControl> filterControlList = new ArrayList<IControl>();
			List<String> filterPathList = new ArrayList<String>();

			filterControlList.add(BusinessFilterFactory.createComboFilter(this,
					RepositoryType.CustomerClassificationList,
					FilterCustomerClassificationLabel,
					"Name",
					"ClassificationId"));
			filterPathList.add("ClassificationId");

			filterControlList.add(BusinessFilterFactory.createCustomerTypeFilter(this,
					FilterCustomerTypeLabel,
					"Name",
					"CustomerTypeId"));
			filterPathList.add("CustomerTypeId");

			filterControlList.add(BusinessFilterFactory.createComboFilter(this,
					RepositoryType.CustomerGroupList,
					FilterCustomerGroupLabel,
					"Name",
					"GroupId"));
			filterPathList.add("GroupId");

			// The customer picker list is ordered by Name, ascending.
			List<SortSpecification> sortOfList = new ArrayList<SortSpecification>();
			SortSpecification sortSpecificationName = new SortSpecification(
					new ElementDescription("Name"),
					SortDirection.Ascending);
			sortOfList.add(sortSpecificationName);

			Entity customerEntity = new Entity(EntityType.Customer.getValue());
			// For a new document the permission data carries DeleteProposal set to false; the same
			// object goes to the customer combo and to CustomerChooseListener.
			EntityData permissionServices = new EntityData();
			if (_documentEntity.getState() == EntityState.New)
			{
				Boolean hasPermission = false;
				permissionServices.setValue(customerEntity, "DeleteProposal", hasPermission);
			}

			_currencyCombo = WizardHelper.addRepositoryComboBoxControl(this,
					headerPanel,
					panelIndex++,
					_documentEntity,
					"CurrencyId",
					RepositoryType.CurrencyList,
					CurrencyLabel,
					"Symbol",
					"CurrencyId",
					true,
					null,
					true);
			// Currency can be chosen only for a newly created document; an existing one keeps its
			// currency locked.
			if (!_createNew)
				_currencyCombo.setEnabled(false);

			// The lambda reads _financialListExt when it runs, which matters because that field is
			// created later, in createDetailsStep.
			_currencyCombo.addOnSelectedChanged(() -> _financialListExt.refreshDetailsList());

			_customerCombo = WizardHelper.addRepositoryMultiRowComboBoxControl(this,
					headerPanel,
					panelIndex++,
					_documentEntity,
					"CustomerId",
					RepositoryType.CustomerList,
					CustomerName,
					"Name",
					"CustomerId",
					EntityType.Customer,
					true,
					filterControlList,
					filterPathList,
					permissionServices,
					sortOfList,
					true);

			// The customer cannot be cleared once chosen; it can only be replaced through the
			// picker.
			_customerCombo.setEnableClear(false);

			CustomerChooseListener listener = new CustomerChooseListener(this, permissionServices);
			_customerCombo.setOnClickListener(listener);

			// A document that already has a customer shows it and locks the combo, so a
			// preselected customer cannot be changed here.
			if (_documentEntity.getCustomerId() != null)
			{
				_customerCombo.setValue(_documentEntity.getCustomerId());
				_customerCombo.setEnabled(false);
			}

			WizardHelper.addRepositoryComboBoxControl(this,
					headerPanel,
					panelIndex++,
					_documentEntity,
					"TillId",
					RepositoryType.TillList,
					TillLabel,
					"Name",
					"TillId",
					true,
					null,
					true);

			// Route kind sits in its own group panel at index 2 of the page, below the header
			// group.
			Panel headerPanelRouteKind = WizardHelper.createGroupPanel(_context);
			basePanel.addControl(headerPanelRouteKind, new ControlLayoutInfo(2, null));

			ComboBox routeKindCombo = WizardHelper.addRepositoryComboBoxControl(_context,
					headerPanelRouteKind,
					0,
					_documentEntity,
					"RouteKindId",
					RepositoryType.RouteKindList,
					RouteKindName,
					"RouteName",
					"RouteKindId",
					true,
					null,
					true);
			// Route kind, once set, cannot be cleared.
			routeKindCombo.setEnableClear(false);

		}
		catch (Exception e)
		{
			// Errors are handled here and a partly filled step is still returned, so the wizard
			// always receives four steps.
			ExceptionHandler.handleException(e);
		}

		return step;
	}

	/**
	 * Builds the details step: the detail list takes the whole step, and a separate sum panel is
	 * prepared that initToolbarPriceInformation later places into the toolbar.
	 */
	private Step createDetailsStep()
	{
		Step step = WizardHelper.createStep(this, StepDetailsTitle, StepDetailsTitle);
		final int ControlIndex = 0;
		// Scrolling is turned off for this step; the list below has MATCH_PARENT with weight 1 and
		// so fills the remaining height.
		step.setScrollingEnabled(false);

		try
		{
			_financialListExt = new FinDocDetailListControl(_documentEntity, this);
			MultiRowList multiRowList = _financialListExt.getProductsList();
			multiRowList.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
			step.addControl(multiRowList, new ControlLayoutInfo(ControlIndex, null));

			// This step shows no bottom step buttons; it is navigated with the toolbar back and
			// next buttons wired in initToolbarNavigateButtons.
			step.setStepButtonStyle(BottomButtonStyle.None);

			// Kept in a field rather than added to the step; the toolbar's price section receives
			// it the first time the details step is shown.
			bottomPanelButton = new PanelButton(this);
			bottomPanelButton.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, _bottomPanelHeight);
			bottomPanelButton.setLayoutParams(panelParams);
			bottomPanelButton.setGravity(Gravity.CENTER);
			bottomPanelButton.setPadding(10, 3, 10, 3);

			Panel priceView = new Panel(this);
			priceView.setOrientation(LinearLayout.HORIZONTAL);
			priceView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			priceView.setGravity(Gravity.CENTER);
			// Inside priceView the children go in order: caption at 0, amount at 1 and the spacer
			// at 2.
			bottomPanelButton.addControl(priceView, new ControlLayoutInfo(ControlIndex, null));

			Panel captionPanel = new Panel(this);
			captionPanel.setOrientation(LinearLayout.VERTICAL);
			captionPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			captionPanel.setPadding(3, 0, 0, 3);
			priceView.addControl(captionPanel, new ControlLayoutInfo(ControlIndex, null));

			Label captionLabel = new Label(this);
			captionLabel.setText(AmountLabel);
			captionLabel.setTextSize(DefaultLabelTextSize);
			captionLabel.setTypeface(Typeface.BOLD);
			captionLabel.setTextColor(Color.WHITE);
			captionLabel.setGravity(Gravity.END);
			captionLabel.setTextScaleX(TextScaleX);
			captionPanel.addControl(captionLabel, new ControlLayoutInfo(ControlIndex, null));

			Panel amountPanel = new Panel(this);
			amountPanel.setOrientation(LinearLayout.VERTICAL);
			amountPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			amountPanel.setPadding(3, 0, 0, 3);
			priceView.addControl(amountPanel, new ControlLayoutInfo(1, null));

			Label amountLabel = new Label(this);
			// Placeholder shown until the binding below pushes the document's AmountText into the
			// label.
			amountLabel.setText("0.00");
			amountLabel.setTextSize(DefaultLabelTextSize);
			amountLabel.setTypeface(Typeface.BOLD);
			amountLabel.setTextColor(Color.WHITE);
			amountLabel.setGravity(Gravity.END);
			amountLabel.setTextScaleX(TextScaleX);
			// Binds the document's AmountText property to the label's TextValue, so the total
			// follows changes to the detail rows.
			amountLabel.addBinding(new Binding(_documentEntity, amountLabel, "AmountText", "TextValue"));
			amountPanel.addControl(amountLabel, new ControlLayoutInfo(ControlIndex, null));

			// Empty padded panel closing the row after the amount.
			Panel spacerPanel = new Panel(this);
			spacerPanel.setOrientation(LinearLayout.VERTICAL);
			spacerPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			spacerPanel.setPadding(3, 0, 0, 3);
			priceView.addControl(spacerPanel, new ControlLayoutInfo(2, null));
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}

		return step;
	}

	/**
	 * Builds the header step: type, number, issue date, remarks and an empty signature panel, all
	 * inside a single group panel.
	 */
	private Step createBaseHeaderStep()
	{
		Step step = WizardHelper.createStep(this, StepBaseHeaderTitle, StepBaseHeaderTitle);

		try
		{
			Panel headerPanel = WizardHelper.createGroupPanel(this);
			// Indexes run from 1: type at 1, number at 2, issue date at 3, then the remarks
			// service control and the remarks box both at 4.
			int panelIndex = 1;

			if (_menuDelete != null)
				headerPanel.addControl(_menuDelete, new ControlLayoutInfo(-1, 1));

			if (_menuErrors != null)
				headerPanel.addControl(_menuErrors, new ControlLayoutInfo(-1, 1));

			WizardHelper.addTextBoxControl(this,
					headerPanel,
					panelIndex++,
					_documentEntity,
					"TypeName",
					TypeLabel,
					false,
					false,
					true);

			// Whether the number can be edited is decided by the document's IsNumberEditable.
			WizardHelper.addTextBoxControl(this,
					headerPanel,
					panelIndex++,
					_documentEntity,
					"Number",
					NumberLabel,
					true,
					_documentEntity.IsNumberEditable(),
					true);
			// DocCreationDateChange defaults to 1. A value of 2 disables the picker, 3 limits the
			// date to at most today, 4 limits it to at least today, and any other value leaves the
			// date free.
			Integer issueDateEditable = ParameterManager.getInteger(ParameterType.DocCreationDateChange, 1);
			boolean isEditable = true;

			if (issueDateEditable.intValue() == 2)
			{
				isEditable = false;
			}

			DatePickerView datePickerView = WizardHelper.addDatePickerViewControl(this,
					headerPanel,
					panelIndex++,
					_documentEntity,
					"IssueDate",
					IssueDateLabel,
					true,
					isEditable);

			if (issueDateEditable.intValue() == 4)
			{
				Date minDate;
				// Outside the MobileTrader variant "today" is the device clock; in MobileTrader it
				// is the application's current date.
				if (Variant.getVariant() != ApplicationVariant.MobileTrader)
				{
					minDate = new Date(System.currentTimeMillis());
				}
				else
				{
					minDate = Application.getInstance().getApplication().getCurrentDate();
				}
				datePickerView.setMinDate(minDate);
			}
			if (issueDateEditable.intValue() == 3)
			{
				Date maxDate;
				if (Variant.getVariant() != ApplicationVariant.MobileTrader)
				{
					maxDate = new Date(System.currentTimeMillis());
				}
				else
				{
					maxDate = Application.getInstance().getApplication().getCurrentDate();
				}
				datePickerView.setMaxDate(maxDate);
			}
			// Each date change shows MessageService's warning toast for the chosen date, telling
			// it whether the variant is MobileTrader.
			datePickerView.setOnSelectedChanged(() -> {
				boolean isMobileTrader = Variant.getVariant() == ApplicationVariant.MobileTrader;
				MessageService.showWarningDateToast(datePickerView.getDate(), datePickerView.getContext(), isMobileTrader);
			});

			// the remarks control below shares this index
			DocRemarksService docRemarksService = new DocRemarksService(_documentEntity.getType());
			docRemarksService.createDocRemarksControl(this, headerPanel, panelIndex, _documentEntity, null);

			WizardHelper.addMultiLineTextBoxControl(this,
					headerPanel,
					panelIndex++,
					_documentEntity,
					"Remarks",
					RemarksLabel,
					3,
					false);

			// When ApplyCustomerRemarksToDocument is 1, customer remarks are appended once:
			// document remarks "A" with customer remarks "B" become "A\n-\nB", empty remarks
			// become "-\nB", and the contains check stops a second append.
			int applyCustomerRemarks = ParameterManager.getInteger(ParameterType.ApplyCustomerRemarksToDocument, 0);
			if (applyCustomerRemarks == 1)
			{
				Customer customer = _documentEntity.getCustomer();
				if (customer != null && customer.getRemarks() != null && customer.getRemarks().length() > 0 && !_documentEntity.getRemarks().contains(customer.getRemarks()))
				{
					String remarks = _documentEntity.getRemarks();
					if (remarks.length() > 0)
						remarks += "\n";
					remarks += "-\n" + customer.getRemarks();
					_documentEntity.setRemarks(remarks);
				}
			}

			// Filled later by addSignatureComboBoxes when the details step is left, because the
			// signature rules depend on the chosen customer.
			_signaturePanel = WizardHelper.createGroupPanel(_context);
			headerPanel.addControl(_signaturePanel, new ControlLayoutInfo(StepNrHeader, null));

			// The whole header group becomes control 1 of the step.
			step.addControl(headerPanel, new ControlLayoutInfo(1, null));
		}

		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}

		return step;
	}

	/**
	 * Placeholder for the last wizard step; the real summary is shown by the DocumentCard screen
	 * opened from the header step.
	 */
	private Step createFakeEndStep()
	{
		Step step = WizardHelper.createStep(this, StepEndTitle, StepEndTitle);

		try
		{
			step.setScrollingEnabled(false);

		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}

		return step;
	}

	/**
	 * On every return to this screen, detail rows added by the detail editor are pulled into the
	 * document.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		try
		{
			RefreshList();
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * Reads the FinDetailDocumentEdit container, adds each RefreshDocument element as a detail of
	 * the document and then refreshes the list; when there is no container nothing changes.
	 */
	private void RefreshList() throws Exception
	{
		WaproMobileApplication appActivity = (WaproMobileApplication) this.getApplication();
		EntityData result = (EntityData) appActivity
				.getContainerData(WindowType.FinDetailDocumentEdit.getValue());
		if (result != null)
		{
			Entity refreshEntity = new Entity(EntityType.RefreshDocument.getValue());
			List<IEntityElement> lstRefreshResults = result.getEntityElementList(refreshEntity);

			for (IEntityElement entityElement : lstRefreshResults)
			{
				// Each element is cast to FinancialDocumentDetail, so the container must hold only
				// that type.
				_documentEntity.addDetail((FinancialDocumentDetail) entityElement);
			}
			_financialListExt.refreshDetailsList();
		}

	}

	/**
	 * Creates the wizard, registers the save, end and step-switch handlers, places it in the
	 * inflated wizard layout and installs the toolbar.
	 */
	private void initializeWizard()
	{
		_wizard = new Wizard(this);
		_wizard.setMenuCancelIcon(ContextCompat.getDrawable(this, R.drawable.ico_cancel));

		_wizard.setOnSaveClicked(_saveClicked);
		_wizard.setOnEndClicked(_endClicked);
		_wizard.setOnSwitchStep(_switchStep);

		LinearLayout rootView = (LinearLayout) getLayoutInflater().inflate(R.layout.wizard, null);

		rootView.addView(_wizard);
		setContentView(rootView);

		final Toolbar toolbar = (Toolbar) findViewById(R.id.wizard_toolbar);
		setSupportActionBar(toolbar);

		// Toolbar content starts hidden because the first step is not the details step.
		initToolbar(false);
	}

	/**
	 * Shows or hides the toolbar's content view; showing it also wires the navigation buttons and
	 * places the sum panel.
	 */
	private void initToolbar(boolean isVisible)
	{
		LinearLayout contentView = (LinearLayout) findViewById(R.id.contentView);
		if (isVisible)
		{
			contentView.setVisibility(View.VISIBLE);

			initToolbarNavigateButtons();
			initToolbarPriceInformation();
		}
		else
		{
			contentView.setVisibility(View.GONE);
		}
	}

	private void initToolbarPriceInformation()
	{
		if (bottomPanelButton != null)
		{
			LinearLayout priceInformationSection = (LinearLayout) findViewById(R.id.priceView);
			// The child-count check stops the sum panel being added again each time the details
			// step is shown.
			if (priceInformationSection.getChildCount() == 0)
			{
				priceInformationSection.addView(bottomPanelButton);
			}
		}
	}

	private void initToolbarNavigateButtons()
	{

		AppCompatImageButton btnBack = (AppCompatImageButton) findViewById(R.id.btn_back);
		// hasOnClickListeners keeps the listeners from being set again when the toolbar is shown
		// repeatedly.
		if (!btnBack.hasOnClickListeners())
		{
			btnBack.setOnClickListener(view -> {
				try
				{
					_wizard.handlePrevClicked();
				}
				catch (Exception e)
				{
					ExceptionHandler.handleException(e);
				}
			});
		}

		AppCompatImageButton btnNext = (AppCompatImageButton) findViewById(R.id.btn_next);
		if (!btnNext.hasOnClickListeners())
		{
			btnNext.setOnClickListener(view -> {
				try
				{
					_wizard.handleNextClicked();
				}
				catch (Exception e)
				{
					ExceptionHandler.handleException(e);
				}
			});
		}

	}

	/**
	 * Decides whether the wizard may advance: true lets the wizard move on by itself, false keeps
	 * it on the current step, and some branches open dialogs or screens that continue the flow.
	 */
	protected OnSwitchClicked _switchToNextClicked = new OnSwitchClicked()
	{
		@Override
		public boolean clicked() throws Exception
		{
			int currentStepIndex = _wizard.getCurrentStepIndex();

			// Leaving the details step: positions must validate, then the signature section is
			// rebuilt for the current customer before moving to the header.
			if (currentStepIndex == 1)
			{
				if (_documentEntity.validateDocPosition())
				{
					_signaturePanel.removeAllViews();
					addSignatureComboBoxes(null);
					// For Kp the move is delayed: the cash dialog's yes button calls nextClicked,
					// and this path falls through to return false.
					if (_documentType == DocumentType.Kp.getValue())
					{
						confirmAcceptanceCash();
					}
					else
					{
						return true;
					}
				}
				else
				{
					// Invalid positions keep the user on the step; a warning appears only when the
					// document supplied a message.
					if (_documentEntity.getMessage().length() > 0)
					{
						showMessageDialog("Ostrzeżenie", _documentEntity.getMessage(), null, "Wróć", R.drawable.toast_warning_ico);
					}
				}
			}
			else if (currentStepIndex == StepNrHeader)
			{
				// Leaving the header step: header fields must validate before the cash limit is
				// checked and the summary is opened.
				if (_stepBaseHeader.validate())
				{

					BigDecimal cashDocsLimit = ParameterManager.getBigDecimal(ParameterType.CashLimitDocs);
					BigDecimal docValue = _documentEntity.getAmount();
					String docCurrency = _documentEntity.getCurrencySymbol();
					// The limit applies only to Kp documents with a configured, non-zero
					// CashLimitDocs.
					if (_documentEntity.getType().intValue() == DocumentType.Kp.getValue()
							&& cashDocsLimit != null
							&& !cashDocsLimit.equals(new BigDecimal("0")))
					{
						// A value above the limit blocks confirmation with a dialog, and the
						// wizard stays on the header step.
						if (docValue.compareTo(cashDocsLimit) > 0)
						{
							MessageDialog messageDialog = new MessageDialog();
							messageDialog.createDialog(_context, "Limit gotówkowy",
									"Zatwierdzenie niemożliwe. \n\n"
											+ "Przekroczona wartość, po której następuje blokada wystawienia dokumentu gotówkowego.");
							messageDialog.setCancelButtonText("OK");
							messageDialog.showDialog();
							return false;
						}

						// For a currency other than PLN the value is already at or below the limit
						// here, so the ratio limit/value is at least 1. For example, limit 15000
						// and value 14800 give about 1.0135, which is under 1.02, so the
						// replication date is checked.
						if (docCurrency != null && !docCurrency.equals("PLN"))
						{
							BigDecimal cashDocsLimitWithPercentage = cashDocsLimit.divide(docValue, 10, RoundingMode.HALF_UP);

							if (cashDocsLimitWithPercentage.compareTo(new BigDecimal("1.02")) < 0)
							{
								SynchInfoRepository synchInfoRepository = new SynchInfoRepository(null);
								DataRow infoRow = synchInfoRepository.getLastReplicationInfo();
								// Defaults to true, so with no replication record no warning is
								// shown.
								boolean dateOfSynchronizationDay = true;
								if (infoRow != null)
								{
									String lastSynchDateString = infoRow.getValueAsString("LastSynchDateEnd");
									Date lastSynchDate = SqlDateFormatter.parse(lastSynchDateString);
									Date currentDate = new Date();

									// Compares only the day of the month and the month, using the
									// deprecated Date getters in the local time zone.
									if (lastSynchDate.getDate() != currentDate.getDate() || lastSynchDate.getMonth() != currentDate.getMonth())
										dateOfSynchronizationDay = false;
								}
								if (!dateOfSynchronizationDay)
								{
									WaproMobileApplication app = ((WaproMobileApplication) ((BaseActivity) _context).getApplication());
									// The "Dalej" answer validates again and opens the summary
									// just like the normal path below; "Nie" does nothing and the
									// user stays on the header step.
									QuestionDialog dialog = new QuestionDialog("Dalej", "Nie");
									dialog.showDialog(_context, "Limit gotówkowy", "Wartość dokumentu zbliża się do limitu gotówkowego, "
											+ "a data ostatniej replikacji nie zgadza się z datą dzisiejszą. \n\n" +
											"Kurs walut może być nie aktualny, co powoduje możliwość przekroczenia limitu.", new OnClickListener()
									{
										@Override
										public boolean onClick(View v) throws Exception
										{

											if (_stepBaseHeader.validate())
											{
												_wizard.setupSteps();

												WaproMobileApplication app = ((WaproMobileApplication) ((BaseActivity) _context)
														.getApplication());
												Entity documentCardEntity = new Entity(EntityType.FinancialDocument.getValue());
												EntityData documentCardContainer = new EntityData();
												documentCardContainer.addEntityElement(documentCardEntity, _documentEntity);
												documentCardContainer.setValue(documentCardEntity, "IsReview", false);
												documentCardContainer.setValue(documentCardEntity, "Title", StepEndTitle);
												documentCardContainer.setValue(documentCardEntity, "ShowDelete", false);
												// StepsCount 4 and CurrentStepIndex 3 tell
												// DocumentCard which step of this wizard it stands
												// for; its result returns under the DOCUMENT_SUMMARY
												// request code.
												documentCardContainer.setValue(documentCardEntity, "StepsCount", 4);
												documentCardContainer.setValue(documentCardEntity, "CurrentStepIndex", 3);

												app.addContainerData(WindowType.DocumentCard.getValue(), documentCardContainer);
												app.startActivityForResult(_context, WindowType.DocumentCard, FakeStepType.DOCUMENT_SUMMARY.getValue());
											}
											else
											{
												_wizard.validationError();
											}
											return false;
										}
									}, null);
									return false;
								}
							}
						}
					}

					// Steps are set up before the summary screen opens; this method returns false
					// because the summary, not the wizard, continues the flow.
					_wizard.setupSteps();

					WaproMobileApplication app = ((WaproMobileApplication) ((BaseActivity) _context)
							.getApplication());
					Entity documentCardEntity = new Entity(EntityType.FinancialDocument.getValue());
					EntityData documentCardContainer = new EntityData();
					documentCardContainer.addEntityElement(documentCardEntity, _documentEntity);
					documentCardContainer.setValue(documentCardEntity, "IsReview", false);
					documentCardContainer.setValue(documentCardEntity, "Title", StepEndTitle);
					documentCardContainer.setValue(documentCardEntity, "ShowDelete", false);
					documentCardContainer.setValue(documentCardEntity, "StepsCount", 4);
					documentCardContainer.setValue(documentCardEntity, "CurrentStepIndex", 3);

					app.addContainerData(WindowType.DocumentCard.getValue(), documentCardContainer);
					app.startActivityForResult(_context, WindowType.DocumentCard, FakeStepType.DOCUMENT_SUMMARY.getValue());
				}
				else
					_wizard.validationError();

			}
			else
			{
				// Any other step, such as customer choice at index 0, advances with no extra
				// checks.
				return true;
			}

			return false;
		}
	};

	/**
	 * Opens the contact editor for the document's customer; the new contact comes back under the
	 * CUSTOMER_CONTACT request code. Without a customer only a toast is shown.
	 */
	private void addCustomerContact()
	{
		if (_documentEntity.getCustomerId() != null)
		{
			Application application = Application.getInstance();
			WaproMobileApplication app;
			app = application.getApplication();

			EntityData customerContactDataCollection = new EntityData();
			Entity customerContactEntity = new Entity(EntityType.CustomerContact.getValue());
			customerContactDataCollection.setValue(customerContactEntity, "CustomerId",
					_documentEntity.getCustomerId());

			app.addContainerData(WindowType.CustomerContactEdit.getValue(), customerContactDataCollection);
			app.startActivityForResult(_context, WindowType.CustomerContactEdit, FakeStepType.CUSTOMER_CONTACT
					.getValue());
		}
		else
		{
			Toast.makeText(_context, "Najpierw wybierz Kontrahenta", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Rebuilds the signature section for the document's type and customer. It loads four signature
	 * definitions, creates any missing signature assignments, builds the customer-side and
	 * department-head controls and adds required-signature labels. customerContactId is null after
	 * leaving the details step, or the id of a just-created contact, whose assignment is then
	 * preselected.
	 */
	private void addSignatureComboBoxes(Integer customerContactId) throws Exception
	{
		ApplicationInfo appInfo = ApplicationContext.getInstance().getApplicationInfo();

		// With no application info a default instance is used, so userId comes from that instance.
		if (appInfo == null)
			appInfo = new ApplicationInfo();

		int userId = appInfo.getUserId();
		Entity userEntity = new Entity(EntityType.SignatureAssignment.getValue());
		EntityData permissionServices = new EntityData();
		Integer documentTypeId = _documentEntity.getType();
		Integer customerId = _documentEntity.getCustomerId();
		permissionServices.setValue(userEntity, "DocumentTypeId", documentTypeId);
		permissionServices.setValue(userEntity, "CustomerId", customerId);
		permissionServices.setValue(userEntity, "UserId", userId);
		// PartyRoleId 1 filters the customer-side assignments; it is changed to 2 on the same
		// object before the department-head combo is built.
		permissionServices.setValue(userEntity, "PartyRoleId", 1);

		ComboBox tempSignatureCustomerComboBox;

		boolean isCustomersSignatureRequired;
		// entity types: 1 customer, 5 customer contact, 14 user
		SignatureRepository signersRepository = new SignatureRepository(null);
		// The last argument is 1 for the customer, contact and user signers, and 2 for the
		// department-head signer.
		Signature customersSignature = signersRepository.getSignatureByDocumentTypeAndEntityType(documentTypeId,
				1, 1);
		Signature customersContactsSignature = signersRepository.getSignatureByDocumentTypeAndEntityType(documentTypeId,
				5, 1);
		Signature usersSignature = signersRepository.getSignatureByDocumentTypeAndEntityType(documentTypeId,
				14, 1);
		Signature departmentHeadSignature = signersRepository.getSignatureByDocumentTypeAndEntityType(documentTypeId,
				14, 2);

		// The customer section needs all three definitions, while the department-head section is
		// decided from the department-head definition alone.
		boolean isCustomerSectionNeeded = checkSignatureControlActivity(customersSignature, customersContactsSignature, usersSignature);

		boolean isDepartmentHeadSectionNeeded = checkSignatureControlActivity(null, null, departmentHeadSignature);

		if (isCustomerSectionNeeded)
		{
			// Missing assignments are created first so that the validation map and the combo below
			// already see them.
			addCustomerAssignmentIfNeeded(customersSignature, customerId, documentTypeId);
			addCustomerContactAssignmentsIfNeeded(customersContactsSignature, permissionServices, userEntity, customerId, documentTypeId);
			addUserAssignmentIfNeeded(usersSignature, permissionServices, userEntity, userId, documentTypeId);

			// Maps each assignment id to whether signing for it is required; SignatureEdit uses it
			// when validating.
			Map<Integer, Boolean> assignmentIdToRequiredMap = createValidationMap(customersSignature, customersContactsSignature, usersSignature, customerId, documentTypeId);

			// Required for the contact only when the customer has no contacts and the contact
			// signature is active and required.
			boolean isCustomerContactSignatureRequired = !hasCustomerContact(customerId) && (customersContactsSignature != null && customersContactsSignature.isActive() && customersContactsSignature.isRequired());
			// The customer-side signature counts as required when any one of the three definitions
			// is both active and required.
			isCustomersSignatureRequired = (customersSignature != null && customersSignature.isActive() && customersSignature.isRequired())
					|| (customersContactsSignature != null && customersContactsSignature.isActive() && customersContactsSignature.isRequired())
					|| (usersSignature != null && usersSignature.isActive() && usersSignature.isRequired());

			// Created without a parent panel and handed to SignatureEdit, which places it.
			tempSignatureCustomerComboBox = WizardHelper.addRepositoryMultiRowComboBoxControl(
					_context,
					null,
					0,
					_documentEntity,
					"SignatureAssignmentCustomerId",
					RepositoryType.SignatureAssignmentList,
					BaseDocumentEditWizard.ChoosePersonText,
					"Name",
					"SignatureAssignmentId",
					EntityType.SignatureAssignment,
					true,
					null,
					null,
					permissionServices,
					null,
					true);
			_signatureCustomerComboBox = tempSignatureCustomerComboBox;

			// After a contact is created, its assignment is preselected when the repository finds
			// one, meaning it returns a non-zero id.
			if (customerContactId != null)
			{
				int signatureAssignmentId = new SignatureAssignmentRepository(null)
						.getSignatureAssignmentForCustomerContactId(customerContactId, customersContactsSignature.getSignatureId());
				if (signatureAssignmentId != 0)
					tempSignatureCustomerComboBox.setSelectedObject(signatureAssignmentId);
			}

			TextBox tempLackReasonCustomerTextBox = WizardHelper.addTextBoxControl(_context,
					null,
					1,
					_documentEntity,
					"LackReasonCustomer",
					BaseDocumentEditWizard.LackReasonText,
					false,
					true,
					true);

			// The contact-address icon is shown only when the contact signature is active.
			boolean addAddressIcon = (customersContactsSignature != null && customersContactsSignature.isActive());
			_signatureEdit = WizardHelper.addSignatureEditControl(_context,
					_signaturePanel,
					0,
					BaseDocumentEditWizard.SignatureCustomerLabel,
					_documentEntity,
					"SignatureCustomerFile",
					tempSignatureCustomerComboBox,
					tempLackReasonCustomerTextBox,
					_onClickButtonNewContact,
					assignmentIdToRequiredMap,
					isCustomerContactSignatureRequired,
					isCustomersSignatureRequired,
					true,
					addAddressIcon);

			// The required hint starts in the primary color and turns green when a signature
			// picture or non-empty text is already present.
			if (isCustomersSignatureRequired)
			{
				Label requiredInfoLabel = new Label(_context);
				String labelText = getRequiredText(customersSignature, customersContactsSignature, usersSignature);

				requiredInfoLabel.setText(labelText);
				requiredInfoLabel.setPadding(DisplayMeasure.getInstance().scalePixelLength(18),
						DisplayMeasure.getInstance().scalePixelLength(5),
						DisplayMeasure.getInstance().scalePixelLength(18), 0);
				requiredInfoLabel.setGravity(Gravity.CENTER);
				requiredInfoLabel.setTextColor(ColorManager.ColorPrimary);
				_signaturePanel.addView(requiredInfoLabel);
				_signatureEdit.setIsRequiredInfoLabel(requiredInfoLabel);

				// && binds tighter than ||, so this reads as picture present, or text non-null and
				// non-empty.
				if (_signatureEdit.getSignaturePicture() != null
						|| _signatureEdit.getText() != null
						&& !_signatureEdit.getText().equals(""))
				{
					requiredInfoLabel.setTextColor(ColorManager.GreenColor);
				}
			}
		}

		// The department-head section is built at index 1 of the signature panel, with no
		// new-contact button and no validation map.
		if (isDepartmentHeadSectionNeeded)
		{
			addUserAssignmentIfNeeded(departmentHeadSignature, permissionServices, userEntity, userId, documentTypeId);
			// Set after the assignment check so that this combo lists department-head assignments.
			permissionServices.setValue(userEntity, "PartyRoleId", 2);

			boolean isDepartmentHeadRequired = departmentHeadSignature != null && departmentHeadSignature.isActive() && departmentHeadSignature.isRequired();

			_signatureUserComboBox = WizardHelper.addRepositoryMultiRowComboBoxControl(
					_context,
					null,
					0,
					_documentEntity,
					"SignatureAssignmentUserId",
					RepositoryType.SignatureAssignmentList,
					BaseDocumentEditWizard.ChoosePersonText,
					"Name",
					"SignatureAssignmentId",
					EntityType.SignatureAssignment,
					true,
					null,
					null,
					permissionServices,
					null,
					true);

			TextBox tempLackReasonUserTextBox = WizardHelper.addTextBoxControl(_context,
					null,
					1,
					_documentEntity,
					"LackReasonUser",
					BaseDocumentEditWizard.LackReasonText,
					false,
					true,
					true);

			SignatureEdit departmentHeadSignatureEdit = WizardHelper.addSignatureEditControl(_context,
					_signaturePanel,
					1,
					BaseDocumentEditWizard.SignatureUserLabel,
					_documentEntity,
					"SignatureUserFile",
					_signatureUserComboBox,
					tempLackReasonUserTextBox,
					null,
					null,
					false,
					isDepartmentHeadRequired,
					false,
					false);

			if (isDepartmentHeadRequired)
			{
				Label requiredInfoLabel = new Label(_context);
				String labelText = BaseDocumentEditWizard.RequiredText;

				requiredInfoLabel.setText(labelText);
				requiredInfoLabel.setPadding(DisplayMeasure.getInstance().scalePixelLength(18),
						DisplayMeasure.getInstance().scalePixelLength(5),
						DisplayMeasure.getInstance().scalePixelLength(18), 0);
				requiredInfoLabel.setGravity(Gravity.CENTER);
				requiredInfoLabel.setTextColor(ColorManager.ColorPrimary);
				_signaturePanel.addView(requiredInfoLabel);
				departmentHeadSignatureEdit.setIsRequiredInfoLabel(requiredInfoLabel);

				if (departmentHeadSignatureEdit.getSignaturePicture() != null
						|| departmentHeadSignatureEdit.getText() != null
						&& !departmentHeadSignatureEdit.getText().equals(""))
				{
					requiredInfoLabel.setTextColor(ColorManager.GreenColor);
				}
			}
		}
	}

	/**
	 * True only when the repository returns a non-null, non-empty contact list.
	 */
	private boolean hasCustomerContact(Integer customerId) throws Exception
	{
		CustomerContactRepository customerContactRepository = new CustomerContactRepository(null);
		List<CustomerContact> contacts = customerContactRepository.getCustomerContactsForCustomer(customerId);

		return contacts != null && !contacts.isEmpty();
	}

	/**
	 * Builds the required-signature hint from the isRequired flags only. For example, customer and
	 * contact required give the customer-or-contact text, and a required user adds "lub
	 * pracownika"; when none is required only the bare prefix remains.
	 */
	private String getRequiredText(Signature customersSignature, Signature customersContactsSignature,
			Signature usersSignature)
	{
		String labelText = null;
		if (customersSignature != null && customersSignature.isRequired())
		{
			if ((customersContactsSignature != null && customersContactsSignature.isRequired()))
			{
				labelText = "Podpis wymagany dla kontrahenta lub osoby kontaktowej ";
			}
			else
			{
				labelText = "Podpis wymagany dla kontrahenta ";
			}
			if (usersSignature != null && usersSignature.isRequired())
			{
				labelText += "lub pracownika";
			}
		}
		else if ((customersContactsSignature != null && customersContactsSignature.isRequired()))
		{
			if (usersSignature != null && usersSignature.isRequired())
			{
				labelText = "Podpis wymagany dla osoby kontaktowej lub pracownika";
			}
			else
			{
				labelText = "Podpis wymagany dla osoby kontaktowej ";
			}
		}
		else if (usersSignature != null && usersSignature.isRequired())
		{
			labelText = "Podpis wymagany dla pracownika";
		}
		else
		{
			labelText = "Podpis wymagany dla ";
		}

		return labelText;
	}

	/**
	 * For each active definition, marks its assignment ids as required or optional; a later
	 * definition overwrites an earlier entry that has the same id.
	 */
	private Map<Integer, Boolean> createValidationMap(Signature customersSignature, Signature customersContactsSignature,
			Signature usersSignature, Integer customerId, Integer documentTypeId) throws Exception
	{
		Map<Integer, Boolean> assignmentIdToRequiredMap = new HashMap<Integer, Boolean>();
		SignatureAssignmentRepository signatureAssignmentRepository = new SignatureAssignmentRepository(null);

		if (customersSignature != null && customersSignature.isActive())
		{
			List<Integer> customerAssignmentIds = signatureAssignmentRepository
					.getSignatureCustomerAssignmentIds(customersSignature.getSignatureId(), 1, customerId, documentTypeId, 0);
			// Takes only the first customer assignment id, so the list must be non-empty;
			// addCustomerAssignmentIfNeeded runs earlier to create one when missing.
			if (customersSignature.isRequired())
				assignmentIdToRequiredMap.put(customerAssignmentIds.get(0), true);
			else
				assignmentIdToRequiredMap.put(customerAssignmentIds.get(0), false);
		}

		if (customersContactsSignature != null && customersContactsSignature.isActive())
		{
			CustomerContactRepository customerContactRepository = new CustomerContactRepository(null);
			List<CustomerContact> contacts = customerContactRepository.getCustomerContactsForCustomer(customerId);

			// Contacts add entries only when the customer has contacts; the last argument is 0 or
			// 1 depending on whether assignments already exist for this customer.
			if (!contacts.isEmpty())
			{
				List<Integer> contactAssignmentIds = null;

				if (!signatureAssignmentRepository.assignmentsExistForCustomer(customersContactsSignature.getSignatureId(), customerId))
				{
					contactAssignmentIds = signatureAssignmentRepository.getSignatureCustomerContactAssignmentIds(
							customersContactsSignature.getSignatureId(), 5, customerId, documentTypeId, 0);
				}
				else
				{
					contactAssignmentIds = signatureAssignmentRepository.getSignatureCustomerContactAssignmentIds(
							customersContactsSignature.getSignatureId(), 5, customerId, documentTypeId, 1);

				}
				if (customersContactsSignature.isRequired())
				{
					for (Integer contactAssignmentId : contactAssignmentIds)
						assignmentIdToRequiredMap.put(contactAssignmentId, true);
				}
				else
				{
					for (Integer contactAssignmentId : contactAssignmentIds)
						assignmentIdToRequiredMap.put(contactAssignmentId, false);
				}
			}
		}

		if (usersSignature != null && usersSignature.isActive())
		{
			List<Integer> userAssignmentIds = null;
			// The last argument is 0 when no user assignments exist for this signature at all, and
			// 1 otherwise, mirroring addUserAssignmentIfNeeded.
			if (!signatureAssignmentRepository.assignmentsExist(usersSignature.getSignatureId(), 14, null, true))
			{
				userAssignmentIds = signatureAssignmentRepository.getSignatureUserAssignmentIds(
						usersSignature.getSignatureId(), 14, documentTypeId, 0);
			}
			else
			{
				userAssignmentIds = signatureAssignmentRepository.getSignatureUserAssignmentIds(
						usersSignature.getSignatureId(), 14, documentTypeId, 1);
			}
			if (usersSignature.isRequired())
			{
				for (Integer userAssignmentId : userAssignmentIds)
					assignmentIdToRequiredMap.put(userAssignmentId, true);
			}
			else
			{
				for (Integer userAssignmentId : userAssignmentIds)
					assignmentIdToRequiredMap.put(userAssignmentId, false);
			}

		}
		return assignmentIdToRequiredMap;
	}

	/**
	 * Creates a customer assignment for the signature when none exists. customerId is unboxed from
	 * Integer at the call, so the document must already have a customer.
	 */
	private void addCustomerAssignmentIfNeeded(Signature customersSignature, int customerId, int documentTypeId)
			throws Exception
	{
		SignatureAssignmentRepository signatureAssignmentRepository = new SignatureAssignmentRepository(null);

		if (customersSignature != null)
		{
			Integer customerAssignmentId = signatureAssignmentRepository.getAssignmentIdForSignature(
					customersSignature, 1, customerId, documentTypeId);
			if (customerAssignmentId == null)
			{
				SignatureAssignment newSignatureAssignment = new SignatureAssignment(null,
						customersSignature.getSignatureId(), 1, customerId, documentTypeId,
						0);
				signatureAssignmentRepository.modify(newSignatureAssignment);
			}
		}
	}

	/**
	 * When the customer has contacts but none has an assignment, it hides the contact flag and
	 * adds an assignment for each contact that lacks one; otherwise it sets ContactIsVisible to 1.
	 * With no contacts nothing changes.
	 */
	private void addCustomerContactAssignmentsIfNeeded(Signature customersContactsSignature,
			EntityData permissionServices, Entity userEntity, int customerId, int documentTypeId) throws Exception
	{
		SignatureAssignmentRepository signatureAssignmentRepository = new SignatureAssignmentRepository(null);

		if (customersContactsSignature != null)
		{
			CustomerContactRepository customerContactRepository = new CustomerContactRepository(null);
			List<CustomerContact> contacts = customerContactRepository.getCustomerContactsForCustomer(customerId);

			if (!contacts.isEmpty())
			{
				if (!signatureAssignmentRepository.assignmentsExistForCustomer(
						customersContactsSignature.getSignatureId(), customerId))
				{
					permissionServices.setValue(userEntity, "ContactIsVisible", 0);

					for (CustomerContact contact : contacts)
					{
						if (!signatureAssignmentRepository.assignmentsExist(customersContactsSignature.getSignatureId(), 5, contact
								.getContactId(), false))
						{
							SignatureAssignment newSignatureAssignment = new SignatureAssignment(null,
									customersContactsSignature.getSignatureId(), 5,
									contact.getContactId(), documentTypeId, 0);
							signatureAssignmentRepository.modify(newSignatureAssignment);
						}
					}
				}
				else
				{
					permissionServices.setValue(userEntity, "ContactIsVisible", 1);
				}
			}
		}
	}

	/**
	 * With no user assignments for this signature, sets UserIsVisible to 0 and adds one for the
	 * current user if missing; otherwise it sets UserIsVisible to 1.
	 */
	private void addUserAssignmentIfNeeded(Signature usersSignature, EntityData permissionServices, Entity userEntity,
			int userId, int documentTypeId) throws Exception
	{
		SignatureAssignmentRepository signatureAssignmentRepository = new SignatureAssignmentRepository(null);

		if (usersSignature != null)
		{
			if (!signatureAssignmentRepository.assignmentsExist(usersSignature.getSignatureId(), 14, null, true))
			{
				permissionServices.setValue(userEntity, "UserIsVisible", 0);
				if (!signatureAssignmentRepository.assignmentsExist(usersSignature.getSignatureId(), 14, userId, false))
				{
					SignatureAssignment newSignatureAssignment = new SignatureAssignment(null,
							usersSignature.getSignatureId(), 14, userId, documentTypeId,
							0);
					signatureAssignmentRepository.modify(newSignatureAssignment);
				}
			}
			else
			{
				permissionServices.setValue(userEntity, "UserIsVisible", 1);
			}
		}
	}

	/**
	 * True when the first definition is active. Otherwise true when the second is active, or the
	 * third is active with role 2, or the document is PZ, PW, RW, Mw or REM and the third is
	 * active with role 1. The department-head call passes two nulls, so only the third definition
	 * counts.
	 */
	private boolean checkSignatureControlActivity(Signature customersSignature, Signature customersContactsSignature, Signature usersSignature)
	{
		boolean customerSigSectionActPS102100632 = true;
		if (customersSignature == null || !customersSignature.isActive())
		{
			customerSigSectionActPS102100632 = customersContactsSignature != null && customersContactsSignature.isActive();

			int documentTypeIdPS102100632 = _documentEntity.getType();

			if (documentTypeIdPS102100632 == DocumentType.PZ.getValue() || documentTypeIdPS102100632 == DocumentType.PW.getValue()
					|| documentTypeIdPS102100632 == DocumentType.RW.getValue() || documentTypeIdPS102100632 == DocumentType.Mw.getValue()
					|| documentTypeIdPS102100632 == DocumentType.REM.getValue())
			{
				if (usersSignature != null && usersSignature.isActive() && usersSignature.getPartyRoleId().intValue() == 1)
					customerSigSectionActPS102100632 = true;
			}

			if (usersSignature != null && usersSignature.isActive() && usersSignature.getPartyRoleId().intValue() == 2)
				customerSigSectionActPS102100632 = true;

		}

		return customerSigSectionActPS102100632;
	}

	private void confirmAcceptanceCash() throws Exception
	{
		showDialogConfirmAcceptanceCash();
	}

	/**
	 * Builds the question from fixed text, the amount formatted with "C" and shown in bold, the
	 * symbol "zł" and " ?", then shows it with the accept listener and no listener for "Nie".
	 */
	private void showDialogConfirmAcceptanceCash() throws Exception
	{
		if (_questionDialog == null)
			_questionDialog = new QuestionDialog("Tak", "Nie");

		SpannableStringBuilder question = new SpannableStringBuilder();
		SpannableString firstPart = new SpannableString(ConfirmAcceptanceCashQuestion);
		question.append(firstPart);
		String amountValue = ValueFormatter.getStringValue(_documentEntity.getAmount(), "C");
		String currencySymbol = "zł";
		String amountWithCurrencySymbol = String.format("%s %s", amountValue, currencySymbol);
		SpannableString secondPart;
		secondPart = new SpannableString(amountWithCurrencySymbol);
		int start = 0;
		int end = secondPart.length();
		StyleSpan style = new StyleSpan(Typeface.BOLD);
		// The bold span covers the whole amount-with-currency part.
		secondPart.setSpan(style, start, end, 0);

		question.append(secondPart);
		question.append(new SpannableString(" ?"));

		_questionDialog.showDialog(_context, "Ostrzeżenie", question, _acceptCashButtonListener, null);

	}

	/**
	 * Accepting the cash amount advances the wizard from the details step to the header.
	 */
	private OnClickListener _acceptCashButtonListener = new OnClickListener()
	{
		@Override
		public boolean onClick(View v) throws Exception
		{
			_wizard.nextClicked();
			return true;
		};
	};

	/**
	 * Used by the customer SignatureEdit to start creating a new contact.
	 */
	protected View.OnClickListener _onClickButtonNewContact = v -> {

		addCustomerContact();
	};

	/**
	 * Closes the screen after a failed document creation.
	 */
	private OnClickListener _blockEditListener = v -> {
		finish();
		return true;
	};

	/**
	 * Opens the DocumentError screen with the document id and type when the repository lists
	 * errors for it; otherwise a toast says none were found.
	 */
	View.OnClickListener _showErrorsClick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			try
			{
				final String messageNotError = "Nie znaleziono informacji o błędach na tym dokumencie.";
				DocumentErrorRepository repository = new DocumentErrorRepository(null);
				if (repository.getDocumentListError(_documentEntity.getFinDocId(),
						DocumentType.getType(_documentEntity.getType())).size() > 0)
				{
					WaproMobileApplication appActivity = (WaproMobileApplication) FinancialDocumentEditActivity.this
							.getApplication();
					EntityData containerData = new EntityData();
					Entity documentEntity = new Entity(EntityType.Document.getValue());
					containerData.setValue(documentEntity, "DocumentId",
							_documentEntity.getFinDocId());
					containerData.setValue(documentEntity, "Type", _documentEntity.getType());
					appActivity.addContainerData(WindowType.DocumentError.getValue(), containerData);
					appActivity.startActivity(WindowType.DocumentError);
				}
				else
				{
					showToast(messageNotError);
				}

			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
	};

	/**
	 * Handles three results: a chosen customer (10001), the summary screen (DOCUMENT_SUMMARY) and
	 * a new contact (CUSTOMER_CONTACT).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		try
		{
			if (requestCode == 10001)
			{
				if (resultCode == RESULT_OK)
				{
					int customerId = 0;

					if (data != null)
					{
						// A missing extra gives -1, and only ids above 0 are applied.
						customerId = data.getIntExtra("CustomerId", -1);
					}

					if (customerId > 0)
					{
						_documentEntity.setCustomerId(customerId);
						int applyCustomerRemarks = ParameterManager.getInteger(ParameterType.ApplyCustomerRemarksToDocument, 0);
						// Same single append of customer remarks as in the header step, for the
						// newly chosen customer.
						if (applyCustomerRemarks == 1)
						{
							Customer customer = _documentEntity.getCustomer();
							if (customer != null && customer.getRemarks() != null && customer.getRemarks().length() > 0 && !_documentEntity.getRemarks().contains(customer.getRemarks()))
							{
								String remarks = _documentEntity.getRemarks();
								if (remarks.length() > 0)
									remarks += "\n";
								remarks += "-\n" + customer.getRemarks();
								_documentEntity.setRemarks(remarks);
							}
						}
					}
				}
			}
			else if (requestCode == FakeStepType.DOCUMENT_SUMMARY.getValue())
			{
				if (resultCode == RESULT_OK)
				{
					// The summary either cancels the wizard without saving, when cancelWizard is
					// true, or saves the document.
					boolean cancelWizard = data != null ? data.getBooleanExtra("cancelWizard", false) : false;
					if (cancelWizard)
						cancelWizard(false);
					else
						onSaveClick();
				}
			}
			else if (requestCode == FakeStepType.CUSTOMER_CONTACT.getValue())
			{
				if (resultCode == RESULT_OK)
				{
					if (data != null)
					{
						// The current signature is cancelled, the panel is rebuilt with the new
						// contact preselected and the signature control is opened again.
						int contactId = data.getIntExtra("contactId", -1);
						_signatureEdit.handleCancelClick();
						_signaturePanel.removeAllViews();
						addSignatureComboBoxes(contactId);
						_signatureEdit.performClick();
					}
				}
			}
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * Null until onCreate creates them for existing documents; the step builders add them only
	 * when non-null.
	 */
	private MenuItem _menuDelete = null;
	private MenuItem _menuErrors = null;

	/**
	 * The delete menu asks for confirmation first; the deletion itself runs in
	 * _deleteCustomerYesClick.
	 */
	protected View.OnClickListener _deleteClick = v -> {
		try
		{
			askForDelete();
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}
	};

	/**
	 * Deletes and persists only when checkIfCanBeDeleted allows it, then closes the screen;
	 * otherwise the document's message is shown if it has one. It always returns true.
	 */
	protected OnClickListener _deleteCustomerYesClick = new OnClickListener()
	{

		@Override
		public boolean onClick(View v)
		{
			try
			{
				if (_documentEntity.checkIfCanBeDeleted())
				{
					_documentEntity.deleteDocument();
					_documentEntity.persist();
					finish();
				}
				else if (_documentEntity.getMessage().length() > 0)
				{
					showMessageDialog("Ostrzeżenie", _documentEntity.getMessage(), null, "Wróć", R.drawable.toast_warning_ico);
				}
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
			return true;
		}
	};

	private void askForDelete() throws Exception
	{
		QuestionDialog dialog = new QuestionDialog("Tak, usuń",
				"Nie");
		dialog.showDialog(this , DocumentDeleteTitle,
				DocumentDeleteMessage,
				_deleteCustomerYesClick,
				null);
	}

	/**
	 * Set in createDetailsStep and placed into the toolbar by initToolbarPriceInformation.
	 */
	PanelButton bottomPanelButton = null;
	/**
	 * The wizard's save action runs onSaveClick, and its end action runs cancelWizard.
	 */
	private OnSaveClicked _saveClicked = this::onSaveClick;

	private OnEndClicked _endClicked = this::cancelWizard;

	/**
	 * Clears the wizard and closes the screen without saving.
	 */
	private void cancelWizard(boolean refreshList) {
		_wizard.clear();
		finish();
	}

	/**
	 * Runs after each step change in either direction and updates the toolbar title and content
	 * for the new step.
	 */
	private OnSwitchStep _switchStep = new OnSwitchStep()
	{

		@Override
		public void previousStep()
		{
			int currentStepNumber = _wizard.getCurrentStepIndex();

			changeToolBarTitle(currentStepNumber);
			showOrHideToolBarContent(currentStepNumber);
		}

		@Override
		public void nextStep()
		{
			int currentStepNumber = _wizard.getCurrentStepIndex();

			changeToolBarTitle(currentStepNumber);
			showOrHideToolBarContent(currentStepNumber);
		}

		private void showOrHideToolBarContent(int currentStepNumber)
		{
			// Navigation buttons and the sum panel appear only on the details step, index 1.
			boolean making_visible = (currentStepNumber == 1);

			initToolbar(making_visible);
		}

		private void changeToolBarTitle(int currentStepNumber)
		{
			// On the details step the title is blank and the subtitle shows the number of detail
			// rows, for example "3"; other steps show the main title and the step title.
			if (currentStepNumber == 1)
			{
				setTitle("");
				setSubtitle("" + _documentEntity.getDocumentDetailsListCount());
			}
			else
			{
				setTitle(_windowMainTitle);
				setSubtitle(_wizard.getCurrentStepTitle());
			}
		}
	};

	/**
	 * Saves only when the header validates, then persists and closes the screen; otherwise it
	 * shows the document's message if there is one. Called by the wizard's save action and after
	 * the summary returns.
	 */
	private void onSaveClick() throws Exception
	{
		if (_documentEntity.validateDocHeader())
		{
			_documentEntity.saveDocument();
			_documentEntity.persist();
			finish();
		}
		else
		{
			if (_documentEntity.getMessage().length() > 0)
			{
				showMessageDialog("Ostrzeżenie", _documentEntity.getMessage(), null, "Wróć", R.drawable.toast_warning_ico);
			}
		}
	}
}
