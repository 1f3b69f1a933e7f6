/*
 * Shows one delivery address as a read-only card, with a bold header label and an attribute list,
 * and offers edit and delete from the options menu. onCreate reads the address id, the customer id
 * and, when there is no customer, the customer's address fields from the application container
 * data, loads the address and builds one hidden tab page. The tab's selection listener and
 * onResume are the only callers of fillPage. Editing passes the same values on to the edit window
 * and sets a flag so that onResume reloads the address and refills the page. Deleting first checks
 * document usage, then asks for confirmation.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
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
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.control.AttributeList;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.DeliveryAddress;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.customer.DeliveryAddressRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentRepository;
import pl.zallatia.android.wapromobile.utils.BinaryService;

public class DeliveryAddressCardActivity extends BaseActivity
{
    /**
     * Key of the single tab page. addPage and getCurrentPage must use the same value, or
     * getCurrentPage returns null and nothing is filled.
     */
    private final String PageDetailsName = "DETAIL";
    /**
     * Looked up once, when the class is initialised, from the shared Dictionary. askForDelete
     * shows it as a toast when a document uses the address.
     */
    private static final String CannotDeleteDeliveryAddressText = 
    		Dictionary.getInstance().translate("f518622f-6a1b-4e18-bfac-b1031a69cd59", "Nie można usunąć adresu dostawy, ponieważ został on użyty w dokumencie.", ContextType.UserMessage);
    /**
     * Menu item ids, matched again in onOptionsItemSelected.
     */
    private static final int MenuDeliveryAddressEdit = 201;
    private static final int MenuDeliveryAddressDelete = 202;
    
    /**
     * Read from container data in onCreate and stays null if that data is missing. It is used to
     * reload the address and to check document usage.
     */
    private Integer _deliveryAddressId;
    /**
     * Null or -1 means the address has no customer id, and the four _customer fields then carry
     * the address values passed in instead.
     */
    private Integer _customerId;
    /**
     * Pages whose attribute list was already built with fillList. Later fills of these pages only
     * call refresh.
     */
    private ArrayList<PageType> _pagesFilled = new ArrayList<PageType>();
    private DeliveryAddress _deliveryAddress = null;
    private Tab _tab = null;
    private View _deliveryAddressCardHeader = null;
    /**
     * The header text is set only once. onResume clears this flag after an edit so the label shows
     * the changed fields.
     */
    private boolean _isHeaderFilled = false;
    /**
     * Set when the edit window is started, so that onResume reloads the address once on return.
     */
    private boolean _isDataChanged = false;
    /**
     * getCurrentPage returns null when the detail page is not selected, and then nothing is
     * filled.
     */
    private OnSelectedChanged _selectedChanged = new OnSelectedChanged()
    {
        @Override
        public void selectedChanged() throws Exception
        {
            PageType currentPageType = getCurrentPage();

            if(currentPageType != null)
            {
                fillPage(currentPageType, _deliveryAddress);
            }
        }
    };
    /**
     * Created on the first fill of the detail page and reused afterwards.
     */
    private AttributeList _deliveryAddressAttributesList = null;

    enum PageType
    {
        DETAIL_PAGE;
    }

    /**
     * Copied from container data only when no customer id is given, and forwarded unchanged to the
     * edit window.
     */
    private String _customerCountryCode;
    private String _customerPostalCode;
    private String _customerCity;
    private String _customerStreet;
    
    /**
     * Created on the first delete request and reused for later ones.
     */
    private QuestionDialog _closeQuestionDialog = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setDisplayHomeAsUpEnabled(true);
        
        final WaproMobileApplication application = (WaproMobileApplication) getApplication();
        // Data stored under this window's key in the application container. If it is absent, both
        // ids stay null.
        EntityData deliveryAddressFilterData = (EntityData) application
                .getContainerData(WindowType.DeliveryAddressCard.getValue());

        if (deliveryAddressFilterData != null)
        {
            // Used only as the key for reading values out of the EntityData.
            Entity deliveryAddressEntity = new Entity(EntityType.DeliveryAddress.getValue());

            try
            {
                _deliveryAddressId = (Integer) deliveryAddressFilterData.getValue(deliveryAddressEntity, "DeliveryAddressId");
                _customerId = (Integer) deliveryAddressFilterData.getValue(deliveryAddressEntity, "CustomerId");

                _deliveryAddress = DeliveryAddress.find(_deliveryAddressId);
                
                if (_customerId == null || _customerId == -1)
                {
        	        _customerCountryCode = (String) deliveryAddressFilterData.getValue(deliveryAddressEntity, "CountryCode");
        	        _customerPostalCode = (String) deliveryAddressFilterData.getValue(deliveryAddressEntity, "PostalCode");
        	        _customerCity = (String) deliveryAddressFilterData.getValue(deliveryAddressEntity, "City");
        	        _customerStreet = (String) deliveryAddressFilterData.getValue(deliveryAddressEntity, "Street");
                }
            }
            catch (Exception exc)
            {
                // After a failure the tab pages are still built, and _deliveryAddress may be null.
                ExceptionHandler.handleException(exc);
            }
        }

        preapareTabPages();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();

        // True only after editDeliveryAddress started the edit window. Ordinary resumes keep the
        // current contents.
        if (_isDataChanged)
        {
            _isDataChanged = false;
            // Clearing this forces fillPage to rebuild the label from the reloaded entity.
            _isHeaderFilled = false;
            
            try
            {
            	_deliveryAddress = DeliveryAddress.find(_deliveryAddressId);
                fillPage(getCurrentPage(), _deliveryAddress);
            }
            catch (Exception exc)
            {
                ExceptionHandler.handleException(exc);
            }
        }
    }

    /**
     * Moves the shared header view into the page layout, sets the header text once, creates the
     * attribute list on the first call and then fills or refreshes it. Finally it records the page
     * as filled.
     */
    private void fillPage(PageType pageType, DeliveryAddress deliveryAddress) throws Exception
    {
        LinearLayout customerCardPageLayout = null;
        // Inflated once and reused across fills.
        if (_deliveryAddressCardHeader == null)
        {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            _deliveryAddressCardHeader = inflater.inflate(R.layout.delivery_address_card_header, null);
        }

        // A view can have only one parent, so it is detached first. Otherwise addView below would
        // throw IllegalStateException on a second fill.
        LinearLayout parentLayout = (LinearLayout) _deliveryAddressCardHeader.getParent();
        if (parentLayout != null)
        {
            parentLayout.removeView(_deliveryAddressCardHeader);
        }

        switch (pageType)
        {
            case DETAIL_PAGE:
                customerCardPageLayout = (LinearLayout) this.findViewById(R.id.deliveryAddressCardDetailLayout);
                // Index 0 keeps the header above the attribute list, which is appended after it.
                customerCardPageLayout.addView(_deliveryAddressCardHeader, 0);
                ScrollView scroll = (ScrollView) customerCardPageLayout.getParent();
                // Each fill scrolls the detail page back to the top.
                scroll.fullScroll(View.FOCUS_UP);
                break;
            default:
                break;
        }

        if (!_isHeaderFilled)
        {
            Label customerNumberLabel = (Label) this.findViewById(R.id.deliveryAddressNameLabel);
            String labelText = "";
            
            // Example: country code PL, city Gdańsk, street Długa and locum number 3 give "PL,
            // Gdańsk, Długa 3", and without a locum number "PL, Gdańsk, Długa". The other fields
            // are not checked, and a null one prints as "null".
            if (deliveryAddress.getLocumNumber() != null)
            {
            	labelText = String.format("%s, %s, %s %s", deliveryAddress.getCountryCode(), 
            			deliveryAddress.getCity(), deliveryAddress.getStreet(), 
            			deliveryAddress.getLocumNumber());
            }
            else
            {
            	labelText = String.format("%s, %s, %s", deliveryAddress.getCountryCode(), 
            			deliveryAddress.getCity(), deliveryAddress.getStreet());
            }
            
            customerNumberLabel.setText(labelText);
            customerNumberLabel.setTextSize(14.7f);
            customerNumberLabel.setTypeface(Typeface.BOLD);
            
            _isHeaderFilled = true;
        }

        switch (pageType)
        {
            case DETAIL_PAGE:
                // Added after the header, so it appears below it.
                if (_deliveryAddressAttributesList == null)
                {
                    _deliveryAddressAttributesList = new AttributeList(this, BinaryService.getInstance());
                    customerCardPageLayout.addView(_deliveryAddressAttributesList);
                }
                break;
            default:
                break;
        }

        if (_deliveryAddressAttributesList != null)
        {
            // Wraps the address in EntityData under the DeliveryAddress entity key, the form
            // fillList and refresh take.
            Entity entity = new Entity(EntityType.DeliveryAddress.getValue());
            EntityData entityData = new EntityData();
            entityData.addEntityElement(entity, deliveryAddress);
            
            // The first fill builds the list from the repository definition with its header
            // hidden. Later fills reuse the built list and only refresh its values.
            if (_pagesFilled.contains(pageType))
            {
                _deliveryAddressAttributesList.refresh(entityData);
            }
            else
            {
            	_deliveryAddressAttributesList.showHeader(false);
                _deliveryAddressAttributesList.fillList(new RepositoryIdentity(RepositoryType.DataCustomerCardDeliveryAddress.getValue()), 
                        1, entityData, true);
            }
        }

        // Recorded after filling, so the next call takes the refresh branch.
        if (!_pagesFilled.contains(pageType))
        {
            _pagesFilled.add(pageType);
        }
    }

    /**
     * Sets a Tab as the content view and adds one page holding the inflated detail scroll view.
     * fillPage later finds deliveryAddressCardDetailLayout through findViewById, so this must run
     * first.
     */
    private void preapareTabPages()
    {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _tab = new Tab(this);
        _tab.addOnSelectedChanged(_selectedChanged);
        // The tab strip is hidden because there is only one page.
        _tab.setTabsStyle(TabsStyle.Hidden);
        this.setContentView(_tab);

        TabPage summaryPage = new TabPage(this);
        summaryPage.setTitle("Adres dostawy");
        summaryPage.setIndicator("Szczegóły");

        ScrollView scrollPage = (ScrollView) inflater.inflate(R.layout.delivery_address_card_detail_page, null);
        scrollPage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        summaryPage.addView(scrollPage);
        try
        {
            _tab.addPage(PageDetailsName, summaryPage);
        }
        catch (Exception exc)
        {
            ExceptionHandler.handleException(exc);
        }
    }

    /**
     * The edit and delete items are added only if the base class allows the menu. The method
     * returns true either way.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        boolean result = super.onPrepareOptionsMenu(menu);

        if (result)
        {
            MenuItem menuItem = menu.add(Menu.FIRST, MenuDeliveryAddressEdit, Menu.NONE, "Edytuj");
            menuItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_edit, null));

            menuItem = menu.add(Menu.FIRST, MenuDeliveryAddressDelete, Menu.NONE, "Usuń");
            menuItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_delete, null));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // An exception from editing or from the delete check is handled, and the item is reported
        // as not consumed.
        boolean result = true;

        try
        {
            switch (item.getItemId())
            {
                case MenuDeliveryAddressEdit:
                    editDeliveryAddress();
                    break;
                case MenuDeliveryAddressDelete:
                	askForDelete();
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
            }
        }
        catch (Exception exc)
        {
            result = false;
            ExceptionHandler.handleException(exc);
        }

        return result;
    }

    private void editDeliveryAddress() throws Exception
    {
        // Checks modify rights on customers. On refusal errorMessage receives the reason, which is
        // shown as a toast.
        AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
        StringBuffer errorMessage = new StringBuffer();

        if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KKontrahenci, AccessRange.KModyfikacja, null, errorMessage))
        {
            EntityData deliveryAddressEdit = new EntityData();
            Entity deliveryAddressEntity = new Entity(EntityType.DeliveryAddress.getValue());
            deliveryAddressEdit.setValue(deliveryAddressEntity, "DeliveryAddressId", _deliveryAddressId);
            deliveryAddressEdit.setValue(deliveryAddressEntity, "CustomerId", _customerId);
            
            // Same rule as in onCreate: the address values are forwarded only when there is no
            // customer id.
            if (_customerId == null || _customerId == -1)
            {
            	deliveryAddressEdit.setValue(deliveryAddressEntity, "CountryCode", _customerCountryCode);
            	deliveryAddressEdit.setValue(deliveryAddressEntity, "PostalCode", _customerPostalCode);
            	deliveryAddressEdit.setValue(deliveryAddressEntity, "City", _customerCity);
            	deliveryAddressEdit.setValue(deliveryAddressEntity, "Street", _customerStreet);
            }
            
            WaproMobileApplication application = (WaproMobileApplication) getApplication();
            application.addContainerData(WindowType.DeliveryAddressEdit.getValue(), deliveryAddressEdit);
            application.startActivity(WindowType.DeliveryAddressEdit);
            
            // Set even if the user leaves the edit window without saving, so onResume always
            // reloads once.
            _isDataChanged = true;
        }
        else
        {
            showToast(errorMessage.toString());
        }
    }

    /**
     * Runs only after the user confirms. It marks the loaded entity Deleted, passes it to modify,
     * then closes the card. On an exception the card stays open.
     */
    private void deleteDeliveryAddress()
    {
        try
        {
        	DeliveryAddressRepository deliveryAddressRepository = new DeliveryAddressRepository(null);
        	
        	_deliveryAddress.setState(EntityState.Deleted);
        	deliveryAddressRepository.modify(_deliveryAddress);
            
        	finish();
        }
        catch (Exception exc)
        {
            ExceptionHandler.handleException(exc);
        }
    }

    private void askForDelete() throws Exception
    {
        DocumentRepository documentRepository = new DocumentRepository(null);
        
        // An address referenced by any document is not removed, and the user only sees a toast.
        if (documentRepository.existsDeliveryAddressForDocument(_deliveryAddressId))
        {
        	Toast.makeText(getApplicationContext(), CannotDeleteDeliveryAddressText, Toast.LENGTH_LONG).show();
        }
        else
        {
            if(_closeQuestionDialog == null)
            	_closeQuestionDialog = new QuestionDialog();
    		// Only a yes listener is passed; the other choice gets null.
    		_closeQuestionDialog.showDialog(this, "Usuwanie adresu", "Czy chcesz usunąć wybrany adres?", 
            _deleteDeliveryAddressYesClick, null);
        }
    }

    private final OnClickListener _deleteDeliveryAddressYesClick = new OnClickListener()
    {
        @Override
        public boolean onClick(View v)
        {
            deleteDeliveryAddress();
            return true;
        }
    };

    /**
     * There is only one page, so the result is DETAIL_PAGE or null.
     */
    private PageType getCurrentPage()
    {
        PageType currentPage = null;

        if (_tab.isTabSelected(PageDetailsName))
        {
            currentPage = PageType.DETAIL_PAGE;
        }

        return currentPage;
    }
}
