/*
 * Shows one customer contact's card. onCreate reads the contact and customer ids from the
 * application's container data, loads the contact and builds a Tab with one detail page. When the
 * tab reports a selection change, the listener calls fillPage, which moves a shared header into
 * the page, fills the name and position once, and fills or refreshes an AttributeList. The menu's
 * edit item hands the ids to the edit window and sets a flag so onResume reloads the contact; its
 * delete item asks first, then saves the contact in Deleted state and closes.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Tab.Tab;
import ZallaTia.Controls.Tab.TabPage;
import ZallaTia.Controls.Tab.TabsStyle;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.control.AttributeList;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.CustomerContact;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.customer.CustomerContactRepository;
import pl.zallatia.android.wapromobile.utils.BinaryService;

public class CustomerContactCardActivity extends BaseActivity
{
    /**
     * Has one value. getCurrentPage maps the selected tab name to it, and fillPage switches on it.
     */
    enum PageType
    {
	DETAIL_PAGE
    }

    /**
     * These are set in onCreate and stay null if no container data was passed or reading it threw;
     * editCustomerContact passes them on as they are.
     */
    private Integer _contactId, _customerId;
    /**
     * The same key is used to add the page and to test its selection, so the two must match.
     */
    private final String PageDetailsName = "DETAIL";
    /**
     * Pages already filled once; fillPage uses it to choose refresh over a first fillList.
     */
    private ArrayList<PageType> _pagesFilled = new ArrayList<PageType>();
    private CustomerContact _customerContact = null;
    private Tab _tab = null;
    /**
     * Inflated once and moved into the current page on each fill, since a view can have only one
     * parent.
     */
    private View _customerContactCardHeader = null;
    /**
     * Cleared in onResume after an edit so the name and position are written again from the
     * reloaded contact.
     */
    private boolean _isHeaderFilled = false;
    /**
     * Set when an edit window is started, and cleared by the next onResume, which then reloads the
     * contact.
     */
    private boolean _isDataChanged = false;
    private OnSelectedChanged _selectedChanged;
    private AttributeList _contactAttributesList = null;
    private QuestionDialog _closeQuestionDialog = null;
    private final OnClickListener _deleteCustomerContactYesClick;

    public CustomerContactCardActivity()
    {
	super();
	_selectedChanged = new OnSelectedChanged()
	{
	    @Override
	    public void selectedChanged() throws Exception
	    {
		// A null result means the detail tab isn't selected, and fillPage is skipped because it
		// switches on this value.
		PageType currentPage = CustomerContactCardActivity.this.getCurrentPage();

		if (currentPage != null)
		{
		    // Uses the field's current value, so each fill shows whatever the last find returned.
		    CustomerContactCardActivity.this.fillPage(currentPage, CustomerContactCardActivity.this._customerContact);
		}
	    }
	};
	_deleteCustomerContactYesClick = new OnClickListener()
	{
	    @Override
	    public boolean onClick(View sender)
	    {
		CustomerContactCardActivity.this.deleteCustomerContact();
		return true;
	    }
	};
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	this.setDisplayHomeAsUpEnabled(true);
	WaproMobileApplication application = (WaproMobileApplication) this.getApplication();
	// When nothing was stored under this window key, ids and contact stay null, but the tab pages
	// are still built below.
	EntityData entityData = (EntityData) application.getContainerData(WindowType.CustomerContactCard.getValue());
	if (entityData != null)
	{
	    try
	    {
		Entity customerContactEntity = new Entity(EntityType.CustomerContact.getValue());
		_contactId = (Integer) entityData.getValue(customerContactEntity, "ContactId");
		_customerId = (Integer) entityData.getValue(customerContactEntity, "CustomerId");
		_customerContact = CustomerContact.find(this._contactId);
	    }
	    catch (LibraryException exception)
	    {
		ExceptionHandler.handleException(exception);
	    }
	    catch (Exception e)
	    {
		ExceptionHandler.handleException(e);
	    }
	}
	// Called outside the try, so the layout exists even when loading the contact failed.
	preapareTabPages();
    }

    @Override
    public void onResume()
    {
	super.onResume();
	// Only a resume after starting an edit reloads; any other resume keeps the shown data.
	if (_isDataChanged)
	{
	    _isDataChanged = false;
	    _isHeaderFilled = false;
	    try
	    {
		_customerContact = CustomerContact.find(this._contactId);
		fillPage(getCurrentPage(), this._customerContact);
	    }
	    catch (Exception exception)
	    {
		ExceptionHandler.handleException(exception);
	    }
	}
    }

    /**
     * Puts the header at the top of the page's layout, then writes the name and position only
     * while _isHeaderFilled is false. It creates the attribute list the first time, fills it on
     * the first visit and refreshes it on later ones, and records the page as filled at the end.
     */
    private void fillPage(PageType currentPage, CustomerContact customerContact) throws Exception
    {
	// inicjacja naglowka karty osoby kontaktowej
	if (_customerContactCardHeader == null)
	{
	    LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    _customerContactCardHeader = inflater.inflate(R.layout.customer_contact_card_header, null);
	}

	// naglowek trzeba najpierw wypiac z poprzedniego rodzica
	LinearLayout parent = (LinearLayout) _customerContactCardHeader.getParent();
	// Detaching first avoids the IllegalStateException Android raises when addView gets a view
	// that already has a parent.
	if (parent != null)
	{
	    parent.removeView(_customerContactCardHeader);
	}
	LinearLayout customerContactCardDetailLayout = null;
	switch (currentPage)
	{
	case DETAIL_PAGE:
	    customerContactCardDetailLayout = (LinearLayout) findViewById(R.id.customerContactCardDetailLayout);
	    // Index 0 keeps the header above the attribute list, which is appended after it.
	    customerContactCardDetailLayout.addView(_customerContactCardHeader, 0);
	    ScrollView customerContactCardDetailScrollView = (ScrollView) customerContactCardDetailLayout.getParent();
	    // Scrolls the page back to the top so the header is visible after a refill.
	    customerContactCardDetailScrollView.fullScroll(ScrollView.FOCUS_UP);
	    break;
	default:
	    break;
	}

	if (!_isHeaderFilled)
	{

	    Label nameLabel = (Label) findViewById(R.id.customerContactNameLabel);
	    // The last name comes first, separated from the first name by one space.
	    String contactPerson = customerContact.getLastName() + " " + customerContact.getFirstName();
	    nameLabel.setText(contactPerson);
	    nameLabel.setTextSize(14.7f);
	    nameLabel.setTypeface(Typeface.BOLD);

	    Label code = (Label) findViewById(R.id.customerContactPosition);
	    code.setText(customerContact.getPosition());
	    code.setTextSize(12.0f);
	    code.setTypeface(Typeface.BOLD);

	    _isHeaderFilled = true;
	}

	switch (currentPage)
	{
	case DETAIL_PAGE:
	    if (_contactAttributesList == null)
	    {
		_contactAttributesList = new AttributeList(this, BinaryService.getInstance());
		// Added only when created; later fills reuse the same list in the layout.
		customerContactCardDetailLayout.addView(_contactAttributesList);
	    }

	    if (_contactAttributesList != null)
	    {
		EntityData contactEntityData = new EntityData();
		contactEntityData.addEntityElement(new Entity(EntityType.CustomerContact.getValue()), customerContact);
		// A page in _pagesFilled was filled before, so only its data is refreshed instead of the
		// list being built again.
		if (this._pagesFilled.contains(currentPage))
		{
		    this._contactAttributesList.refresh(contactEntityData);
		}
		else
		{
		    _contactAttributesList.showHeader(false);
		    this._contactAttributesList.fillList(new RepositoryIdentity(RepositoryType.DataCustomerCardContact.getValue()), 1, contactEntityData, true);
		}
	    }
	    break;
	default:
	    break;
	}

	// The contains check keeps each page in the list at most once.
	if (!_pagesFilled.contains(currentPage))
	{
	    _pagesFilled.add(currentPage);
	}

    }

    private void preapareTabPages()
    {
	TabPage page;
	LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	_tab = new Tab(this);
	this._tab.addOnSelectedChanged(_selectedChanged);
	// Tab buttons are hidden, since there is only the one detail page.
	_tab.setTabsStyle(TabsStyle.Hidden);
	// The content view must be set here so fillPage's findViewById can reach the detail layout
	// inflated below.
	this.setContentView(_tab);

	// strona szczegolow osoby kontaktowej
	page = new TabPage(this);
	page.setTitle("Osoba kontaktowa");
	page.setIndicator("Szczegóły");
	ScrollView contactFormView = (ScrollView) inflater.inflate(R.layout.customer_contact_card_detail_page, null);
	ViewGroup.LayoutParams contactLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	contactFormView.setLayoutParams(contactLayoutParams);
	page.addView(contactFormView);

	try
	{
	    this._tab.addPage(this.PageDetailsName, page);
	}
	catch (Exception exception)
	{
	    ExceptionHandler.handleException(exception);
	}
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
	// Items are added only when the base class allows the menu, but true is returned either way.
	if (super.onPrepareOptionsMenu(menu))
	{
	    MenuItem item = menu.add(1, MenuCustomerContactEdit, Menu.NONE, "Edytuj");
	    item.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_edit, null));
	    item = menu.add(1, MenuCustomerContactDelete, Menu.NONE, "Usuń");
	    item.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_delete, null));
	}
	return true;
    }

    private static final int MenuCustomerContactEdit = 201;
    private static final int MenuCustomerContactDelete = 202;

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
	boolean result = false;
	try
	{
	    switch (item.getItemId())
	    {
	    case MenuCustomerContactEdit:
		editCustomerContact();
		result = true;
		((WaproMobileApplication) getApplication()).isContactDataChanged = true;
		break;
	    case MenuCustomerContactDelete:
		askForDelete();
		result = true;
		((WaproMobileApplication) getApplication()).isContactDataChanged = true;
		break;
	    default:
		result = super.onOptionsItemSelected(item);
	    }
	}
	catch (Exception e)
	{
	    ExceptionHandler.handleException(e);
	}
	return result;
    }

    private void editCustomerContact() throws Exception
    {
	// Checks modify rights for customers; on refusal the reason written into message is shown as a
	// toast.
	AccessDefinitionRepository accessRepository = new AccessDefinitionRepository(null);
	StringBuffer message = new StringBuffer();
	if (accessRepository.CheckAccessDefinition(AccessCode.KKontrahenci, AccessRange.KModyfikacja, null, message))
	{
	    EntityData customerContactEd = new EntityData();
	    Entity customerContactEntity = new Entity(EntityType.CustomerContact.getValue());
	    customerContactEd.setValue(customerContactEntity, "ContactId", _contactId);
	    customerContactEd.setValue(customerContactEntity, "CustomerId", this._customerId);

	    WaproMobileApplication application = (WaproMobileApplication) this.getApplication();
	    application.addContainerData(WindowType.CustomerContactEdit.getValue(), customerContactEd);
	    application.startActivity(WindowType.CustomerContactEdit);
	    // Set after starting the edit window so that returning to this card reloads the contact in
	    // onResume.
	    _isDataChanged = true;
	}
	else
	{
	    this.showToast(message.toString());
	}
    }

    private void deleteCustomerContact()
    {
	try
	{
	    CustomerContactRepository repository = new CustomerContactRepository(null);
	    // Deletion goes through modify with the entity's state set to Deleted.
	    _customerContact.setState(EntityState.Deleted);
	    repository.modify(_customerContact);
	    // Runs only when modify didn't throw; on an exception the handler is called and the card
	    // stays open.
	    this.finish();
	}
	catch (LibraryException exception)
	{
	    ExceptionHandler.handleException(exception);
	}
	catch (Exception e)
	{
	    ExceptionHandler.handleException(e);
	}
    }

    private void askForDelete() throws Exception
    {
	// The dialog is created on the first delete request and reused after that.
	if (_closeQuestionDialog == null)
	{
	    _closeQuestionDialog = new QuestionDialog();
	}
	// Only a Yes handler is given; the null passed for the other answer attaches no handler to it.
	_closeQuestionDialog.showDialog(this, "Usuwanie kontaktu", "Czy chcesz usunąć wybrany kontakt?", this._deleteCustomerContactYesClick, null);
    }

    /**
     * Returns DETAIL_PAGE when the tab registered under PageDetailsName is selected, else null.
     */
    private PageType getCurrentPage()
    {
	if (_tab.isTabSelected(this.PageDetailsName))
	{
	    return PageType.DETAIL_PAGE;
	}
	else
	{
	    return null;
	}
    }
}
