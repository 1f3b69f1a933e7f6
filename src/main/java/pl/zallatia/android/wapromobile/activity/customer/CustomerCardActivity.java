/*
 * Shows one customer's record as a tabbed card and sends follow-up actions from it to other
 * windows. onCreate reads the customer, its attributes and display flags from container data that
 * the opener left on the application object, builds the tab pages, and from then on each tab
 * selection runs fillPage. fillPage moves one shared header view onto the chosen page, builds that
 * page's lists on the first visit and refreshes them on later ones. Menu items and list clicks
 * hand ids to other windows through the same application container and set a changed flag, so
 * onResume reloads the customer and refills the current page on return. The card also starts GPS
 * jobs for the customer and the visit, optionally on a repeating timer between onStart and onStop,
 * and can check the VAT number against the VIES web service on a worker thread.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SpannableTextUtils;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Controls.Tab.Tab;
import ZallaTia.Controls.Tab.TabPage;
import ZallaTia.Controls.Tab.TabsStyle;
import ZallaTia.Controls.VerticalSpacer;
import ZallaTia.Data.DataRow;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.FakeStepActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.ConfirmDialog;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.AttributeList;
import pl.zallatia.android.wapromobile.control.CardActivityHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.CustomerAttributes;
import pl.zallatia.android.wapromobile.entity.dictionary.RouteKind;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.gps.GeoloactionDefinition;
import pl.zallatia.android.wapromobile.entity.gps.GeolocationExecutionPoint;
import pl.zallatia.android.wapromobile.entity.gps.GeolocationMode;
import pl.zallatia.android.wapromobile.entity.gps.GeolocationType;
import pl.zallatia.android.wapromobile.entity.gps.GpsJobComplete;
import pl.zallatia.android.wapromobile.entity.gps.GpsSupport;
import pl.zallatia.android.wapromobile.entity.gps.GpsSupportManager;
import pl.zallatia.android.wapromobile.entity.gps.GpsSupportProcessor;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.route.RouteDetailRepository;
import pl.zallatia.android.wapromobile.utils.BinaryService;
import pl.zallatia.android.wapromobile.utils.Validate;
import pl.zallatia.android.wapromobile.utils.manager.GeoManager;

/**
 * Activity for the customer card; step and review state (_title, _isReview, _stepsCount,
 * _currentStepIndex), the permission request codes and helpers such as showToast, lacksPermissions
 * and addGpsSupport come from its base classes, while the page and GPS state of the card live in
 * the fields below.
 */
public class CustomerCardActivity extends FakeStepActivity {
    // <editor-fold defaultstate="collapsed" desc="Fields">
    private final static String CHECK_VIES = "Sprawdź VAT w systemie VIES";

    /**
     * Captions of the rows built by createLocalizePanel on the address page.
     * setCustomerGeolocationText picks ACTUALIZE_GEOLOCALIZATION when the customer already has
     * stored coordinates and SAVE_GEOLOCALIZATION otherwise, so the customer row's text follows
     * isLocalized.
     */
    private final static String LOCALIZE_CUSTOMER_ON_MAP = "Lokalizuj kontrahenta na mapie";
    private final static String SAVE_VISIT_GEOLOCALIZATION = "Zapisz pozycję GPS wizyty";
    private final static String SAVE_GEOLOCALIZATION = "Lokalizuj pozycję GPS kontrahenta";
    private final static String ACTUALIZE_GEOLOCALIZATION = "Zaktualizuj pozycję GPS kontrahenta";

    /**
     * Keys under which prepareTabPagesNext registers pages with _tab and which getCurrentPage
     * tests with isTabSelected to map the selection back to a PageType. A key must be identical in
     * both places; PageDeliveryAddress serves as both key and visible indicator, while the
     * verification tab shows PageAdditionalData but is keyed by AdditionalData.
     */
    private final String PageInfoName = "INFO";
    private final String PageDetailsName = "DETAIL";
    private final String PageContactName = "CONTACT";
    private final String PageContactPersonsName = "CONTACT_PERSONS";
    private final String PageDeliveryAddress = "Dostawy";
    private final String PageSaleName = "SALE";
    private final String PageBankAccountsName = "BANK_ACCOUNTS";
    private final String PageAdditionalData = "Weryfikacja";
    private final String AdditionalData = "ADD_DATA";


    /**
     * Visible tab indicators, plus the header captions that fillPage passes to CardActivityHelper
     * for the contact-person, delivery-address and bank-account lists.
     */
    private final String PageInfoTitle = "Aktywności";
    private final String PageDetailsTitle = "Szczegóły";
    private final String PageContactTitle = "Adres";
    private final String PageContactPersonsTitle = "Kontakt";
    private final String ListContactPersonsTitle = "Osoby kontaktowe";
    private final String ListDeliveryAddressTitle = "Dostawy";
    private final String PageTradeTitle = "Handel";
    private final String PageBankAccountsTitle = "Konta";
    private final String ListBankAccountsTitle = "Rachunki bankowe";

    /**
     * Tile captions; the embedded newline splits a caption over two lines inside the tile button.
     */
    private static final String TileDocumentTradeDescription = "Dokumenty\nhandlowe";
    private static final String TileDocumentOrderDescription = "Zamówienia";
    private static final String TileDocumentOrderProducerDescription = "Zamówienia\nzewnętrzne";
    private static final String TileDocumentWarehouseDescription = "Dokumenty\nmagazynowe";
    private static final String TileDocumentFinancialDescription = "Dokumenty\nfinansowe";
    private static final String TileDocumentBillDescription = "Rozrachunki";
    private static final String TileSurveyDescription = "Ankiety";

    /**
     * Toast texts shown instead of opening a child window or the bill list when the customer is
     * flagged as deleted.
     */
    private static final String messageCannotViewBills = "Nie można przeglądać rozrachunków usuniętego kontrahenta.";
    private static final String messageCannotEditDocument = "Nie można edytować usuniętego kontrahenta.";
    private static final String messageCannotEditDelAddress = "Nie można edytować adresów usuniętego kontrahenta.";
    private static final String messageCannotEditCustBank = "Nie można edytować kont bankowych usuniętego kontrahenta.";
    private static final String messageCannotEditCustContact = "Nie można edytować kontaktów usuniętego kontrahenta.";

    /**
     * Texts for the dialogs raised by askForDelete, askForAnonymisation and askForUnDelete; the
     * titles are also used by the dialogs that tryDeleteCustomer and tryCustomerAnonymisation show
     * with the message filled by canDelete.
     */
    private static final String CustomerDeleteMessage = "Czy chcesz usunąć wybranego kontrahenta?";
    private static final String CustomerAnonymisateMessage = "Czy chcesz dokonać anonimizacji kontrahenta? Ta operacja jest nieodwracalna!";
    private static final String CustomerUnDeleteMessage = "Czy na pewno odzyskać kontrahenta?";
    private static final String CustomerUnDeleteTitle = "Przywracanie kontrahenta";
    private static final String DeleteCustomerTitle = "Potwierdzenie usunięcia";
    private static final String AnonymisateCustomerTitle = "Potwierdzenie anonimizacji";

    /**
     * Menu item ids added by onPrepareOptionsMenu and dispatched by the switch in
     * onOptionsItemSelected, which requires them to be distinct; an id matching none of them goes
     * to the base class.
     */
    private final static String MenuCustomerEditLabel = "Edytuj";
    private final static int MenuCustomerEdit = 100;

    private final static String MenuCustomerDeleteLabel = "Usuń";
    private final static int MenuCustomerDelete = 101;

    private final static String MenuCustomerUnDeleteLabel = "Przywróć";
    private final static int MenuCustomerUnDelete = 102;

    private final static String MenuCustomerAnonymisationLabel = "Anonimizuj";
    private final static int MenuCustomerAnonymisation = 111;

    private final static String MenuCustomerContactAddLabel = "Dodaj osobę kontaktową";
    private final static int MenuCustomerContactAdd = 200;

    private final static String menuBankAccountAddLabel = "Dodaj rachunek bankowy";
    private final static int MenuBankAccountAdd = 300;

    private final static String menuDeliveryAddressAddLabel = "Dodaj adres dostawy";
    private final static int MenuDeliveryAddressAdd = 400;

    /**
     * Parallel arrays indexed by tile position 0 to 6: createButtonsForCustomGrid takes the icon
     * id passed to BinaryService.getDrawable and the caption from the same index, gives the button
     * that index as its view id, and doAction maps the id back to a window. Reordering one array
     * without the other and without the switch cases pairs the wrong icon, caption or target.
     */
    private final Integer[] _buttonsIconsId = new Integer[]{100, 101, 102, 103, 104, 105, 107};
    private final String[] _buttonsLabels = new String[]{TileDocumentTradeDescription, TileDocumentOrderDescription, TileDocumentOrderProducerDescription, TileDocumentWarehouseDescription, TileDocumentFinancialDescription, TileDocumentBillDescription, TileSurveyDescription};
    /**
     * Loop bound in createButtonsForCustomGrid; it equals the length of both arrays above, and a
     * larger value would index past their ends.
     */
    private static final int MAX_BUTTONS_ICONS = 7;

    /**
     * Pages whose content views already exist. fillPage creates lists and tiles on a page's first
     * visit and only refreshes them afterwards, then records the page here; a page skipped for
     * missing access is not recorded.
     */
    private ArrayList<PageType> _pagesFilled = new ArrayList<PageType>();
    private Bundle _savedInstanceState;

    /**
     * Current customer, replaced by a fresh Customer.find(_customerId) in onResume after a child
     * window and when the customer GPS job completes; the delete, anonymise and restore actions
     * persist their changes through it.
     */
    private Customer _customer = null;
    /**
     * Optional attributes entity from the container data; when null the detail list is filled from
     * the customer alone.
     */
    private CustomerAttributes _customerAttributes = null;
    /**
     * Tab control created in prepareTabPages; getCurrentPage treats a null value as a card that
     * was never set up.
     */
    private Tab _tab = null;
    /**
     * One header view inflated once and moved between pages: fillPage detaches it from its last
     * parent and inserts it at index 0 of the page being shown.
     */
    private View _customerCardHeader = null;
    /**
     * Extra rows that fillPage inserts at index 1 under the header on the address and verification
     * pages, recreated whenever _isHeaderFilled is false.
     */
    private View _localizePanel = null;
    private View _checkVIESPanel = null;
    /**
     * True once the header labels hold the current customer's data; onResume clears it after a
     * child window so the header and both panels are rebuilt from the reloaded customer.
     */
    private boolean _isHeaderFilled = false;
    private AttributeList _addressList;

    /**
     * Set by the menu actions and list clicks that open an edit or card window or change the
     * customer; see setIsDataChanged and onResume. The document tiles do not set it.
     */
    private boolean _isDataChanged = false;
    /**
     * Lists created on the first fillPage of their page and reused for refreshes; they stay null
     * until that page has been shown, so code reading them assumes the visit happened.
     */
    private MultiRowList _contactList = null;
    private MultiRowList _bankAccountList = null;
    private AttributeList _addInfo_list = null;
    private MultiRowList _deliveryAddressList = null;
    /**
     * Built on the first geolocation request of each kind and reused; every request wraps it in a
     * new GpsSupportProcessor.
     */
    private GpsSupport _gpsSupportCustomer = null;
    private GpsSupport _gpsSupportVisit = null;
    /**
     * Minutes between automatic visit geolocations; the default 10 gives 10 * 60 * 1000 = 600000
     * ms in timerLocalizeTask. isCycleGeolocalize overwrites it from a parameter when one is set.
     */
    private int _geoTimeInterval = 10;
    /**
     * Created at the end of a successful setup in onCreate; onStart and onStop skip the timer
     * while it is null.
     */
    private Handler timerLocalizeHandler = null;
    /**
     * Name label of the header, looked up once; SetLabelStrike on it marks the customer as deleted
     * or restored.
     */
    private Label customerName = null;
    private Context _context;
    /**
     * Row and label of the customer geolocation entry, created only when the
     * RequestCustomerGeolocation parameter is true.
     */
    private RelativeLayout _geolocalizeCustomerButton;
    private Label _infoLabelGeolocationCustomer;
    /**
     * Whether the card was opened for a visit; read from container data only when the IsVisit
     * value is present, otherwise false. It gates the visit geolocation row, the immediate
     * geolocation in onCreate and the periodic timer.
     */
    private Boolean _isVisit = false;
    /**
     * Icons whose background turns green or red when a GPS job reports success or failure; null
     * when their row was not built.
     */
    private ImageView imageWithVisit;
    private ImageView imageWithCustomer;
    /**
     * Customer id copied in onCreate; used to reload the customer and as the key handed to child
     * windows and list queries.
     */
    private Integer _customerId;
    /**
     * Access repository cached by canShowButton for the tile checks.
     */
    private AccessDefinitionRepository _access;

    private final static int _tileHorizontalPadding = DisplayMeasure.getInstance().scalePixelLength(14);
    private final static int _tileVerticalPadding = DisplayMeasure.getInstance().scalePixelLength(14);
    // </editor-fold>

    enum PageType {
        /**
         * One value per tab key; getCurrentPage maps the selected key to these and fillPage
         * switches on them. INFO_PAGE, CONTACT_PERSONS_PAGE and BANK_ACCOUNTS_PAGE exist as tabs
         * only in review mode.
         */
        INFO_PAGE,
        DETAIL_PAGE,
        CONTACT_PAGE,
        CONTACT_PERSONS_PAGE,
        DELIVERY_ADDRESSES_PAGE,
        TRADE_PAGE,
        BANK_ACCOUNTS_PAGE,
        ADD_INFO
    }

    // <editor-fold defaultstate="collapsed" desc="Events">

    private OnSelectedChanged _selectedChanged = new OnSelectedChanged() {

        @Override
        public void selectedChanged() throws Exception {
            // Refills the newly selected page; when no known key is selected getCurrentPage
            // returns null and nothing is filled.
            PageType pageType = getCurrentPage();

            if (pageType != null)
                fillPage(pageType, _customer);
        }
    };

    /**
     * Attached to the contact list only in review mode; it opens the selected contact's card.
     */
    private OnItemClicked _onContactClicked = new OnItemClicked() {

        @Override
        public void itemClicked(int index) throws Exception {
            showCustomerContactCard();
        }
    };

    /**
     * Attached to the delivery address list in every mode; it opens the selected address card.
     */
    private OnItemClicked _onDeliveryAddressClicked = new OnItemClicked() {

        @Override
        public void itemClicked(int index) throws Exception {
            showDeliveryAddressCard();
        }
    };

    /**
     * Attached to the bank account list only in review mode; it opens the selected account card.
     */
    private OnItemClicked _onAccountClicked = new OnItemClicked() {

        @Override
        public void itemClicked(int index) throws Exception {
            showCustomerBankAccountCard();
        }
    };

    private View.OnClickListener onClickLocalizeOnMap = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            localizeOnMap();
        }
    };

    /**
     * Exceptions from checkVIES, including an interrupted wait, are printed as a stack trace
     * rather than passed to ExceptionHandler.
     */
    private View.OnClickListener _checkVIESOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                checkVIES();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Customer geolocation started from its row on the address page; processCustomerGeolocalize
     * builds its request with the WithConfirmation mode.
     */
    private View.OnClickListener onClickGeolocalizeCustomer = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                processCustomerGeolocalize();
            } catch (Exception e) {
            }
        }
    };

    /**
     * Tapping the visit row geolocates with confirmation, unlike the silent runs from onCreate and
     * the timer.
     */
    private View.OnClickListener onClickGeolocalizeVisit = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                processVisitGeolocalize(GeolocationMode.WithConfirmation);
            } catch (Exception e) {
            }
        }
    };

    /**
     * The tile's view id is its index in _buttonsIconsId, set in createButtonsForCustomGrid.
     */
    private final View.OnClickListener _onTileClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            doAction(view.getId());
        }
    };

    /**
     * Question dialog shared by askForAnonymisation, askForDelete and askForUnDelete; whichever of
     * them runs first creates it with its own button captions, and later calls reuse that
     * instance.
     */
    private QuestionDialog _closeQuestionDialog = null;
    /**
     * Accept handler of the dialog shown when canDelete returns 2. Route details are removed
     * first, while _customer still supplies the id; deleteCustomer then persists the deletion and
     * calls finish, and the strike-through is applied to the name label afterwards.
     */
    private OnClickListener _deleteCustomerButtonAccept = new OnClickListener() {

        @Override
        public boolean onClick(View view) throws Exception {
            deleteCustomerVisits();
            deleteCustomer();
            SetLabelStrike(customerName, _customer.getDelProposal());
            return true;
        }
    };
    /**
     * Same sequence as the delete handler, but anonymisateCustomer stores del proposal 4 instead
     * of 1; both values are above zero, so SetLabelStrike strikes the name either way.
     */
    private OnClickListener _anonymisateCustomerButtonAccept = new OnClickListener() {

        @Override
        public boolean onClick(View view) throws Exception {
            deleteCustomerVisits();
            anonymisateCustomer();
            SetLabelStrike(customerName, _customer.getDelProposal());
            return true;
        }
    };
    /**
     * Completion callback of visit GPS jobs. It hands the icon update to runOnUiThread so the view
     * is changed on the UI thread whichever thread calls complete; green marks success and red
     * failure.
     */
    private GpsJobComplete _gpsJobCompleteVisit = new GpsJobComplete() {

        @Override
        public void complete() {
            Runnable updateTask = new Runnable() {

                @Override
                public void run() {
                    int iconColor = Color.RED;

                    if (_gpsSupportVisit.getIsSuccesfull()) {
                        iconColor = Color.GREEN;
                    }
                    setImageVisitColor(iconColor);
                }
            };
            ((Activity) _context).runOnUiThread(updateTask);
        }
    };
    /**
     * Completion callback of the customer GPS job. It reloads the customer by id before
     * setCustomerGeolocationText, so the row text and color follow the stored record rather than
     * the copy held since the card opened; a failed reload is handled and the old copy stays in
     * use.
     */
    private GpsJobComplete _gpsJobCompleteCustomer = new GpsJobComplete() {

        @Override
        public void complete() {
            Runnable updateTask = new Runnable() {

                @Override
                public void run() {
                    try {
                        _customer = Customer.find(_customerId);
                    } catch (Exception exception) {
                        ExceptionHandler.handleException(exception);
                    }
                    setCustomerGeolocationText();

                    int iconColor = Color.RED;
                    if (_gpsSupportCustomer.getIsSuccesfull()) {
                        iconColor = Color.GREEN;
                    }
                    setImageCustomerColor(iconColor);
                }
            };
            ((Activity) _context).runOnUiThread(updateTask);
        }
    };

    /**
     * Periodic visit geolocation. The task re-posts itself after _geoTimeInterval minutes even
     * when processVisitGeolocalize throws, because the exception is caught before postDelayed;
     * onStop removes the pending post and onStart starts a new chain.
     */
    private Runnable timerLocalizeTask = new Runnable() {

        @Override
        public void run() {
            try {
                processVisitGeolocalize(GeolocationMode.WithoutConfirmation);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
            timerLocalizeHandler.postDelayed(timerLocalizeTask, _geoTimeInterval * 60 * 1000);
        }
    };

    // </editor-fold>

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads everything the card needs from the container data stored on the application under
        // WindowType.CustomerCard. With no container data nothing is built; when a step throws,
        // the remaining steps are skipped and the exception goes to ExceptionHandler.
        super.onCreate(savedInstanceState);
        this.setDisplayHomeAsUpEnabled(true);
        _context = this;
        _savedInstanceState = savedInstanceState;
        WaproMobileApplication application = (WaproMobileApplication) getApplication();
        EntityData containerData = (EntityData) application.getContainerData(WindowType.CustomerCard.getValue());

        if (containerData != null) {
            Entity entityCustomer = new Entity(EntityType.Customer.getValue());
            Entity entityCustomerAttributes = new Entity(EntityType.CustomerAttributes.getValue());

            try {
                // Takes the first Customer and CustomerAttributes elements of the container;
                // Validate.notNull stops setup when no customer was supplied.
                _customer = (Customer) containerData.getFirstElement(entityCustomer);
                _customerAttributes = (CustomerAttributes) containerData.getFirstElement(entityCustomerAttributes);
                Validate.notNull(_customer);
                _customerId = _customer.getCustomerId();
                // Title, IsReview, StepsCount and CurrentStepIndex are read from the customer
                // entity of the same container and cast to their expected types; a missing or
                // differently typed value fails here and is handled below.
                _title = (String) containerData.getValue(entityCustomer,
                        "Title");
                setWindowTitle(_title);

                _isReview = (Boolean) containerData.getValue(entityCustomer,
                        "IsReview");
                setIsReview(_isReview);

                _stepsCount = (Integer) containerData.getValue(entityCustomer,
                        "StepsCount");

                _currentStepIndex = (Integer) containerData.getValue(entityCustomer,
                        "CurrentStepIndex");

                // IsVisit is optional, so its presence is checked first and _isVisit keeps false
                // otherwise.
                if (containerData.isEntityValueFromDataCollection("IsVisit", entityCustomer)) {
                    _isVisit = (Boolean) containerData.getValue(entityCustomer, "IsVisit");
                }

                // Tabs are built after _isReview is set because prepareTabPagesNext decides from
                // it which pages exist.
                prepareTabPages();
                // The step indicator is set only outside review mode.
                if (!_isReview) {
                    setStepsCount(_stepsCount);
                    setCurrentStepIndex(_currentStepIndex);
                }

                // RequestVisitGeolocation, default 1, selects how visits are geolocated: 1 adds a
                // visit row to the address page in createLocalizePanel, 2 geolocates once right
                // here without confirmation, and 3 runs the periodic task started in onStart. Each
                // applies only when the card was opened for a visit.
                Integer processing = (Integer) ParameterManager.getInteger(ParameterType.RequestVisitGeolocation, 1);
                if (processing != null) {
                    if (processing.equals(2) && _isVisit) {
                        processVisitGeolocalize(GeolocationMode.WithoutConfirmation);
                    }
                }
                afterInitialization();
                // Created last, so an earlier failure leaves it null and the periodic task is
                // never posted.
                timerLocalizeHandler = new Handler();
            } catch (LibraryException exception) {
                ExceptionHandler.handleException(exception);
            } catch (Exception exception) {
                ExceptionHandler.handleException(exception);
            }
        }
    }

    @Override
    public void onResume() {
        // Refreshes only after this card opened a child window or changed the customer. The flag
        // is cleared first, the header is marked stale, and the customer is reloaded by id before
        // the current page is refilled with it.
        super.onResume();

        if (getIsDataChanged()) {
            setIsDataChanged(false);
            _isHeaderFilled = false;

            try {

                if (_customerId != null) {
                    _customer = Customer.find(_customerId);
                }
                fillPage(getCurrentPage(), _customer);
            } catch (Exception exception) {
                ExceptionHandler.handleException(exception);
            }
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Page">

    private boolean canShowPage() throws Exception {
        // Read access to the customer trade data decides whether the trade and bank account tabs
        // are created in prepareTabPagesNext and is checked again each time fillPage shows them.
        AccessDefinitionRepository repository = new AccessDefinitionRepository(null);
        return repository.CheckAccessDefinition(AccessCode.KKontrahenciDaneHandlowe, AccessRange.KOdczyt, null,
                null);
    }

    /**
     * Shows one page for the given customer: it moves the shared header onto the page, fills the
     * header once per refresh cycle, then builds or refreshes the page's own content and records
     * the page in _pagesFilled. The customer passed in feeds the header and the attribute lists,
     * while the list pages query by _customerId.
     */
    private void fillPage(PageType pageType, Customer customer) throws Exception {
        // Inflated once with no parent; the same view is reused on every page.
        if (_customerCardHeader == null) {
            final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            _customerCardHeader = inflater.inflate(R.layout.customer_card_header, null);
        }

        // A view can have only one parent, so the header is removed from the page it last sat on
        // before it is added to another one.
        LinearLayout parent = (LinearLayout) _customerCardHeader.getParent();

        if (parent != null)
            parent.removeView(_customerCardHeader);

        LinearLayout page = null;

        // Each case inserts the header at index 0 of the page layout and, except on the activities
        // and verification pages, scrolls the ScrollView that wraps the page layout back to the
        // top.
        switch (pageType) {
            case INFO_PAGE:
                page = (LinearLayout) findViewById(R.id.customerCardInformationLayout);
                page.addView(_customerCardHeader, 0);
                break;
            case DETAIL_PAGE:
                page = (LinearLayout) findViewById(R.id.customerCardDetailLayout);
                page.addView(_customerCardHeader, 0);
                ScrollView scroll = (ScrollView) page.getParent();
                scroll.fullScroll(View.FOCUS_UP);
                break;
            case ADD_INFO:
                page = (LinearLayout) findViewById(R.id.customerCardAddDataLayout);
                page.addView(_customerCardHeader, 0);
                // The VIES panel is rebuilt when it does not exist yet or the header is stale; the
                // old panel is removed from the layout the header was just detached from, and the
                // new one goes at index 1 under the header.
                if (_checkVIESPanel == null || !_isHeaderFilled) {
                    if (_checkVIESPanel != null && parent != null) parent.removeView(_checkVIESPanel);
                    _checkVIESPanel = createCheckInVIESPanel();
                    page.addView(_checkVIESPanel, 1);
                }
                break;
            case CONTACT_PAGE:
                page = (LinearLayout) findViewById(R.id.customerCardContactLayout);
                page.addView(_customerCardHeader, 0);
                // Same rule for the localize panel, so its texts and geolocation rows are
                // recreated after onResume reloads the customer.
                if (_localizePanel == null || !_isHeaderFilled) {
                    if (_localizePanel != null && parent != null) parent.removeView(_localizePanel);
                    _localizePanel = createLocalizePanel();
                    page.addView(_localizePanel, 1);
                }
                ScrollView scroll1 = (ScrollView) page.getParent();
                scroll1.fullScroll(View.FOCUS_UP);
                break;
            case CONTACT_PERSONS_PAGE:
                page = (LinearLayout) findViewById(R.id.customerCardContactPersonsLayout);
                page.addView(_customerCardHeader, 0);
                ScrollView scroll2 = (ScrollView) page.getParent();
                scroll2.fullScroll(View.FOCUS_UP);
                break;
            case DELIVERY_ADDRESSES_PAGE:
                page = (LinearLayout) findViewById(R.id.customerCardDeliveryAddressLayout);
                page.addView(_customerCardHeader, 0);
                ScrollView scrollAddres = (ScrollView) page.getParent();
                scrollAddres.fullScroll(View.FOCUS_UP);
                break;
            case TRADE_PAGE:
                // Without read access to trade data the method returns before the header is filled
                // and before the page is recorded as filled, so the check repeats on the next
                // visit.
                if (!canShowPage())
                    return;
                page = (LinearLayout) findViewById(R.id.customerCardTradeLayout);
                page.addView(_customerCardHeader, 0);
                ScrollView scroll3 = (ScrollView) page.getParent();
                scroll3.fullScroll(View.FOCUS_UP);
                break;
            case BANK_ACCOUNTS_PAGE:
                if (!canShowPage())
                    return;
                page = (LinearLayout) findViewById(R.id.customerBankAccountsLayout);
                page.addView(_customerCardHeader, 0);
                ScrollView scroll4 = (ScrollView) page.getParent();
                scroll4.fullScroll(View.FOCUS_UP);
                break;
            default:
                break;
        }

        // Header labels are filled once and then skipped until onResume clears _isHeaderFilled.
        if (!_isHeaderFilled) {
            if (customerName == null)
                customerName = (Label) this.findViewById(R.id.customerNameLabel);

            customerName.setText(customer.getName());
            customerName.setTextColor(Color.BLACK);
            customerName.setTextSize(14.7f);
            customerName.setTypeface(Typeface.BOLD);

            SetLabelStrike(customerName, customer.getDelProposal());

            Label customerCity = (Label) this.findViewById(R.id.customerCity);
            customerCity.setSingleLine(true);
            customerCity.setLines(1);

            // Null parts become empty, so city "Town", street "Main" and number "5" give "Town,
            // Main 5", while a null city drops both the name and its comma.
            String cityValue = customer.getCity() == null ? "" : customer.getCity() + ", ";
            String streetValue = customer.getStreet() == null ? "" : customer.getStreet() + " ";
            String street2Value = customer.getLocumNumber() != null ? customer.getLocumNumber() : "";

            SpannableStringBuilder text = new SpannableStringBuilder();
            CharSequence formatedText = SpannableTextUtils.createFormatedText(cityValue, Color.BLACK, 12.f, Typeface.NORMAL);
            text.append(formatedText);

            formatedText = SpannableTextUtils.createFormatedText(streetValue + street2Value, Color.BLACK, 12.f, Typeface.NORMAL);
            text.append(formatedText);

            customerCity.setTextValue(text);

            // The route kind line is set only when a route kind is found for the customer's id;
            // otherwise the label keeps what the layout gives it.
            RouteKind routeKind = RouteKind.find(customer.getRouteKindId());

            if (routeKind != null) {
                SpannableStringBuilder routeKindLabel = new SpannableStringBuilder();
                formatedText = SpannableTextUtils.createFormatedText("Domyślny rodzaj wizyty: ", Color.BLACK, 12.f, Typeface.NORMAL);
                routeKindLabel.append(formatedText);
                formatedText = SpannableTextUtils.createFormatedText(routeKind.getRouteName(), Color.BLACK, 12.f, Typeface.BOLD);
                routeKindLabel.append(formatedText);
                Label labelRouteKind = (Label) this.findViewById(R.id.customerRouteKind);
                labelRouteKind.setSingleLine(false);
                labelRouteKind.setLines(2);
                labelRouteKind.setTextValue(routeKindLabel);
            }

            _isHeaderFilled = true;
        }

        // repositoryParams and entityParams carry the customer for the attribute lists in the
        // second switch.
        EntityData repositoryParams = new EntityData();
        Entity entityParams = new Entity(EntityType.Customer.getValue());
        switch (pageType) {
            case INFO_PAGE:

                // Tiles are built once. They are dealt into two columns by position among the
                // shown tiles: with all seven shown, count runs 1 to 7, so the first, third, fifth
                // and seventh go left and the second, fourth and sixth go right. A hidden tile
                // shifts every later tile to the other column.
                if (!_pagesFilled.contains(pageType)) {
                    LinearLayout buttonsLayout = new LinearLayout(this);
                    buttonsLayout.setOrientation(LinearLayout.VERTICAL);
                    buttonsLayout.setGravity(Gravity.CENTER);

                    LinearLayout buttonsLayout2 = new LinearLayout(this);
                    buttonsLayout2.setOrientation(LinearLayout.VERTICAL);
                    buttonsLayout2.setGravity(Gravity.CENTER);

                    List<Button> buttonsForGrid = this.createButtonsForCustomGrid();
                    int count = 1;
                    for (Button button : buttonsForGrid) {
                        if (count % 2 != 0)
                            buttonsLayout.addView(button);
                        else
                            buttonsLayout2.addView(button);
                        count++;
                    }

                    LinearLayout mainButtonsLayout = new LinearLayout(this);
                    mainButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);
                    mainButtonsLayout.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // These margins are raw pixels, not scaled through DisplayMeasure like the
                    // tile size.
                    params.setMargins(20, 0, 20, 0);
                    mainButtonsLayout.addView(buttonsLayout, params);
                    mainButtonsLayout.addView(buttonsLayout2, params);
                    page.addView(mainButtonsLayout);
                }
                break;
            case CONTACT_PERSONS_PAGE:
                // Parameters are rebuilt on every visit so each refresh queries by the current
                // _customerId.
                EntityData listParams = new EntityData();
                Entity entityContactPerson = new Entity(EntityType.CustomerContact.getValue());
                listParams.setValue(entityContactPerson, "CustomerId", this._customerId);

                if (!_pagesFilled.contains(pageType)) {
                    // The last argument is the inverse of _isReview; item clicks are wired to open
                    // the contact card only in review mode.
                    _contactList = CardActivityHelper.createListFromRepository(this,
                            RepositoryType.CustomerContactList, ListContactPersonsTitle, !_isReview);

                    page.addView(_contactList);

                    if (_isReview)
                        _contactList.setOnItemClicked(_onContactClicked);

                }
                _contactList.refresh(listParams);
                break;
            case DELIVERY_ADDRESSES_PAGE:
                EntityData params = new EntityData();
                Entity entity = new Entity(EntityType.DeliveryAddress.getValue());
                params.setValue(entity, "CustomerId", this._customerId);

                // The delivery address list is created with false as its last argument and is
                // clickable in every mode.
                if (!_pagesFilled.contains(pageType)) {
                    _deliveryAddressList = CardActivityHelper.createListFromRepository(this,
                            RepositoryType.DeliveryAddressList, ListDeliveryAddressTitle, false);
                    page.addView(_deliveryAddressList);

                    _deliveryAddressList.setOnItemClicked(_onDeliveryAddressClicked);
                }
                _deliveryAddressList.refresh(params);
                break;
            case BANK_ACCOUNTS_PAGE:
                EntityData listParams2 = new EntityData();
                Entity entityBankAcount = new Entity(EntityType.CustomerBankAccount.getValue());
                listParams2.setValue(entityBankAcount, "CustomerId", this._customerId);

                if (!_pagesFilled.contains(pageType)) {
                    _bankAccountList = CardActivityHelper.createListFromRepository(this,
                            RepositoryType.CustomerBankAccountList, ListBankAccountsTitle, !_isReview);
                    page.addView(_bankAccountList);

                    if (_isReview)
                        _bankAccountList.setOnItemClicked(_onAccountClicked);
                }
                _bankAccountList.refresh(listParams2);
                break;
            // The detail list comes from the inflated layout; when it is absent the page is still
            // recorded as filled. Customer attributes join the parameters only when they were
            // supplied.
            case DETAIL_PAGE:
                AttributeList _detail_list = (AttributeList) this.findViewById(R.id.customerDetailInformationList);
                if (_detail_list != null) {
                    repositoryParams.addEntityElement(entityParams, customer);
                    if (this._customerAttributes != null)
                        repositoryParams.addEntityElement(new Entity(
                                EntityType.CustomerAttributes.getValue()),
                                this._customerAttributes);

                    // The first visit fills the list from its repository; later visits, including
                    // those after onResume, only refresh it with the new parameters.
                    if (_pagesFilled.contains(pageType)) {
                        _detail_list.refresh(repositoryParams);
                    } else {
                        _detail_list.showHeader(false);
                        _detail_list.fillList(new RepositoryIdentity(RepositoryType.DataCustomerCardDetail.getValue()), 1, repositoryParams, true);
                    }
                }
                break;
            case TRADE_PAGE:
                AttributeList _tradeList = (AttributeList) this.findViewById(R.id.customerTradeInformationList);
                if (_tradeList != null) {
                    repositoryParams.addEntityElement(entityParams, customer);
                    if (_pagesFilled.contains(pageType)) {
                        _tradeList.refresh(repositoryParams);
                    } else {
                        _tradeList.showHeader(false);
                        _tradeList.fillList(new RepositoryIdentity(RepositoryType.DataCustomerCardSale.getValue()), 1, repositoryParams, true);
                    }
                }

                // The blockade list on the same page follows the same first-fill-then-refresh rule
                // with the same parameters.
                _tradeList = (AttributeList) this.findViewById(R.id.customerBlockadeList);
                if (_tradeList != null) {
                    repositoryParams.addEntityElement(entityParams, customer);
                    if (_pagesFilled.contains(pageType)) {
                        _tradeList.refresh(repositoryParams);
                    } else {
                        _tradeList.showHeader(false);
                        _tradeList.fillList(new RepositoryIdentity(RepositoryType.DataCustomerCardBlockade.getValue()), 1, repositoryParams, true);
                        break;
                    }
                }
                break;
            case CONTACT_PAGE:
                repositoryParams.addEntityElement(entityParams, customer);

                // The address list is created in code and appended after the header and the
                // localize panel; refresh also runs right after fillList on the first visit.
                if (!_pagesFilled.contains(pageType)) {
                    _addressList = new AttributeList(this, BinaryService.getInstance());
                    page.addView(_addressList);
                    _addressList.showHeader(false);
                    _addressList.fillList(new RepositoryIdentity(RepositoryType.DataCustomerCardAddress.getValue()), 1, repositoryParams, true);
                }
                _addressList.refresh(repositoryParams);
                break;
            case ADD_INFO:
                repositoryParams.addEntityElement(entityParams, customer);

                // Same pattern for the verification list. checkVIES later refreshes this list; the
                // VIES row that starts it lives on this page, so the list exists by then.
                if (!_pagesFilled.contains(pageType)) {
                    _addInfo_list = new AttributeList(this, BinaryService.getInstance());
                    page.addView(_addInfo_list);
                    _addInfo_list.showHeader(false);

                    _addInfo_list.fillList(new RepositoryIdentity(RepositoryType.DataCustomerVerificationList.getValue()), 1, repositoryParams, true);
                }
                _addInfo_list.refresh(repositoryParams);
                break;
        }

        // Pages that returned early for missing access never reach this line.
        if (!_pagesFilled.contains(pageType))
            _pagesFilled.add(pageType);
    }

    /**
     * Builds a spacer plus one padded row whose whole area is clickable and runs checkVIES; the
     * bold caption is left-aligned, and the second setTextColor leaves it dark red.
     */
    private View createCheckInVIESPanel() {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(new VerticalSpacer(this));

        RelativeLayout internal = new RelativeLayout(this);
        internal.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        DisplayMeasure dm = DisplayMeasure.getInstance();
        int basePadding = dm.scalePixelLength(10);
        internal.setPadding(basePadding, basePadding, basePadding, basePadding);
        internal.setOnClickListener(_checkVIESOnClickListener);

        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        Label infoLabel = new Label(this);
        RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        infoLabel.setLayoutParams(relativeLayout);
        SpannableString styledText = new SpannableString(CHECK_VIES);
        styledText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, styledText.length(), 0);
        infoLabel.setText(styledText);
        infoLabel.setTextColor(Color.BLACK);
        infoLabel.setTextSize(12f);
        infoLabel.setGravity(Gravity.START);
        infoLabel.setTextColor(Color.rgb(138, 13, 50));

        internal.addView(infoLabel);

        linearLayout.addView(internal);

        return linearLayout;

    }

    /**
     * Builds the address page's action panel: a map localization row always, a customer
     * geolocation row when RequestCustomerGeolocation is true, and a visit geolocation row when
     * RequestVisitGeolocation is 1 and the card was opened for a visit. Each row is a
     * RelativeLayout with the icon on the right and the label placed LEFT_OF it.
     */
    private View createLocalizePanel() throws Exception {

        LinearLayout linearLayoutMain = new LinearLayout(this);
        linearLayoutMain.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayoutMain.setOrientation(LinearLayout.VERTICAL);
        linearLayoutMain.addView(new VerticalSpacer(this));

        RelativeLayout internal = new RelativeLayout(this);
        internal.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        DisplayMeasure dm = DisplayMeasure.getInstance();
        int basePadding = dm.scalePixelLength(10);
        internal.setPadding(basePadding, basePadding, basePadding, basePadding);
        internal.setOnClickListener(onClickLocalizeOnMap);

        ImageView image = new ImageView(this);
        image.setScaleType(ScaleType.CENTER);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        image.setLayoutParams(layoutParams2);
        image.setImageResource(R.drawable.ico_compass);
        int imageHorizontalPadding = dm.scalePixelLength(5);
        image.setPadding(imageHorizontalPadding, 0, imageHorizontalPadding, 0);
        // Ids 2, 3 and 4 serve as RelativeLayout anchors for the LEFT_OF rules, so each label
        // stops before its icon; each id must match between an icon and the rule that refers to
        // it.
        image.setId(2);

        Label infoLabel = new Label(this);
        RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relativeLayout.addRule(RelativeLayout.LEFT_OF, 2);
        infoLabel.setLayoutParams(relativeLayout);
        SpannableString styledText = new SpannableString(LOCALIZE_CUSTOMER_ON_MAP);
        styledText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, styledText.length(), 0);
        infoLabel.setText(styledText);
        infoLabel.setTextColor(Color.BLACK);
        infoLabel.setTextSize(12f);
        infoLabel.setGravity(Gravity.START);

        internal.addView(infoLabel);
        internal.addView(image);

        linearLayoutMain.addView(internal);

        // The customer row is optional, and the fields it sets stay null when it is not built,
        // which the color setters check for.
        boolean isLocalized = (boolean) ParameterManager.getBoolean(ParameterType.RequestCustomerGeolocation, false);

        if (isLocalized) {
            linearLayoutMain.addView(new VerticalSpacer(this));

            _geolocalizeCustomerButton = new RelativeLayout(this);
            _geolocalizeCustomerButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            _geolocalizeCustomerButton.setPadding(basePadding, basePadding, basePadding, basePadding);
            _geolocalizeCustomerButton.setOnClickListener(onClickGeolocalizeCustomer);

            imageWithCustomer = new ImageView(this);
            imageWithCustomer.setScaleType(ScaleType.CENTER);
            RelativeLayout.LayoutParams layoutParamsB2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParamsB2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            imageWithCustomer.setLayoutParams(layoutParamsB2);
            imageWithCustomer.setImageResource(R.drawable.ico_person_target);
            int halfHorizontalPadding = dm.scalePixelLength(1);
            imageWithCustomer.setPadding(halfHorizontalPadding, 0, halfHorizontalPadding, 0);
            imageWithCustomer.setId(3);

            _infoLabelGeolocationCustomer = new Label(this);
            RelativeLayout.LayoutParams relativeLayoutB = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            relativeLayoutB.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            relativeLayoutB.addRule(RelativeLayout.LEFT_OF, 3);
            _infoLabelGeolocationCustomer.setLayoutParams(relativeLayoutB);

            // Reads _infoLabelGeolocationCustomer, so the call stays after the label is created.
            setCustomerGeolocationText();

            _infoLabelGeolocationCustomer.setTextSize(12f);
            _infoLabelGeolocationCustomer.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);

            _geolocalizeCustomerButton.addView(_infoLabelGeolocationCustomer);
            _geolocalizeCustomerButton.addView(imageWithCustomer);
            linearLayoutMain.addView(_geolocalizeCustomerButton);
        }

        boolean isVisitLocalized = false;
        // Unlike onCreate and isCycleGeolocalize, a value of 1 here only adds a row that
        // geolocates when tapped.
        Integer processing = (Integer) ParameterManager.getInteger(ParameterType.RequestVisitGeolocation, 1);
        if (processing != null) {
            if (processing.equals(1) && _isVisit) {
                isVisitLocalized = true;
            }
        }

        if (isVisitLocalized) {

            linearLayoutMain.addView(new VerticalSpacer(this));

            RelativeLayout RelativeLayoutVisitGelocation = new RelativeLayout(this);
            RelativeLayoutVisitGelocation.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            RelativeLayoutVisitGelocation.setPadding(basePadding, basePadding, basePadding, basePadding);
            RelativeLayoutVisitGelocation.setOnClickListener(onClickGeolocalizeVisit);

            imageWithVisit = new ImageView(this);
            imageWithVisit.setScaleType(ScaleType.CENTER);

            RelativeLayout.LayoutParams layoutParamsB = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParamsB.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            imageWithVisit.setLayoutParams(layoutParamsB);
            imageWithVisit.setImageResource(R.drawable.ico_person_target);

            int halfHorizontalPadding = dm.scalePixelLength(1);
            imageWithVisit.setPadding(halfHorizontalPadding, 0, halfHorizontalPadding, 0);
            imageWithVisit.setId(4);

            Label infoLabelGeolocationVisit = new Label(this);
            RelativeLayout.LayoutParams relativeLayoutB = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            relativeLayoutB.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            relativeLayoutB.addRule(RelativeLayout.LEFT_OF, 4);
            infoLabelGeolocationVisit.setLayoutParams(relativeLayoutB);

            SpannableString styledTextGeolocation = new SpannableString(SAVE_VISIT_GEOLOCALIZATION);
            styledTextGeolocation.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, styledTextGeolocation.length(), 0);
            infoLabelGeolocationVisit.setText(styledTextGeolocation);
            infoLabelGeolocationVisit.setTextColor(Color.BLACK);
            infoLabelGeolocationVisit.setTextSize(12f);
            infoLabelGeolocationVisit.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);

            RelativeLayoutVisitGelocation.addView(infoLabelGeolocationVisit);
            RelativeLayoutVisitGelocation.addView(imageWithVisit);

            linearLayoutMain.addView(RelativeLayoutVisitGelocation);

        }

        return linearLayoutMain;
    }

    /**
     * The null check covers a card where the visit row was not built.
     */
    private void setImageVisitColor(int color) {
        if (imageWithVisit != null)
            imageWithVisit.setBackgroundColor(color);
    }

    private void setImageCustomerColor(int color) {
        if (imageWithCustomer != null)
            imageWithCustomer.setBackgroundColor(color);
    }

    /**
     * Chooses text and color from isLocalized: black text offering an update when coordinates are
     * stored, dark red text offering a first localization otherwise. The label is used without a
     * null check, so callers run this after the customer row has been built.
     */
    private void setCustomerGeolocationText() {
        boolean mapLocalized = isLocalized();
        SpannableString styledTextGeolocation = new SpannableString(mapLocalized ? ACTUALIZE_GEOLOCALIZATION : SAVE_GEOLOCALIZATION);
        styledTextGeolocation.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, styledTextGeolocation.length(), 0);
        _infoLabelGeolocationCustomer.setText(styledTextGeolocation);
        _infoLabelGeolocationCustomer.setTextColor(mapLocalized ? Color.BLACK : Color.rgb(138, 13, 50));
    }

    /**
     * A null customer counts as not localized; otherwise Customer decides.
     */
    private boolean isLocalized() {
        return _customer == null ? false : _customer.isLocalized();
    }

    /**
     * Adds the pages in display order: activities (review only), details, address, contact persons
     * (review only), delivery addresses, trade (with trade read access), bank accounts (with that
     * access and review mode) and verification. An exception stops adding pages and is handled,
     * leaving the tabs added so far.
     */
    private void prepareTabPagesNext() {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        try {

            TabPage page;
            ScrollView scroll;
            LinearLayout.LayoutParams layoutParams;
            if (_isReview) {
                page = new TabPage(this);
                page.setTitle(getString(R.string.CustomerReviewTitle));
                page.setIndicator(PageInfoTitle);

                scroll = (ScrollView) mInflater.inflate(R.layout.customer_card_information_page, null);
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                scroll.setLayoutParams(layoutParams);
                // Only the activities page passes explicit match-parent parameters when its scroll
                // view is added; the others use addView without them.
                page.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                _tab.addPage(PageInfoName, page);
            }

            page = new TabPage(this);
            page.setIndicator(PageDetailsTitle);
            scroll = (ScrollView) mInflater.inflate(R.layout.customer_card_detail_page, null);
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            scroll.setLayoutParams(layoutParams);
            page.addView(scroll);

            _tab.addPage(PageDetailsName, page);

            page = new TabPage(this);
            page.setIndicator(PageContactTitle);
            scroll = (ScrollView) mInflater.inflate(R.layout.customer_card_contact_page, null);
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            scroll.setLayoutParams(layoutParams);
            page.addView(scroll);
            _tab.addPage(PageContactName, page);

            if (_isReview) {
                page = new TabPage(this);
                page.setIndicator(PageContactPersonsTitle);
                scroll = (ScrollView) mInflater.inflate(R.layout.customer_card_contact_persons_page, null);
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                scroll.setLayoutParams(layoutParams);
                page.addView(scroll);
                _tab.addPage(PageContactPersonsName, page);
            }
            page = new TabPage(this);
            page.setIndicator(PageDeliveryAddress);
            scroll = (ScrollView) mInflater.inflate(R.layout.customer_card_delivery_address_page, null);
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            scroll.setLayoutParams(layoutParams);
            page.addView(scroll);
            _tab.addPage(PageDeliveryAddress, page);

            // Access is checked once and reused for the trade and bank account pages.
            boolean canShowPage = canShowPage();

            if (canShowPage) {
                page = new TabPage(this);
                page.setIndicator(PageTradeTitle);
                scroll = (ScrollView) mInflater.inflate(R.layout.customer_card_trade_page, null);
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                scroll.setLayoutParams(layoutParams);
                page.addView(scroll);
                _tab.addPage(PageSaleName, page);
            }

            if (canShowPage && _isReview) {
                page = new TabPage(this);
                page.setIndicator(PageBankAccountsTitle);
                scroll = (ScrollView) mInflater.inflate(R.layout.customer_card_bank_accounts_page, null);
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                scroll.setLayoutParams(layoutParams);
                page.addView(scroll);
                _tab.addPage(PageBankAccountsName, page);
            }
            page = new TabPage(this);
            page.setIndicator(PageAdditionalData);
            scroll = (ScrollView) mInflater.inflate(R.layout.customer_card_add_data_page, null);
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            scroll.setLayoutParams(layoutParams);
            page.addView(scroll);
            _tab.addPage(AdditionalData, page);
            // Called after the last page is added, so it sees every caption.
            _tab.setTabWidthForText();

        } catch (Exception exception) {
            ExceptionHandler.handleException(exception);
        }
    }

    /**
     * The tab control is created, wired to _selectedChanged and added to the activity content
     * before prepareTabPagesNext fills it.
     */
    private void prepareTabPages() {
        _tab = new Tab(this);
        _tab.addOnSelectedChanged(this._selectedChanged);
        _tab.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _tab.setTabsStyle(TabsStyle.Normal);
        addContent(_tab);

        prepareTabPagesNext();
    }

    /**
     * With no tab control the card was never set up, so a throwaway Tab is assigned, the card is
     * left through onBackPressed and INFO_PAGE is returned to keep callers going. Otherwise the
     * keys are tested in page order, and a selection matching none of them gives null.
     */
    private PageType getCurrentPage() {
        if (_tab == null) {
            this._tab = new Tab(this);
            this.onBackPressed();

            return PageType.INFO_PAGE;
        }
        if (_tab.isTabSelected(PageInfoName))
            return PageType.INFO_PAGE;
        else if (_tab.isTabSelected(PageDetailsName))
            return PageType.DETAIL_PAGE;
        else if (_tab.isTabSelected(PageContactName))
            return PageType.CONTACT_PAGE;
        else if (_tab.isTabSelected(PageContactPersonsName))
            return PageType.CONTACT_PERSONS_PAGE;
        else if (_tab.isTabSelected(PageDeliveryAddress))
            return PageType.DELIVERY_ADDRESSES_PAGE;
        else if (_tab.isTabSelected(PageSaleName))
            return PageType.TRADE_PAGE;
        else if (_tab.isTabSelected(PageBankAccountsName))
            return PageType.BANK_ACCOUNTS_PAGE;
        else if (_tab.isTabSelected(AdditionalData))
            return PageType.ADD_INFO;

        return null;
    }

    /**
     * Reuses the cached repository and asks for read access to one code.
     */
    private boolean canShowButton(AccessCode itemCode) throws LibraryException, Exception {
        if (_access == null) _access = new AccessDefinitionRepository(null);
        return _access.CheckAccessDefinition(itemCode, AccessRange.KOdczyt, null, null);
    }

    /**
     * Returns the tiles the user may use, in index order. A tile is shown when any of its access
     * codes grants read access; || stops at the first granted code, so for index 1 the second and
     * third codes are checked only when the first is refused.
     */
    private List<Button> createButtonsForCustomGrid() throws Exception {
        List<Button> buttonsForGrid = new ArrayList<Button>();
        for (int i = 0; i < MAX_BUTTONS_ICONS; i++) {

            boolean canShowButton = true;
            switch (i) {
                case 0:
                    AccessCode[] codes = new AccessCode[]{AccessCode.KAccFaktury, AccessCode.KAccParagony};
                    canShowButton = canShowButton(codes[0]) || canShowButton(codes[1]);
                    break;
                case 1:
                    codes = new AccessCode[]{AccessCode.KAccZamDost, AccessCode.KAccZamOdb, AccessCode.KAccOffer};
                    canShowButton = canShowButton(codes[0]) || canShowButton(codes[1]) || canShowButton(codes[2]);
                    break;
                case 2:
                    codes = new AccessCode[]{AccessCode.KAccZamZewnetrz};
                    canShowButton = canShowButton(codes[0]);
                    break;
                case 3:
                    codes = new AccessCode[]{AccessCode.KAccMagSU, AccessCode.KAccMagWZ, AccessCode.KAccMagMW};
                    canShowButton = canShowButton(codes[0]) || canShowButton(codes[1]) || canShowButton(codes[2]);
                    break;
                case 4:
                    codes = new AccessCode[]{AccessCode.KAccFinKP, AccessCode.KAccFinKW};
                    canShowButton = canShowButton(codes[0]) || canShowButton(codes[1]);
                    break;
                case 5:
                    codes = new AccessCode[]{AccessCode.KRozrachunki};
                    canShowButton = canShowButton(codes[0]);
                    break;
                case 6:
                    codes = new AccessCode[]{AccessCode.KSurvey};
                    canShowButton = canShowButton(codes[0]);
                    break;
            }

            if (canShowButton) {
                int resourceId = _buttonsIconsId[i];
                String label = _buttonsLabels[i];
                // Tile size is 135 by 130 before DisplayMeasure scaling.
                int width = DisplayMeasure.getInstance().scalePixelLength(135);
                int height = DisplayMeasure.getInstance().scalePixelLength(130);

                Button buttonLink = new Button(this);
                buttonLink.setBackgroundColor(Color.rgb(246, 246, 246));
                buttonLink.setTextColor(Color.rgb(46, 46, 46));
                // The id is the tile index, which _onTileClickListener passes to doAction.
                buttonLink.setId(i);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                layoutParams.setMargins(0, 20, 0, 20);
                buttonLink.setLayoutParams(layoutParams);

                buttonLink.setGravity(Gravity.CENTER_HORIZONTAL);
                buttonLink.setText(label);
                buttonLink.setTextSize(12f);

                BinaryService binaryService = BinaryService.getInstance();
                Drawable icon = binaryService.getDrawable(resourceId);
                // The icon is placed above the caption and the top padding applied only when
                // BinaryService returns a drawable.
                if (icon != null) {
                    buttonLink.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                    buttonLink.setPadding(0, DisplayMeasure.getInstance().scalePixelLength(12), 0, 0);
                }

                buttonLink.setOnClickListener(_onTileClickListener);
                buttonsForGrid.add(buttonLink);
            }
        }
        return buttonsForGrid;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Menu">

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Adds the page's items only when the base onPrepareOptionsMenu returns true. Pages
        // without their own case fall to default: in review mode Edit is added, Delete and
        // Anonymise when the customer is neither deleted nor anonymised, and Restore when it is
        // deleted but not anonymised. For example a deleted, not anonymised customer gets Edit and
        // Restore, and an anonymised one gets Edit only.
        if (super.onPrepareOptionsMenu(menu)) {
            PageType pageType = getCurrentPage();

            switch (pageType) {
                default:
                    if (_isReview) {
                        menu.add(1, MenuCustomerEdit, Menu.NONE, MenuCustomerEditLabel).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_edit, null));
                        if (!_customer.IsDeleted() && !_customer.IsAnonymisated()) {
                            menu.add(1, MenuCustomerDelete, Menu.NONE, MenuCustomerDeleteLabel).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_delete, null));
                            menu.add(1, MenuCustomerAnonymisation, Menu.NONE, MenuCustomerAnonymisationLabel).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_anonymisation, null));
                        } else if(!_customer.IsAnonymisated())
                            menu.add(1, MenuCustomerUnDelete, Menu.NONE, MenuCustomerUnDeleteLabel).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_person_reload, null));
                    }
                    break;
                // Adding contacts and bank accounts needs review mode and a customer not deleted;
                // adding delivery addresses needs only that the customer is not deleted.
                case CONTACT_PERSONS_PAGE:
                    if (!_customer.IsDeleted() & _isReview)
                        menu.add(1, MenuCustomerContactAdd, Menu.NONE, MenuCustomerContactAddLabel).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_add_circle, null));
                    break;
                case BANK_ACCOUNTS_PAGE:
                    if (!_customer.IsDeleted() & _isReview)
                        menu.add(1, MenuBankAccountAdd, Menu.NONE, menuBankAccountAddLabel).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_add_circle, null));
                    break;
                case DELIVERY_ADDRESSES_PAGE:
                    if (!_customer.IsDeleted())
                        menu.add(1, MenuDeliveryAddressAdd, Menu.NONE, menuDeliveryAddressAddLabel).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_add_circle, null));
                    break;
            }
        }

        // True is returned even when the base class declined, in which case no items were added
        // here.
        return true;
    }

    /**
     * Dispatches the ids added above; unknown ids go to the base class. Exceptions from the
     * actions are handled and the event is then reported as not consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int menuItemId = 0;
        try {
            menuItemId = item.getItemId();

            switch (menuItemId) {
                case MenuCustomerAnonymisation:
                    tryCustomerAnonymisation();
                    break;
                case MenuCustomerContactAdd:
                    addCustomerContact();
                    break;
                case MenuBankAccountAdd:
                    addCustomerBankAccount();
                    break;
                case MenuDeliveryAddressAdd:
                    addDeliveryAddress();
                    break;
                case MenuCustomerEdit:
                    editCustomer();
                    break;
                case MenuCustomerDelete:
                    tryDeleteCustomer();
                    break;
                case MenuCustomerUnDelete:
                    askForUnDelete();
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }

        } catch (Exception exception) {
            ExceptionHandler.handleException(exception);
            result = false;
        }

        return result;
    }

    /**
     * Passes the customer's address to GeoManager and, when coordinates are stored, the latitude
     * and longitude as strings too, then lets GeoManager localize.
     */
    private void localizeOnMap() {
        GeoManager geoManager;
        geoManager = new GeoManager(_customer.getStreet(), _customer.getPostalCode(),
                _customer.getCity(), _customer.getLocumNumber());

        if (isLocalized()) {
            geoManager.setLatitude(_customer.getLatitude().toString());
            geoManager.setLongitude(_customer.getLongitude().toString());
        }

        geoManager.localize();
    }

    /**
     * When fine location permission is missing, only the permission request is made, with the
     * click request code, and no job starts in this call. Otherwise the customer GpsSupport is
     * built once, tied to the Customer entity and _customerId with one confirmed geolocation
     * request, and each call wraps it in a new processor whose completion runs
     * _gpsJobCompleteCustomer.
     */
    private void processCustomerGeolocalize() throws Exception {
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

        if (lacksPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_LOCATION_CUSTOMER_ADDRESS_ON_CLICK);
        } else {
            if (_gpsSupportCustomer == null) {
                GpsSupportManager gpsManager = GpsSupportManager.getInstance();
                _gpsSupportCustomer = gpsManager.getGpsSupport(GeolocationExecutionPoint.CustomerCard);
                _gpsSupportCustomer.setEntityId(EntityType.Customer.getValue());
                _gpsSupportCustomer.setEntityElementId(_customerId);

                GeoloactionDefinition geoloactionDefinition = new GeoloactionDefinition();
                geoloactionDefinition.setGeolocationModeId(GeolocationMode.WithConfirmation);
                geoloactionDefinition.setGeolocationType(GeolocationType.GeolocationRequest);
                List<GeoloactionDefinition> geolocationsDefinition = new ArrayList<GeoloactionDefinition>();
                geolocationsDefinition.add(geoloactionDefinition);
                _gpsSupportCustomer.setGeolocationDefinitionCollection(geolocationsDefinition);
                _gpsSupportCustomer.setContext(this);
            }

            if (_gpsSupportCustomer != null) {
                GpsSupportProcessor gpsSupportProcessor = new GpsSupportProcessor(_gpsSupportCustomer);
                gpsSupportProcessor.setGpsJobComplete(_gpsJobCompleteCustomer);

                gpsSupportProcessor.process();
                // The processor is handed to the base class after process has been called.
                addGpsSupport(gpsSupportProcessor);
            }
        }
    }

    /**
     * Like processCustomerGeolocalize but for the visit: the support is tied to the RouteDetail
     * entity with _customerId as element id, and the permission request code follows the mode. The
     * mode goes into the definition only when the support is first built, so later calls reuse
     * that definition whatever mode they pass.
     */
    private void processVisitGeolocalize(GeolocationMode geolocationMode) throws Exception {
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        if (lacksPermissions(this, permissions)) {

            ActivityCompat.requestPermissions(this, permissions, (geolocationMode == GeolocationMode.WithoutConfirmation) ? REQUEST_LOCATION_CUSTOMER_ADDRESS_WithoutConfirmation : REQUEST_LOCATION_CUSTOMER_ADDRESS_WithConfirmation);
        } else {
            if (_gpsSupportVisit == null) {
                GpsSupportManager gpsManager = GpsSupportManager.getInstance();
                _gpsSupportVisit = gpsManager.getGpsSupport(GeolocationExecutionPoint.CustomerCard);
                _gpsSupportVisit.setEntityId(EntityType.RouteDetail.getValue());
                _gpsSupportVisit.setEntityElementId(_customerId);

                GeoloactionDefinition geoloactionDefinition = new GeoloactionDefinition();
                geoloactionDefinition.setGeolocationModeId(geolocationMode);
                geoloactionDefinition.setGeolocationType(GeolocationType.GeolocationRequest);
                List<GeoloactionDefinition> geolocationsDefinition = new ArrayList<GeoloactionDefinition>();
                geolocationsDefinition.add(geoloactionDefinition);
                _gpsSupportVisit.setGeolocationDefinitionCollection(geolocationsDefinition);
                _gpsSupportVisit.setContext(this);
            }

            if (_gpsSupportVisit != null) {
                GpsSupportProcessor gpsSupportProcessor = new GpsSupportProcessor(_gpsSupportVisit);
                gpsSupportProcessor.setGpsJobComplete(_gpsJobCompleteVisit);

                gpsSupportProcessor.process();
                addGpsSupport(gpsSupportProcessor);
            }
        }
    }
    // </editor-fold>

    @Override
    protected void onStart() {
        // Starts the periodic visit geolocation when isCycleGeolocalize allows it. The pending
        // task is removed before posting, so a repeated onStart does not start a second chain, and
        // the first run happens at once.
        super.onStart();
        try {
            if (isCycleGeolocalize() && timerLocalizeHandler != null) {
                timerLocalizeHandler.removeCallbacks(timerLocalizeTask);
                timerLocalizeHandler.post(timerLocalizeTask);
            }
        } catch (Exception exception) {
            ExceptionHandler.handleException(exception);
        }
    }

    /**
     * True only when RequestVisitGeolocation is 3 and the card was opened for a visit. In that
     * case AutomaticGeolocationInterval replaces _geoTimeInterval when set; for example 15 makes
     * timerLocalizeTask wait 15 * 60 * 1000 = 900000 ms between runs, and a missing value keeps
     * the previous interval.
     */
    private boolean isCycleGeolocalize() throws Exception {
        boolean result = false;
        Integer processing = (Integer) ParameterManager.getInteger(ParameterType.RequestVisitGeolocation, 1);
        if (processing != null) {
            result = processing.equals(3) && _isVisit;
            if(result) {
                Integer geoInterval = ParameterManager.getInteger(ParameterType.AutomaticGeolocationInterval);
                _geoTimeInterval = (geoInterval == null) ? _geoTimeInterval : geoInterval;
            }
        }
        return result;
    }


    // <editor-fold defaultstate="collapsed" desc="Internal events">

    private void setIsDataChanged(boolean isDataChanged) {
        // Stores the flag and, only when it is true, leaves the customer's name and id in the
        // container for WindowType.CustomersList and sets RESULT_OK for the caller. Clearing the
        // flag in onResume does not withdraw that data.
        this._isDataChanged = isDataChanged;
        if (getIsDataChanged()) {

            WaproMobileApplication application = (WaproMobileApplication) this.getApplication();
            EntityData containerData = new EntityData();
            Entity entity = new Entity(EntityType.Customer.getValue());
            containerData.setValue(entity, "CustomerName", _customer.getName());
            containerData.setValue(entity, "CustomerId", _customer.getCustomerId());

            application.addContainerData(WindowType.CustomersList.getValue(), containerData);
            this.setResult(Activity.RESULT_OK, new Intent());
        }
    }

    private boolean getIsDataChanged() {
        return _isDataChanged;
    }

    // </editor-fold>

    @Override
    protected void onStop() {
        // Stops the periodic task while the card is not visible; onStart restarts it.
        super.onStop();
        if ((timerLocalizeHandler != null))
            timerLocalizeHandler.removeCallbacks(timerLocalizeTask);
    }

    // <editor-fold defaultstate="collapsed" desc="Context menu events">

    private void editCustomer() throws Exception {
        // Editing is refused with a toast for a deleted customer, and without modify access the
        // message filled by CheckAccessDefinition is shown. Otherwise the customer id goes to the
        // CustomerEdit window, and the changed flag makes onResume reload the customer on return.
        if (!(_customer.IsDeleted())) {
            AccessDefinitionRepository repository = new AccessDefinitionRepository(null);
            StringBuffer errorMessage = new StringBuffer();
            if (repository.CheckAccessDefinition(AccessCode.KKontrahenci, AccessRange.KModyfikacja, null,
                    errorMessage)) {
                WaproMobileApplication application = (WaproMobileApplication) this.getApplication();
                EntityData containerData = new EntityData();
                Entity entity = new Entity(EntityType.Customer.getValue());

                containerData.setValue(entity, "CustomerId", _customerId);
                application.addContainerData(WindowType.CustomerEdit.getValue(), containerData);
                application.startActivity(WindowType.CustomerEdit);
                setIsDataChanged(true);
            } else
                this.showToast(errorMessage.toString());
        } else
            this.showToast(messageCannotEditDocument);
    }

    /**
     * Marks the customer deleted with del proposal 4, persists it, publishes the change and closes
     * the card with finish.
     */
    private void anonymisateCustomer() throws Exception {
        _customer.setState(EntityState.Deleted);
        _customer.setDelProposal(4);
        _customer.persist();
        setIsDataChanged(true);
        finish();
    }

    /**
     * Same as anonymisation but with del proposal 1.
     */
    private void deleteCustomer() throws Exception {
        _customer.setState(EntityState.Deleted);
        _customer.setDelProposal(1);
        _customer.persist();
        setIsDataChanged(true);
        finish();
    }

    /**
     * Removes the customer's route details through RouteDetailRepository, keyed by customer id.
     */
    private void deleteCustomerVisits() throws Exception {
        RouteDetailRepository routeDetailRepository = new RouteDetailRepository(null);
        routeDetailRepository.deleteCustomerRouteDetails(_customer.getCustomerId());
    }

    /**
     * canDelete fills message and returns how to proceed: 2 asks with that message and, on
     * acceptance, removes visits and anonymises; 1 only shows the message; 0 asks with the fixed
     * anonymisation warning and, on yes, anonymises without removing visits. Any other value does
     * nothing.
     */
    private void tryCustomerAnonymisation() {
        try {
            StringBuffer message = new StringBuffer();
            int deleteProposal = _customer.canDelete(message);
            switch (deleteProposal) {
                case 2:
                    new QuestionDialog("Tak, usuń", "Nie").showDialog(this,
                            AnonymisateCustomerTitle, message.toString(),
                            this._anonymisateCustomerButtonAccept, null);
                    break;
                case 1:
                    new ConfirmDialog().showDialog(this, AnonymisateCustomerTitle,
                            message.toString(), null);
                    break;
                case 0:
                    askForAnonymisation();
                    break;
            }
        } catch (LibraryException exception) {
            ExceptionHandler.handleException(exception);
        } catch (Exception exception) {
            ExceptionHandler.handleException(exception);
        }
    }

    /**
     * Yes handler of askForAnonymisation; errors are handled and the click is still reported as
     * processed.
     */
    private OnClickListener _anonymisateCustomerYesClick = new OnClickListener() {

        @Override
        public boolean onClick(View view) {
            try {
                anonymisateCustomer();
            } catch (Exception exception) {
                ExceptionHandler.handleException(exception);
            }
            return true;
        }
    };

    /**
     * Creates the shared dialog on first use and asks with CustomerAnonymisateMessage.
     */
    private void askForAnonymisation() throws Exception {
        if (this._closeQuestionDialog == null)
            this._closeQuestionDialog = new QuestionDialog("Tak", "Nie");

        this._closeQuestionDialog.showDialog(this, AnonymisateCustomerTitle, CustomerAnonymisateMessage,
                _anonymisateCustomerYesClick, null);

    }

    /**
     * Same decision as tryCustomerAnonymisation: 2 asks and on acceptance removes visits and
     * deletes, 1 only informs, 0 asks with CustomerDeleteMessage and on yes deletes without
     * removing visits.
     */
    private void tryDeleteCustomer() {
        try {
            StringBuffer message = new StringBuffer();
            int deleteProposal = _customer.canDelete(message);

            switch (deleteProposal) {
                case 2:
                    new QuestionDialog("Tak, usuń", "Nie").showDialog(this,
                            DeleteCustomerTitle, message.toString(),
                            this._deleteCustomerButtonAccept, null);
                    break;
                case 1:
                    new ConfirmDialog().showDialog(this, DeleteCustomerTitle,
                            message.toString(), null);
                    break;
                case 0:
                    askForDelete();
                    break;
            }
        } catch (LibraryException exception) {
            ExceptionHandler.handleException(exception);
        } catch (Exception exception) {
            ExceptionHandler.handleException(exception);
        }
    }

    /**
     * Yes handler of askForDelete; errors are handled and the click is still reported as
     * processed.
     */
    private OnClickListener _deleteCustomerYesClick = new OnClickListener() {

        @Override
        public boolean onClick(View view) {
            try {
                deleteCustomer();
            } catch (Exception exception) {
                ExceptionHandler.handleException(exception);
            }
            return true;
        }
    };

    private void askForDelete() throws Exception {
        if (this._closeQuestionDialog == null)
            this._closeQuestionDialog = new QuestionDialog("Tak, usuń", "Nie");

        this._closeQuestionDialog.showDialog(this, DeleteCustomerTitle, CustomerDeleteMessage,
                _deleteCustomerYesClick, null);
    }

    /**
     * Restores the customer: del proposal 0 is persisted, the strike-through is removed because 0
     * is not above zero, and the change is published; unlike delete, the card stays open.
     */
    private OnClickListener _undeleteCustomerYesClick = new OnClickListener() {

        @Override
        public boolean onClick(View view) {
            undeleteCustomer();
            SetLabelStrike(customerName, _customer.getDelProposal());
            setIsDataChanged(true);
            return true;
        }
    };

    /**
     * Errors while persisting are handled here, so the caller goes on with the label and flag
     * updates either way.
     */
    protected void undeleteCustomer() {
        try {
            _customer.setDelProposal(0);
            this._customer.persist();
        } catch (Exception exception) {
            ExceptionHandler.handleException(exception);
        }
    }

    /**
     * Asks before restoring; the shared dialog is created with default captions if no earlier
     * dialog created it.
     */
    private void askForUnDelete() throws Exception {
        if (this._closeQuestionDialog == null)
            this._closeQuestionDialog = new QuestionDialog();

        this._closeQuestionDialog.showDialog(this, CustomerUnDeleteTitle, CustomerUnDeleteMessage,
                _undeleteCustomerYesClick, null);

    }

    /**
     * For a customer not deleted, opens the contact card for the first selected row, passing its
     * ContactId and CustomerId; with no selection nothing happens. For a deleted customer a toast
     * is shown instead.
     */
    private void showCustomerContactCard() throws NumberFormatException,
            LibraryException {
        if (!(_customer.IsDeleted())) {
            List<DataRow> selectedItems = _contactList.getSelectedItems();
            if (selectedItems.size() > 0) {
                DataRow selectedItem = selectedItems.get(0);
                Integer contactId = selectedItem.getValueAsInt("ContactId");
                Integer customerId = selectedItem.getValueAsInt("CustomerId");

                WaproMobileApplication application = (WaproMobileApplication) this.getApplication();
                EntityData containerData = new EntityData();
                Entity entity = new Entity(EntityType.CustomerContact.getValue());

                containerData.setValue(entity, "ContactId", contactId);
                containerData.setValue(entity, "CustomerId", customerId);
                application.addContainerData(WindowType.CustomerContactCard.getValue(), containerData);
                application.startActivity(WindowType.CustomerContactCard);
                setIsDataChanged(true);
            }
        } else
            this.showToast(messageCannotEditCustContact);
    }

    /**
     * Opens the delivery address card for the first selected row. When the customer has no id or
     * the row's CustomerId is -1, the customer's country, postal code, city and street are passed
     * along as well.
     */
    private void showDeliveryAddressCard() throws NumberFormatException,
            LibraryException {
        if (!(_customer.IsDeleted())) {
            List<DataRow> selectedItems = _deliveryAddressList.getSelectedItems();
            if (selectedItems.size() > 0) {
                DataRow selectedItem = selectedItems.get(0);
                Integer deliveryAddressId = selectedItem.getValueAsInt("DeliveryAddressId");
                Integer customerId = selectedItem.getValueAsInt("CustomerId");

                WaproMobileApplication application = (WaproMobileApplication) this.getApplication();
                EntityData containerData = new EntityData();
                Entity entity = new Entity(EntityType.DeliveryAddress.getValue());

                containerData.setValue(entity, "DeliveryAddressId", deliveryAddressId);
                containerData.setValue(entity, "CustomerId", customerId);

                if (_customer.getCustomerId() == null || customerId == -1) {
                    containerData.setValue(entity, "CountryCode", _customer.getCountryCode());
                    containerData.setValue(entity, "PostalCode", _customer.getPostalCode());
                    containerData.setValue(entity, "City", _customer.getCity());
                    containerData.setValue(entity, "Street", _customer.getStreet());
                }

                application.addContainerData(WindowType.DeliveryAddressCard.getValue(), containerData);
                application.startActivity(WindowType.DeliveryAddressCard);
                setIsDataChanged(true);
            }
        } else
            this.showToast(messageCannotEditDelAddress);
    }

    /**
     * Needs modify access to customers; passes _customerId to the contact edit window.
     */
    private void addCustomerContact() throws Exception {
        AccessDefinitionRepository repository = new AccessDefinitionRepository(null);
        StringBuffer errorMessage = new StringBuffer();
        if (repository.CheckAccessDefinition(AccessCode.KKontrahenci, AccessRange.KModyfikacja, null, errorMessage)) {
            WaproMobileApplication application = (WaproMobileApplication) this.getApplication();
            EntityData containerData = new EntityData();
            Entity entity = new Entity(EntityType.CustomerContact.getValue());

            containerData.setValue(entity, "CustomerId", _customerId);
            application.addContainerData(WindowType.CustomerContactEdit.getValue(), containerData);
            application.startActivity(WindowType.CustomerContactEdit);
            setIsDataChanged(true);
        } else
            this.showToast(errorMessage.toString());
    }

    /**
     * Needs modify access to customers. When _customerId is null or -1 the customer's address
     * fields are also passed to the edit window.
     */
    private void addDeliveryAddress() throws Exception {
        AccessDefinitionRepository repository = new AccessDefinitionRepository(null);
        StringBuffer errorMessage = new StringBuffer();
        if (repository.CheckAccessDefinition(AccessCode.KKontrahenci, AccessRange.KModyfikacja, null, errorMessage)) {
            WaproMobileApplication application = (WaproMobileApplication) this.getApplication();
            EntityData containerData = new EntityData();
            Entity entity = new Entity(EntityType.DeliveryAddress.getValue());

            containerData.setValue(entity, "CustomerId", _customerId);
            if (_customerId == null || _customerId == -1) {
                containerData.setValue(entity, "CountryCode", _customer.getCountryCode());
                containerData.setValue(entity, "PostalCode", _customer.getPostalCode());
                containerData.setValue(entity, "City", _customer.getCity());
                containerData.setValue(entity, "Street", _customer.getStreet());
            }
            application.addContainerData(WindowType.DeliveryAddressEdit.getValue(), containerData);
            application.startActivity(WindowType.DeliveryAddressEdit);
            setIsDataChanged(true);
        } else
            this.showToast(errorMessage.toString());
    }

    /**
     * Checks connectivity first, then, for a customer not deleted, runs the VIES checkVat call on
     * a worker thread while this thread polls for its end.
     */
    private void checkVIES() throws Exception {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null && connManager.getActiveNetworkInfo().isConnected())
            isConnected = true;


        if (!isConnected)
            Toast.makeText(_context, "Brak połączenia z siecią",
                    Toast.LENGTH_LONG).show();
        else {
            // Check date captured before the call, compared with the stored one afterwards to
            // choose the toast.
            String date = _customer.getViesCheckDate();

            if (!this._customer.IsDeleted()) {

                Runnable r = new Runnable() {

                    public void run() {
                        String METHOD_NAME = "checkVat";
                        String NAMESPACE = "urn:ec.europa.eu:taxud:vies:services:checkVat:types";
                        // The service URL comes from the app configuration key ViesServiceUrl,
                        // with a built-in default.
                        String URL = ((WaproMobileApplication) getApplication()).getAppConfigurationPrefs().getValue("ViesServiceUrl", "https://ec.europa.eu/taxation_customs/vies/services/checkVatService");
                        SoapObject object = new SoapObject(NAMESPACE, METHOD_NAME);
                        // The request carries the customer's country code and the number returned
                        // by getNipl.
                        object.addProperty("countryCode", _customer.getCountryCode());
                        object.addProperty("vatNumber", _customer.getNipl());
                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        envelope.bodyOut = object;
                        envelope.encodingStyle = "http://www.w3.org/2003/05/soap-encoding";
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(object);
                        HttpTransportSE androidHTTPTransport = new HttpTransportSE(URL);
                        try {
                            androidHTTPTransport.call("", envelope);
                            SoapObject response = (SoapObject) envelope.bodyIn;
                            // With a response, valid equal to "true" sets VIES status 1 and
                            // anything else 0; either way the request date is stored and the
                            // customer persisted. Exceptions in the call are printed and end the
                            // worker.
                            if (envelope.bodyIn != null) {
                                if (Objects.equals(((SoapObject) envelope.bodyIn).getPropertyAsString("valid"), "true")) {
                                    _customer.setViesStatus(1);
                                    // Replacing "+" with "end" and splitting on "end" keeps the
                                    // text before the first plus sign, so a value such as
                                    // "D+02:00" is stored as "D".
                                    _customer.setViesCheckDateCode(((SoapObject) envelope.bodyIn).getPropertyAsString("requestDate").replace("+", "end").split("end")[0]);

                                }
                                else {
                                    _customer.setViesStatus(0);
                                    _customer.setViesCheckDateCode(((SoapObject) envelope.bodyIn).getPropertyAsString("requestDate").replace("+", "end").split("end")[0]);
                                }
                                _customer.persist();
                            }
                            int attr = ((SoapObject) envelope.bodyIn).getPropertyCount();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                Thread connectionThread = new Thread(r);
                connectionThread.start();
                // Polls every 100 ms up to 50 times, about 5 seconds. When the worker has
                // finished, the verification list is refreshed and one toast explains the outcome;
                // if it is still running after the last poll, no refresh or toast follows.
                for (int i = 0; i < 50; i++) {
                    if (!connectionThread.isAlive()) {
                        Entity entity = new Entity(EntityType.Customer.getValue());
                        EntityData repositoryParams = new EntityData();
                        repositoryParams.addEntityElement(entity, this._customer);
                        this._addInfo_list.refresh(repositoryParams);
                        // A missing or empty getNip value and a missing or empty country code each
                        // get their own toast; otherwise getViesCheckDate is compared with !=
                        // against the value captured before the call, a difference reporting an
                        // update and no difference reporting that VIES has no data for the number
                        // and country.
                        if (this._customer.getNip() != null && !Objects.equals(this._customer.getNip(), ""))
                            if (this._customer.getCountryCode() != null && !Objects.equals(this._customer.getCountryCode(), ""))
                                if (this._customer.getViesCheckDate() != date)
                                    Toast.makeText(_context, "Dane zostały zaktualizowane",
                                            Toast.LENGTH_LONG).show();
                                else
                                    Toast.makeText(_context, "W bazie VIES nie znaleziono danych kontrahenta o numerze NIP " +
                                            this._customer.getNipl() + " i symbolu kraju " + this._customer.getCountryCode(), Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(_context, "Brak kodu kraju kontrahenta",
                                        Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(_context, "Brak NIP kontrahenta",
                                    Toast.LENGTH_LONG).show();
                        break;
                    }
                    Thread.sleep(100);
                }
            }
        }
    }

    /**
     * Opens the bank account card for the first selected row, passing AccountId and CustomerId; a
     * deleted customer gets a toast instead.
     */
    private void showCustomerBankAccountCard() throws NumberFormatException, LibraryException {
        if (!(_customer.IsDeleted())) {
            List<DataRow> selectedItems = _bankAccountList.getSelectedItems();
            if (selectedItems.size() > 0) {
                DataRow selectedItem = selectedItems.get(0);
                Integer accountId = selectedItem.getValueAsInt("AccountId");
                Integer customerId = selectedItem.getValueAsInt("CustomerId");

                WaproMobileApplication application = (WaproMobileApplication) this.getApplication();
                EntityData containerData = new EntityData();
                Entity entity = new Entity(EntityType.CustomerBankAccount.getValue());

                containerData.setValue(entity, "AccountId", accountId);
                containerData.setValue(entity, "CustomerId", customerId);
                application.addContainerData(WindowType.CustomerBankAccountCard.getValue(), containerData);
                application.startActivity(WindowType.CustomerBankAccountCard);
                setIsDataChanged(true);
            }
        } else
            this.showToast(messageCannotEditCustBank);
    }

    /**
     * Checks the given range on the customer trade data code and shows the refusal message as a
     * toast.
     */
    private boolean canDoAction(AccessRange accessRange) throws Exception {
        AccessDefinitionRepository repository = new AccessDefinitionRepository(null);
        StringBuffer errorMessage = new StringBuffer();
        if (repository.CheckAccessDefinition(AccessCode.KKontrahenciDaneHandlowe, accessRange, null, errorMessage))
            return true;
        else {
            this.showToast(errorMessage.toString());
            return false;
        }
    }

    /**
     * Needs add rights on customer trade data; passes _customerId to the bank account edit window.
     */
    private void addCustomerBankAccount() {
        try {
            if (canDoAction(AccessRange.KDodawanie)) {
                WaproMobileApplication application = (WaproMobileApplication) this.getApplication();
                EntityData containerData = new EntityData();
                Entity entity = new Entity(EntityType.CustomerBankAccount.getValue());

                containerData.setValue(entity, "CustomerId", _customerId);
                application.addContainerData(WindowType.CustomerBankAccountEdit.getValue(), containerData);
                application.startActivity(WindowType.CustomerBankAccountEdit);
                setIsDataChanged(true);
            }
        } catch (Exception exception) {
            ExceptionHandler.handleException(exception);
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Actions">

    private void doAction(int viewId) {
        // Maps a tile index to its target window. The survey tile passes AppCardId and SourceId
        // under the Survey entity; the document tiles pass CustomerId and HasCustomerContext under
        // the DocumentList entity. An unknown index leaves windowType null and nothing opens, and
        // no changed flag is set here, so onResume does not refill the card after these windows.
        WaproMobileApplication application = (WaproMobileApplication) this.getApplication();
        EntityData containerData = new EntityData();
        WindowType windowType = null;

        Entity entity = null;
        switch (viewId) {
            case 0:
                windowType = WindowType.TradeDocument;
                break;
            case 1:
                windowType = WindowType.OrderDocument;
                break;
            case 2:
                windowType = WindowType.OrderProducerDocument;
                break;
            case 3:
                windowType = WindowType.WarehouseDocument;
                break;
            case 4:
                windowType = WindowType.FinanceDocument;
                break;
            case 5:
                windowType = WindowType.Bills;
                break;
            case 6:
                windowType = WindowType.SurveyList;

                entity = new Entity(EntityType.Survey.getValue());
                containerData.setValue(entity, "AppCardId",
                        AppCardIdentifier.Customer.getValue());
                containerData.setValue(entity, "SourceId", _customerId);
                break;
        }

        if (viewId != 6) {
            entity = new Entity(EntityType.DocumentList.getValue());
            containerData.setValue(entity, "CustomerId", _customerId);
            containerData.setValue(entity, "HasCustomerContext", true);
        }

        try {
            if (windowType != null && (canStartActivity(windowType))) {
                application.addContainerData(windowType.getValue(), containerData);
                application.startActivity(windowType);
            }
        } catch (LibraryException exception) {
            ExceptionHandler.handleException(exception);
        } catch (Exception exception) {
            ExceptionHandler.handleException(exception);
        }
    }

    /**
     * Only the bills window is gated: it is refused for a deleted customer and without read access
     * to bills, each time with a toast; other windows pass.
     */
    private boolean canStartActivity(WindowType windowType) throws Exception {
        boolean result = true;
        if (windowType == WindowType.Bills) {

            if ((_customer.IsDeleted())) {
                this.showToast(messageCannotViewBills);
                return false;
            } else {
                AccessDefinitionRepository repository = new AccessDefinitionRepository(null);
                StringBuffer errorMessage = new StringBuffer();
                if (!repository.CheckAccessDefinition(AccessCode.KRozrachunki, AccessRange.KOdczyt, null, errorMessage)) {
                    this.showToast(errorMessage.toString());
                    result = false;
                }
            }
        }
        return result;
    }
    // </editor-fold>

    private void SetLabelStrike(Label label, int delProposal) {
        // A del proposal above zero, such as 1 for deletion or 4 for anonymisation, sets the
        // strike-through flag, and zero or below clears it. The bitwise OR and AND-NOT keep the
        // label's other paint flags.
        if (label != null) {
            if (delProposal > 0) {
                label.setPaintFlags(label.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                label.setPaintFlags(label.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
    }
}
