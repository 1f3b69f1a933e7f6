/*
 * Shows a one-page card for a single customer bank account and offers edit and delete from the
 * options menu. onCreate reads AccountId and CustomerId from the container data stored under this
 * window type and loads the account. preapareTabPages then builds a Tab with hidden tabs and one
 * detail page. Selecting the page triggers fillPage, which moves a shared header view into the
 * page, fills the header labels once and fills or refreshes the attribute list. Edit and delete
 * first pass canDoAction. Edit hands the ids to the edit window and flags a reload for onResume.
 * Delete asks for confirmation, marks the entity Deleted, saves it through the repository and
 * closes the card.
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
import pl.zallatia.android.wapromobile.entity.customer.CustomerBankAccount;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.customer.CustomerBankAccountRepository;

public class CustomerBankAccountCardActivity extends BaseActivity
{
	private static final String MenuCustomerBankAccountEditLabel = "Edytuj";
	private static final String MenuCustomerBankAccountDeleteLabel = "Usu\u0144";
	private static final String CustomerBankAccountDeleteTitle = "Usuwanie rachunku";
	private static final String CustomerBankAccountDeleteMessage = "Czy chcesz usun\u0105\u0107 wybrany rachunek bankowy?";
	private static final int MenuCustomerBankAccountEdit = 301;
	private static final int MenuCustomerBankAccountDelete = 302;

	/**
	 * The single page kind; getCurrentPage maps the selected tab name to it.
	 */
	enum PageType
	{
		DETAIL_PAGE
	}

	private final String PageDetailsName = "DETAIL";
	private Integer _accountId;
	private Integer _customerId;
	/**
	 * Pages whose attribute list has been filled once; later visits refresh the list instead of
	 * building it again.
	 */
	private ArrayList<PageType> _pagesFilled = new ArrayList<PageType>();
	private CustomerBankAccount _customerBankAccount = null;
	private Tab _tab = null;
	private View _customerBankAccountCardHeader = null;
	/**
	 * Reset in onResume after an edit so the header labels are read again from the reloaded
	 * account.
	 */
	private boolean _isHeaderFilled = false;
	/**
	 * Set when the edit window is opened; onResume reloads the account once and clears it.
	 */
	private boolean _isDataChanged = false;

	/**
	 * Fired by the Tab on selection; when no known page is selected, nothing is filled.
	 */
	private OnSelectedChanged _selectedChanged = new OnSelectedChanged()
	{
		@Override
		public void selectedChanged() throws Exception
		{
			PageType page = getCurrentPage();
			if (page != null)
			{
				fillPage(page, _customerBankAccount);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// When no container data is stored, the ids and the account stay null and only the empty
		// tab layout is built.
		EntityData data = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.CustomerBankAccountCard.getValue());
		if (data != null)
		{
			Entity entity = new Entity(EntityType.CustomerBankAccount.getValue());
			try
			{
				_accountId = (Integer) data.getValue(entity, "AccountId");
				_customerId = (Integer) data.getValue(entity, "CustomerId");
				// The account is looked up by AccountId alone; CustomerId is kept only to pass to
				// the edit window.
				_customerBankAccount = CustomerBankAccount.find(_accountId);
			}
			catch (LibraryException exc)
			{
				ExceptionHandler.handleException(exc);
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}

		// Runs whether or not loading succeeded, and it sets the content view.
		preapareTabPages();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (_isDataChanged)
		{
			// Both flags are cleared before the reload, so a failing reload is not retried on
			// every later resume.
			_isDataChanged = false;
			_isHeaderFilled = false;

			try
			{
				_customerBankAccount = CustomerBankAccount.find(_accountId);
				fillPage(getCurrentPage(), _customerBankAccount);
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}			
		}
	}

	private void fillPage(PageType page, CustomerBankAccount customerBankAccount) throws Exception
	{
		// The header is inflated once and reused. A view can have only one parent, so it is
		// detached from its current layout before being added again.
		if (_customerBankAccountCardHeader == null)
		{
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			_customerBankAccountCardHeader = inflater.inflate(R.layout.customer_bank_account_card_header, null);
		}

		LinearLayout parentLayout = ((LinearLayout) _customerBankAccountCardHeader.getParent());
		if (parentLayout != null)
			parentLayout.removeView(_customerBankAccountCardHeader);

		switch (page)
		{
			case DETAIL_PAGE:
			{
				LinearLayout detailsLayout = (LinearLayout) findViewById(R.id.customerBankAccountCardDetailLayout);
				// Index 0 puts the header above the detail list, and the scroll view is moved to
				// the top so the header is visible.
				detailsLayout.addView(_customerBankAccountCardHeader, 0);
				((ScrollView) detailsLayout.getParent()).fullScroll(View.FOCUS_UP);
			}
		}

		// The header labels are filled only once per load; onResume resets the flag after an edit.
		if (!_isHeaderFilled)
		{
			Label customerBankAccountBankNameLabel = (Label) findViewById(R.id.customerBankAccountBankNameLabel);
			customerBankAccountBankNameLabel.setText(customerBankAccount.getBankName());
			customerBankAccountBankNameLabel.setTextSize(14.7f);
			customerBankAccountBankNameLabel.setTypeface(Typeface.BOLD);

			Label customerBankAccountAccountNumberLabel = (Label) findViewById(R.id.customerBankAccountAccountNumberLabel);
			customerBankAccountAccountNumberLabel.setText(customerBankAccount.getAccountNumber());
			customerBankAccountAccountNumberLabel.setTextSize(14.7f);
			customerBankAccountAccountNumberLabel.setTypeface(Typeface.BOLD);

			_isHeaderFilled = true;
		}

		switch (page)
		{
			case DETAIL_PAGE:
			{
				AttributeList customerBankAccountCardList = (AttributeList) findViewById(R.id.customerBankAccountCardDetailList);
				if (customerBankAccountCardList != null)
				{
					EntityData entityData = new EntityData();
					entityData.addEntityElement(new Entity(EntityType.CustomerBankAccount.getValue()), customerBankAccount);
					// An already filled list only needs new data; the first fill also hides the
					// list header and binds the list to the bank-account card repository
					// definition.
					if (_pagesFilled.contains(page))
					{
						customerBankAccountCardList.refresh(entityData);
					}
					else
					{
						customerBankAccountCardList.showHeader(false);
						customerBankAccountCardList.fillList(new RepositoryIdentity(RepositoryType.DataCustomerCardBankAccount.getValue()), 1, entityData, true);
					}
				}

				break;
			}
		}

		// Recorded after filling, and only once, so contains stays correct for the next visit.
		if (!_pagesFilled.contains(page))
			_pagesFilled.add(page);
	}

	private void preapareTabPages()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		_tab = new Tab(this);
		_tab.addOnSelectedChanged(_selectedChanged);
		// With one page, the tab strip is hidden and the Tab only hosts the detail view.
		_tab.setTabsStyle(TabsStyle.Hidden);
		setContentView(_tab);

		TabPage customerBankAccountCardTabConatainer = new TabPage(this);
		customerBankAccountCardTabConatainer.setTitle("Rachunek bankowy");
		customerBankAccountCardTabConatainer.setIndicator("Szczeg\u00f3\u0142y");

		ScrollView detailPageScrollView = (ScrollView) inflater.inflate(R.layout.customer_bank_account_card_detail_page, null);
		detailPageScrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		customerBankAccountCardTabConatainer.addView(detailPageScrollView);

		try
		{
			_tab.addPage(PageDetailsName, customerBankAccountCardTabConatainer);
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}
	}

	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Edit and delete items are added only when the base class lets the menu be shown; the
		// method returns true either way.
		if (super.onPrepareOptionsMenu(menu))
		{
			menu.add(Menu.FLAG_APPEND_TO_GROUP, MenuCustomerBankAccountEdit, Menu.NONE, MenuCustomerBankAccountEditLabel).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_edit, null));
			menu.add(Menu.FLAG_APPEND_TO_GROUP, MenuCustomerBankAccountDelete, Menu.NONE, MenuCustomerBankAccountDeleteLabel).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_delete, null));
		}
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		try
		{
			switch (item.getItemId())
			{
				case MenuCustomerBankAccountEdit:
					editCustomerBankAccount();
					break;
				case MenuCustomerBankAccountDelete:
					askForDelete();
					break;
				default:
					return super.onOptionsItemSelected(item);
			}
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
			// A failed action reports false so the selection is not treated as handled.
			return false;
		}
		return true;
	}

	/**
	 * Checks the customer trade-data access code for the given range. When access is refused, the
	 * check fills setInformations and that text is shown as a toast.
	 */
	private boolean canDoAction(AccessRange accessRange) throws Exception
	{
		AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
		StringBuffer setInformations = new StringBuffer();
		if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KKontrahenciDaneHandlowe, accessRange, null, setInformations))
			return true;

		showToast(setInformations.toString());
		return false;
	}

	private void editCustomerBankAccount()
	{
		try
		{
			if (canDoAction(AccessRange.KModyfikacja))
			{
				WaproMobileApplication app = (WaproMobileApplication) getApplication();
				EntityData d = new EntityData();
				Entity entity = new Entity(EntityType.CustomerBankAccount.getValue());
				d.setValue(entity, "AccountId", _accountId);
				d.setValue(entity, "CustomerId", _customerId);
				app.addContainerData(WindowType.CustomerBankAccountEdit.getValue(), d);
				app.startActivity(WindowType.CustomerBankAccountEdit);
				// Set right after the edit window is started, whether or not the edit is later
				// saved, so returning always reloads the account.
				_isDataChanged = true;
			}
		}
		catch (Exception exc)
		{
			ExceptionHandler.handleException(exc);
		}
	}

	/**
	 * Yes handler of the delete dialog; the access check happens only after the user confirms.
	 */
	private final OnClickListener _deleteCustomerBankAccountYesClick = new OnClickListener()
	{
		@Override
		public boolean onClick(View view)
		{
			deleteCustomerBankAccount();
			return true;
		}
	};

	private void deleteCustomerBankAccount()
	{
		try
		{
			if (canDoAction(AccessRange.KUsuwanie))
			{
				CustomerBankAccountRepository customerBankAccountRepository = new CustomerBankAccountRepository(null);
				// Deletion is done by marking the entity Deleted and passing it to modify; the
				// card finishes only when that call completes without an exception.
				_customerBankAccount.setState(EntityState.Deleted);
				customerBankAccountRepository.modify(_customerBankAccount);
				finish();
			}
		}
		catch (LibraryException exc)
		{
			ExceptionHandler.handleException(exc);
		}
		catch (Exception exc)
		{
			ExceptionHandler.handleException(exc);
		}
	}

	private void askForDelete() throws Exception
	{
		// A new dialog is built on every delete request, unlike the cached dialog used elsewhere.
		QuestionDialog dialog = new QuestionDialog();
		dialog.showDialog(this, CustomerBankAccountDeleteTitle, CustomerBankAccountDeleteMessage, _deleteCustomerBankAccountYesClick, null);
	}

	private PageType getCurrentPage()
	{
		// Only the detail page exists, so every other selection state yields null.
		if (_tab.isTabSelected(PageDetailsName))
			return PageType.DETAIL_PAGE;

		return null;
	}
}
