/*
 * Builds a customer list sorted by name; a tap opens the customer's card by passing data through
 * the application's container store, and the list reloads when the card finishes with RESULT_OK.
 * The _cardWasOpened flag links showCard and onActivityResult: showCard sets it before the card
 * starts, and the card's result clears it, so only one card is launched at a time.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortDirection;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Data.DataRow;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseListActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.CustomerAttributes;
import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.utils.BinaryService;

/**
 * Customer list (CustomerListQuery) in the form of its sibling list screens: a tap opens the
 * customer's card in review mode, and the list is reloaded when the card reports a change.
 */
public class CustomersListActivity extends BaseListActivity
{
	/**
	 * Request code that ties the card's result to onActivityResult; results with any other code
	 * are passed to the base class only.
	 */
	private static final int CustomerCardRequestCode = 1;
	private final String CustomersListTitle = "Kontrahenci";

	/**
	 * True from the moment a card is launched until its result arrives or the launch fails; while
	 * it is true, showCard does nothing.
	 */
	private boolean _cardWasOpened = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The window title is set outside the try, so it is shown even if building the list fails.
		setWindowTitle(CustomersListTitle);
		try
		{
			_listView = new MultiRowList(this, BinaryService.getInstance());
			_listView.setTitle(CustomersListTitle);
			_listView.setOnItemClicked(_onItemClicked);

			// The column layout comes from the shared factory for the CustomerList repository, not
			// from columns defined here.
			ColumnsDataFactory columnsDataFactory = new ColumnsDataFactory();
			columnsDataFactory.createColumnsData(RepositoryType.CustomerList);
			ColumnsData columnsData = columnsDataFactory.getColumnsData();

			// The CustomersList container holds the last customer the card or the editor changed
			// (CustomerName, CustomerId), not a filter: the list shows every customer.
			initializeList(new RepositoryIdentity(RepositoryType.CustomerList.getValue()), 1, columnsData, null);
			// This is the initial order; after a reload, onActivityResult sorts again with the
			// list's current sort.
			sort("Name", SortDirection.Ascending);

			// The list becomes the content view only if every step above succeeded.
			setContentView(_listView);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleException(ex);
		}
	}

	private final OnItemClicked _onItemClicked = new OnItemClicked()
	{
		@Override
		public void itemClicked(int index) throws Exception
		{
			// In multi-selection mode a tap only changes the selection and opens no card.
			if (!isMultiSelectionMode())
				showCard();
		}
	};

	/**
	 * Opens the first selected customer's card in review mode, as the customer editor opens an
	 * existing customer. A second tap before the card returns opens nothing.
	 */
	public void showCard()
	{
		List<DataRow> dataRows = _listView.getSelectedItems();
		try
		{
			if (!_cardWasOpened && dataRows.size() > 0)
			{
				// The customer is looked up again by the row's CustomerId; if it is no longer
				// found, nothing opens and the flag stays clear.
				Integer customerId = dataRows.get(0).getValueAsInt("CustomerId");
				Customer customer = Customer.find(customerId);
				if (customer == null)
					return;
				// The flag is set only after the customer is found, so a missing customer does not
				// block later taps.
				_cardWasOpened = true;

				EntityData containerData = new EntityData();
				Entity entity = new Entity(EntityType.Customer.getValue());
				containerData.addEntityElement(entity, customer);
				// The customer's attributes are loaded with the same id and travel in the same
				// container as the customer.
				containerData.addEntityElement(new Entity(EntityType.CustomerAttributes.getValue()), CustomerAttributes.find(customerId));
				containerData.setValue(entity, "IsReview", true);
				containerData.setValue(entity, "Title", getString(R.string.CustomerReviewTitle));
				containerData.setValue(entity, "StepsCount", 4);
				containerData.setValue(entity, "CurrentStepIndex", 3);

				WaproMobileApplication app = (WaproMobileApplication) getApplication();
				// The container must be stored under the card's window type before the card
				// starts, because the card reads it from there.
				app.addContainerData(WindowType.CustomerCard.getValue(), containerData);
				app.startActivityForResult(this, WindowType.CustomerCard, CustomerCardRequestCode);
			}
		}
		catch (Exception ex)
		{
			// Clearing the flag on failure lets the user tap again.
			_cardWasOpened = false;
			ExceptionHandler.handleException(ex);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CustomerCardRequestCode)
		{
			_cardWasOpened = false;
			// The card returns RESULT_OK when the customer was changed, deleted or restored.
			if (resultCode == RESULT_OK)
			{
				try
				{
					// The list reloads with the context data it used before, then sorts again so
					// that the reloaded rows follow the current sort.
					_listView.refreshWithOldContextData();
					_listView.sort();
				}
				catch (Exception ex)
				{
					ExceptionHandler.handleException(ex);
				}
			}
		}
	}
}
